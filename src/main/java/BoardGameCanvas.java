import com.nokia.mid.ui.FullCanvas;
import java.util.Calendar;
import java.util.Random;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Control;
import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * 游戏主画布。
 */
public final class BoardGameCanvas extends FullCanvas implements Runnable {

    private static BoardGameCanvas instance = null;
    /**
     * 游戏状态
     */
    public GameState game;
    /**
     * 绘制标记
     */
    public boolean dirty = false;
    private static int counter = 0;
    private static int timeLimit = 400;
    private boolean running = false;
    private Image arrowImage;
    private Image[] cardImages2;
    private Image background;
    private Image backButton;
    private Image cloudImage;
    private Image[] buildingImages;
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
    private String[] helpStrings = {"游戏说明：\n游戏中各个玩家通过使用金钱购买土地和使用点卷购买各种卡片赚取对方金钱以达到使对手倒闭的目的,其中为每个玩家定义了不同的特殊技能，当特技能量槽积满的时候玩家可以释放特殊技能,游戏中的卡片商店可以提供玩家卡片与点卷的兑换\n玩家说明:\n王熙凤，贾宝玉，贾琏，林黛玉\n特殊技能：\n王熙凤:\n随机得到一张卡片\n贾宝玉:\n移动到任一道路上\n贾琏:\n向一位玩家讨要其金钱的5％\n林黛玉:\n收取所有未倒闭且具有10点以上点卷玩家的10点点卷\n按键说明:\n左软键:\n系统菜单/确定\n右软键：\n游戏菜单/取消\n中间键或5键：\n确定\n0键：\n释放特殊技能\n卡片说明：\n路障卡：\n阻挡玩家前行\n骰子卡：\n控制玩家前进步数\n飞弹卡：\n炸伤玩家或使建筑物降低一层\n地雷卡：\n炸伤玩家玩家\n停留卡：\n停留一回合\n转向卡：\n改变行走方向\n清障卡：\n清除前进路上的障碍\n查税卡：\n强行收取对方金钱\n免费卡：\n免于付钱\n抢夺卡：\n抢夺对方的卡片\n土神卡：\n强行占有当格土地\n", "\n\n"};
    private Player player;
    private Control[] controls;
    private VolumeControl volumeControl;
    int fadeAlpha;
    int fadeFrame;
    private byte cur;

    private byte lastDir;
    private byte roundStep;
    public int focusIndex;
    private byte modeIdle = 0;
    private byte difficulty = 1;
    private byte maxLevel = 3;

    private byte playerCount = 2;
    private static final Font font;
    /**
     * The assignment to font happens inside this initializer, so font must be declared before
     * cjkCharWidth and fontHeight. The null cast only reaches a static field and does not
     * dereference anything. Face 0, style 0 and size 8 are Font.FACE_SYSTEM, STYLE_PLAIN and
     * SIZE_SMALL. If the font reports a width of 0 for the ideograph, 18 pixels is used instead.
     */
    private static final int cjkCharWidth = (font = Font.getFont(0, 0, 8)).charWidth('国') == 0 ? 18
            : ((BoardGameCanvas) null).font.charWidth('国');
    /**
     * This reads the static font that the cjkCharWidth initializer set above, so these two
     * declarations must stay in this order.
     */
    private static final int fontHeight = ((BoardGameCanvas) null).font.getHeight();
    private Random random = new Random();
    private int mapWidth;
    private int mapHeight;
    private byte[][] cellsMain;

    private byte[][] cellsAlt;

    private byte[][] cellsExtra;
    private int cellRows;
    /**
     * These are the default screen dimensions of 240 by 320 pixels.
     */
    private short screenWidth = 240;
    private short screenHeight = 320;
    private int boxWidth;
    private int boxHeight;
    private byte activeSlot;
    private boolean forward;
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

    /**
     * Every per-player array is sized 4, which limits a game to four players. playerCount defaults
     * to 2.
     */
    private byte[] playerOrder = new byte[4];
    private byte[][] playerData = new byte[4][20];
    /**
     * One 24-bit RGB colour per player seat, indexed the same way as playerMoney.
     */
    private final int[] playerColors = {16187277, 16711680, 65280, 255};

