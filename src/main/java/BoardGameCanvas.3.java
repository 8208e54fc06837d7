import com.nokia.mid.ui.FullCanvas;
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Control;

public final class BoardGameCanvas extends FullCanvas implements Runnable {
   private static BoardGameCanvas instance = null;
   public GameState game;
   public boolean dirty = false;
   private static int menuMode = 0;
   private static int timeLimit = 400;
   private boolean running = false;
   private Image[] cardImages2;
   private Image background;
   private Image backButton;
   private Image cloudImage;
   private Image[] cardImages3;
   private Image[] panelImages;
   private Image buttonImage;
   private Image frameImage;
   private Image[] arrowFrames;
   private Image[] itemImages;
   private Image[] iconFrames;
   private int scrollOffset;
   private String[] menuItems;
   private Control[] controls;
   int fadeAlpha;
   int fadeFrame;
   private byte currentPlayer;
   private byte lastDir;
   private byte roundStep;
   public int focusIndex;
   private byte playerCount = 2;
   private static final Font font;
   private static final int fontHeight = BoardGameCanvas.font.getHeight();
   private Random random = new Random();
   private int mapWidth;
   private int mapHeight;
   private short screenWidth = 240;
   private short screenHeight = 320;
   private int boxWidth;
   private byte activeSlot;
   private byte cursorCol = 0;
   private byte cursorRow = 0;
   private byte damageNumber = 0;
   private boolean firstRound = true;
   private byte currentPlayer3 = 0;
   private byte[] playerOrder = new byte[4];
   private byte[][] playerData = new byte[4][20];
   private byte activePlayers;
   private boolean[] playerAlive = new boolean[4];
   private long[] playerMoney = new long[4];
   private int[] cardCounts = new int[4];
   private int[] playerPoints = new int[4];
   private byte[] handCards = new byte[100];
   private int handSize = 0;
   private byte cardLevel = 0;
   public byte gameMode = 0;
   private byte actionArg = 0;
   private byte animCount = 0;
   private Image[] heartImages = new Image[4];
   private boolean running2 = true;
   private int frameCounter = 0;
   private int loadTotal;
   private boolean dialogOpen;
   private byte[][] mapData;
   private byte[][] cardData;
   private byte[] boardMap;
   private int targetX;
   private int targetY;
   private int lotX;
   private int lotY;
   private byte menuCursor;
   private int menuTop;
   private byte highlightedPlayer;
   private int idleTicks2;
   private byte bankruptMode;
   private int bankruptCount;
   private int cpuTargetPlayer;
   private int actionState;
   private int actionTimer;
   private String[] cardNames2;
   private byte activePlayer;
   private byte eventKind;
   private boolean cardPlayed;
   private boolean fullReset;
   private boolean autoPlay;
   private byte cardMode;
   private byte cardSubMode;
   private byte eventResult;
   private byte eventFlag;
   private String[] eventMessages2;
   private int menuWidth;
   private int aiStep;
   private int lastItem;
   private int menuY;
   private int shopPlayer;
   private byte buyOrSell;
   private String[] buySellLabels;
   private String[] buyItems;
   private String[] blankLabels;
   private String[] lotVariantNames;
   private String[] cardLabels;
   private int cursorTile;
   private boolean busy;
   private byte[] buyIndices;
   private int buyCount;
   private boolean menuOpen;
   private byte cellX;
   private byte cellY;
   // last key code received; 9999 when none is pending
   private int pendingCommand;
   private boolean autoAdvance;
   private int charIndex;
   private int bonusCounter;
   private byte[] daysInMonth;
   // year, month and day of the in-game calendar
   private short bankLimit;
   private short currentMonth;
   private short currentDay2;
   private boolean[] playerActive;
   private int[] hpBars;
   private String[] playerNames;
   private final byte[] cardSlots;
   private String[] cardNames4;
   private int[] cardCosts;
   private String[][][] eventTexts;
   private String[][][] eventMessages;
   private String[][] cardTexts;

   /**
    * This forces a full paint before returning. instance must be set before the first call.
    */
   public static void refresh() {
      instance.repaint();
      instance.serviceRepaints();
   }

   /**
    * The clip leaves a bottom band of one small-font line plus 5 pixels free. Lines are centred
    * horizontally (anchor 17 is HCENTER|TOP) and spaced one small-font height apart.
    */
   private void drawTextLines(Graphics graphics, int width, int height, String[] lines) {
      graphics.setClip(0, 0, width, height - Font.getFont(64, 0, 8).getHeight() - 5);

      for(int line = 0; line < lines.length; ++line) {
         graphics.drawString(lines[line], width >> 1, 15 + this.game.titleOffset + line * Font.getFont(64, 0, 8).getHeight(), 17);
      }

      graphics.setClip(0, 0, width, height);
   }

   /**
    * Anchors 36 and 40 are BOTTOM|LEFT and BOTTOM|RIGHT, which pin the buttons 2 pixels inside the
    * lower corners.
    */
   private void drawNavButtons(Graphics graphics, boolean showLeft, boolean showRight) {
      graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
      if (showLeft) {
         graphics.drawImage(this.backButton, 2, this.screenHeight - 2, 36);
      }

      if (showRight) {
         graphics.drawImage(this.cloudImage, this.screenWidth - 2, this.screenHeight - 2, 40);
      }

   }

   /**
    * This is the game loop. Each pass repaints synchronously and then sleeps out the rest of an 80
    * ms frame, about 12.5 frames per second. A slow frame is not made up.
    */
   public final void run() {
      while(this.running2) {
         long frameStart = System.currentTimeMillis();
         Thread.yield();
         // Music is stopped on every frame in which fadeAlpha is 0.
         if (this.fadeAlpha == 0) {
            this.stopMusic();
         }

         this.repaint();
         this.serviceRepaints();
         long elapsed;
         if ((elapsed = System.currentTimeMillis() - frameStart) < 80L) {
            try {
               Thread.sleep(80L - elapsed);
            } catch (Exception ex) {
               System.out.print("error 0");
            }
         }

         // While not paused, timeLimit counts down one per frame, so 400 frames is about 32
         // seconds. At zero it injects the centre key and returns to mode 1. timeLimit is static
         // and is not reset here.
         if (!this.game.paused && this.running && GameState.timeoutPending) {
            if (timeLimit > 0) {
               --timeLimit;
               continue;
            }

            GameState.timeoutPending = false;
            this.pendingCommand = -5;
            this.applyAction((byte)1, 0);
         }

      }

      // When the loop ends, the MIDlet is destroyed if it still exists.
      if (GameMidlet.instance != null) {
         GameMidlet.instance.destroyApp(true);
      }
   }

