import com.nokia.mid.ui.FullCanvas;
import java.util.Calendar;
import java.util.Random;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class BoardGameCanvas extends FullCanvas
  implements Runnable
{
  private static BoardGameCanvas instance = null;
  public GameState game;
  public boolean dirty = false;

  private static int menuMode = 0;
  private static int timeLimit = 400;
  private boolean running = false;

  private Image arrowImage;
  private Image background;
  private Image backButton;

  private Image bgImage;

  private Image[] cardImages3;

  private Image buttonImage;

  private Image[] cardFrames;

  private Image frameImage;

  private Image[] arrowFrames;

  private Image[] itemImages;

  private Image[] iconFrames;

  private int scrollOffset;

  private String[] menuItems;

  int fadeFrame;

  public int focusIndex;

  private byte difficulty = 1;

  private byte maxLevel = 3;

  private byte playerCount = 2;

  private static final Font font;
  private Random random = new Random();

  private int mapWidth;
  private int mapHeight;
  private int tileSize;
  private short screenWidth = 240; 
  private short screenHeight = 320;
  private int boxWidth;
  private int boxHeight;
  private byte activeSlot;
  private boolean isMale;
  private byte cursorCol = 0;
  private byte cursorRow = 0;
  private byte heroDir;
  private byte heroOffsetX = 0;
  private byte heroOffsetY = 0;
  private byte bonusCount = 0; 
  private byte damageNumber = 0;
  private boolean firstRound = true;
  private byte currentPlayer2 = 0;
  private byte currentPlayer3 = 0;
  private byte[] playerOrder = new byte[4];
  private byte[][] playerData = new byte[4][20];
  private byte activePlayers;
  private boolean[] playerAlive = new boolean[4];
  private short multiplier = 1;
  private final short[] lowPriceTable = { 200, 400, 600, 1000, 1200 };

  private final short[] lowRentTable = { 200, 400, 600, 1000, 1200 };

  private final short[] buildTable = { 600, 800, 1000, 1200, 1500 };
  private final short[] highRentTable = { 600, 800, 1000, 1200, 1500 };
  private long[] playerMoney = new long[4];
  private long[] baseRents = new long[buildTable.length];
  private long[] buildingPrices = new long[highRentTable.length];
  private long[] priceTimes = new long[lowPriceTable.length];
  private long[] landPrices = new long[lowRentTable.length];
  private int[] cardCounts = new int[4];
  private int[] playerPoints = new int[4];
  private byte[][] cardCounts2 = new byte[4][30];
  public byte gameMode = 0;
  private byte actionArg = 0;

  private Image[] menuImages;

  private Image logoImage;
  private boolean running2 = true;

  private boolean dialogOpen;
  private byte[][] cardData;
  private int targetX;
  private int targetY;
  private int lotX;
  private int lotY;
  private Image exitImage;
  private int animFrame;

  private String[] cardNames;

  private byte menuCursor;
  private byte panelIndex;
  private int[][] lotPositions;
  private int moveSteps;
  private byte activePlayer;
  private boolean cardPlayed;
  private boolean autoPlay;
  private byte cardPhase;
  private boolean busy;
  private byte cellX;
  private byte cellY;
  private int pendingCommand;
  private Calendar calendar;
  private short bankLimit;
  private short currentMonth;
  private short currentDay2;
  private boolean[] playerActive;
  private int[] hpBars;
  private final byte[] cardSlots;
  private void drawScrollText(Graphics g){
    int i;
    g.setColor(0);
    g.fillRect(0, 0, this.screenWidth, this.screenHeight);
    g.drawImage(this.background, 0, 0, 0);

    g.setColor(16777215);

    // Keeps the text lines out of the bottom 30 px, where the nav buttons are drawn.
    g.setClip(0, 0, this.screenWidth, this.screenHeight - 30);
    for (i = 0; i < this.menuItems.length; i++) {
      g.drawString(this.menuItems[i], this.screenWidth / 2, 
        10 + this.scrollOffset + i * font.getHeight(), 17);
    }
    drawNavButtons(g, false, true);

    switch (this.pendingCommand) {
    case -7:
      this.menuCursor = 0;

      // Leaving the text screen while cardPlayed is set goes to mode 3 with actionArg 1 and
      // consumes the flag. Otherwise it takes the normal applyAction path.
      if (this.cardPlayed) {
        this.gameMode = 3;
        this.activePlayer = 0;
        this.actionArg = 1;
        this.cardPlayed = false;
      } else {
        applyAction((byte)1, 0);
      }

      break;
    case -2:
      // Scrolling stops once the text's top is 50 px above its full height. For 20 lines at font
      // height 16, the lowest offset is -20*16 + 50 = -270. It moves in 10 px steps, up to at most
      // 10.
      if (this.scrollOffset > -this.menuItems.length * font.getHeight() + 50) {
        this.scrollOffset -= 10;
      }

      break;
    case -1:
      if (this.scrollOffset < 10) {
        this.scrollOffset += 10;
      }

    }

    // 9999 marks "no pending key". It is reset after every frame so each key press is acted on
    // once.
    this.pendingCommand = 9999;
  }

  private void drawExitDialog(Graphics g) {
    g.setColor(0);
    g.fillRect(0, 0, this.screenWidth, this.screenHeight);
    if (this.exitImage == null)
      try {
        this.exitImage = Image.createImage("/logo/exit.png");
      }
      catch (Exception ex)
      {
      }
    if (this.exitImage != null) {
      // Shift binds looser than minus, so this is (screenHeight - imageHeight) >> 1, which centres
      // the image vertically: 320 - 100 = 220, and 220 >> 1 = 110.
      g.drawImage(this.exitImage, this.screenWidth >> 1, this.screenHeight - this.exitImage.getHeight() >> 1, 17);
    }
    g.setColor(16777215);
    drawCenteredLines(g, this.screenWidth, this.screenHeight, 
      wrapText("更多精彩游戏\n尽在游戏频道wap.games.example", this.screenWidth - 20, 
      font, '\n'));
    g.drawString("确定", 2, this.screenHeight - 5, 36);
    g.drawString("退出", this.screenWidth - 2, this.screenHeight - 5, 40);
    switch (this.pendingCommand) {
    case -7:
      // The right soft key (FullCanvas.KEY_SOFTKEY2, -7) ends the run loop flag without opening
      // anything.
      this.running2 = false;
      break;
    case -6:
    case -5:
      // Soft keys -6 and -5 open the link, and running2 is cleared whether or not platformRequest
      // throws.
      try {
        ((MIDlet)GameMidlet.midlet).platformRequest(GameState.moreGamesUrl);
      }
      catch (Exception ex) {
      }
      this.running2 = false;
    }

    this.pendingCommand = 9999;
  }

  private void drawBackDialog(Graphics g)
  {
    g.setColor(0);
    g.fillRect(0, 0, this.screenWidth, this.screenHeight);
    if (this.exitImage == null)
      try {
        this.exitImage = Image.createImage("/logo/exit.png");
      }
      catch (Exception ex)
      {
      }
    if (this.exitImage != null) {
      g.drawImage(this.exitImage, this.screenWidth >> 1, this.screenHeight - this.exitImage.getHeight() >> 1, 17);
    }
    g.setColor(16777215);
    drawCenteredLines(g, this.screenWidth, this.screenHeight, 
      wrapText("更多精彩游戏\n尽在游戏频道wap.games.example", this.screenWidth - 20, 
      font, '\n'));
    g.drawString("确定", 2, this.screenHeight - 5, 36);
    g.drawString("返回", this.screenWidth - 2, this.screenHeight - 5, 40);
    switch (this.pendingCommand) {
    case -7:
      // Right soft key here returns to the title menu (actionArg 0) instead of ending the run.
      this.actionArg = 0;
      applyAction((byte)1, 0);

      break;
    case -6:
    case -5:
      try {
        ((MIDlet)GameMidlet.midlet).platformRequest(GameState.moreGamesUrl);
      }
      catch (Exception ex)
      {
      }
      this.running2 = false;
    }

    this.pendingCommand = 9999;
  }

  private void drawCenteredLines(Graphics g, int width, int height, String[] lines)
  {
    // Clips off the bottom font height plus 5 px so wrapped lines never overlap the soft-key
    // labels drawn at screenHeight - 5. The full clip is restored afterwards.
    g.setClip(0, 0, width, height - font.getHeight() - 5);
    for (int i = 0; i < lines.length; i++) {
      g.drawString(lines[i], width >> 1, (height >> 1) - 20 + i * font.getHeight(), 17);
    }

    g.setClip(0, 0, width, height);
  }

  private void drawScreen(Graphics g) {
    g.setClip(0, 0, this.screenWidth, this.screenHeight);
    switch (this.actionArg) {
    case 0:
      // Wraps at 100 so that moveSteps % 3 gives a 0..2 px wobble. The left arrow moves left and
      // the right arrow moves right.
      this.moveSteps += 1;
      if (this.moveSteps > 100) {
        this.moveSteps = 0;
      }

      g.drawImage(this.logoImage, 0, 0, 20);

      g.setColor(16777215);
      g.drawImage(this.menuImages[this.menuCursor], 
        this.screenWidth / 2, 
        this.screenHeight - 
        this.menuImages[0]
        .getHeight() - 5, 17);

      g.drawImage(this.arrowImage, 
        this.screenWidth / 2 - 
        this.menuImages[this.menuCursor]
        .getWidth() / 2 - 20 - 
        this.moveSteps % 3, 
        this.screenHeight - 
        this.menuImages[0]
        .getHeight() - 5, 0);

      drawImageUnrotated(g, this.arrowImage, this.screenWidth / 2 + 
        this.menuImages[this.menuCursor]
        .getWidth() / 2 + 5 + 
        this.moveSteps % 3, 
        this.screenHeight - 
        this.menuImages[0].getHeight() - 5, 0);

      switch (this.pendingCommand) {
      case -4:
        // menuCursor wraps by cardNames.length but indexes menuImages, so menuImages must have at
        // least cardNames.length entries.
        this.menuCursor = (byte)(this.menuCursor + 1); if (this.menuCursor >= this.cardNames.length) {
          this.menuCursor = 0;
        }

        break;
      case -3:
        this.menuCursor = (byte)(this.menuCursor - 1); if (this.menuCursor < 0) {
          this.menuCursor = (byte)(this.cardNames.length - 1);
        }
        break;
      case -6:
      case -5:
        switch (this.menuCursor) {
        case 0:
          this.running = true;
          // With no save, no auto-save and an unmodified game, the start entry goes to mode -3.
          // Otherwise it sets up the new-game defaults and opens mode 9.
          if ((!GameState.hasSave) && (!GameState.hasAutoSave) && (!this.game.modified))
          {
            this.gameMode = -3;
            menuMode = 1;
          } else {
            this.playerCount = 4;
            this.playerOrder[0] = 0;
            this.difficulty = 1;
            this.panelIndex = 0;
            this.gameMode = 9;
            this.targetX = -1;
            this.lotX = 1;
            this.targetY = 10;
            this.lotY = 0;
          }
          break;
        case 1:
          this.lotY = 0;
          // The load entry only proceeds when loadSettings reports success.
          if (loadSettings()) {
            applyAction((byte)2, 1);
          }
          break;
        case 2:
          try {
            ((MIDlet)GameMidlet.midlet).platformRequest(GameState.moreGamesUrl);
          } catch (Exception ex) {
            System.out.println("更多游戏，失败！");
          }
          this.running2 = false;
          break;
        case 3:
          this.gameMode = 6;
          break;
        case 4:
          this.scrollOffset = 5;
          this.menuItems = wrapText(this.help[0], 
            this.screenWidth - 20, font, 
            '\n');
          this.gameMode = 7;
          break;
        case 5:
          this.scrollOffset = 5;
          this.menuItems = wrapText(GameState.aboutText, 
            this.screenWidth - 20, font, 
            '\n');
          this.gameMode = 8;
          break;
        case 6:
          this.gameMode = 10;
        }
      }

      this.pendingCommand = 9999;
      break;

    case 10:
      g.setClip(0, 0, this.screenWidth, this.screenHeight);
      g.drawImage(this.bgImage, 0, 0, 0);

      switch (this.panelIndex) {
      case 0: {
        g.drawImage(this.cardImages3[3], this.lotPositions[0][0], 
          this.lotPositions[0][1], 0);
        g.drawImage(this.cardImages3[0], 
          this.lotPositions[0][0] + 6, this.lotPositions[0][1] + 5, 0);

        g.drawImage(this.cardImages3[3], this.lotPositions[1][0], 
          this.lotPositions[1][1], 0);
        g.drawImage(this.cardImages3[1], 
          this.lotPositions[1][0] + 6, this.lotPositions[1][1] + 5, 0);

        g.drawImage(this.cardImages3[3], this.lotPositions[2][0], 
          this.lotPositions[2][1], 0);
        g.drawImage(this.cardImages3[2], 
          this.lotPositions[2][0] + 6, this.lotPositions[2][1] + 5, 0);

        // animated corner brackets around the selected entry
        int x = this.lotPositions[(this.playerCount - 2)][0];
        int y = this.lotPositions[(this.playerCount - 2)][1];
        g.setClip(0, 0, this.screenWidth, this.screenHeight);
        this.animFrame += 1;
        if (this.animFrame > 100) {
          this.animFrame = 0;
        }
        // The same bracket image is drawn at all four corners, each with its own transform. The
        // animFrame % 3 offset pushes all four corners outward together.
        drawImageUnrotated(g, this.buttonImage, x - 4 - this.animFrame % 3, y - 4 - this.animFrame % 3, 0);
        g.drawImage(this.buttonImage, x + 114 - 4 + this.animFrame % 3, y - 4 - this.animFrame % 3, 0);
        drawImageRotated180(g, this.buttonImage, x - 4 - this.animFrame % 3, y + 41 - 4 + this.animFrame % 3, 0);
        drawImageFlippedVertically(g, this.buttonImage, x + 114 - 4 + this.animFrame % 3, y + 41 - 4 + this.animFrame % 3, 0);

        switch (this.pendingCommand) {
        case -2:
          // playerCount is held to 2..4. Case 11 depends on this bound, because it can only find
          // four distinct ids.
          if (this.playerCount < 4) {
            this.playerCount = (byte)(this.playerCount + 1);
          }

          break;
        case -1:
          if (this.playerCount > 2) {
            this.playerCount = (byte)(this.playerCount - 1);
          }

          break;
        case -7:
          this.actionArg = 0;
          break;
        case -5:
        case -6:
          this.panelIndex = 1;
        }

        break;
      }
      case 1: {
        g.drawImage(this.cardFrames[0], this.screenWidth / 2, 5, 17);
        for (int i = 0; i < 4; i++) {
          g.drawImage(this.arrowFrames[(i * 2 + 1)], 20 + i * 50, 35, 0);
        }

        // playerOrder[0] is the user's choice, 0..3. It places the highlight at x = 20 + 50 * id.
        int x = 20 + this.playerOrder[0] * 50;
        int y = 35;
        g.setClip(0, 0, this.screenWidth, this.screenHeight);
        this.animFrame += 1;
        if (this.animFrame > 100) {
          this.animFrame = 0;
        }
        drawImageUnrotated(g, this.buttonImage, x - 4 - this.animFrame % 3, y - 4 - this.animFrame % 3, 0);
        g.drawImage(this.buttonImage, x + 44 - 4 + this.animFrame % 3, y - 4 - this.animFrame % 3, 0);
        drawImageRotated180(g, this.buttonImage, x - 4 - this.animFrame % 3, y + 44 - 4 + this.animFrame % 3, 0);
        drawImageFlippedVertically(g, this.buttonImage, x + 44 - 4 + this.animFrame % 3, y + 44 - 4 + this.animFrame % 3, 0);

        g.drawImage(this.frameImage, this.screenWidth / 2, 152, 0);
        drawImageUnrotated(g, this.frameImage, this.screenWidth / 2 - this.frameImage
          .getWidth(), 152, 0);

        g.drawImage(this.arrowFrames[(this.playerOrder[0] * 2)], 40, 
          175, 36);
        // Opens a 37x14 window on a vertical strip. Shifting the strip up 14 px per id shows row
        // id: id 2 draws the strip at y 132, so rows 28..41 appear.
        g.setClip(135, 160, 37, 14);
        g.drawImage(this.itemImages[0], 135, 160 - this.playerOrder[0] * 14, 0);
        g.setClip(0, 0, this.screenWidth, this.screenHeight);

        g.drawImage(this.itemImages[1], 55, 188, 0);
        g.setColor(16777215);
        g.drawString("20000", 90, 185, 0);
        g.drawString("" + this.cardCounts[this.playerOrder[this.activePlayer]], 
          90, 201, 0);
        g.drawString("" + this.playerPoints[this.playerOrder[this.activePlayer]], 
          90, 217, 0);
        g.drawString("" + this.multiplier, 115, 233, 0);

        switch (this.pendingCommand) {
        case -4:
          if (this.playerOrder[0] < 3) {
            this.playerOrder[0]++;
          }
          break;
        case -3:
          if (this.playerOrder[0] > 0) {
            this.playerOrder[0]--;
          }
          break;
        case -7:
          this.panelIndex = 0;
          break;
        case -5:
        case -6:
          this.panelIndex = 2;
        }

        break;
      }
      case 2: {
        g.drawImage(this.cardFrames[1], this.screenWidth / 2, 5, 17);
        for (int i = 0; i < 3; i++) {
          g.drawImage(this.iconFrames[i], this.screenWidth / 2, 
            50 + i * 75, 17);
        }

        int x = this.screenWidth / 2 - this.iconFrames[0].getWidth() / 2;
        // difficulty runs 1..maxLevel, and each step moves the highlight 75 px: difficulty 3 gives
        // y = 200. Only three iconFrames are drawn.
        int y = 50 + (this.difficulty - 1) * 75;
        g.setClip(0, 0, this.screenWidth, this.screenHeight);
        this.animFrame += 1;
        if (this.animFrame > 100) {
          this.animFrame = 0;
        }
        drawImageUnrotated(g, this.buttonImage, x - 4 - this.animFrame % 3, y - 4 - this.animFrame % 3, 0);
        g.drawImage(this.buttonImage, x + 142 - 4 + this.animFrame % 3, y - 4 - this.animFrame % 3, 0);
        drawImageRotated180(g, this.buttonImage, x - 4 - this.animFrame % 3, y + 70 - 4 + this.animFrame % 3, 0);
        drawImageFlippedVertically(g, this.buttonImage, x + 142 - 4 + this.animFrame % 3, y + 70 - 4 + this.animFrame % 3, 0);

        switch (this.pendingCommand) {
        case -2:
          if (this.difficulty < this.maxLevel) {
            this.difficulty = (byte)(this.difficulty + 1);
          }

          break;
        case -1:
          if (this.difficulty > 1) {
            this.difficulty = (byte)(this.difficulty - 1);
          }

          break;
        case -7:
          this.panelIndex = 1;
          break;
        case -5:
        case -6:
          // Confirming moves on to player seating (actionArg 11). panelIndex is reset so the next
          // visit starts at the player-count panel.
          this.actionArg = 11;
          this.panelIndex = 0;
        }

      }
      }

      drawNavButtons(g, true, true);

      this.pendingCommand = 9999;
      break;
    case 11: {
      // fill the remaining player slots with distinct random player ids
      byte count = 1;
      // Slot 0 already holds the user's id, so filling starts at 1. The loop ends only when
      // playerCount distinct ids from 0..3 exist, which requires playerCount <= 4.
      do {
        byte pick = (byte)(Math.abs(this.random.nextInt()) % 4);
        byte j;
        // The empty loop body is intended: j stops at the first slot equal to pick, or at count if
        // pick is new.
        for (j = 0; (j < count) && (this.playerOrder[j] != pick); j++) {
        }
        if (j == count)
        {
          this.playerOrder[count++] = pick;
        }
      }while (count != this.playerCount);
      String s1 = "totalPlayer = " + this.playerCount;
      System.out.println(s1);
      for (byte i = 0; i < this.playerCount; i++) {
        String s2 = "playerID = " + this.playerOrder[i];
        System.out.println(s2);
      }

      applyAction((byte)2, 0);
    }
    }
  }

  private void resetRound() {
    clearMessages();
    this.firstRound = true;
    this.cardPhase = 1;
    this.pendingCommand = 9999;

    this.dialogOpen = false;
    this.autoPlay = false;
    this.busy = false;

    this.currentPlayer2 = 0;
    // currentPlayer3 reads playerOrder, so this method must run after seating has filled
    // playerOrder.
    this.currentPlayer3 = this.playerOrder[this.currentPlayer2];
    this.heroOffsetX = (this.heroOffsetY = 0);
    this.bonusCount = (this.damageNumber = 0);

    // The two tables in each pair must have the same length. This loop walks lowPriceTable.length
    // over landPrices as well, and the next loop walks buildTable.length over buildingPrices. Each
    // value scales by multiplier: 600 * 2 = 1200.
    for (int i = 0; i < this.lowPriceTable.length; i++) {
      this.priceTimes[i] = (this.lowPriceTable[i] * this.multiplier);
      this.landPrices[i] = (this.lowRentTable[i] * this.multiplier);
    }

    for (int i = 0; i < this.buildTable.length; i++) {
      this.baseRents[i] = (this.buildTable[i] * this.multiplier);
      this.buildingPrices[i] = (this.highRentTable[i] * this.multiplier);
    }
  }

  private void initPlayers() {
    this.multiplier = 1;
    this.activePlayers = this.playerCount;
    this.calendar = Calendar.getInstance();
    // Calendar field 1 is YEAR and field 5 is DAY_OF_MONTH. Field 2, MONTH, is zero-based, hence
    // the +1.
    this.bankLimit = (short)this.calendar.get(1);
    this.currentMonth = (short)(this.calendar.get(2) + 1);
    this.currentDay2 = (short)this.calendar.get(5);

    for (byte i = 0; i < 4; i = (byte)(i + 1)) {
      // Clears all four rows of cardCounts2, including seats that are not in play.
      for (int j = 0; j < this.cardCounts2[i].length; this.cardCounts2[i][(j++)] = 0);
    }

    for (byte i = 0; i < this.playerCount; i = (byte)(i + 1)) {
      byte order = this.playerOrder[i];
      // Picks a random cardData row for the player. Index 1 is a random 0 or 1, read back as
      // isMale == (value == 0).
      this.playerData[order][0] = (byte)(Math.abs(this.random.nextInt()) % this.cardData.length);
      this.playerData[order][1] = (byte)(Math.abs(this.random.nextInt()) % 2);

      this.playerData[order][2] = this.cardData[this.playerData[order][0]][1];
      this.playerData[order][3] = this.cardData[this.playerData[order][0]][2];
      // Column 7 or 8 of the chosen row is used depending on the 0/1 flag.
      if (this.playerData[order][1] == 0)
        this.playerData[order][4] = this.cardData[this.playerData[order][0]][7];
      else
        this.playerData[order][4] = this.cardData[this.playerData[order][0]][8];
      // The view origin is set 9 columns and 11 rows before the position, clamped to no less than
      // -2 and -1. For example, column 5 gives 5 - 9 = -4, which is raised to -2.
      this.playerData[order][5] = (byte)(this.playerData[order][2] - 7 - 2);
      this.playerData[order][6] = (byte)(this.playerData[order][3] - 10 - 1);
      if (this.playerData[order][5] < -2)
        this.playerData[order][5] = -2;
      if (this.playerData[order][6] < -1) {
        this.playerData[order][6] = -1;
      }
      // It is then pulled back until the box fits: origin + 2 + boxWidth <= mapWidth, and likewise
      // with +1 and boxHeight for rows.
      while (this.playerData[order][5] + 2 + this.boxWidth > this.mapWidth) {
        this.playerData[order][5]--;
      }
      while (this.playerData[order][6] + 1 + this.boxHeight > this.mapHeight) {
        this.playerData[order][6]--;
      }
      this.playerData[order][7] = 0;
      this.playerData[order][8] = 0;

      // Each seat sets its own bit (1, 2, 4, 8) in column 9 of the chosen row, so two players on
      // the same row both show.
      switch (order) {
      case 0:
        this.cardData[this.playerData[order][0]][9] = (byte)(this.cardData[this.playerData[order][0]][9] | 1);
        break;
      case 1:
        this.cardData[this.playerData[order][0]][9] = (byte)(this.cardData[this.playerData[order][0]][9] | 2);
        break;
      case 2:
        this.cardData[this.playerData[order][0]][9] = (byte)(this.cardData[this.playerData[order][0]][9] | 4);
        break;
      case 3:
        this.cardData[this.playerData[order][0]][9] = (byte)(this.cardData[this.playerData[order][0]][9] | 8);
        break;
      }

      this.playerAlive[order] = true;
      // This starting sum matches the "20000" shown on the setup panel.
      this.playerMoney[order] = 20000L;
      this.cardCounts[order] = 0;
      this.playerPoints[order] = 0;
      for (int j = 0; j < this.cardSlots.length; addCard(order, j++));
    }
    // hpBars and playerActive are set for all four seats, seated or not.
    for (int j = 0; j < 4; j++) {
      this.hpBars[j] = 111;
      this.playerActive[j] = true;
    }
    // resetRound runs last, so it scales prices by the multiplier of 1 set above.
    resetRound();
  }

  /**
   * flag true loads the player's row into the working fields. flag false writes the working fields
   * back into the row.
   */
  private void swapPlayerParams(boolean flag, int player) {
    try {
      if (flag) {
        this.activeSlot = this.playerData[player][0];

        this.isMale = (this.playerData[player][1] == 0);
        this.cursorCol = this.playerData[player][2];
        this.cursorRow = this.playerData[player][3];
        this.heroDir = this.playerData[player][4];
        this.cellX = this.playerData[player][5];
        this.cellY = this.playerData[player][6];

        return;
      }

      this.playerData[player][0] = this.activeSlot;
      // isMale is stored as 0 and its opposite as 1, the inverse of the load branch.
      this.playerData[player][1] = 1;
      if (this.isMale)
        this.playerData[player][1] = 0;
      this.playerData[player][2] = this.cursorCol;
      this.playerData[player][3] = this.cursorRow;
      this.playerData[player][4] = this.heroDir;
      this.playerData[player][5] = this.cellX;
      this.playerData[player][6] = this.cellY;
    }
    catch (NullPointerException e) {
      System.out.println("playerPara[][] is null");
    }
  }
}