    private byte activePlayers;
    private boolean[] playerAlive = new boolean[4];
    private short multiplier = 1;
    private final short[] lowPriceTable = {200, 400, 600, 1000, 1200};
    private final short[] lowRentTable = {200, 400, 600, 1000, 1200};
    private final short[] buildTable = {600, 800, 1000, 1200, 1500};
    private final short[] highRentTable = {600, 800, 1000, 1200, 1500};
    private long[] playerMoney = new long[4];
    /**
     * Each of these arrays takes its length from a price table, so all of them keep 5 entries, one
     * per table level.
     */
    private long[] baseRents = new long[buildTable.length];
    private long[] buildingPrices = new long[highRentTable.length];
    private long[] priceTimes = new long[lowPriceTable.length];
    private long[] landPrices = new long[lowRentTable.length];
    private int[] cardCounts = new int[4];
    private int[] playerPoints = new int[4];
    private byte[][] cardCounts2 = new byte[4][30];
    private byte[] handCards = new byte[100];
    private int handSize = 0;
    private byte cardLevel = 0;
    public byte gameMode = 0;
    private byte actionArg = 0;
    private byte animCount = 0;
    private Image[] logoImages = new Image[2];
    private Image mapImage;
    private Image[] menuImages;
    private Image logoImage;
    private Image[] heroImages = new Image[4];
    private Image[][] cardImages = new Image[40][4];
    private Image[][] flagFrames = new Image[20][4];
    private Image shadowImage;
    private Image[] cursorImages = new Image[1];
    private Image[] buttonPressFrames = new Image[2];
    private Image bulletImage;
    private Image[] animFrames = new Image[4];
    private Image[] heartImages = new Image[4];
    private Image bannerImage;
    private Image cardBackImage;
    private Image cardBackImage2;
    private Image babyImage;
    private Image iconImage;
    private Image[] arrowImages = new Image[2];
    private Image[] bigIconFrames = new Image[4];
    private Image emptyLotImage;
    private Image dateImage;
    private boolean running2 = true;
    private int frameCounter = 0;
    private int loadTotal;
    private boolean dialogOpen;
    private long lastTick;
    private byte[][] mapData;

    private byte[] cellIndex;

    private byte[][] cardData;

    private byte[] boardMap;

    private int targetX;
    private int targetY;
    private int lotX;
    private int lotY;
    private Image exitImage;
    private int cursorTileX;
    private int animFrame;
    private String[] cardNames;
    private byte menuCursor;
    private byte di;
    private int[][] lotPositions;
    private int moveSteps;
    private int moveTarget;
    private byte highlightedPlayer;
    private int idleTicks2;
    private byte bankruptMode;
    private int bankruptCount;
    private int selectionIndex;
    private boolean[] cardUsable;
    private int actionState;
    private int actionTimer;
    private int lastRoll;
    private String[] cardNames2;
    private byte activePlayer;
    private String currentText;
    private boolean[] infoShown;
    private String[] eventTexts2;
    private byte eventKind;
    private boolean cardPlayed;
    private boolean fullReset;
    private boolean autoPlay;
    private byte cardMode;
    private byte cardSubMode;
    private byte eventResult;
    private byte eventFlag;
    private String[] eventMessages2;
    private int[] actionWeights;
    private int menuWidth;
    private int aiStep;
    private int lastItem;
    private int menuY;
    private int menuTop;
    private byte buyOrSell;
    private String[] selectLabels;

    private String[] toiletLabels;

    private String[] toiletLabels2;

    private String[] selectLabels2;
    private String[] optionLabels;
    private int diceRoll;
    private int menuState;
    private int menuSubStep;
    private byte diceState;
    private byte lastActor;
    private int dialogChoice;
    private int idleTicks;
    private byte dialogPhase;
    private String[] cardLabels;
    private String[] diceFaceLabels;
    private int cursorTile;

    private byte cardPhase;

    private byte moveCount;
    private int mapOffsetX;
    private int mapOffsetY;
    private byte cardState;
    private boolean[] blockedDirs;
    private byte blockedCount;
    private boolean busy;
    private byte[] cellFlags;
    private byte[] cellKinds;
    private int[] cellX2;
    private int[] cellY2;
    private int[] cellWidths;
    private int[] cellHeights;
    private int[] cellOffsets;
    private boolean[] cellVisited;
    private byte[] buyIndices;
    private int pendingSteps;
    private byte playerTurnOrder;

    private byte playerJailed;

