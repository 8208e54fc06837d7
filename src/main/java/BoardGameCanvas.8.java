import com.nokia.mid.ui.FullCanvas;
import java.util.Random;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Control;
import javax.microedition.media.Player;

public final class BoardGameCanvas extends FullCanvas
  implements Runnable
{
  private static BoardGameCanvas instance = null;
  private static int timeLimit = 400;
  private boolean running = false;

  private Image backButton;

  private Image[] buildingImages;
  private Image buttonImage;
  private Image frameImage;

  private Player player;
  private Control[] controls;
  private byte lastDir;
  private byte playerCount = 2;
  private Random random = new Random();

  private int mapWidth;
  private int mapHeight;

  private short screenWidth = 240;
  private short screenHeight = 320;

  private byte activeSlot;

  private byte cursorCol = 0;
  private byte cursorRow = 0;

  private byte damageNumber = 0;

  private boolean firstRound = true;

  private byte currentPlayer3 = 0;
  private byte[][] playerData = new byte[4][20];
  private long[] playerMoney = new long[4];
  private int[] cardCounts = new int[4];
  private byte[][] cardCounts2 = new byte[4][30];
  private byte[] handCards = new byte[100];
  private int handSize = 0;
  private byte cardLevel = 0;
  private byte actionArg = 0;
  private boolean dialogOpen;
  private byte[][] mapData;
  private byte[] cellIndex;
  private byte[][] cardData;
  private byte[] boardMap;
  private byte eventFlag;
  private String[] aboutLabels;
  private String[] cardLabels;
  private String[] diceFaceLabels;
  private int cursorTile;
  private byte debugLevel;
  private byte moveCount;
  private int mapOffsetX;
  private int mapOffsetY;
  private byte cardState;
  private boolean[] blockedDirs;
  private boolean busy;
  private byte cellX;
  private byte cellY;
  private int pendingCommand;

  private String[] playerNames;
  private String[] cardNames4;
  private String[][][] eventTexts;

  // Card-use state machine: list the cards, pick one, choose its target and apply it.
  private void paintState(Graphics paramGraphics)
  {
    // Card-use states: 0 builds the list, 1 shows it, 2 applies the chosen card, 70 runs the area
    // effect, 80 waits a few passes and 100 resets. Every state is re-entered on each paint, so
    // each one must either return or change eventFlag.
    switch (this.eventFlag) {
    case 0:
      // mapOffsetY is reused as the sub-step for cards 9 and 10, so it must be back to 0 before a
      // new card is chosen.
      this.mapOffsetY = 0;
      this.cardState = -1;
      // pickCandidates fills handCards and handSize for the given player. cardLabels must have
      // room for handSize entries.
      pickCandidates(this.currentPlayer3);
      if (this.handSize > 0) {
        for (int i = 0; i < this.handSize; i++) {
          this.cardLabels[i] = (this.cardNames4[this.handCards[i]] + " × " + this.cardCounts2[this.currentPlayer3][this.handCards[i]]);
        }
        this.eventFlag = 1;
      } else {
        pushMessage("无可用卡片!", -1, true);
        // Go to 100 rather than 0, so the reset waits until the message dialog has been closed.
        this.eventFlag = 100;
      }
      return;
    case 1:
      {
        if (this.dialogOpen) {
          return;
        }
        // A result of -1 means cancel and 0 or more is the picked row. Any other negative value
        // leaves the state unchanged for the next pass.
        byte choice = drawMenu(true, paramGraphics, this.handSize, this.cardLabels, 4, 10, 40, true, true);
        if (choice == -1) {
          this.eventFlag = 100;
        }
        else if (choice >= 0) {
          // moveCount holds the player using the card and debugLevel holds the card kind. Both
          // stay set until state 100, or until a card resets them itself, and they index
          // cardCounts2 and eventTexts.
          this.moveCount = this.currentPlayer3;
          this.debugLevel = this.handCards[choice];
          this.eventFlag = 2;
          pushMessage(this.eventTexts[this.debugLevel][0][this.moveCount], this.moveCount, true);
        }
        return;
      }
    case 60:
      return;
    case 2:
      if (this.dialogOpen) {
        return;
      }
      switch (this.debugLevel) {
      case 0:
        if (this.cursorTile < 0) {
          // Until cursorTile is non-negative, each pass only calls setMode(0). A result of 0 from
          // updateMoving goes back to the card list, and 1 applies the card to the tile under the
          // cursor.
          setMode(0);
        } else {
          switch (updateMoving()) {
          case 0:
            this.eventFlag = 1;
            setMode(-1);
            break;
          case 1:
            // Tile index is row * mapWidth + col. For example, with mapWidth 20, column 3 of row 2
            // is 43.
            if (hasCardOfKind(this.boardMap[(this.cursorRow * this.mapWidth + this.cursorCol)], this.debugLevel)) {
              this.eventFlag = 100;
              // The card is used up only when it takes effect. On failure the state stays at 2, so
              // another tile can be tried.
              this.cardCounts2[this.moveCount][this.debugLevel] = ((byte)(this.cardCounts2[this.moveCount][this.debugLevel] - 1));
            } else {
              pushMessage(new StringBuffer().append(this.cardNames4[this.debugLevel]).append("不能在此添加").toString(), -1, true);
            }
            break;
          default:
            break;
          }
        }
        break;
      case 1:
        {
          // Choice 0..n-1 becomes damageNumber 1..n, so choice 2 gives 3. On cancel the range test
          // below is false, so only eventFlag changes.
          byte choice = drawMenu(true, paramGraphics, this.diceFaceLabels.length, this.diceFaceLabels, 4, 30, 50, true, true);
          if (choice == -1) {
            this.eventFlag = 1;
          }
          if ((choice >= 0) && (choice < this.diceFaceLabels.length)) {
            // This card skips state 100 and clears moveCount and debugLevel itself. actionArg 3 is
            // left for the caller to act on.
            this.actionArg = 3;
            this.eventFlag = 1;
            this.damageNumber = ((byte)(choice + 1));
            this.cardCounts2[this.moveCount][this.debugLevel] = ((byte)(this.cardCounts2[this.moveCount][this.debugLevel] - 1));
            this.moveCount = -1;
            this.debugLevel = -1;
          }
          break;
        }
      case 2:
        if (this.cursorTile < 0) {
          setMode(0);
        } else {
          switch (updateMoving()) {
          case 0:
            this.eventFlag = 1;
            setMode(-1);
            break;
          case 1:
            // State 70 runs the area effect once the message dialog is gone.
            this.eventFlag = 70;
            this.cardCounts2[this.moveCount][this.debugLevel] = ((byte)(this.cardCounts2[this.moveCount][this.debugLevel] - 1));
            // Shift binds after the subtraction, so this is (cursorCol - cellX - 1) * 16. With
            // cursorCol 5 and cellX 2 the result is 32.
            spawnEffect(this.debugLevel, (this.cursorCol - this.cellX - 2 + 1 << 4), (this.cursorRow - this.cellY - 1 << 4));
            break;
          default:
            break;
          }
        }
        break;
      case 3:
        if (this.cursorTile < 0) {
          setMode(0);
        } else {
          switch (updateMoving()) {
          case 0:
            this.eventFlag = 1;
            setMode(-1);
            break;
          case 1:
            if (hasCardOfKind(this.boardMap[(this.cursorRow * this.mapWidth + this.cursorCol)], this.debugLevel)) {
              this.eventFlag = 100;
              this.cardCounts2[this.moveCount][this.debugLevel] = ((byte)(this.cardCounts2[this.moveCount][this.debugLevel] - 1));
            } else {
              pushMessage(new StringBuffer().append(this.cardNames4[this.debugLevel]).append("不能在此添加").toString(), -1, true);
            }
            break;
          default:
            break;
          }
        }
        break;
      case 4:
        this.actionArg = 3;
        this.eventFlag = 1;
        this.damageNumber = 0;
        this.cardCounts2[this.moveCount][this.debugLevel] = ((byte)(this.cardCounts2[this.moveCount][this.debugLevel] - 1));
        this.moveCount = -1;
        this.debugLevel = -1;
        break;
      case 5:
        if (this.cursorTile < 0) {
          setMode(0);
        } else {
          switch (updateMoving()) {
          case 0:
            this.eventFlag = 1;
            setMode(-1);
            break;
          case 1:
            {
              int used = 0;
              // Negative boardMap values, or values past cardData, have no tile record and are
              // never usable targets.
              if ((this.boardMap[(this.cursorRow * this.mapWidth + this.cursorCol)] >= 0) && (this.boardMap[(this.cursorRow * this.mapWidth + this.cursorCol)] < this.cardData.length))
              {
                // bits 1, 2, 4, 8 of entry 9 mark which players stand on the tile
                if (((this.cardData[this.boardMap[(this.cursorRow * this.mapWidth + this.cursorCol)]][9] & 0x1) == 1) && (this.playerData[0][7] == 0)) {
                  // Players whose entry 7 is already non-zero are skipped.
                  detainPlayer(0);
                  pushMessage(this.eventTexts[this.debugLevel][1][0], 0, true);
                  used = 1;
                }
                if (((this.cardData[this.boardMap[(this.cursorRow * this.mapWidth + this.cursorCol)]][9] & 0x2) == 2) && (this.playerData[1][7] == 0)) {
                  detainPlayer(1);
                  pushMessage(this.eventTexts[this.debugLevel][1][1], 1, true);
                  used = 1;
                }
                if (((this.cardData[this.boardMap[(this.cursorRow * this.mapWidth + this.cursorCol)]][9] & 0x4) == 4) && (this.playerData[2][7] == 0)) {
                  detainPlayer(2);
                  pushMessage(this.eventTexts[this.debugLevel][1][2], 2, true);
                  used = 1;
                }
                if (((this.cardData[this.boardMap[(this.cursorRow * this.mapWidth + this.cursorCol)]][9] & 0x8) == 8) && (this.playerData[3][7] == 0)) {
                  detainPlayer(3);
                  pushMessage(this.eventTexts[this.debugLevel][1][3], 3, true);
                  used = 1;
                }
              }

              // The card is spent only if at least one player was affected.
              if (used != 0) {
                this.eventFlag = 100;
                this.cardCounts2[this.moveCount][this.debugLevel] = ((byte)(this.cardCounts2[this.moveCount][this.debugLevel] - 1));
              } else {
                pushMessage(new StringBuffer().append(this.cardNames4[this.debugLevel]).append("不能在此使用").toString(), -1, true);
              }
              break;
            }
          default:
            break;
          }
        }
        break;
      case 6:
        if (this.cursorTile < 0) {
          setMode(1);
        } else {
          switch (advanceSteps()) {
          case 0:
            // Both outcomes of advanceSteps clear entry 4 of the active slot. Only 1 spends the
            // card.
            this.cardData[this.activeSlot][4] = -1;
            break;
          case 1:
            this.cardData[this.activeSlot][4] = -1;
            this.eventFlag = 80;
            this.cardCounts2[this.moveCount][this.debugLevel] = ((byte)(this.cardCounts2[this.moveCount][this.debugLevel] - 1));
            break;
          default:
            break;
          }
        }
        break;
      case 7:
        if (this.cursorTile < 0) {
          setMode(0);
        } else {
          switch (updateMoving()) {
          case 0:
            this.eventFlag = 1;
            setMode(-1);
            break;
          case 1:
            {
              int used = 0;
              if ((this.boardMap[(this.cursorRow * this.mapWidth + this.cursorCol)] >= 0) && (this.boardMap[(this.cursorRow * this.mapWidth + this.cursorCol)] < this.cardData.length))
              {
                // every other player on the tile pays a fifth of their money
                if (((this.cardData[this.boardMap[(this.cursorRow * this.mapWidth + this.cursorCol)]][9] & 0x1) == 1) && (this.playerData[0][7] == 0) && (this.currentPlayer3 != 0))
                {
                  // The amount shown and the amount paid are the same integer fifth taken before
                  // the transfer. For example, 1234 gives 246.
                  pushMessage(new StringBuffer().append("收取").append(this.playerNames[0]).append((this.playerMoney[0] / 5L)).append("元").toString(), -1, true);
                  // A player for whom isActorReady(i, 8) holds pays nothing, but the card still
                  // counts as used.
                  if (isActorReady(0, 8)) {
                    pushMessage("免费卡生效", -1, true);
                    showHint(0, 8);
                  } else {
                    if (transferMoney(0, this.playerMoney[0] / 5L, this.currentPlayer3)) {
                      // The effect is drawn at the screen centre, which is 120, 160 for the
                      // default 240 x 320.
                      spawnEffect((byte)99, this.screenWidth >> 1, this.screenHeight >> 1);
                    }
                    pushMessage(this.eventTexts[this.debugLevel][1][0], 0, true);
                  }
                  used = 1;
                }
                if (((this.cardData[this.boardMap[(this.cursorRow * this.mapWidth + this.cursorCol)]][9] & 0x2) == 2) && (this.playerData[1][7] == 0) && (this.currentPlayer3 != 1))
                {
                  pushMessage(new StringBuffer().append("收取").append(this.playerNames[1]).append((this.playerMoney[1] / 5L)).append("元").toString(), -1, true);
                  if (isActorReady(1, 8)) {
                    pushMessage("免费卡生效", -1, true);
                    showHint(1, 8);
                  } else {
                    if (transferMoney(1, this.playerMoney[1] / 5L, this.currentPlayer3)) {
                      spawnEffect((byte)99, this.screenWidth >> 1, this.screenHeight >> 1);
                    }
                    pushMessage(this.eventTexts[this.debugLevel][1][1], 1, true);
                  }
                  used = 1;
                }
                if (((this.cardData[this.boardMap[(this.cursorRow * this.mapWidth + this.cursorCol)]][9] & 0x4) == 4) && (this.playerData[2][7] == 0) && (this.currentPlayer3 != 2))
                {
                  pushMessage(new StringBuffer().append("收取").append(this.playerNames[2]).append((this.playerMoney[2] / 5L)).append("元").toString(), -1, true);
                  if (isActorReady(2, 8)) {
                    pushMessage("免费卡生效", -1, true);
                    showHint(2, 8);
                  } else {
                    if (transferMoney(2, this.playerMoney[2] / 5L, this.currentPlayer3)) {
                      spawnEffect((byte)99, this.screenWidth >> 1, this.screenHeight >> 1);
                    }
                    pushMessage(this.eventTexts[this.debugLevel][1][2], 2, true);
                  }
                  used = 1;
                }
                if (((this.cardData[this.boardMap[(this.cursorRow * this.mapWidth + this.cursorCol)]][9] & 0x8) == 8) && (this.playerData[3][7] == 0) && (this.currentPlayer3 != 3))
                {
                  pushMessage(new StringBuffer().append("收取").append(this.playerNames[3]).append((this.playerMoney[3] / 5L)).append("元").toString(), -1, true);
                  if (isActorReady(3, 8)) {
                    pushMessage("免费卡生效", -1, true);
                    showHint(3, 8);
                  } else {
                    if (transferMoney(3, this.playerMoney[3] / 5L, this.currentPlayer3)) {
                      spawnEffect((byte)99, this.screenWidth >> 1, this.screenHeight >> 1);
                    }
                    pushMessage(this.eventTexts[this.debugLevel][1][3], 3, true);
                  }
                  used = 1;
                }
              }
              if (used != 0) {
                this.eventFlag = 100;
                this.cardCounts2[this.moveCount][this.debugLevel] = ((byte)(this.cardCounts2[this.moveCount][this.debugLevel] - 1));
              } else {
                pushMessage(new StringBuffer().append(this.cardNames4[this.debugLevel]).append("不能在此使用").toString(), -1, true);
              }
              break;
            }
          default:
            break;
          }
        }
        break;
      case 8:
        // Card 8 has no effect in this menu. The list is shown again and the count is not changed.
        pushMessage(new StringBuffer().append(this.cardNames4[this.debugLevel]).append("不能在此使用").toString(), -1, true);
        this.eventFlag = 1;
        break;
      case 9:
        if (this.dialogOpen) {
          return;
        }
        if (this.cursorTile < 0) {
          setMode(0);
          return;
        }
        switch (this.mapOffsetY) {
        case 0:
          switch (updateMoving()) {
          case 0:
            this.eventFlag = 1;
            setMode(-1);
            break;
          case 1:
            {
              // blockedDirs[0] must be true for the card to work. Entries from 1 up stand for
              // players 0 upward, shifted by one.
              computeBlockedDirs(this.cursorCol, this.cursorRow);

              if (!this.blockedDirs[0]) {
                pushMessage(new StringBuffer().append(this.cardNames4[this.debugLevel]).append("不能在此使用").toString(), -1, true);
                break;
              }

              // take the first other player that can be reached
              byte target;
              // Only the first reachable player other than the user is taken, because the inner
              // break ends the loop. If none matches, target ends equal to the length.
              for (target = 1; target < this.blockedDirs.length; target++) {
                if (!this.blockedDirs[target] || (this.currentPlayer3 == target - 1))
                  continue;
                pickCandidates(target - 1);
                if (this.handSize > 0) {
                  for (int i = 0; i < this.handSize; i++) {
                    this.cardLabels[i] = (this.cardNames4[this.handCards[i]] + " × " + this.cardCounts2[(target - 1)][this.handCards[i]]);
                  }
                  this.mapOffsetY = 1;
                  // cardState remembers the player being taken from, for the menu in sub-step 1.
                  this.cardState = (byte)(target - 1);
                } else {
                  pushMessage(new StringBuffer().append(this.playerNames[(target - 1)]).append("没有卡片!").toString(), -1, true);
                  setMode(-1);
                  // handCards now lists the other player's cards, so go back to state 0 to rebuild
                  // the user's list.
                  this.eventFlag = 0;
                }
                break;
              }
              if (target == this.blockedDirs.length) {
                pushMessage(new StringBuffer().append(this.cardNames4[this.debugLevel]).append("不能在此使用").toString(), -1, true);
              }
              break;
            }
          default:
            break;
          }
          break;
        case 1:
          {
            byte choice = drawMenu(true, paramGraphics, this.handSize, this.cardLabels, 4, 45, 58, true, true);
            if (choice == -1) {
              this.eventFlag = 0;
              setMode(-1);
            } else if (choice >= 0) {
              // The used card is removed first, then the picked card moves from the other player
              // to the user. handCards still holds the other player's list here.
              removeCard(this.moveCount, this.debugLevel);
              addCard(this.moveCount, this.handCards[choice]);
              removeCard(this.cardState, this.handCards[choice]);
              pushMessage(this.eventTexts[this.debugLevel][1][this.cardState], this.cardState, true);
              this.eventFlag = 100;
            }
            break;
          }
        default:
          break;
        }
        break;
      case 10:
        if (this.dialogOpen) {
          return;
        }
        switch (this.mapOffsetY)
        {
        case 0:
          // Only slot types 0 to 2 can be taken. Entry 5 of the slot indexes mapData.
          switch (this.cardData[this.activeSlot][3]) {
          case 0:
          case 1:
          case 2:
            {
              byte b;
              if (((b = this.cardData[this.activeSlot][5]) >= 0) && (b < this.mapData.length)) {
                // mapData entry 3 is the owning player, or -1 when unowned. cardCounts counts
                // owned tiles per player and must change with every change of owner.
                if (this.mapData[b][3] == this.moveCount) {
                  pushMessage(new StringBuffer().append(this.cardNames4[this.debugLevel]).append("不能在此使用").toString(), -1, true);
                  this.eventFlag = 1;
                } else if (this.mapData[b][0] == 20) {
                  if (this.mapData[b][3] == -1) {
                    this.mapData[b][3] = this.moveCount;
                    this.cardCounts[this.moveCount] += 1;
                    // An owned tile keeps a level of at least 1.
                    if (this.mapData[b][4] == 0) {
                      this.mapData[b][4] += 1;
                    }
                    removeCard(this.moveCount, this.debugLevel);
                    this.eventFlag = 100;
                  } else {
                    // The previous owner's count drops before ownership moves.
                    this.cardCounts[this.mapData[b][3]] -= 1;
                    this.mapData[b][3] = this.moveCount;
                    this.cardCounts[this.moveCount] += 1;
                    removeCard(this.moveCount, this.debugLevel);
                    this.eventFlag = 100;
                  }
                } else if (this.mapData[b][0] == 21) {
                  if (this.mapData[b][3] >= 0) {
                    this.cardCounts[this.mapData[b][3]] -= 1;
                    this.mapData[b][3] = this.moveCount;
                    this.cardCounts[this.moveCount] += 1;
                    removeCard(this.moveCount, this.debugLevel);
                    this.eventFlag = 100;
                  }
                  else {
                    // An unowned type 21 tile needs a building type in entry 5 first, chosen in
                    // sub-step 1.
                    pushMessage("请选择建盖类型", -1, true);
                    this.mapOffsetY = 1;
                  }
                }
                else {
                  pushMessage(new StringBuffer().append(this.cardNames4[this.debugLevel]).append("不能在此使用").toString(), -1, true);
                  this.eventFlag = 1;
                }
              }
              else {
                pushMessage(new StringBuffer().append(this.cardNames4[this.debugLevel]).append("不能在此使用").toString(), -1, true);
                this.eventFlag = 1;
              }
              break;
            }
          default:
            pushMessage(new StringBuffer().append(this.cardNames4[this.debugLevel]).append("不能在此使用").toString(), -1, true);
            this.eventFlag = 1;
            break;
          }
          break;
        case 1:
          {
            if (this.dialogOpen) {
              return;
            }
            byte b = this.cardData[this.activeSlot][5];
            byte choice;
            // human players choose the building type, others get a random one
            if (this.firstRound)
              choice = drawMenu(true, paramGraphics, this.aboutLabels.length, this.aboutLabels, 2, 30, 50, true, false);
            else
              choice = (byte)(Math.abs(this.random.nextInt()) % this.aboutLabels.length);
            if ((choice >= 0) && (choice < this.aboutLabels.length)) {
              this.mapData[b][5] = choice;
              this.mapData[b][3] = this.moveCount;
              if (this.mapData[b][4] == 0) {
                this.mapData[b][4] += 1;
              }
              this.cardCounts[this.moveCount] += 1;
              removeCard(this.moveCount, this.debugLevel);
              this.eventFlag = 100;
            }
            break;
          }
        default:
          break;
        }
        break;
      default:
        break;
      }
      return;
    case 70:
      if (this.dialogOpen || this.busy) {
        break;
      }
      // Switch to 80 before applying, so the effect runs only once.
      this.eventFlag = 80;
      switch (this.debugLevel) {
      case 2:
        {
          // 3x3 area around the cursor, stepping diagonally across the map grid
          int startCol = this.cursorCol;
          // Walks 3 lines of 3 cells. Each step moves col by +2 and row by +1, and each line moves
          // the start by -2 and +1. With the cursor at (10,10), the cells are (10,8) (12,9)
          // (14,10), then (8,9) (10,10) (12,11), then (6,10) (8,11) (10,12). Cells outside the map
          // are skipped.
          int startRow = this.cursorRow - 2;
          for (int line = 0; line < 3; line++) {
            int col = startCol;
            int row = startRow;
            for (int step = 0; step < 3; step++) {
              if ((col >= 0) && (col < this.mapWidth) && (row >= 0) && (row < this.mapHeight)) {
                int cell = row * this.mapWidth + col;
                if ((this.boardMap[cell] >= 0) && (this.boardMap[cell] < this.cardData.length)) {
                  // Every tile in the area loses its entry 4 value.
                  this.cardData[this.boardMap[cell]][4] = -1;
                  if (((this.cardData[this.boardMap[cell]][9] & 0x1) == 1) && (this.playerData[0][7] == 0)) {
                    // Each hit player's tile bit is cleared before entries 7 and 8 are set and the
                    // player is moved.
                    setBlockBit(false, (byte)0, this.boardMap[cell]);
                    this.playerData[0][7] = 1;
                    this.playerData[0][8] = 3;
                    moveTo2((byte)0, this.cardLevel);
                    pushMessage(this.eventTexts[this.debugLevel][1][0], 0, true);
                  }
                  if (((this.cardData[this.boardMap[cell]][9] & 0x2) == 2) && (this.playerData[1][7] == 0)) {
                    setBlockBit(false, (byte)1, this.boardMap[cell]);
                    this.playerData[1][7] = 1;
                    this.playerData[1][8] = 3;
                    moveTo2((byte)1, this.cardLevel);
                    pushMessage(this.eventTexts[this.debugLevel][1][1], 1, true);
                  }
                  if (((this.cardData[this.boardMap[cell]][9] & 0x4) == 4) && (this.playerData[2][7] == 0)) {
                    setBlockBit(false, (byte)2, this.boardMap[cell]);
                    this.playerData[2][7] = 1;
                    this.playerData[2][8] = 3;
                    moveTo2((byte)2, this.cardLevel);
                    pushMessage(this.eventTexts[this.debugLevel][1][2], 2, true);
                  }
                  if (((this.cardData[this.boardMap[cell]][9] & 0x8) == 8) && (this.playerData[3][7] == 0)) {
                    setBlockBit(false, (byte)3, this.boardMap[cell]);
                    this.playerData[3][7] = 1;
                    this.playerData[3][8] = 3;
                    moveTo2((byte)3, this.cardLevel);
                    pushMessage(this.eventTexts[this.debugLevel][1][3], 3, true);
                  }
                }
                else if ((this.cellIndex[cell] >= 0) && (this.cellIndex[cell] < this.mapData.length)
                    && ((this.mapData[this.cellIndex[cell]][0] == 20) || (this.mapData[this.cellIndex[cell]][0] == 21))
                    && (this.mapData[this.cellIndex[cell]][4] > 0))
                {
                  // Cells without a tile record fall back to cellIndex. Types 20 and 21 lose one
                  // level, and at 0 they lose their owner. Type 21 also loses its building type.
                  this.mapData[this.cellIndex[cell]][4] -= 1;
                  if (this.mapData[this.cellIndex[cell]][4] == 0) {
                    if (this.mapData[this.cellIndex[cell]][0] == 20) {
                      this.mapData[this.cellIndex[cell]][3] = -1;
                    }
                    if (this.mapData[this.cellIndex[cell]][0] == 21) {
                      this.mapData[this.cellIndex[cell]][3] = -1;
                      this.mapData[this.cellIndex[cell]][5] = -1;
                    }
                  }
                }
              }
              col += 2;
              row++;
            }
            startCol -= 2;
            startRow++;
          }
          break;
        }
      default:
        break;
      }
      return;
    case 80:
      // mapOffsetX counts passes. The state leaves on the 11th pass after the dialog closes, or at
      // once when a command is pending.
      this.mapOffsetX += 1;
      // 9999 means no command is pending
      if ((!this.dialogOpen && this.mapOffsetX > 10) || (this.pendingCommand != 9999)) {
        this.eventFlag = 100;
        this.mapOffsetX = 0;
        if (this.pendingCommand != 9999) {
          this.pendingCommand = 9999;
          return;
        }
      }
      break;
    case 100:
      if (!this.dialogOpen)
      {
        // Clear the user and the card kind so that stale values never index the next card.
        setMode(-1);
        this.moveCount = -1;
        this.debugLevel = -1;
        this.actionArg = 0;
        this.eventFlag = 0;
      }
      break;
    default:
      break;
    }
  }
}