   /**
    * paint() both draws the frame and advances the state machine chosen by gameMode and actionArg.
    * Key handling reads pendingCommand and resets it to 9999 once consumed.
    */
   public final void paint(Graphics graphics) {
      graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
      graphics.setColor(0);
      graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
      graphics.setFont(font);
      // The wrap keeps frameCounter non-negative, with a largest value of 2147483645. The blinking
      // code depends on frameCounter % 2.
      this.frameCounter = ++this.frameCounter % 2147483646;
      if (this.dirty) {
         this.game.update();
      }

      graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
      // While a message box is open, the key is parked in loadTotal and pendingCommand is cleared,
      // so no mode below reacts to it. The message box block at the end of paint() puts it back,
      // so these two steps must stay paired.
      if (this.dialogOpen) {
         this.loadTotal = this.pendingCommand;
         this.pendingCommand = 9999;
      }

      switch(this.gameMode) {
      // Key codes follow FullCanvas: -6 and -7 are the soft keys, -1 to -4 the arrows and -5 the
      // centre key.
      case -3:
         switch(menuMode) {
         case 1:
            this.game.draw(graphics, null);
            switch(this.pendingCommand) {
            case -7:
               GameState.startNewGame = true;
               this.gameMode = 1;
               this.game.selectedIndex = 0;
               GameState.init();
               break;
            case -6:
               GameState.continueGame = true;
               this.dirty = true;
               break;
            case -2:
               GameState.exitRequested = true;
               this.game.reset();
               this.game.update();
               break;
            case -1:
               GameState.upRequested = true;
               this.game.reset();
               this.game.update();
               break;
            default:
               break;
            }
            break;
         default:
            break;
         }
         break;
      case 0:
         this.paintLogo(graphics);
         break;
      case 1:
         this.drawScreen(graphics);
         break;
      case 2:
         // Loading runs in three steps. menuTop is reset to -1 before each step and incremented at
         // the end of every frame, so loadStep sees a frame count starting at 0.
         switch(this.actionArg) {
         case 0:
            this.loadStep(0, false, 999);
            this.loadStep(2, false, 999);
            this.menuTop = -1;
            this.actionArg++;
            break;
         case 1:
            if (this.loadStep(1, true, this.menuTop)) {
               this.menuTop = -1;
               this.actionArg++;
            }
            break;
         case 2:
            if (this.loadStep(2, true, this.menuTop)) {
               // A full reset builds a new game and clears the flag. Otherwise the saved game is
               // loaded. Both paths then go to mode 3 with sub-state -3.
               if (this.fullReset) {
                  this.initNewGame();
                  this.setupBoard();
                  this.fullReset = false;
               } else {
                  this.loadGame();
               }

               this.menuTop = -1;
               this.applyAction((byte)3, -3);
            }
            break;
         default:
            break;
         }

         graphics.setColor(0);
         graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
         graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
         graphics.drawImage(this.background, 0, 0, 0);
         graphics.drawImage(this.cardImages3[0], 0, 191, 0);
         // The clip width lotY reveals the bar image from the left. It grows 3 pixels per frame
         // until it reaches the frame image's width.
         graphics.setClip(42, 261, this.lotY, 19);
         graphics.drawImage(this.cardImages3[1], 42, 261, 0);
         if (this.lotY < this.cardImages3[0].getWidth()) {
            this.lotY += 3;
         }

         this.menuTop++;
         break;
      case 3:
         if (this.cursorTile < 0) {
            this.highlightedPlayer = this.currentPlayer3;
            this.swapPlayerParams(true, (int)this.highlightedPlayer);
         }

         subState:
         switch(this.actionArg) {
         // Sub-states -3 to -1 only count up, which gives a three-frame pause before turn handling
         // at 0.
         case -3:
            this.actionArg++;
            break;
         case -2:
            this.actionArg++;
            break;
         case -1:
            this.actionArg++;
            break;
         case 0:
            this.paintMap(graphics);
            // Only a state byte of 0 lets the player act. States 1 to 3 show that player's text
            // from cardTexts and end the turn.
            switch(this.playerData[this.currentPlayer3][7]) {
            case 0: {
               byte player = this.currentPlayer3;
               boolean skillReady;
               if (this.playerActive[player]) {
                  if (!this.firstRound) {
                     // A computer-controlled turn uses the skill with a one-in-three chance. A
                     // menu-driven turn uses it only on key code 48, the '0' key.
                     if (Math.abs(this.random.nextInt()) % 3 == 1) {
                        skillReady = true;
                     } else {
                        skillReady = false;
                     }
                  } else if (this.pendingCommand == 48) {
                     this.pendingCommand = 9999;
                     skillReady = true;
                  } else {
                     skillReady = false;
                  }
               } else {
                  skillReady = false;
               }

               if (skillReady) {
                  this.actionArg = 6;
                  break;
               }

               byte choice;
               if (this.firstRound) {
                  choice = this.drawMenu(true, graphics, this.cardNames2.length, this.cardNames2, 2, 24, 46, false, false);
               } else {
                  // A negative card choice means no card, so the turn becomes a dice roll (choice
                  // 0 goes to actionArg 3). Any other choice plays a card (choice 1 goes to
                  // actionArg 4).
                  this.bankruptMode = this.chooseCpuCard(this.currentPlayer3);
                  if (this.bankruptMode < 0) {
                     choice = 0;
                  } else {
                     choice = 1;
                  }
               }

               // drawMenu returns neither 0 nor 1 while nothing has been picked. In that case the
               // soft keys open the game menu (actionArg 1) or the player panel (actionArg 2).
               if (choice != 0 && choice != 1) {
                  switch(this.pendingCommand) {
                  case -7:
                     this.menuOpen = false;
                     this.actionArg = 2;
                     this.pendingCommand = 9999;
                     break;
                  case -6:
                     this.menuOpen = false;
                     this.actionArg = 1;
                     this.pendingCommand = 9999;
                     break;
                  default:
                     break;
                  }
                  break;
               }

               this.actionArg = (byte)(choice + 3);
               this.eventFlag = 0;
               break;
            }
            case 1:
               this.pushMessage(this.cardTexts[1][this.currentPlayer3], this.currentPlayer3, true);
               this.resetState();
               break;
            case 2:
               this.pushMessage(this.cardTexts[2][this.currentPlayer3], this.currentPlayer3, true);
               this.resetState();
               break;
            case 3:
               this.pushMessage(this.cardTexts[3][this.currentPlayer3], this.currentPlayer3, true);
               this.resetState();
               break;
            default:
               break;
            }
            break;
         case 1:
            this.drawGameMenu(graphics);
            break;
         case 2:
            this.drawPlayerPanel(graphics);
            break;
         case 3:
            this.paintMap(graphics);
            switch(this.eventFlag) {
            case 0: {
               // The remainder of nextInt() % 6 lies in -5..5, so after abs and +1 the roll is
               // always 1 to 6.
               this.damageNumber = (byte)(Math.abs(this.random.nextInt() % 6) + 1);
               this.eventFlag++;
               byte player = this.currentPlayer3;
               byte dice = this.damageNumber;
               // A full bar on an active player stops further gain. The skill check in actionArg 0
               // reads playerActive.
               if (this.hpBars[player] >= 111 && this.playerActive[player]) {
                  break;
               }

               // The bar gains 6 minus the roll, so 0 to 5 per turn. A roll of 2 adds 4. The bar
               // is capped at 111, and reaching the cap sets playerActive.
               this.hpBars[player] += 6 - dice;
               if (this.hpBars[player] < 0) {
                  this.hpBars[player] = 0;
               }

               if (this.hpBars[player] >= 111) {
                  this.hpBars[player] = 111;
                  this.playerActive[player] = true;
               }
               break;
            }
            case 1:
               if (!this.dialogOpen && !this.autoPlay && this.damageNumber > 0) {
                  byte steps;
                  if ((steps = this.advanceSteps()) == 0 && this.hasCardOfKind(0, this.activeSlot)) {
                     this.setCardSelection(true, this.activeSlot);
                  }

                  if (steps == 1) {
                     if (this.hasCardOfKind(0, this.activeSlot)) {
                        this.setCardSelection(true, this.activeSlot);
                     } else if (this.hasCardOfKind(1, this.activeSlot)) {
                        this.setCardSelection(true, this.activeSlot);
                     }
                  }
               }

               if (!this.autoPlay && !this.dialogOpen && this.damageNumber == 0) {
                  this.eventFlag = 2;
               }
               break;
            case 2:
               this.eventFlag = 3;
               break;
            case 3:
               switch(this.cardData[this.activeSlot][3]) {
               case 0:
               case 1:
               case 2: {
                  byte lot;
                  // The lot index is range-checked against mapData before use. Out-of-range or
                  // other tile kinds simply end the turn.
                  if ((lot = this.cardData[this.activeSlot][5]) >= 0 && lot < this.mapData.length) {
                     if (this.mapData[lot][0] == 20) {
                        this.eventFlag = 4;
                        break;
                     }

                     if (this.mapData[lot][0] == 21) {
                        this.eventFlag = 5;
                        break;
                     }

                     this.resetState();
                     break;
                  }

                  this.resetState();
                  break;
               }
               case 11: {
                  byte card = this.cardSlots[Math.abs(this.random.nextInt()) % this.cardSlots.length];
                  this.addCard(this.currentPlayer3, card);
                  // The map uses 16-pixel cells, hence the << 4. For example, a cursor 5 columns
                  // right of cellX gives (5 - 2) * 16 + 9 = 57 pixels.
                  this.spawnEffect((byte)80, (this.cursorCol - this.cellX - 2 << 4) + 9, (this.cursorRow - this.cellY - 1 << 4) - 60);
                  this.pushMessage(new StringBuffer().append("\u5f97\u5230").append(this.cardNames4[card]).toString(), -1, true);
                  this.pushMessage(this.eventMessages[this.currentPlayer3][0][Math.abs(this.random.nextInt()) % this.eventMessages[this.currentPlayer3][0].length], this.currentPlayer3, true);
                  this.resetState();
                  break;
               }
               case 12: {
                  // This awards 10 to 50 points in steps of 10.
                  int points = (Math.abs(this.random.nextInt()) % 5 + 1) * 10;
                  this.playerPoints[this.currentPlayer3] += points;
                  this.pushMessage(new StringBuffer().append("\u5f97\u5230\u70b9\u5377").append(points).append("\u70b9").toString(), -1, true);
                  this.pushMessage(this.eventMessages[this.currentPlayer3][0][Math.abs(this.random.nextInt()) % this.eventMessages[this.currentPlayer3][0].length], this.currentPlayer3, true);
                  this.resetState();
                  break;
               }
               case 13:
                  if (this.firstRound) {
                     this.loadRegion(this.currentPlayer3);
                     break;
                  }

                  this.payCardCosts(this.currentPlayer3);
                  this.resetState();
                  break;
               case 14: {
                  byte player = this.currentPlayer3;
                  boolean done;
                  if (!this.dialogOpen && !this.busy) {
                     // An aiStep of -1 marks the first frame. It picks the menu, shows its message
                     // and resets lastItem, and runAiStep() takes over from the next frame.
                     if (this.aiStep == -1) {
                        this.menuWidth = this.findMenuIndex(player);
                        this.pushMessage(this.eventMessages2[this.menuWidth], -1, true);
                        this.aiStep = 0;
                        this.lastItem = -1;
                        done = false;
                     } else {
                        done = this.runAiStep((int)player, this.menuWidth);
                     }
                  } else {
                     done = false;
                  }

                  if (done) {
                     this.resetState();
                  }
                  break;
               }
               default:
                  this.resetState();
                  logLine("playerComplete() in default");
                  break;
               }
               break;
            case 4:
               this.handleAction(graphics, 20, this.activeSlot);
               break;
            case 5:
               this.handleAction(graphics, 21, this.activeSlot);
               break;
            default:
               break;
            }
            break;
         case 4:
            this.paintMap(graphics);
            if (this.firstRound) {
               this.paintState(graphics);
               break;
            }

            if (!this.dialogOpen && !this.busy) {
               // An actionState of -1 shows the card's opening text first. The card's effect
               // starts on a later frame, once the dialog has closed.
               if (this.actionState == -1) {
                  this.pushMessage(this.eventTexts[this.bankruptMode][0][this.currentPlayer3], this.currentPlayer3, true);
                  this.actionState = 0;
                  break;
               }

               switch(this.bankruptMode) {
               case 3:
                  switch(this.actionState) {
                  case 0:
                     if (this.cursorTile < 0) {
                        this.setMode(2);
                        break;
                     }

                     if (this.moveCursor(this.cardData[this.cpuTargetPlayer][1], this.cardData[this.cpuTargetPlayer][2])) {
                        if (this.assignCard(this.boardMap[this.cursorRow * this.mapWidth + this.cursorCol], (byte)3)) {
                           this.actionState = 1;
                           this.removeCard(this.currentPlayer3, this.bankruptMode);
                        } else {
                           this.actionState = 1;
                           this.pushMessage(new StringBuffer().append(this.cardNames4[this.bankruptMode]).append("\u4e0d\u80fd\u5728\u6b64\u6dfb\u52a0").toString(), -1, true);
                        }
                     }
                     break;
                  case 1:
                     if (++this.actionTimer >= 10) {
                        this.changeDrawPoint2(-1, this.currentPlayer3);
                        this.actionState = 100;
                        this.actionTimer = 0;
                     }
                     break;
                  default:
                     break;
                  }
                  break;
               case 4:
                  this.actionArg = 3;
                  this.eventFlag = 1;
                  this.damageNumber = 0;
                  this.removeCard(this.currentPlayer3, this.bankruptMode);
                  this.actionState = -1;
                  this.bankruptMode = -1;
                  // This card sends play back to the movement state with no steps left. It resets
                  // its own fields and leaves the subState switch directly, which skips the
                  // actionState == 100 cleanup below.
                  break subState;
               case 5:
                  this.turnaround2(this.currentPlayer3);
                  this.changeDrawPoint2(-1, this.currentPlayer3);
                  this.removeCard(this.currentPlayer3, this.bankruptMode);
                  this.actionState = 100;
                  break;
               case 6:
                  switch(this.actionState) {
                  case 0:
                     if (this.cursorTile < 0) {
                        this.setMode(1);
                        break;
                     }

                     switch(this.advanceSteps()) {
                     case 0:
                        this.cardData[this.activeSlot][4] = -1;
                        break;
                     case 1:
                        this.cardData[this.activeSlot][4] = -1;
                        this.removeCard(this.currentPlayer3, this.bankruptMode);
                        this.actionState = 1;
                        break;
                     default:
                        break;
                     }
                     break;
                  case 1:
                     if (++this.actionTimer >= 10) {
                        this.changeDrawPoint2(-1, this.currentPlayer3);
                        this.actionState = 100;
                        this.actionTimer = 0;
                     }
                     break;
                  default:
                     break;
                  }
                  break;
               case 7:
                  switch(this.actionState) {
                  case 0:
                     if (this.cursorTile < 0) {
                        this.setMode(2);
                        break;
                     }

                     if (this.moveCursor(this.cardData[this.cpuTargetPlayer][1], this.cardData[this.cpuTargetPlayer][2])) {
                        this.actionState = 1;
                     }
                     break;
                  case 1: {
                     boolean charged = false;
                     // The board cell must hold a valid cardData index before its field 9 is read.
                     // Bit (1 << i) of that field stands for player i.
                     if (this.boardMap[this.cursorRow * this.mapWidth + this.cursorCol] >= 0 && this.boardMap[this.cursorRow * this.mapWidth + this.cursorCol] < this.cardData.length) {
                        if ((this.cardData[this.boardMap[this.cursorRow * this.mapWidth + this.cursorCol]][9] & 1) == 1 && this.playerData[0][7] == 0 && this.currentPlayer3 != 0) {
                           // Each opponent whose bit is set, whose state byte is 0 and who is not
                           // the current player is charged a fifth of their money. For example,
                           // 1000 becomes a charge of 200, with the long division rounding down.
                           this.pushMessage(new StringBuffer().append("\u6536\u53d6").append(this.playerNames[0]).append(this.playerMoney[0] / 5L).append("\u5143").toString(), -1, true);
                           if (this.isActorReady(0, 8)) {
                              this.pushMessage("\u514d\u8d39\u5361\u751f\u6548", -1, true);
                              this.showHint(0, 8);
                           } else {
                              if (this.transferMoney(0, this.playerMoney[0] / 5L, this.currentPlayer3)) {
                                 this.spawnEffect((byte)99, this.screenWidth >> 1, this.screenHeight >> 1);
                              }

                              this.pushMessage(this.eventTexts[this.bankruptMode][1][0], 0, true);
                           }

                           charged = true;
                        }

                        if ((this.cardData[this.boardMap[this.cursorRow * this.mapWidth + this.cursorCol]][9] & 2) == 2 && this.playerData[1][7] == 0 && this.currentPlayer3 != 1) {
                           this.pushMessage(new StringBuffer().append("\u6536\u53d6").append(this.playerNames[1]).append(this.playerMoney[1] / 5L).append("\u5143").toString(), -1, true);
                           if (this.isActorReady(1, 8)) {
                              this.pushMessage("\u514d\u8d39\u5361\u751f\u6548", -1, true);
                              this.showHint(1, 8);
                           } else {
                              if (this.transferMoney(1, this.playerMoney[1] / 5L, this.currentPlayer3)) {
                                 this.spawnEffect((byte)99, this.screenWidth >> 1, this.screenHeight >> 1);
                              }

                              this.pushMessage(this.eventTexts[this.bankruptMode][1][1], 1, true);
                           }

                           charged = true;
                        }

                        if ((this.cardData[this.boardMap[this.cursorRow * this.mapWidth + this.cursorCol]][9] & 4) == 4 && this.playerData[2][7] == 0 && this.currentPlayer3 != 2) {
                           this.pushMessage(new StringBuffer().append("\u6536\u53d6").append(this.playerNames[2]).append(this.playerMoney[2] / 5L).append("\u5143").toString(), -1, true);
                           if (this.isActorReady(2, 8)) {
                              this.pushMessage("\u514d\u8d39\u5361\u751f\u6548", -1, true);
                              this.showHint(2, 8);
                           } else {
                              if (this.transferMoney(2, this.playerMoney[2] / 5L, this.currentPlayer3)) {
                                 this.spawnEffect((byte)99, this.screenWidth >> 1, this.screenHeight >> 1);
                              }

                              this.pushMessage(this.eventTexts[this.bankruptMode][1][2], 2, true);
                           }

                           charged = true;
                        }

                        if ((this.cardData[this.boardMap[this.cursorRow * this.mapWidth + this.cursorCol]][9] & 8) == 8 && this.playerData[3][7] == 0 && this.currentPlayer3 != 3) {
                           this.pushMessage(new StringBuffer().append("\u6536\u53d6").append(this.playerNames[3]).append(this.playerMoney[3] / 5L).append("\u5143").toString(), -1, true);
                           if (this.isActorReady(3, 8)) {
                              this.pushMessage("\u514d\u8d39\u5361\u751f\u6548", -1, true);
                              this.showHint(3, 8);
                           } else {
                              if (this.transferMoney(3, this.playerMoney[3] / 5L, this.currentPlayer3)) {
                                 this.spawnEffect((byte)99, this.screenWidth >> 1, this.screenHeight >> 1);
                              }

                              this.pushMessage(this.eventTexts[this.bankruptMode][1][3], 3, true);
                           }

                           charged = true;
                        }
                     }

                     // The card is used up only if at least one opponent was charged. Otherwise a
                     // message is shown and the card stays in the hand.
                     if (charged) {
                        this.actionState = 2;
                        this.removeCard(this.currentPlayer3, this.bankruptMode);
                        break;
                     }

                     this.actionState = 2;
                     this.pushMessage(new StringBuffer().append(this.cardNames4[this.cpuTargetPlayer]).append("\u4e0d\u80fd\u5728\u6b64\u4f7f\u7528").toString(), -1, true);
                     break;
                  }
                  case 2:
                     if (this.advanceTick(10)) {
                        this.changeDrawPoint2(-1, this.currentPlayer3);
                        this.actionState = 100;
                     }
                     break;
                  default:
                     break;
                  }
                  break;
               case 10:
                  // Ownership moves to the current player. The count is taken from the old owner
                  // and added to the new one, so the old owner byte in mapData[..][3] must be a
                  // valid player index from 0 to 3.
                  this.cardCounts[this.mapData[this.bankruptCount][3]]--;
                  this.mapData[this.bankruptCount][3] = this.currentPlayer3;
                  this.cardCounts[this.currentPlayer3]++;
                  // A level of 0 is raised to 1 so the lot keeps a level after the transfer.
                  if (this.mapData[this.bankruptCount][4] == 0) {
                     this.mapData[this.bankruptCount][4]++;
                  }

                  if (this.mapData[this.bankruptCount][0] == 21) {
                     this.mapData[this.bankruptCount][5] = (byte)(Math.abs(this.random.nextInt()) % this.lotVariantNames.length);
                  }

                  this.removeCard(this.currentPlayer3, this.bankruptMode);
                  this.actionState = 100;
                  break;
               default:
                  break;
               }

               // actionState 100 means the card has finished. Every card case that reaches it gets
               // the same cleanup, and play returns to actionArg 3 with eventFlag 0.
               if (this.actionState == 100) {
                  this.setMode(-1);
                  this.actionState = -1;
                  this.bankruptMode = -1;
                  this.bankruptCount = -1;
                  this.cpuTargetPlayer = -1;
                  this.actionTimer = 0;
                  this.eventFlag = 0;
                  this.actionArg = 3;
               }
            }
            break;
         case 5: {
            graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
            graphics.drawImage(this.background, 0, 0, 20);
            graphics.setColor(0);
            graphics.drawImage(this.heartImages[this.shopPlayer], 68, 13, 20);
            graphics.drawString(this.playerNames[this.shopPlayer], 99, 14, 20);
            graphics.drawString(new StringBuffer().append("\u70b9\u5377 ").append(this.playerPoints[this.shopPlayer]).toString(), 99, 18 + fontHeight, 20);
            graphics.setColor(16776960);
            // This outlines the active buy or sell tab. Each tab is (screenWidth - 130) / 2 wide,
            // which is 55 pixels at a width of 240.
            graphics.drawRect(65 + this.buyOrSell * (this.screenWidth - 130) / 2, 10 + (fontHeight << 1) + 12 + 5, (this.screenWidth - 130) / 2, fontHeight + 8);
            graphics.drawString(this.buySellLabels[0], 65 + (this.screenWidth - 130) / 4, 10 + (fontHeight << 1) + 12 + 5 + 4, 20);
            graphics.drawString(this.buySellLabels[1], 65 + (this.screenWidth - 130) / 4 * 3, 10 + (fontHeight << 1) + 12 + 5 + 4, 20);
            int listTop = 10 + (fontHeight << 1) + 12 + 5 + fontHeight + 8 + 5;
            if (this.buyOrSell == 0) {
               if (this.buyCount > 0) {
                  byte selected;
                  if ((selected = this.drawMenu(false, graphics, this.buyCount, this.buyItems, 4, 65, listTop, true, false)) >= 0 && !this.dialogOpen) {
                     // The price is checked before addCard(). When addCard() refuses because the
                     // card type is full, no points are taken.
                     if (this.playerPoints[this.shopPlayer] - this.cardCosts[this.buyIndices[selected]] < 0) {
                        this.pushMessage("\u5bf9\u4e0d\u8d77\uff0c\u4f60\u7684\u70b9\u5377\u4e0d\u591f", -1, true);
                     } else if (!this.addCard(this.shopPlayer, this.buyIndices[selected])) {
                        this.pushMessage(new StringBuffer().append("\u5bf9\u4e0d\u8d77\uff0c\u4f60\u7684").append(this.cardNames4[this.buyIndices[selected]]).append("\u5df2\u6ee1").toString(), -1, true);
                     } else {
                        this.playerPoints[this.shopPlayer] -= this.cardCosts[this.buyIndices[selected]];
                        this.updateCardList(0, selected);
                     }
                  }
               } else {
                  this.drawMenu(false, graphics, 2, this.blankLabels, 2, 65, listTop, true, false);
               }
            } else if (this.buyOrSell == 1) {
               if (this.handSize > 0) {
                  byte selected;
                  if ((selected = this.drawMenu(false, graphics, this.handSize, this.cardLabels, 4, 65, listTop, true, false)) >= 0 && !this.dialogOpen && this.removeCard(this.shopPlayer, this.handCards[selected])) {
                     // cards sell back for two thirds of their price
                     this.playerPoints[this.shopPlayer] += this.cardCosts[this.handCards[selected]] / 3 << 1;
                     this.updateCardList(1, selected);
                  }
               } else {
                  this.drawMenu(false, graphics, 2, this.blankLabels, 2, 65, listTop, true, false);
               }
            }

            this.drawNavButtons(graphics, true, true);
            if (!this.dialogOpen) {
               switch(this.pendingCommand) {
               case -7:
                  this.menuOpen = false;
                  this.menuY = 2;
                  break;
               case -4:
                  this.menuOpen = false;
                  this.buyOrSell = 1;
                  break;
               case -3:
                  this.menuOpen = false;
                  this.buyOrSell = 0;
                  break;
               default:
                  break;
               }
            }

            switch(this.menuY) {
            case 0:
               this.pushMessage("\u6b22\u8fce\u6765\u5230\u5361\u7247\u5546\u5e97\uff0c\u8bf7\u9009\u62e9\u6240\u8981\u5151\u6362\u7684\u5361\u7247", -1, true);
               this.menuY = 1;
               break;
            case 2:
               this.pushMessage("\u8c22\u8c22\u4f60\u7684\u60e0\u987e\uff0c\u6b22\u8fce\u4e0b\u6b21\u518d\u6765", -1, true);
               this.menuY = 999;
               break;
            default:
               break;
            }

            boolean leaveShop;
            // The shop closes only after the farewell message has been dismissed. menuY 999 marks
            // that the farewell has already been queued.
            if (this.menuY == 999 && !this.dialogOpen) {
               this.menuOpen = false;
               leaveShop = true;
            } else {
               leaveShop = false;
            }

            if (leaveShop) {
               this.resetState();
            }
            break;
         }
         case 6:
            this.paintMap(graphics);
            if (this.useSkill(this.currentPlayer3)) {
               this.resetState();
            }
            break;
         case 10:
            this.paintMap(graphics);
            // This waits about 10 frames or until a key arrives before passing the turn. An open
            // dialog or running effect holds the turn regardless.
            if (this.idleTicks2++ <= 10 && this.pendingCommand == 9999 || this.dialogOpen || this.busy) {
               break;
            }

            this.pendingCommand = 9999;
            this.idleTicks2 = 0;
            this.advancePlayer();
            // The calendar moves on one day each time the turn comes back to the first player in
            // playerOrder.
            if (this.currentPlayer3 == this.playerOrder[0]) {
               // a full round moves the calendar on by one day
               int dateChange = -1;
               this.currentDay2++;
               // This is the Gregorian leap-year rule applied to bankLimit. For example, 2000
               // gives 29 days and 1900 gives 28.
               if (this.bankLimit % 4 == 0 && this.bankLimit % 100 != 0 || this.bankLimit % 400 == 0) {
                  this.daysInMonth[1] = 29;
               } else {
                  this.daysInMonth[1] = 28;
               }

               // daysInMonth is indexed from 0, so currentMonth must stay between 1 and 12 when
               // read here.
               if (this.currentDay2 > this.daysInMonth[this.currentMonth - 1]) {
                  this.currentMonth++;
                  this.currentDay2 = 1;
                  dateChange = 0;
               }

               if (this.currentMonth > 12) {
                  this.bankLimit++;
                  this.currentMonth = 1;
                  dateChange = 1;
               }

               // dateChange is 0 on a new month and 1 on a new year. Prices are rescaled in either
               // case.
               if (dateChange >= 0) {
                  this.scalePrices();
               }
            }
            break;
         case 20:
            graphics.setColor(0);
            graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
            graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
            graphics.drawImage(this.background, 0, 0, 0);
            graphics.setColor(0);
            // Drawing the text in black at four one-pixel offsets and then in white on top gives
            // it an outline.
            graphics.drawString("\u786e\u8ba4\u8fd4\u56de\u4e3b\u83dc\u5355\uff1f", (this.screenWidth + 1) / 2, this.screenHeight / 2, 17);
            graphics.drawString("\u786e\u8ba4\u8fd4\u56de\u4e3b\u83dc\u5355\uff1f", (this.screenWidth - 1) / 2, this.screenHeight / 2, 17);
            graphics.drawString("\u786e\u8ba4\u8fd4\u56de\u4e3b\u83dc\u5355\uff1f", this.screenWidth / 2, (this.screenHeight + 1) / 2, 17);
            graphics.drawString("\u786e\u8ba4\u8fd4\u56de\u4e3b\u83dc\u5355\uff1f", this.screenWidth / 2, (this.screenHeight - 1) / 2, 17);
            graphics.setColor(-1);
            graphics.drawString("\u786e\u8ba4\u8fd4\u56de\u4e3b\u83dc\u5355\uff1f", this.screenWidth / 2, this.screenHeight / 2, 17);
            this.drawNavButtons(graphics, true, true);
            switch(this.pendingCommand) {
            case -7:
               this.activePlayer = 0;
               this.actionArg = 1;
               this.pendingCommand = 9999;
               break;
            case -6:
            case -5:
               this.eventKind = 0;
               this.menuCursor = 0;
               this.applyAction((byte)1, 0);
               break;
            default:
               break;
            }

            this.pendingCommand = 9999;
            break;
         default:
            break;
         }

         // This undoes the swapPlayerParams(true, ...) made at the top of this mode. Both calls
         // test cursorTile < 0 and use highlightedPlayer, so they must stay in step.
         if (this.cursorTile < 0) {
            this.swapPlayerParams(false, (int)this.highlightedPlayer);
         }

         // The loss check runs before the victory check, so losing the first player in playerOrder
         // wins over a last-player-standing result.
         if (!this.playerAlive[this.playerOrder[0]]) {
            this.applyAction((byte)4, 0);
            break;
         }

         // Mode 4 with argument 10 picks the second banner branch in mode 4; argument 0 picks the
         // first.
         if (this.activePlayers <= 1) {
            this.applyAction((byte)4, 10);
         }
         break;
      case 4:
         this.paintMap(graphics);
         switch(this.actionArg) {
         case 0:
            if (this.frameCounter % 2 == 0) {
               graphics.setColor(16711680);
               // Anchor 65 is HCENTER|BASELINE. Drawing only on even frames makes the banner
               // blink.
               graphics.drawString("\u6e38\u620f\u7ed3\u675f", this.screenWidth >> 1, this.screenHeight >> 1, 65);
            }

            // The banner stays until 30 ticks pass or any key arrives.
            if (!this.advanceTick(30) && this.pendingCommand == 9999) {
               break;
            }

            this.applyAction((byte)1, 0);
            this.menuCursor = 0;
            break;
         case 10:
            if (this.frameCounter % 2 == 0) {
               graphics.setColor(16711680);
               graphics.drawString("\u6e38\u620f\u80dc\u5229", this.screenWidth >> 1, this.screenHeight >> 1, 65);
            }

            if (!this.advanceTick(30) && this.pendingCommand == 9999) {
               break;
            }

            this.applyAction((byte)1, 0);
            this.menuCursor = 0;
            break;
         default:
            break;
         }
         break;
      case 5:
      case 6:
         graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
         graphics.setColor(0);
         graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
         graphics.drawImage(this.background, 0, 0, 0);
         graphics.drawImage(this.cardImages2[0], this.screenWidth / 2 - this.cardImages2[0].getWidth() / 2, this.screenHeight / 2 - this.cardImages2[0].getHeight() / 2, 0);
         // Each fadeFrame step reveals 11 more pixels, up to 66 at step 6. fadeAlpha moves with it
         // in steps of 15 between 0 and 90.
         graphics.setClip(this.screenWidth / 2 - this.cardImages2[0].getWidth() / 2, this.screenHeight / 2 - this.cardImages2[1].getHeight() / 2, 11 * this.fadeFrame, 51);
         graphics.drawImage(this.cardImages2[1], this.screenWidth / 2 - this.cardImages2[0].getWidth() / 2, this.screenHeight / 2 - this.cardImages2[1].getHeight() / 2, 0);
         this.drawNavButtons(graphics, true, false);
         switch(this.pendingCommand) {
         case -6:
         case -5:
            this.menuCursor = 0;
            if (this.cardPlayed) {
               this.gameMode = 3;
               this.activePlayer = 0;
               this.actionArg = 1;
               this.cardPlayed = false;
               break;
            }

            this.applyAction((byte)1, 0);
            break;
         case -4:
            this.fadeAlpha += 15;
            if (this.fadeAlpha > 90) {
               this.fadeAlpha = 90;
            }

            ++this.fadeFrame;
            if (this.fadeFrame > 6) {
               this.fadeFrame = 6;
            }

            this.pickAction(0);
            break;
         case -3:
            this.fadeAlpha -= 15;
            if (this.fadeAlpha < 0) {
               this.fadeAlpha = 0;
            }

            --this.fadeFrame;
            if (this.fadeFrame < 0) {
               this.fadeFrame = 0;
            }

            this.pickAction(0);
            break;
         default:
            break;
         }

         this.pendingCommand = 9999;
         break;
      case 7:
         this.drawScrollText(graphics);
         break;
      case 8:
         graphics.setColor(0);
         graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
         graphics.drawImage(this.background, 0, 0, 0);
         graphics.setColor(-1);
         graphics.setClip(0, 0, this.screenWidth, this.screenHeight - 30);
         this.drawTextLines(graphics, this.screenWidth, this.screenHeight, this.menuItems);
         this.drawNavButtons(graphics, false, true);
         switch(this.pendingCommand) {
         case -7:
            this.menuCursor = 0;
            this.applyAction((byte)1, 0);
            break;
         case -2:
            // Each up or down press scrolls by 10 pixels. No bound is applied here.
            this.scrollOffset -= 10;
            break;
         case -1:
            this.scrollOffset += 10;
            break;
         default:
            break;
         }

         this.pendingCommand = 9999;
         break;
      case 9:
         graphics.setColor(0);
         graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
         graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
         graphics.drawImage(this.background, 0, 0, 0);
         graphics.drawImage(this.cardImages3[0], 0, 191, 0);
         graphics.setClip(42, 261, this.lotY, 19);
         graphics.drawImage(this.cardImages3[1], 42, 261, 0);
         // The transition bar grows 10 pixels per frame. When it is full, targetX picks the next
         // mode. A targetY other than -1 overrides that with lotX as the mode and targetY as the
         // sub-state.
         this.lotY += 10;
         if (this.lotY > this.cardImages3[0].getWidth()) {
            if (this.targetX != -1) {
               this.lotY = 0;
               this.gameMode = (byte)this.targetX;
            }

            if (this.targetY != -1) {
               this.lotY = 0;
               this.gameMode = (byte)this.lotX;
               this.actionArg = (byte)this.targetY;
               System.out.println(new StringBuffer().append("GameSubState->").append(this.actionArg).toString());
            }
         }
         break;
      case 10:
         graphics.setColor(0);
         graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
         graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
         graphics.drawImage(this.background, 0, 0, 0);
         graphics.setColor(0);
         graphics.drawString("\u786e\u8ba4\u9000\u51fa\uff1f", (this.screenWidth + 1) / 2, this.screenHeight / 2, 17);
         graphics.drawString("\u786e\u8ba4\u9000\u51fa\uff1f", (this.screenWidth - 1) / 2, this.screenHeight / 2, 17);
         graphics.drawString("\u786e\u8ba4\u9000\u51fa\uff1f", this.screenWidth / 2, (this.screenHeight + 1) / 2, 17);
         graphics.drawString("\u786e\u8ba4\u9000\u51fa\uff1f", this.screenWidth / 2, (this.screenHeight - 1) / 2, 17);
         graphics.setColor(-1);
         graphics.drawString("\u786e\u8ba4\u9000\u51fa\uff1f", this.screenWidth / 2, this.screenHeight / 2, 17);
         this.drawNavButtons(graphics, true, true);
         switch(this.pendingCommand) {
         case -7:
            this.menuCursor = 0;
            this.applyAction((byte)1, 0);
            break;
         case -6:
         case -5:
            this.applyAction((byte)99, 0);
            break;
         default:
            break;
         }

         this.pendingCommand = 9999;
         break;
      case 11:
         graphics.setColor(0);
         graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
         graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
         graphics.drawImage(this.background, 0, 0, 0);
         graphics.setColor(-1);
         graphics.drawString("\u6e38\u620f\u6682\u505c", this.screenWidth / 2, this.screenWidth / 2, 17);
         this.drawNavButtons(graphics, false, true);
         switch(this.pendingCommand) {
         case -7:
            // resume the state saved when the game was paused
            this.gameMode = this.currentPlayer;
            this.actionArg = this.lastDir;
            this.animCount = this.roundStep;
            this.fadeAlpha = this.focusIndex;
            // Only a level above 0 is applied again on resume. At 0, run() keeps stopping the
            // music.
            if (this.fadeAlpha > 0) {
               this.pickAction(0);
            }
            break;
         default:
            break;
         }

         this.pendingCommand = 9999;
         break;
      case 77:
         this.drawInfoScreen(graphics);
         break;
      case 99:
         this.drawExitDialog(graphics);
         break;
      default:
         break;
      }

      if (this.autoPlay) {
         switch(this.eventResult) {
         case 0:
            switch(this.cardMode) {
            case 0:
               this.damageNumber = 0;
               this.pushMessage(this.eventTexts[0][1][this.currentPlayer3], this.currentPlayer3, true);
               this.cardMode = 100;
               break;
            default:
               break;
            }
            break;
         case 3:
            switch(this.cardMode) {
            case 0:
               this.damageNumber = 0;
               // This auto-play sequence runs one step per frame: clear the slot and start the
               // effect, wait for effects to finish, show the text, then apply the result once the
               // dialog closes.
               this.cardData[this.cardSubMode][4] = -1;
               this.spawnEffect((byte)100, this.cardData[this.cardSubMode][1] - this.cellX - 2 + 1 << 4, this.cardData[this.cardSubMode][2] - this.cellY - 1 << 4);
               this.cardMode = 1;
               break;
            case 1:
               if (!this.busy) {
                  this.pushMessage(this.eventTexts[3][1][this.currentPlayer3], this.currentPlayer3, true);
                  this.cardMode = 2;
               }
               break;
            case 2:
               if (!this.dialogOpen) {
                  // The player is left in state byte 1, so on their next turn actionArg 0 shows
                  // cardTexts[1] and ends the turn.
                  this.setBlockBit(false, this.currentPlayer3, this.cardSubMode);
                  this.playerData[this.currentPlayer3][7] = 1;
                  this.playerData[this.currentPlayer3][8] = 3;
                  this.moveTo2(this.currentPlayer3, this.cardLevel);
                  this.cardMode = 100;
               }
               break;
            default:
               break;
            }
            break;
         default:
            break;
         }

         switch(this.cardMode) {
         case 100:
            if (!this.dialogOpen && !this.busy) {
               // The selection is cleared only after both the dialog and the effects have
               // finished.
               this.setCardSelection(false, this.cardSubMode);
            }
            break;
         default:
            break;
         }
      }

      if (this.dialogOpen) {
         // This puts back the key parked at the top of paint(). Only the message box sees it, and
         // loadTotal returns to 9999 afterwards.
         if (this.loadTotal != 9999) {
            this.pendingCommand = this.loadTotal;
         }

         switch(this.pendingCommand) {
         case -2:
            // Down adds to bonusCounter and up subtracts, never going below 0. With autoAdvance
            // set it also rises by one every 10 frames.
            this.bonusCounter++;
            break;
         case -1:
            if (this.bonusCounter > 0) {
               this.bonusCounter--;
            }
            break;
         default:
            break;
         }

         if (this.autoAdvance && ++this.charIndex % 10 == 0) {
            this.bonusCounter++;
         }

         this.pendingCommand = 9999;
         this.drawMessageBox(graphics);
         this.loadTotal = 9999;
      }

      // Effects are updated and drawn last so they sit above everything else in the frame.
      if (this.busy) {
         this.updateEffects();
         this.drawEffects(graphics);
      }

   }
}