    private byte lastVisibleRow;
    private byte playerBankrupt;
    private boolean menuOpen;
    private int[] menuLayout;
    private byte[] menuPadding;
    private byte cellX;
    private byte cellY;
    private short bubbleWidth;
    private short bubbleHeight;
    private short bubbleX;
    private short bubbleY;
    private int bubbleTimer;
    private int bubbleMax;
    private short buttonX;
    private short buttonY;
    private short buttonWidth;
    private short buttonHeight;
    private short dialogX;
    private short dialogY;
    private boolean active;
    private int bannerX;
    private int bannerY;
    private int bannerWidth;
    private int bannerHeight;
    private int bannerStep;
    private int bannerTimer;
    private int pendingCommand;
    private int bannerMax;
    private String[] cardNames3;
    private int[] cardCounts3;
    private boolean[] cardOwned;

    private int playerTurn;

    private int loadSlot;
    private boolean autoAdvance;
    private int charIndex;
    private String currentMessage;
    private int bonusCounter;
    private int messageSpeaker;

    private final byte[] dayOffsets;

    private int boxX;
    private int boxY;
    private int keyTimer;
    private int creditsFrame;
    private int creditsScroll;
    private int barLeft;
    private int barTop;

    private int[] calendarStart;

    private int currentDay;

    private byte[] daysInMonth;

    private Calendar calendar;

    private short bankLimit;

    private short currentMonth;

    private short currentDay2;

    private boolean[] playerActive;

    private int[] hpBars;
    private int lastEventId;
    private int eventCount;
    private byte[][][] encodedRules;
    private byte[][] encodedPrices;
    private String gameHelpText;
    private String[] playerNames;
    private final byte[] cardSlots;

    private String[] cardNames4;
    private int[] cardCosts;
    private String[][][] eventTexts;
    private String[][][] eventMessages;
    private String[][] cellTexts;

    private void loadMusic(int track) {
        try {
            // The resource name is the track number plus ".mid", so track 0 loads "0.mid" next to
            // this class. Any failure here is swallowed, which can leave player unrealized or
            // still pointing at an earlier player.
            player = Manager.createPlayer(((Object) this).getClass()
                    .getResourceAsStream(new StringBuffer().append(track).append(".mid").toString()), "audio/midi");
            player.realize();
        } catch (Exception ex) {
        }
        try {
            // A loop count of -1 repeats indefinitely. It must be set before start(), because
            // MMAPI rejects it on a started player. A missing player ends up in the catch.
            player.setLoopCount(-1);
            return;
        } catch (Exception ex) {
            return;
        }
    }

    /**
     * Closes any current player, loads track 0 again, sets fadeAlpha as the volume, and starts
     * looping playback.
     */
    final void pickAction(int action) {
        BoardGameCanvas self = this;
        if (player != null) {
            try {
                // Closing rather than stopping releases the previous player's resources before a
                // new one is created. Errors from close are ignored.
                self.player.close();
            } catch (Exception ex) {
            }
        }
        loadMusic(0);
        controls = ((Controllable) player).getControls();
        // Only the last VolumeControl in the array is kept.
        for (int index = 0; index < controls.length; index++) {
            if (controls[index] instanceof VolumeControl) {
                volumeControl = (VolumeControl) controls[index];
            }
        }
        // VolumeControl levels run from 0 to 100, and out-of-range values are clamped by MMAPI.
        volumeControl.setLevel(fadeAlpha);
        try {
            player.start();
            return;
        } catch (Exception ex) {
            return;
        }
    }

    /**
     * This only stops the player and keeps it, so pickAction can close it later. It does nothing
     * when no player exists, and errors are ignored.
     */
    private void stopMusic() {
        if (player != null) {
            try {
                player.stop();
                return;
            } catch (Exception ex) {
                return;
            }
        }
    }

    /**
     * 当游戏回到前台时，按保存的音量恢复音乐
     */
    protected final void showNotify() {
        // focusIndex holds the volume that hideNotify saved. Music restarts only for a level above
        // 0, so a muted game stays silent.
        this.fadeAlpha = this.focusIndex;
        if (this.fadeAlpha > 0) {
            pickAction(0);
        }
    }

    /**
     * 当游戏切换到后台时
     */
    public final void hideNotify() {
        // Mode 11 is the mode set below. This guard stops a second hideNotify from overwriting the
        // saved mode, argument and step with the paused values.
        if (gameMode != 11 && gameMode != -3) {
            // cur, lastDir and roundStep keep gameMode, actionArg and animCount so the interrupted
            // state can be restored later.
            this.cur = this.gameMode;
            this.lastDir = this.actionArg;
            this.roundStep = this.animCount;
            // focusIndex doubles as the saved volume that showNotify reads back.
            this.focusIndex = this.fadeAlpha;
            this.gameMode = 11;
            // The volume is zeroed while the game is in the background.
            this.fadeAlpha = 0;

            stopMusic();
        }
    }
}
