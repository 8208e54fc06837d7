/*
 * Runs a property-trading board game for up to four players on a full-screen MIDP canvas. The
 * constructor loads the menu images and starts a thread whose run() repaints about every 80 ms.
 * paint() holds all game logic: it switches on gameMode and its sub-state actionArg, acts on the
 * key code that keyPressed stored in pendingCommand, and sets it back to 9999. A map resource is
 * decoded into cell arrays, and buildPaths derives from them lotData (buyable lots) and trackData
 * (the looping walk track), with lookup arrays keyed by row * mapWidth + col. Each player's
 * position lives in a playerData row that swapPlayerParams copies into working fields around every
 * frame, while a 20-slot message ring, 20 effect slots and one RecordStore record carry dialogue,
 * animations and saves.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Random;
import java.util.Vector;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Control;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.rms.RecordStore;

/**
 * 游戏主画布。
 */
public final class BoardGameCanvas extends FullCanvas implements Runnable {
    /**
     * Set in the constructor. The static refresh() repaints through it, so refresh needs a canvas
     * that has already been constructed.
     */
    private static BoardGameCanvas instance = null;
    /**
     * 游戏状态
     */
    public GameState game;
    /**
     * 绘制标记
     */
    public boolean dirty = false;
    /**
     * Static switch that paint and enterMode read while gameMode is -3, where only the value 1
     * does anything. The main menu sets it to 1 when it enters mode -3.
     */
    private static int menuMode = 0;
    /**
     * Frames left before a pending GameState timeout forces the main menu. run() takes one off per
     * pass while the timeout is pending, and each pass lasts at least 80 ms, so 400 passes take at
     * least 32 seconds. It is only ever decremented here, so once it reaches 0 the next timeout
     * acts on the next pass.
     */
    private static int timeLimit = 400;
    /**
     * Set when the first main-menu entry is chosen. run() checks it before it counts timeLimit
     * down.
     */
    private boolean running = false;
    private Image arrowImage;
    private Image[] soundImages;
    private Image background;
    private Image yesButton;
    private Image noButton;
    private Image[] loadingImages;
    private Image setupBackground;
    private Image[] playerCountImages;
    private Image bracketImage;
    private Image[] panelTitleImages;
    private Image frameImage;
    private Image[] characterImages;
    private Image[] characterInfoImages;
    private Image[] mapChoiceImages;
    /**
     * Vertical pixel offset added to every line of textLines on the text screens. The menu entries
     * that open those screens set it to 5, and the arrow commands move it in steps of 10.
     */
    private int scrollOffset;
    /**
     * Lines produced by wrapText for the text screens, drawn one font height apart.
     */
    private String[] textLines;
    /**
     * Entry 0 is wrapped into textLines when the help text is opened from the main menu or from
     * the in-game menu.
     */
    private String[] helpStrings = {"游戏说明：\n游戏中各个玩家通过使用金钱购买土地和使用点卷购买各种卡片赚取对方金钱以达到使对手倒闭的目的,其中为每个玩家定义了不同的特殊技能，当特技能量槽积满的时候玩家可以释放特殊技能,游戏中的卡片商店可以提供玩家卡片与点卷的兑换\n玩家说明:\n王熙凤，贾宝玉，贾琏，林黛玉\n特殊技能：\n王熙凤:\n随机得到一张卡片\n贾宝玉:\n移动到任一道路上\n贾琏:\n向一位玩家讨要其金钱的5％\n林黛玉:\n收取所有未倒闭且具有10点以上点卷玩家的10点点卷\n按键说明:\n左软键:\n系统菜单/确定\n右软键：\n游戏菜单/取消\n中间键或5键：\n确定\n0键：\n释放特殊技能\n卡片说明：\n路障卡：\n阻挡玩家前行\n骰子卡：\n控制玩家前进步数\n飞弹卡：\n炸伤玩家或使建筑物降低一层\n地雷卡：\n炸伤玩家玩家\n停留卡：\n停留一回合\n转向卡：\n改变行走方向\n清障卡：\n清除前进路上的障碍\n查税卡：\n强行收取对方金钱\n免费卡：\n免于付钱\n抢夺卡：\n抢夺对方的卡片\n土神卡：\n强行占有当格土地\n", "\n\n"};
    /**
     * Current MIDI player. It is replaced on every restartMusic, and loadMusic can leave it null
     * when the resource fails to load.
     */
    private Player player;
    private Control[] controls;
    /**
     * Last VolumeControl found among the player's controls, or null when the player offers none.
     */
    private VolumeControl volumeControl;
    /**
     * Music level from 0 to 90 in steps of 15, passed to VolumeControl.setLevel, whose scale runs
     * from 0 to 100. While it is 0, run() stops the music on every pass.
     */
    int volume;
    /**
     * Slider position from 0 to 6 drawn on the sound screen. It moves in step with volume, one
     * step per 15 units, and sets how many 11-pixel cells of the slider image show.
     */
    int volumeStep;
    /**
     * savedMode, savedArg and savedMenuPage hold the screen that hideNotify interrupted, and the
     * pause screen's -7 command copies them back.
     */
    private byte savedMode;

    private byte savedArg;
    private byte savedMenuPage;
    /**
     * Volume saved by hideNotify. showNotify and the pause screen restore volume from it and
     * restart the music only when it is above 0.
     */
    public int savedVolume;
    private byte modeIdle = 0;
    /**
     * One-based map choice from the setup screen, at most mapCount. It picks the image pack, the
     * building offset set and the map resource name, and it is the first byte of a save.
     */
    private byte mapNumber = 1;
    /**
     * Highest map number the setup page lets the player pick.
     */
    private byte mapCount = 3;

    /**
     * Number of seated players, from 2 to 4. Only the first playerCount entries of playerOrder are
     * used as seats.
     */
    private byte playerCount = 2;
    /**
     * Small plain system font. Its value comes from the initializer of cjkCharWidth below, which
     * assigns it before it reads the glyph width.
     */
    private static final Font font;


    /**
     * Pixel width of one CJK glyph, measured on a sample ideograph. A reported width of 0 falls
     * back to 18. Menu widths and message line lengths are counted in these units.
     */
    private static final int cjkCharWidth = (font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL)).charWidth('\u56fd') == 0 ? 18
            : font.charWidth('\u56fd');
    /**
     * Line height of the small font, used for menu rows, the message box and the status text.
     */
    private static final int fontHeight = font.getHeight();
    private Random random = new Random();
    /**
     * Map size in cells, read as unsigned bytes, so each dimension is from 0 to 255.
     */
    private int mapWidth;
    private int mapHeight;
    /**
     * Ground tile codes indexed [x][y]. A code is a position on the map image sheet, and a
     * negative code draws a black cell.
     */
    private byte[][] groundTiles;

    /**
     * Second byte of each map cell, indexed [x][y]. buildPaths copies it into trackData[..][0].
     */
    private byte[][] cellsAlt;

    /**
     * Third byte of each map cell, indexed [x][y]. Values 0 to 19 mark walk-track cells, 20 to 39
     * mark lots, and buildPaths and paintMap treat other values as plain ground.
     */
    private byte[][] cellTypes;
    /**
     * Tiles per row on the map image sheet. It is set to the image width divided by 16 when the
     * pack's map image is loaded, and paintMap needs it before it can split a ground code.
     */
    private int sheetColumns;
    /**
     * Fixed screen size. viewWidth, the message box and all screen layouts derive from these two
     * values.
     */
    private short screenWidth = 240;
    private short screenHeight = 320;
    /**
     * Number of visible cells across and down. The constructor sets 15 and 20 for a 240 by 320
     * screen.
     */
    private int viewWidth;
    private int viewHeight;
    /**
     * Working copy of playerData[p][0], the trackData row the current walker stands on.
     */
    private byte activeSlot;
    /**
     * Working copy of playerData[p][1] == 0. True walks to the next trackData row and false to the
     * previous one.
     */
    private boolean forward;
    /**
     * Working map column and row of the current walker or cursor, copied from playerData[p][2] and
     * [3].
     */
    private byte cursorCol = 0;
    private byte cursorRow = 0;
    /**
     * Direction code 1 to 4 for the next step, taken from trackData[..][7] or [8]. It also picks
     * the 72-pixel block of the hero image strip.
     */
    private byte heroDir;
    /**
     * Pixel offset of the walker inside a step. Each of the four frames adds 8 pixels across and 4
     * up or down, so a step covers 32 by 16 pixels, which is two columns and one row of 16-pixel
     * cells.
     */
    private byte heroOffsetX = 0;
    private byte heroOffsetY = 0;

    /**
     * Frame within the current step, from 0 to 3. Reaching 4 completes the step and moves the
     * cell.
     */
    private byte stepFrame = 0;

    /**
     * Steps still to walk. A roll sets 1 to 6, the dice card 1 to 6, and cursor mode 1 sets 7.
     */
    private byte stepsLeft = 0;
    /**
     * True only while the seat that holds playerOrder[0] is on turn. It decides between showing
     * menus and taking automatic choices.
     */
    private boolean humanTurn = true;

    /**
     * Seat index into playerOrder for the player on turn.
     */
    private byte currentSeat = 0;

    /**
     * Player id from 0 to 3 on turn. It indexes every per-player array.
     */
    private byte currentPlayer = 0;

    /**
     * Maps seat to player id. Seat 0 holds the id picked on the character page, and the seating
     * step fills the rest with distinct random ids.
     */
    private byte[] playerOrder = new byte[4];
    /**
     * Twenty bytes per player id: [0] track row, [1] direction flag where 0 is forward, [2] and
     * [3] map column and row, [4] facing, [5] and [6] view origin, [7] a state code where only 0
     * lets the player act, and [8] the days left in that state.
     */
    private byte[][] playerData = new byte[4][20];
    /**
     * RGB colours of the outline drawn round each owned lot, indexed by the owner's player id.
     */
    private final int[] playerColors = {16187277, 16711680, 65280, 255};

    /**
     * Count of players not yet eliminated. transferMoney lowers it, and a value of 1 or less ends
     * the game.
     */
    private byte activePlayers;
    private boolean[] playerAlive = new boolean[4];
    /**
     * Price index, at least 1. It scales all four price tables and is shown on the status bar.
     */
    private short multiplier = 1;
    /**
     * Base land rent and land price per level, indexed by lotData[..][4]. landRents and landPrices
     * hold these values times multiplier.
     */
    private final short[] landRentTable = {200, 400, 600, 1000, 1200};
    private final short[] landPriceTable = {200, 400, 600, 1000, 1200};
    /**
     * Base rent and price per level for type-21 lots, scaled into hotelRents and hotelPrices the
     * same way.
     */
    private final short[] hotelRentTable = {600, 800, 1000, 1200, 1500};
    private final short[] hotelPriceTable = {600, 800, 1000, 1200, 1500};
    /**
     * Money per player id. Every seated player starts with 20000.
     */
    private long[] playerMoney = new long[4];
    /**
     * Scaled price tables rebuilt by resetRound and scalePrices. handleLanding reads only these
     * copies.
     */
    private long[] hotelRents = new long[hotelRentTable.length];
    private long[] hotelPrices = new long[hotelPriceTable.length];
    private long[] landRents = new long[landRentTable.length];
    private long[] landPrices = new long[landPriceTable.length];
    /**
     * Lots owned per player id. It has to change with every change of owner, and pickAiEvent reads
     * it.
     */
    private int[] lotCounts = new int[4];
    /**
     * Points per player id. They are spent in the card shop and changed by the point square and by
     * one skill.
     */
    private int[] playerPoints = new int[4];
    /**
     * Card count per [player id][card id]. It has 30 columns although only the 11 ids of cardNames
     * are used, and addCard caps each count at 9.
     */
    private byte[][] cardCounts = new byte[4][30];
    /**
     * Card ids with a non-zero count, filled by listCards. handSize counts the valid entries.
     */
    private byte[] handCards = new byte[100];
    private int handSize = 0;
    /**
     * trackData row of the last cell of type 10 that buildPaths found. Injured players are moved
     * there.
     */
    private byte hospitalSlot = 0;
    /**
     * Top-level screen. -3 is drawn by the GameState object, 0 logos, 1 main menu and setup, 2
     * loading, 3 play, 4 game over, 5 and 6 sound, 7 and 8 text screens, 9 transition bar, 10 quit
     * confirmation, 11 pause, 77 info and 99 the final screen.
     */
    public byte gameMode = 0;
    /**
     * Sub-state of the current gameMode. Its meaning depends on the mode, and enterMode sets it
     * along with the mode.
     */
    private byte actionArg = 0;
    /**
     * Page of the in-game menu: 0 is the list and 1 the scrolling gameHelpText.
     */
    private byte gameMenuPage = 0;
    private Image[] logoImages = new Image[2];
    private Image mapImage;
    private Image[] menuImages;
    private Image titleImage;
    private Image[] heroImages = new Image[4];
    /**
     * Cell images by [cell type][frame]. The loading steps fill types 0, 10 to 14, 20 and 21.
     */
    private Image[][] cellImages = new Image[40][4];
    /**
     * Images of cards placed on track rows, by [card kind][frame]. Kinds 0 and 3 are loaded and
     * drawn.
     */
    private Image[][] placedCardImages = new Image[20][4];
    private Image statusBarImage;
    private Image[] cursorImages = new Image[1];
    /**
     * Two digit strips for drawCharSprites. Index 0 has 12-pixel glyphs and index 1 has 10-pixel
     * glyphs.
     */
    private Image[] digitImages = new Image[2];
    private Image bulletImage;
    /**
     * Explosion frames for effect type 100. drawEffects picks only frames 0 and 1 of them.
     */
    private Image[] boomFrames = new Image[4];
    private Image[] portraitImages = new Image[4];
    private Image eliminatedImage;
    private Image cardBackImage;
    private Image cardBackImage2;
    private Image babyImage;
    private Image windImage;
    private Image[] arrowImages = new Image[2];
    private Image[] bigIconFrames = new Image[4];
    private Image skillIconImage;
    private Image dateImage;
    /**
     * Game loop flag. Clearing it ends run(), which then asks the MIDlet to destroy itself.
     */
    private boolean loopRunning = true;
    /**
     * Paint counter that wraps below Integer.MAX_VALUE. Its parity drives blinking, and its value
     * modulo 3 drives animated tiles.
     */
    private int frameCounter = 0;
    /**
     * Key held back while a message box is open, so that the modes underneath do not see it. It is
     * 9999 when nothing is held.
     */
    private int parkedKey;
    /**
     * True while a message is on screen. Many states wait for it to clear before they take their
     * next step.
     */
    private boolean dialogOpen = false;
    /**
     * Time of the last logo draw, used to keep each logo on screen for 1.5 seconds.
     */
    private long lastTick = 0;
    /**
     * One 10-byte row per lot cell: [0] cell type, [1] x, [2] y, [3] owner id or -1, [4] level,
     * [5] building type or -1, [6] path group.
     */
    private byte[][] lotData;

    /**
     * Row-major map from cell (y * mapWidth + x) to lotData row, -1 elsewhere. It stores bytes, so
     * the lot rows must number at most 128.
     */
    private byte[] lotIndex;

    /**
     * One 10-byte row per track cell, in walking order round a closed loop. buildPaths fills its
     * columns.
     */
    private byte[][] trackData;

    /**
     * Row-major map from cell to trackData row, -1 off the track. As a byte array it allows at
     * most 128 track rows.
     */
    private byte[] trackIndex;

    /**
     * Targets of the transition bar in mode 9. When the bar fills, a nextMode other than -1
     * becomes gameMode, and a nextArg other than -1 sets gameMode to nextArgMode and actionArg to
     * nextArg instead.
     */
    private int nextMode;
    private int nextArg;
    private int nextArgMode;
    /**
     * Visible width in pixels of the bar image on the loading screens. It grows every frame.
     */
    private int progressWidth;
    /**
     * Loaded on first use by the info and final screens and kept after that.
     */
    private Image exitImage;
    private int cursorTileX = 0;
    /**
     * Counter wrapped after 100 that makes the selection brackets on the setup pages pulse by 0 to
     * 2 pixels.
     */
    private int animFrame;
    /**
     * Only its length of 7 is read, to wrap menuCursor. The entries themselves are drawn from
     * menuImages.
     */
    private String[] menuLabels = {
        "\u65b0\u6e38\u620f",
        "\u8bfb\u53d6\u8fdb\u5ea6",
        "\u66f4\u591a\u7cbe\u5f69",
        "\u58f0\u97f3",
        "\u6e38\u620f\u5e2e\u52a9",
        "\u5173\u4e8e\u6e38\u620f",
        "\u9000\u51fa\u6e38\u620f"};
    /**
     * Main-menu entry from 0 to 6. It picks the menuImages picture and the action taken in
     * drawScreen.
     */
    private byte menuCursor = 0;
    /**
     * Setup page: 0 player count, 1 character, 2 map.
     */
    private byte panelIndex = 0;
    /**
     * Top-left corners of the three player-count panels, indexed by playerCount - 2, so 2 players
     * use {114, 68} and 4 players {24, 203}.
     */
    private int[][] countPanelPositions = {
        {114,  68},
        {65,   135},
        {24,   203}
    };
    /**
     * Counter wrapped after 100. Its value modulo 3 pushes the main-menu arrows outward by 0 to 2
     * pixels.
     */
    private int arrowWobble;
    /**
     * Frame count handed to loadStep. It is reset to -1 and paint adds 1 at the end of each
     * loading frame, so each step sees 0 first.
     */
    private int loadFrame = -1;
    /**
     * Player whose row paint loaded into the working fields this frame, so that the same row is
     * written back at the end.
     */
    private byte highlightedPlayer;
    /**
     * Frames spent in the end-of-turn pause, reset when the next player is chosen.
     */
    private int endTurnWait = 0;
    /**
     * Card the automatic player chose for this turn, or -1. chooseCpuCard sets it and actionArg 4
     * plays it.
     */
    private byte cpuCard = -1;
    private int cpuTargetLot = -1;
    private int cpuTargetSlot = -1;
    /**
     * Per card id, whether chooseCpuCard may consider it. It is indexed by card ids read from
     * handCards.
     */
    private boolean[] cardUsable = {true, true, true, true, true, true, true, true, true, true, true, true, true,
        true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true};
    /**
     * Step of the automatic card play: -1 not started, 0 and up the card's own steps, and 100
     * finished.
     */
    private int cpuCardState = -1;
    private int cpuCardTimer = 0;
    /**
     * Counter shared by every advanceTick caller, so two waits that run in the same frames share
     * one count.
     */
    private int tickCount = 0;
    /**
     * Two choices at the start of a turn. Choice 0 rolls and choice 1 plays a card, which paint
     * maps to actionArg 3 and 4.
     */
    private String[] turnChoiceLabels = {
        "\u9ab0\u5b50",
        "\u5361\u7247"};
    /**
     * Seat shown on the player panel. The panel cycles it over living seats.
     */
    private byte panelPlayer = 0;
    private String statusText = "1";
    /**
     * Per player id, whether the panel has already built cardLabels since it was opened.
     */
    private boolean[] infoShown = new boolean[4];
    /**
     * Five entries whose order matches the gameMenuCursor cases in drawGameMenu.
     */
    private String[] gameMenuLabels = {
        "\u8fd4\u56de\u6e38\u620f",
        "\u4fdd\u5b58\u6e38\u620f",
        "\u58f0\u97f3\u8bbe\u7f6e",
        "\u6e38\u620f\u5e2e\u52a9",
        "\u8fd4\u56de\u4e3b\u83dc\u5355"};
    private byte gameMenuCursor = 0;
    /**
     * Set when the sound or help screen is opened from the in-game menu, so that leaving it goes
     * back there and not to the main menu.
     */
    private boolean fromGameMenu;
    /**
     * Set by readSavedMap. Loading then restores the saved record instead of starting a new game.
     */
    private boolean loadingSave = false;
    /**
     * Set while a placed card fires under the walker. trapSlot is its track row, trapCard its kind
     * and trapStep the step of the handling at the end of paint.
     */
    private boolean trapTriggered = false;
    private byte trapStep = 0;
    private byte trapSlot = -1;
    private byte trapCard = -1;
    /**
     * Step inside actionArg 3 and 4, covering movement, landing and the card-use states.
     */
    private byte turnStep = 0;
    /**
     * Indexed by the event id that pickAiEvent returns, and shown when the event square is
     * reached.
     */
    private String[] aiEventTexts = {
        "\u8bf7\u6240\u6709\u4eba\u5403\u5927\u9910\uff0c\u82b1\u8d393000\u5143",
        "\u53f0\u98ce\u4fb5\u88ad\uff0c\u9500\u6bc1\u623f\u5c4b\u4e00\u5904",
        "\u57ce\u5e02\u89c4\u5212\uff0c\u62c6\u9664\u8fdd\u7ae0\u5efa\u623f\u4e00\u5904",
        "\u6c11\u623f\u74e6\u65af\u7206\u70b8",
        "\u53d1\u7968\u4e2d\u59565000\u5143",
        "\u5a31\u4e50\u4e2d\u5fc3\u6df1\u591c\u566a\u97f3\u6270\u6c11\uff0c\u7f5a\u6b3e2000\u5143",
        "\u88ab\u8bc4\u4e3a\u5341\u4f73\u9752\u5e74\uff0c\u5956\u52b13000\u5143",
        "\u6c34\u571f\u6d41\u5931\uff0c\u51b2\u6bc1\u623f\u5c4b\u4e00\u5904",
        "\u610f\u5916\u83b7\u5f97\u9057\u4ea710000\u5143",
        "\u9152\u540e\u9a7e\u8f66\uff0c\u7f5a\u6b3e5000\u5143"};
    /**
     * There are ten entries, 0 to 9, the same count as aiEventTexts.
     */
    private int[] actionWeights = {
        0, 1, 2, 3, 4, 5, 6, 7, 8, 9};
    /**
     * aiEvent is the id chosen for the event square, aiStep its step inside runAiStep, and aiLot
     * the lot that the event works on.
     */
    private int aiEvent = -1;
    private int aiStep = -1;
    private int aiLot = -1;
    /**
     * Shop step: 0 queues the greeting, 1 browses, 2 queues the farewell, and 999 waits for the
     * farewell to close.
     */
    private int shopStep = 0;
    private int shopPlayer = 0;
    /**
     * Shop tab, 0 buy and 1 sell. The -3 and -4 commands switch between them.
     */
    private byte buyOrSell = 0;
    private String[] buySellLabels = {
        "\u4e70",
        "\u5356"};
    /**
     * Labels for the cards on offer, filled by openShop. Only the first buyCount entries are
     * current.
     */
    private String[] buyLabels = new String[100];
    /**
     * Two blank rows drawn so the shop list keeps its frame when it has nothing to show.
     */
    private String[] blankLabels = {"     ", "     "};
    /**
     * Building types offered on a type-21 lot. The chosen index is stored in lotData[..][5].
     */
    private String[] hotelTypeLabels = {
        "\u65c5\u9986",
        "\u5a31\u4e50\u57ce"};
    /**
     * Two options. In handleLanding index 0 accepts and index 1 declines.
     */
    private String[] yesNoLabels = {
        "\u662f",
        "\u5426"};
    /**
     * Random multiple from 1 to 6 of the rent charged by building type 1. It is shown in the
     * message and charged on a later frame.
     */
    private int serviceMultiple;
    /**
     * handleLanding state: -1 idle, 0 decide, 1 buy, 2 upgrade, 3 pay, 100 done.
     */
    private int landingState = -1;
    private int landingStep = 0;
    /**
     * Owner, level, lot row and track row are captured on the first landing frame, so the later
     * frames work on fixed values.
     */
    private byte landOwner = -1;
    private byte landLevel = 0;
    private int landLot = -1;
    private int landSlot = -1;
    /**
     * Days from 1 to 6 drawn for building type 0. The same value is used in the message and in the
     * charge.
     */
    private byte restDays = 0;
    /**
     * Menu labels for a hand of cards, filled for the shop, the player panel and card use.
     */
    private String[] cardLabels = new String[100];
    /**
     * Six faces. The chosen index plus 1 becomes stepsLeft.
     */
    private String[] diceFaceLabels = {
        "1\u70b9",
        "2\u70b9",
        "3\u70b9",
        "4\u70b9",
        "5\u70b9",
        "6\u70b9"};
    /**
     * -1 draws and tracks the walker normally, 0 runs a key-driven cursor, 1 walks babyImage for 7
     * steps, and 2 moves a cursor by moveCursor.
     */
    private int cursorMode = -1;
    /**
     * Card kind in use and the player using it. Both are -1 while no card is in play.
     */
    private byte usedCard = -1;
    private byte cardUser = -1;
    /**
     * Passes spent in card-use state 80.
     */
    private int cardWait = 0;
    /**
     * Sub-step used by cards 9 and 10.
     */
    private int cardSubStep = 0;
    /**
     * Player whose cards card 9 takes from.
     */
    private byte cardVictim = -1;
    /**
     * Filled by findPlayersOnTile: [0] is any walking player and [p + 1] is player p.
     */
    private boolean[] playersOnTile = new boolean[5];
    /**
     * 1 waits for a direction key, 0 animates a four-frame cursor step.
     */
    private byte cursorPhase = 1;
    /**
     * True while any effect slot is active. Many states wait for it to clear.
     */
    private boolean busy = false;
    /**
     * Twenty effect slots, each with a type, a phase, a target and current position, a frame
     * counter and an active flag. spawnEffect fills the first free slot.
     */
    private byte[] effectPhase = new byte[20];
    private byte[] effectType = new byte[20];
    private int[] effectTargetX = new int[20];
    private int[] effectTargetY = new int[20];
    private int[] effectX = new int[20];
    private int[] effectY = new int[20];
    private int[] effectCooldown = new int[20];
    private boolean[] effectActive = new boolean[20];
    /**
     * Card ids on offer in the shop, all distinct, with buyCount valid entries.
     */
    private byte[] buyIndices = new byte[100];
    private int buyCount = 0;
    /**
     * drawMenu state: menuChoice is the option, menuFirstRow the first visible option, menuRow and
     * lastVisibleRow the rows on screen, and menuOpen whether the layout has been computed.
     */
    private byte menuChoice = 0;
    private byte menuFirstRow = 0;
    private byte lastVisibleRow = -1;
    private byte menuRow = 0;
    private boolean menuOpen = false;
    /**
     * drawMenu layout: [0] longest label in characters, [3] visible rows, [4] width and [5] height
     * in pixels.
     */
    private int[] menuLayout = new int[10];
    /**
     * drawMenu padding: [0] gap between rows, [2] horizontal and [3] vertical padding.
     */
    private byte[] menuPadding = {3, 10, 10, 10};
    /**
     * Map cell at the view origin. It can go as low as -2 columns and -1 row, so edge cells can
     * reach the screen edge.
     */
    private byte viewCol = 0;
    private byte viewRow = 0;
    /**
     * Scratch values for paintMap and paintUnits: the cell being drawn, its pixel position and the
     * cell range being drawn.
     */
    private short tileX;
    private short tileY;
    private short drawX = 0;
    private short drawY = 0;
    private int tileCol;
    private int tileRow;
    private short startCol;
    private short startRow;
    private short endCol;
    private short endRow;
    private short originX;
    private short originY;
    /**
     * Set by setCursorMode(0) for some cards. It keeps the view still and confines the free cursor
     * to the visible cells.
     */
    private boolean viewLocked = false;
    /**
     * Bit 1 stops horizontal scrolling and bit 2 vertical scrolling. updateEdgeFlags recomputes
     * it.
     */
    private int edgeFlags;
    /**
     * objX and objY hold a track object's pixel spot in paintUnits, and heroX, heroY and
     * heroFrameOffset the walker's draw position and strip block.
     */
    private int objX;
    private int objY;
    private int heroX;
    private int heroY;
    private int heroFrameOffset;
    /**
     * Last translated key, or 9999 for none. keyPressed sets it, keyReleased clears it, and any
     * state that acts on it sets it back to 9999.
     */
    private int pendingCommand = 9999;
    /**
     * Working value inside translateKey.
     */
    private int translatedKey;
    /**
     * Ring buffer of 20 queued messages with their speakers and auto-advance flags. messageWrite
     * and messageRead are its indexes.
     */
    private String[] messageTexts = new String[20];
    private int[] messageSpeakers = new int[20];
    private boolean[] messageAutoAdvance = new boolean[20];
    private int messageWrite = 0;
    private int messageRead = 0;
    /**
     * Auto-advance for the open message moves it on one line every 10 frames, counted in
     * advanceTicks.
     */
    private boolean autoAdvance = false;
    private int advanceTicks = 0;
    /**
     * Text of the message on screen. messageLine counts the lines already scrolled past.
     */
    private String currentMessage = "";
    private int messageLine;
    /**
     * Player id whose portrait is drawn under the box, or -1 for none.
     */
    private int messageSpeaker;
    /**
     * [0] gap between text lines, [1] horizontal and [2] vertical padding of the message box.
     */
    private final byte[] messageMargins = {1, 6, 6};
    private int messageBoxWidth;
    private int messageBoxHeight;
    /**
     * Characters per message line, set in the constructor.
     */
    private int messageLineChars = 0;
    /**
     * creditsScroll is how far gameHelpText has moved up on menu page 1. creditsTop is its
     * starting y and creditsLineChars its characters per line.
     */
    private int creditsFrame = 0;
    private int creditsScroll = 0;
    private int creditsTop;
    private int creditsLineChars;
    /**
     * Glyph widths of the two digit strips, by drawCharSprites mode.
     */
    private int[] digitWidths = {12, 10};
    /**
     * Month lengths. Index 1 is rewritten by the leap-year test before each use.
     */
    private byte[] daysInMonth = {
        31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};

    /**
     * In-game date, seeded from the device calendar and moved on one day per full round.
     */
    private Calendar calendar;

    private short currentYear;

    private short currentMonth;

    private short currentDay;
    /**
     * Per player id, whether the skill bar is full and the skill can be used.
     */
    private boolean[] skillCharged = new boolean[4];
    /**
     * Skill bar fill per player id, from 0 to 111 pixels.
     */
    private int[] skillBars = new int[4];
    /**
     * Step of the running skill, -1 when none. skillTarget holds the card, track row or player
     * that the skill chose.
     */
    private int skillStep = -1;
    private int skillTarget = 0;
    /**
     * Building draw offsets by [map set][row][x, y]. Rows 1 to 4 are the levels of a type-20 lot,
     * rows 5 and 6 the two building types of a type-21 lot, and row 0 is empty.
     */
    private byte[][][] buildPriceCoordinates = {
        {new byte[0], {-8, -28}, {-14, -39}, {-15, -30}, {-13, -48}, {-42, -61}, {-38, -68}},
        {new byte[0], {-4, -37}, {-7, -43}, {-11, -47}, {-11, -57}, {-38, -66}, {-39, -59}}
    };
    /**
     * Draw offsets for placed cards of kinds 0 and 3. The other rows are empty.
     */
    private byte[][] moveCoordinates = {{-2, -29}, new byte[0], new byte[0], {2, -23}};
    /**
     * Scrolled on page 1 of the in-game menu. drawWrappedText breaks it at each '\n'.
     */
    private String gameHelpText = "\u6e38\u620f\u8bf4\u660e\uff1a\n\u6e38\u620f\u4e2d\u5404\u4e2a\u73a9\u5bb6\u901a\u8fc7\u4f7f\u7528\u91d1\u94b1\u8d2d\u4e70\u571f\u5730\u548c\u4f7f\u7528\u70b9\u5377\u8d2d\u4e70\u5404\u79cd\u5361\u7247\u8d5a\u53d6\u5bf9\u65b9\u91d1\u94b1\u4ee5\u8fbe\u5230\u4f7f\u5bf9\u624b\u5012\u95ed\u7684\u76ee\u7684,"
        + "\u5176\u4e2d\u4e3a\u6bcf\u4e2a\u73a9\u5bb6\u5b9a\u4e49\u4e86\u4e0d\u540c\u7684\u7279\u6b8a\u6280\u80fd\uff0c\u5f53\u7279\u6280"
        + "\u80fd\u91cf\u69fd\u79ef\u6ee1\u7684\u65f6\u5019\u73a9\u5bb6\u53ef\u4ee5\u91ca\u653e\u7279\u6b8a\u6280\u80fd,\u6e38\u620f"
        + "\u4e2d\u7684\u5361\u7247\u5546\u5e97\u53ef\u4ee5\u63d0\u4f9b\u73a9\u5bb6\u5361\u7247\u4e0e\u70b9\u5377\u7684\u5151\u6362\n"
        + "\u73a9\u5bb6\u8bf4\u660e:\n\u738b\u7199\u51e4\uff0c\u8d3e\u5b9d\u7389\uff0c\u8d3e\u740f\uff0c\u6797\u9edb\u7389\n"
        + "\u7279\u6b8a\u6280\u80fd\uff1a\n\u738b\u7199\u51e4:\n\u968f\u673a\u5f97\u5230\u4e00\u5f20\u5361\u7247\n\u8d3e\u5b9d\u7389:\n\u79fb\u52a8\u5230\u4efb\u4e00\u9053\u8def\u4e0a\n\u8d3e\u740f:\n\u5411\u4e00\u4f4d\u73a9\u5bb6\u8ba8\u8981\u5176\u91d1\u94b1\u76845\uff05\n\u6797\u9edb\u7389:\n\u6536\u53d6\u6240\u6709\u672a\u5012\u95ed"
        + "\u4e14\u5177\u670910\u70b9\u4ee5\u4e0a\u70b9\u5377\u73a9\u5bb6\u768410\u70b9\u70b9\u5377\n\u6309\u952e\u8bf4\u660e:\n\u5de6\u8f6f\u952e:\n\u7cfb\u7edf\u83dc\u5355\n\u53f3"
        + "\u8f6f\u952e\uff1a\n\u6e38\u620f\u83dc\u5355\n\u4e2d\u95f4\u952e\u62165\u952e\uff1a\n\u786e\u5b9a\n0\u952e\uff1a\n\u91ca\u653e\u7279\u6b8a\u6280\u80fd\n\u5361"
        + "\u7247\u8bf4\u660e\uff1a\n\u8def\u969c\u5361\uff1a\n\u963b\u6321\u73a9\u5bb6\u524d\u884c\n\u9ab0\u5b50\u5361\uff1a\n\u63a7\u5236\u73a9\u5bb6\u524d\u8fdb\u6b65\u6570\n\u98de"
        + "\u5f39\u5361\uff1a\n\u70b8\u4f24\u73a9\u5bb6\u6216\u4f7f\u5efa\u7b51\u7269\u964d\u4f4e\u4e00\u5c42\n\u5730\u96f7\u5361\uff1a\n\u70b8\u4f24\u73a9\u5bb6\u73a9\u5bb6\n\u505c"
        + "\u7559\u5361\uff1a\n\u505c\u7559\u4e00\u56de\u5408\n\u8f6c\u5411\u5361\uff1a\n\u6539\u53d8\u884c\u8d70\u65b9\u5411\n\u6e05\u969c\u5361\uff1a\n\u6e05\u9664\u524d"
        + "\u8fdb\u8def\u4e0a\u7684\u969c\u788d\n\u67e5\u7a0e\u5361\uff1a\n\u5f3a\u884c\u6536\u53d6\u5bf9\u65b9\u91d1\u94b1\n\u514d\u8d39\u5361\uff1a\n\u514d\u4e8e\u4ed8\u94b1\n"
        + "\u62a2\u593a\u5361\uff1a\n\u62a2\u593a\u5bf9\u65b9\u7684\u5361\u7247\n\u571f\u795e\u5361\uff1a\n\u5f3a\u884c\u5360\u6709\u5f53\u683c\u571f\u5730\n";
    /**
     * This is the player order that the per-player tables follow. The innermost arrays of
     * cardTexts, the outer entries of playerQuotes and rows 1 to 3 of stateTexts each hold four
     * entries in this order.
     */
    private String[] playerNames = {"\u738b\u7199\u51e4", "\u8d3e\u5b9d\u7389", "\u8d3e\u740f", "\u6797\u9edb\u7389"};
    /**
     * These eleven slots line up with the eleven entries of cardNames and cardCosts, and the
     * three arrays stay index-aligned.
     */
    private final byte[] cardSlots = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10};
    private String[] cardNames = {
        "\u8def\u969c\u5361", "\u9ab0\u5b50\u5361", "\u98de\u5f39\u5361", "\u5730\u96f7\u5361",
        "\u505c\u7559\u5361", "\u8f6c\u5411\u5361", "\u6e05\u969c\u5361", "\u67e5\u7a0e\u5361",
        "\u514d\u8d39\u5361", "\u62a2\u593a\u5361", "\u571f\u795e\u5361"
    };
    /**
     * This is the price of each card, aligned by index with cardNames. The cardTexts table below
     * also has eleven card entries in the same order.
     */
    private int[] cardCosts = {30, 30, 100, 20, 40, 50, 30, 70, 50, 80, 80};
    // Card dialogue lines: [card][line kind][player]
    private String[][][] cardTexts = {
        {
            {"\u6b64\u8def\u4e0d\u901a", "\u6b64\u8def\u4e0d\u901a", "\u6b64\u8def\u4e0d\u901a",
                "\u6b64\u8def\u4e0d\u901a"},
            {"\u8c01\u6562\u6863\u6211\u53bb\u8def", "\u600e\u4e48\u56de\u4e8b?",
                "\u8c01\u6562\u6863\u6211\u53bb\u8def", "\u8c01\u6562\u6863\u6211\u53bb\u8def"}
        },
        {
            {"......\u60f3\u591a\u5c11\u662f\u591a\u5c11,\u5f00!",
                "......\u60f3\u591a\u5c11\u662f\u591a\u5c11,\u5f00!",
                "......\u60f3\u591a\u5c11\u662f\u591a\u5c11,\u5f00!",
                "......\u60f3\u591a\u5c11\u662f\u591a\u5c11,\u5f00!"},
            {"\u7a7a", "\u7a7a", "\u7a7a", "\u7a7a"}
        },
        {
            {"\u79d1\u6280\u53d1\u5c55\u4ee4\u4eba\u53f9\u4e3a\u89c2\u6b62",
                "\u53d1\u73b0\u4e0d\u660e\u98de\u884c\u7269\uff0c\u8bf7\u8eb2\u907f\uff0c\u8bf7\u8eb2\u907f",
                "\u79d1\u6280\u53d1\u5c55\u4ee4\u4eba\u53f9\u4e3a\u89c2\u6b62",
                "\u79d1\u6280\u53d1\u5c55\u4ee4\u4eba\u53f9\u4e3a\u89c2\u6b62"},
            {"\u600e\u4e48\u56de\u4e8b?", "\u600e\u4e48\u56de\u4e8b?", "\u600e\u4e48\u56de\u4e8b?",
                "\u600e\u4e48\u56de\u4e8b?"}
        },
        {
            {"\u5927\u5bb6\u5c0f\u5fc3\u4e86...", "\u5927\u5bb6\u5c0f\u5fc3\u4e86...",
                "\u8c01\u8e29\u5230\u8c01\u5012\u9709", "\u8c01\u8e29\u5230\u8c01\u5012\u9709"},
            {"\u8c01\u5bb6\u5c0f\u5b69\u4e71\u4e22\u4e1c\u897f", "\u8c01\u5bb6\u5c0f\u5b69\u4e71\u4e22\u4e1c\u897f",
                "\u8c01\u5bb6\u5c0f\u5b69\u4e71\u4e22\u4e1c\u897f", "\u8c01\u5bb6\u5c0f\u5b69\u4e71\u4e22\u4e1c\u897f"}
        },
        {
            {"\u4e00\u52a8\u4e0d\u5982\u4e00\u52a8", "\u4e00\u52a8\u4e0d\u5982\u4e00\u52a8",
                "\u4e00\u52a8\u4e0d\u5982\u4e00\u52a8", "\u4e00\u52a8\u4e0d\u5982\u4e00\u52a8"},
            {"\u7a7a", "\u7a7a", "\u7a7a", "\u7a7a"}
        },
        {
            {"\u56de\u5934\u66f4\u6709\u53d1\u5c55", "\u56de\u5934\u66f4\u6709\u53d1\u5c55",
                "\u56de\u5934\u66f4\u6709\u53d1\u5c55", "\u56de\u5934\u66f4\u6709\u53d1\u5c55"},
            {"\u600e\u4e48\u56de\u4e8b?", "\u600e\u4e48\u56de\u4e8b?", "\u600e\u4e48\u56de\u4e8b?",
                "\u600e\u4e48\u56de\u4e8b?"}
        },
        {
            {"\u5a03\u5a03\uff0c\u66ff\u6211\u5f00\u8def\u5427!",
                "\u5a03\u5a03\uff0c\u66ff\u6211\u5f00\u8def\u5427!",
                "\u5a03\u5a03\uff0c\u66ff\u6211\u5f00\u8def\u5427!",
                "\u5a03\u5a03\uff0c\u66ff\u6211\u5f00\u8def\u5427!"},
            {"\u7a7a", "\u7a7a", "\u7a7a", "\u7a7a"}
        },
        {
            {"\u628a\u8eab\u4e0a\u503c\u94b1\u7684\u4e1c\u897f\u4ea4\u51fa\u6765!",
                "\u628a\u8eab\u4e0a\u503c\u94b1\u7684\u4e1c\u897f\u4ea4\u51fa\u6765!",
                "\u628a\u8eab\u4e0a\u503c\u94b1\u7684\u4e1c\u897f\u4ea4\u51fa\u6765!",
                "\u628a\u8eab\u4e0a\u503c\u94b1\u7684\u4e1c\u897f\u4ea4\u51fa\u6765!"},
            {"\u8fd8\u6709\u738b\u6cd5\u5417?", "\u8fd8\u6709\u738b\u6cd5\u5417?",
                "\u8fd8\u6709\u738b\u6cd5\u5417?", "\u8fd8\u6709\u738b\u6cd5\u5417?"}
        },
        {
            {"\u6709\u94b1\u4e5f\u4e0d\u7ed9\u4f60", "\u6709\u94b1\u4e5f\u4e0d\u7ed9\u4f60",
                "\u6709\u94b1\u4e5f\u4e0d\u7ed9\u4f60", "\u6709\u94b1\u4e5f\u4e0d\u7ed9\u4f60"},
            {"\u7a7a", "\u7a7a", "\u7a7a", "\u7a7a"}
        },
        {
            {"\u628a\u8eab\u4e0a\u503c\u94b1\u7684\u4e1c\u897f\u4ea4\u51fa\u6765!",
                "\u628a\u8eab\u4e0a\u503c\u94b1\u7684\u4e1c\u897f\u4ea4\u51fa\u6765!",
                "\u628a\u8eab\u4e0a\u503c\u94b1\u7684\u4e1c\u897f\u4ea4\u51fa\u6765!",
                "\u628a\u8eab\u4e0a\u503c\u94b1\u7684\u4e1c\u897f\u4ea4\u51fa\u6765!"},
            {"\u8fd8\u6709\u738b\u6cd5\u5417?", "\u8fd8\u6709\u738b\u6cd5\u5417?",
                "\u8fd8\u6709\u738b\u6cd5\u5417?", "\u8fd8\u6709\u738b\u6cd5\u5417?"}
        },
        {
            {"\u8fd9\u5757\u5730\u8fd8\u4e0d\u9519!", "\u8fd9\u5757\u5730\u8fd8\u4e0d\u9519!",
                "\u8fd9\u5757\u5730\u8fd8\u4e0d\u9519!", "\u8fd9\u5757\u5730\u8fd8\u4e0d\u9519!"},
            {"\u7a7a", "\u7a7a", "\u7a7a", "\u7a7a"}
        }
    };
    /**
     * Lines per [player id][0 or 1]. Row 0 is spoken after gains such as cards, points and money
     * events, and row 1 after losses such as fines and lost lots.
     */
    private String[][][] playerQuotes = {
        {
            {"\u597d\u98ce\u51ed\u501f\u529b\uff0c\u9001\u6211\u4e0a\u9752\u4e91",
                "\u6570\u98ce\u6d41\u4eba\u7269\uff0c\u8fd8\u770b\u4eca\u671d"},
            {"\u602a\u53ea\u602a\u6211\uff0c\u673a\u5173\u7b97\u5c3d\u592a\u806a\u660e"}
        },
        {
            {"\u9b45\u529b\u65e0\u4eba\u6321"},
            {"\u72ec\u81ea\u51c4\u51c9\u65e0\u4eba\u95ee"}
        },
        {
            {"\u4eba\u751f\u5f97\u610f\u9700\u5c3d\u6b22"},
            {"\u8c01\u5bb6\u6709\u9152!!!"}
        },
        {
            {"\u6069\uff0c\u6b63\u5408\u543e\u5fc3\u610f\uff01"},
            {"\u7ea2\u6d88\u9999\u65ad\u6709\u8c01\u601c"}
        }
    };
    /**
     * Row 0 is empty. Rows 1 to 3 match the playerData state codes 1 to 3 and are shown when such
     * a player's turn is skipped.
     */
    private String[][] stateTexts = {
        {},
        {"\u738b\u7199\u51e4\u4f4f\u9662\u4e2d", "\u8d3e\u5b9d\u7389\u4f4f\u9662\u4e2d",
            "\u8d3e\u740f\u4f4f\u9662\u4e2d", "\u6797\u9edb\u7389\u4f4f\u9662\u4e2d"},
        {"\u738b\u7199\u51e4\u5750\u7262\u4e2d", "\u8d3e\u5b9d\u7389\u5750\u7262\u4e2d",
            "\u8d3e\u740f\u5750\u7262\u4e2d", "\u6797\u9edb\u7389\u5750\u7262\u4e2d"},
        {"\u738b\u7199\u51e4\u4f4f\u65c5\u9986\u4e2d", "\u8d3e\u5b9d\u7389\u4f4f\u65c5\u9986\u4e2d",
            "\u8d3e\u740f\u4f4f\u65c5\u9986\u4e2d", "\u6797\u9edb\u7389\u4f4f\u65c5\u9986\u4e2d"}
    };

    /**
     * Builds the canvas. It sizes the view and the message box, loads the first music track and
     * the menu images, enters the logo mode, and starts the game thread last, after the images it
     * draws are loaded.
     */
    BoardGameCanvas() {
        Runtime.getRuntime().totalMemory();
        String[] panelLabels = {
            "\u4eba\u6570",
            "\u4e3b\u89d2",
            "\u5730\u56fe"};
        String[] mapLabels = {
            "\u7eff\u610f\u6c5f\u5357",
            "\u9057\u5931\u53e4\u57ce",
            "\u9713\u88f3\u65b0\u8d35",
            "\u795e\u68a6\u4e4b\u57ce"};
        // This canvas escapes through ScreenUtil.canvas and instance before construction ends.
        // Anything reaching it that way before the constructor returns sees messageBoxWidth,
        // messageBoxHeight and the images still unset.
        ScreenUtil.canvas = this;
        instance = this;
        ScreenUtil.setScreenSize(screenWidth, screenHeight);

        savedVolume = 0;
        // The view is screenWidth / 16 cells, rounded up. 240 divides evenly and gives 15.
        boolean isDiv16 = (screenWidth % 16) == 0;
        int div = screenWidth / 16;
        viewWidth = isDiv16 ? div : div + 1;
        viewHeight = 20;
        // playerOrder is still all zeros here, so currentPlayer starts as player 0, and the price
        // tables get their base values at multiplier 1.
        resetRound();
        busy = false;
        dialogOpen = false;
        // The box spans the screen less 8 pixels on each side, so 224 pixels at a width of 240.
        messageBoxWidth = screenWidth - 16;
        // messageMargins[0] is multiplied by zero, so only the font height plus twice
        // messageMargins[2] counts, giving fontHeight + 12.
        messageBoxHeight = (1 * fontHeight) + (0 * messageMargins[0]) + (2 * messageMargins[2]);
        // This is the space left of messageBoxWidth, less twice messageMargins[1], counted in whole
        // CJK glyphs. At a width of 240 and 12-pixel glyphs, (224 - 12) / 12 = 17, because integer
        // division drops the remainder.
        messageLineChars = (messageBoxWidth - (2 * messageMargins[1])) / cjkCharWidth;
        // gameHelpText starts 30 pixels above the screen bottom, at y 290 for a 320-pixel screen,
        // and scrolls up from there.
        creditsTop = screenHeight - 30;
        // This leaves 20 pixels each side. With 12-pixel glyphs, (240 - 40) / 12 = 16 characters
        // per line.
        creditsLineChars = (screenWidth - 40) / cjkCharWidth;

        // The player is realized and set to loop here but not started. restartMusic starts it
        // later.
        loadMusic(0);

        // Mode 0 loads the logo images, and actionArg 0 makes paintLogo begin at its first frame.
        enterMode((byte) 0, 0);
        background = loadImage(background, "/break.png");
        yesButton = loadImage(yesButton, "/yes.png");
        noButton = loadImage(noButton, "/no.png");
        arrowImage = loadImage(arrowImage, "/jt.png");

        // Each numbered group loads files named prefix plus index plus ".png", so "/sound0.png"
        // and "/sound1.png" here. A missing file prints its path and leaves a null entry.
        soundImages = new Image[2];
        int i = 0;
        while (i < soundImages.length) {
            String path = "/sound" + i + ".png";
            soundImages[i] = loadImage(soundImages[i], path);
            i++;
        }
        loadingImages = new Image[2];
        i = 0;
        while (i < loadingImages.length) {
            String path = "/loading" + i + ".png";
            loadingImages[i] = loadImage(loadingImages[i], path);
            i++;
        }
        setupBackground = loadImage(setupBackground, "/msbreak.png");
        playerCountImages = new Image[4];
        i = 0;
        while (i < playerCountImages.length) {
            String path = "/msrole" + i + ".png";
            playerCountImages[i] = loadImage(playerCountImages[i], path);
            i++;
        }
        bracketImage = loadImage(bracketImage, "/index.png");
        frameImage = loadImage(frameImage, "/sprbreak.png");
        characterImages = new Image[8];
        i = 0;
        while (i < characterImages.length) {
            String path = "/spr" + i + ".png";
            characterImages[i] = loadImage(characterImages[i], path);
            i++;
        }
        characterInfoImages = new Image[2];
        i = 0;
        while (i < characterInfoImages.length) {
            String path = "/sprname" + i + ".png";
            characterInfoImages[i] = loadImage(characterInfoImages[i], path);
            i++;
        }
        panelTitleImages = new Image[2];
        i = 0;
        while (i < panelTitleImages.length) {
            String path = "/msname" + i + ".png";
            panelTitleImages[i] = loadImage(panelTitleImages[i], path);
            i++;
        }
        mapChoiceImages = new Image[3];
        i = 0;
        while (i < mapChoiceImages.length) {
            String path = "/msmap" + i + ".png";
            mapChoiceImages[i] = loadImage(mapChoiceImages[i], path);
            i++;
        }
        // Started last, after every image above has been loaded.
        new Thread(this).start();
    }

    /**
     * Builds a MIDI player for a bundled track and sets it to loop. Playback does not start here.
     */
    private void loadMusic(int track) {
        player = null;
        try {
            // The resource name is the track number plus ".mid", so track 0 loads "0.mid" next to
            // this class. Any failure here is swallowed, which can leave player null or
            // unrealized.
            player = Manager.createPlayer(getClass().getResourceAsStream(track + ".mid"), "audio/midi");
            player.realize();
        } catch (Exception ex) {
        }
        try {
            // A loop count of -1 repeats the track without end. When player is null the exception
            // is caught and ignored.
            player.setLoopCount(-1);
        } catch (Exception ex) {
        }
    }

    /**
     * Closes any current player, loads track 0 again, sets its level to volume, and starts
     * looping playback.
     */
    final void restartMusic(int action) {
        // The old player is closed before a new one is built, so only one player exists at a time.
        if (player != null) {
            try {
                player.close();
            } catch (Exception ex) {
            }
        }
        loadMusic(0);
        // Without a player the game stays silent.
        if (player == null) {
            return;
        }
        // The scan keeps the last VolumeControl it meets.
        controls = player.getControls();
        volumeControl = null;
        for (int index = 0; index < controls.length; index++) {
            if (controls[index] instanceof VolumeControl) {
                volumeControl = (VolumeControl) controls[index];
            }
        }
        // Without a VolumeControl the track plays at the device's default level.
        if (volumeControl != null) {
            volumeControl.setLevel(volume);
        }
        try {
            player.start();
        } catch (Exception ex) {
        }
    }

    /**
     * This only stops the player and keeps it, so restartMusic can close it later. It does nothing
     * when no player exists, and errors are ignored.
     */
    private void stopMusic() {
        if (player != null) {
            try {
                player.stop();
            } catch (Exception ex) {
            }
        }
    }

    /**
     * 当游戏回到前台时，按保存的音量恢复音乐
     */
    protected final void showNotify() {
        // savedVolume holds the volume that hideNotify saved. Music restarts only for a level above
        // 0, so a muted game stays silent.
        this.volume = this.savedVolume;
        if (this.volume > 0) {
            restartMusic(0);
        }
    }

    /**
     * 当游戏切换到后台时
     */
    public final void hideNotify() {
        // Mode 11 is the pause screen itself and mode -3 is drawn by the GameState object, so
        // neither is saved over.
        if (gameMode != 11 && gameMode != -3) {
            // savedMode, savedArg and savedMenuPage keep gameMode, actionArg and gameMenuPage so
            // the interrupted state can be restored later.
            this.savedMode = this.gameMode;
            this.savedArg = this.actionArg;
            this.savedMenuPage = this.gameMenuPage;
            // savedVolume keeps the volume for showNotify to read back.
            this.savedVolume = this.volume;
            // Mode 11 shows the pause screen, whose -7 command restores the three saved values.
            this.gameMode = 11;
            // With volume 0, run() also stops the music on every pass until the value is restored.
            this.volume = 0;

            stopMusic();
        }
    }

   /**
    * Repaints and waits for the paint to finish, so the frame has been drawn by the time this
    * returns.
    */
   public static void refresh() {
      instance.repaint();
      instance.serviceRepaints();
   }

   /**
    * The clip leaves a bottom band of one small-font line plus 5 pixels free. Lines are centred
    * horizontally and spaced one small-font height apart.
    */
   private void drawTextLines(Graphics graphics, int width, int height, String[] lines) {
      graphics.setClip(0, 0, width, height - Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL).getHeight() - 5);

      for(int line = 0; line < lines.length; ++line) {
         graphics.drawString(lines[line], width >> 1, 15 + this.scrollOffset + line * Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL).getHeight(), Graphics.HCENTER | Graphics.TOP);
      }

      // The full clip is restored so that later drawing is not cut off.
      graphics.setClip(0, 0, width, height);
   }

   /**
    * The buttons are pinned 2 pixels inside the lower corners.
    */
   private void drawNavButtons(Graphics graphics, boolean showLeft, boolean showRight) {
      // The clip is reset first, so the buttons draw even when the caller has narrowed it.
      graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
      if (showLeft) {
         graphics.drawImage(this.yesButton, 2, this.screenHeight - 2, Graphics.BOTTOM | Graphics.LEFT);
      }

      if (showRight) {
         graphics.drawImage(this.noButton, this.screenWidth - 2, this.screenHeight - 2, Graphics.BOTTOM | Graphics.RIGHT);
      }

   }

   /**
    * Game loop on its own thread. Each pass repaints synchronously and then handles the GameState
    * timeout.
    */
   public final void run() {
      while(this.loopRunning) {
         long frameStart = System.currentTimeMillis();
         Thread.yield();
         // Music is stopped on every frame in which volume is 0.
         if (this.volume == 0) {
            this.stopMusic();
         }

         // repaint plus serviceRepaints makes paint run once per pass, and paint does all the game
         // logic.
         this.repaint();
         this.serviceRepaints();
         long elapsed;
         // The pass sleeps for whatever is left of 80 ms: a pass that took 30 ms sleeps 50 ms, and
         // a longer pass does not sleep.
         if ((elapsed = System.currentTimeMillis() - frameStart) < 80L) {
            try {
               Thread.sleep(80L - elapsed);
            } catch (Exception ex) {
               System.out.print("error 0");
            }
         }

         // The countdown runs only while GameState is not paused, a game has been started from the
         // menu, and GameState reports a pending timeout.
         if (!this.game.paused && this.running && GameState.timeoutPending) {
            if (timeLimit > 0) {
               --timeLimit;
               continue;
            }

            // When the count runs out, the flag is cleared, -5 is left in pendingCommand and the
            // main menu opens. That menu reads the -5 on its next paint as the select command for
            // the highlighted entry.
            GameState.timeoutPending = false;
            this.pendingCommand = -5;
            this.enterMode((byte)1, 0);
         }

      }

      // Reached once loopRunning is false. destroyApp(true) ends the MIDlet.
      if (GameMidlet.instance != null) {
         GameMidlet.instance.destroyApp(true);
      }
   }

   /**
    * Runs one frame of the whole game. It clears the screen, acts on the current mode and its key,
    * then draws the trap handling, the message box and the effects on top, in that order.
    */
   public final void paint(Graphics graphics) {
      graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
      graphics.setColor(0);
      graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
      graphics.setFont(font);
      // Pre-increments and wraps at 2147483646, so the counter never turns negative.
      this.frameCounter = ++this.frameCounter % 2147483646;
      // dirty asks the GameState object to update before anything is drawn.
      if (this.dirty) {
         this.game.update();
      }

      graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
      // While a message box is open, the key is parked in parkedKey and pendingCommand is cleared,
      // so no mode below reacts to it. The message box block at the end of paint() puts it back,
      // so these two steps must stay paired.
      if (this.dialogOpen) {
         this.parkedKey = this.pendingCommand;
         this.pendingCommand = 9999;
      }

      switch(this.gameMode) {
      // Mode -3 leaves drawing to the GameState object and turns four commands into its flags.
      // Only menuMode 1 does anything here.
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
         // Mode 0 shows the logos, and paintLogo steps actionArg itself.
         this.paintLogo(graphics);
         break;
      case 1:
         // Mode 1 is the main menu (actionArg 0), the setup pages (10) and the seating step (11).
         this.drawScreen(graphics);
         break;
      case 2:
         // Loading runs in three steps. loadFrame is reset to -1 before each step and incremented
         // at the end of every frame, so loadStep sees a frame count starting at 0.
         switch(this.actionArg) {
         case 0:
            // In one frame, step 0 with load false frees the title and portraits, and step 2 with
            // load false frees every cell image and map array, before the loading frames start.
            this.loadStep(0, false, 999);
            this.loadStep(2, false, 999);
            this.loadFrame = -1;
            this.actionArg++;
            break;
         case 1:
            // loadStep returns true only at frame 50, so each of the two loading steps takes 51
            // frames, at least about 4 seconds each at 80 ms per frame.
            if (this.loadStep(1, true, this.loadFrame)) {
               this.loadFrame = -1;
               this.actionArg++;
            }
            break;
         case 2:
            if (this.loadStep(2, true, this.loadFrame)) {
               // Load sets loadingSave: the saved game is restored and the flag cleared. Otherwise
               // a new game is built. Both paths then go to mode 3 with sub-state -3, but a record
               // that fails to read back goes to the main menu instead.
               if (this.loadingSave) {
                  this.loadingSave = false;
                  if (!this.loadGame()) {
                     this.enterMode((byte)1, 0);
                     break;
                  }
                  // resetRound rebuilds the scaled prices from the loaded multiplier and puts the
                  // turn on the player in the loaded playerOrder[0].
                  this.resetRound();
               } else {
                  // A new game places the players on random track rows and gives each 20000, one
                  // card of every kind and a full skill bar.
                  this.initPlayers();
               }

               this.loadFrame = -1;
               // actionArg -3 goes up by one per frame through -2 and -1, so three frames pass
               // after loading before the first turn logic runs.
               this.enterMode((byte)3, -3);
            }
            break;
         default:
            break;
         }

         graphics.setColor(0);
         graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
         graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
         graphics.drawImage(this.background, 0, 0, 0);
         graphics.drawImage(this.loadingImages[0], 0, 191, 0);
         // The clip width progressWidth reveals the bar image from the left. It grows 3 pixels per
         // frame until it reaches the frame image's width.
         graphics.setClip(42, 261, this.progressWidth, 19);
         graphics.drawImage(this.loadingImages[1], 42, 261, 0);
         // Each frame shows 3 more pixels of the bar, so a 150-pixel frame image fills in 50
         // frames.
         if (this.progressWidth < this.loadingImages[0].getWidth()) {
            this.progressWidth += 3;
         }

         this.loadFrame++;
         break;
      // Mode 3 is play. actionArg selects the phase: 0 start of turn, 1 in-game menu, 2 player
      // panel, 3 movement and landing, 4 card use, 5 shop, 6 skill, 10 end-of-turn pause, 20
      // confirm return to the menu.
      case 3:
         if (this.cursorMode < 0) {
            // While no cursor mode runs, the current player's row is loaded into the working
            // fields for this frame. The matching write-back is near the end of this mode.
            this.highlightedPlayer = this.currentPlayer;
            this.swapPlayerParams(true, this.highlightedPlayer);
         }

         // The label lets a card case leave this whole switch at once and skip the shared cleanup
         // below it.
         subState:
         switch(this.actionArg) {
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
            // from stateTexts and end the turn.
            switch(this.playerData[this.currentPlayer][7]) {
            case 0: {
               byte player = this.currentPlayer;
               boolean skillReady;
               // With a charged skill, an automatic player takes it on a one-in-three draw at the
               // start of a turn. A human presses key code 48, which is the MIDP code of the 0
               // key.
               if (this.skillCharged[player]) {
                  if (!this.humanTurn) {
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
                  // actionArg 6 runs useSkill on the following frames until it reports that the
                  // skill is finished.
                  this.actionArg = 6;
                  break;
               }

               byte choice;
               if (this.humanTurn) {
                  // This menu has no cancel and ignores -6, so drawMenu returns -2 while it is
                  // open and an index once -5 selects.
                  choice = this.drawMenu(true, graphics, this.turnChoiceLabels.length, this.turnChoiceLabels, 2, 24, 46, false, false);
               } else {
                  // The automatic player plays a card when chooseCpuCard finds one whose condition
                  // holds, and rolls otherwise.
                  this.cpuCard = this.chooseCpuCard(this.currentPlayer);
                  if (this.cpuCard < 0) {
                     choice = 0;
                  } else {
                     choice = 1;
                  }
               }

               // While the menu is still open, -7 opens the player panel and -6 opens the in-game
               // menu, because this menu lets both keys through.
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

               // Choice 0 gives actionArg 3 (roll and move) and choice 1 gives actionArg 4 (use a
               // card).
               this.actionArg = (byte)(choice + 3);
               this.turnStep = 0;
               break;
            }
            case 1:
               this.pushMessage(this.stateTexts[1][this.currentPlayer], this.currentPlayer, true);
               this.endTurn();
               break;
            case 2:
               this.pushMessage(this.stateTexts[2][this.currentPlayer], this.currentPlayer, true);
               this.endTurn();
               break;
            case 3:
               this.pushMessage(this.stateTexts[3][this.currentPlayer], this.currentPlayer, true);
               this.endTurn();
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
            switch(this.turnStep) {
            case 0: {
               // Rolls 1 to 6. The absolute value is taken after the remainder, so negative draws
               // land in 0 to 5 as well.
               this.stepsLeft = (byte)(Math.abs(this.random.nextInt() % 6) + 1);
               this.turnStep++;
               byte player = this.currentPlayer;
               byte dice = this.stepsLeft;
               // A full bar on an active player stops further gain. The skill check in actionArg 0
               // reads skillCharged.
               if (this.skillBars[player] >= 111 && this.skillCharged[player]) {
                  break;
               }

               // The bar gains 6 minus the roll, so 0 to 5 per turn. A roll of 2 adds 4. The bar
               // is capped at 111, and reaching the cap sets skillCharged.
               this.skillBars[player] += 6 - dice;
               if (this.skillBars[player] < 0) {
                  this.skillBars[player] = 0;
               }

               if (this.skillBars[player] >= 111) {
                  this.skillBars[player] = 111;
                  this.skillCharged[player] = true;
               }
               break;
            }
            case 1:
               // The walker moves only while no message is open and no trap is being handled.
               // advanceSteps returns -1 in the middle of a step, 0 after a step with more to go
               // and 1 after the last step.
               if (!this.dialogOpen && !this.trapTriggered && this.stepsLeft > 0) {
                  byte steps;
                  // A kind-0 card stops the walker on any row it reaches, while a kind-3 card
                  // fires only on the row where the walk ends.
                  if ((steps = this.advanceSteps()) == 0 && this.hasCardOfKind(0, this.activeSlot)) {
                     this.setTrapTriggered(true, this.activeSlot);
                  }

                  if (steps == 1) {
                     if (this.hasCardOfKind(0, this.activeSlot)) {
                        this.setTrapTriggered(true, this.activeSlot);
                     } else if (this.hasCardOfKind(1, this.activeSlot)) {
                        this.setTrapTriggered(true, this.activeSlot);
                     }
                  }
               }

               // Steps 2 and 3 each take one frame before the landing row is read.
               if (!this.trapTriggered && !this.dialogOpen && this.stepsLeft == 0) {
                  this.turnStep = 2;
               }
               break;
            case 2:
               this.turnStep = 3;
               break;
            case 3:
               // trackData[..][3] is the track cell's own type. Types 0 to 2 link to a lot, 11 to
               // 14 are special squares, and any other type ends the turn.
               switch(this.trackData[this.activeSlot][3]) {
               case 0:
               case 1:
               case 2: {
                  byte lot;
                  // The lot index is range-checked against lotData before use. Out-of-range or
                  // other tile kinds simply end the turn.
                  if ((lot = this.trackData[this.activeSlot][5]) >= 0 && lot < this.lotData.length) {
                     if (this.lotData[lot][0] == 20) {
                        this.turnStep = 4;
                        break;
                     }

                     if (this.lotData[lot][0] == 21) {
                        this.turnStep = 5;
                        break;
                     }

                     this.endTurn();
                     break;
                  }

                  this.endTurn();
                  break;
               }
               case 11: {
                  // Picks one of the 11 card kinds at random and adds it when addCard accepts it.
                  byte card = this.cardSlots[Math.abs(this.random.nextInt()) % this.cardSlots.length];
                  this.addCard(this.currentPlayer, card);
                  // The map uses 16-pixel cells, hence the << 4. For example, a cursor 5 columns
                  // right of viewCol gives (5 - 2) * 16 + 9 = 57 pixels.
                  this.spawnEffect((byte)80, (this.cursorCol - this.viewCol - 2 << 4) + 9, (this.cursorRow - this.viewRow - 1 << 4) - 60);
                  this.pushMessage("\u5f97\u5230" + this.cardNames[card], -1, true);
                  this.pushMessage(this.playerQuotes[this.currentPlayer][0][Math.abs(this.random.nextInt()) % this.playerQuotes[this.currentPlayer][0].length], this.currentPlayer, true);
                  this.endTurn();
                  break;
               }
               case 12: {
                  // Grants 10, 20, 30, 40 or 50 points.
                  int points = (Math.abs(this.random.nextInt()) % 5 + 1) * 10;
                  this.playerPoints[this.currentPlayer] += points;
                  this.pushMessage("\u5f97\u5230\u70b9\u5377" + points + "\u70b9", -1, true);
                  this.pushMessage(this.playerQuotes[this.currentPlayer][0][Math.abs(this.random.nextInt()) % this.playerQuotes[this.currentPlayer][0].length], this.currentPlayer, true);
                  this.endTurn();
                  break;
               }
               case 13:
                  // A human gets the shop screen, while an automatic player buys at once and ends
                  // its turn.
                  if (this.humanTurn) {
                     this.openShop(this.currentPlayer);
                     break;
                  }

                  this.cpuBuyCards(this.currentPlayer);
                  this.endTurn();
                  break;
               case 14: {
                  byte player = this.currentPlayer;
                  boolean done;
                  if (!this.dialogOpen && !this.busy) {
                     // An aiStep of -1 marks the first frame. It picks the menu, shows its message
                     // and resets aiLot, and runAiStep() takes over from the next frame.
                     if (this.aiStep == -1) {
                        this.aiEvent = this.pickAiEvent(player);
                        this.pushMessage(this.aiEventTexts[this.aiEvent], -1, true);
                        this.aiStep = 0;
                        this.aiLot = -1;
                        done = false;
                     } else {
                        // runAiStep returns true once its event reaches step 100, and that ends
                        // the turn.
                        done = this.runAiStep(player, this.aiEvent);
                     }
                  } else {
                     done = false;
                  }

                  if (done) {
                     this.endTurn();
                  }
                  break;
               }
               default:
                  this.endTurn();
                  logLine("playerComplete() in default");
                  break;
               }
               break;
            case 4:
               // A type-20 lot runs handleLanding on each frame until handleLanding calls endTurn.
               this.handleLanding(graphics, 20, this.activeSlot);
               break;
            case 5:
               this.handleLanding(graphics, 21, this.activeSlot);
               break;
            default:
               break;
            }
            break;
         case 4:
            this.paintMap(graphics);
            if (this.humanTurn) {
               // A human picks and aims cards through useCardStep's menus.
               this.useCardStep(graphics);
               break;
            }

            if (!this.dialogOpen && !this.busy) {
               // A cpuCardState of -1 shows the card's opening text first. The card's effect
               // starts on a later frame, once the dialog has closed.
               if (this.cpuCardState == -1) {
                  this.pushMessage(this.cardTexts[this.cpuCard][0][this.currentPlayer], this.currentPlayer, true);
                  this.cpuCardState = 0;
                  break;
               }

               switch(this.cpuCard) {
               // Card 3 moves the cursor to cpuTargetSlot, places the card there and ends after a
               // 10-frame pause.
               case 3:
                  switch(this.cpuCardState) {
                  case 0:
                     if (this.cursorMode < 0) {
                        this.setCursorMode(2);
                        break;
                     }

                     // moveCursor moves one cell per axis per frame and returns true on arrival.
                     if (this.moveCursor(this.trackData[this.cpuTargetSlot][1], this.trackData[this.cpuTargetSlot][2])) {
                        // On arrival the row under the cursor must be free, which placeCard checks
                        // again.
                        if (this.placeCard(this.trackIndex[this.cursorRow * this.mapWidth + this.cursorCol], (byte)3)) {
                           this.cpuCardState = 1;
                           this.removeCard(this.currentPlayer, this.cpuCard);
                        } else {
                           this.cpuCardState = 1;
                           this.pushMessage(this.cardNames[this.cpuCard] + "\u4e0d\u80fd\u5728\u6b64\u6dfb\u52a0", -1, true);
                        }
                     }
                     break;
                  case 1:
                     // cpuCardTimer is a separate counter, so this wait does not share
                     // advanceTick's count.
                     if (++this.cpuCardTimer >= 10) {
                        // returnToPlayer reloads the current player's row and undoes the cursor's
                        // moves on the working fields.
                        this.returnToPlayer(-1, this.currentPlayer);
                        this.cpuCardState = 100;
                        this.cpuCardTimer = 0;
                     }
                     break;
                  default:
                     break;
                  }
                  break;
               case 4:
                  this.actionArg = 3;
                  this.turnStep = 1;
                  this.stepsLeft = 0;
                  this.removeCard(this.currentPlayer, this.cpuCard);
                  this.cpuCardState = -1;
                  this.cpuCard = -1;
                  // This card sends play back to the movement state with no steps left. It resets
                  // its own fields and leaves the subState switch directly, which skips the
                  // cpuCardState == 100 cleanup below.
                  break subState;
               case 5:
                  // Card 5 turns the current player around at once and finishes in the same frame.
                  this.turnAround(this.currentPlayer);
                  this.returnToPlayer(-1, this.currentPlayer);
                  this.removeCard(this.currentPlayer, this.cpuCard);
                  this.cpuCardState = 100;
                  break;
               case 6:
                  // Card 6 walks babyImage seven steps in the current direction and clears any
                  // placed card on each row it reaches.
                  switch(this.cpuCardState) {
                  case 0:
                     if (this.cursorMode < 0) {
                        this.setCursorMode(1);
                        break;
                     }

                     // In cursor mode 1 advanceSteps leaves the player bits alone, and the later
                     // returnToPlayer restores the real position from playerData.
                     switch(this.advanceSteps()) {
                     case 0:
                        this.trackData[this.activeSlot][4] = -1;
                        break;
                     case 1:
                        this.trackData[this.activeSlot][4] = -1;
                        this.removeCard(this.currentPlayer, this.cpuCard);
                        this.cpuCardState = 1;
                        break;
                     default:
                        break;
                     }
                     break;
                  case 1:
                     if (++this.cpuCardTimer >= 10) {
                        this.returnToPlayer(-1, this.currentPlayer);
                        this.cpuCardState = 100;
                        this.cpuCardTimer = 0;
                     }
                     break;
                  default:
                     break;
                  }
                  break;
               case 7:
                  // Card 7 moves the cursor to a row within five of the player and charges each
                  // other walking player there a fifth of their money.
                  switch(this.cpuCardState) {
                  case 0:
                     if (this.cursorMode < 0) {
                        this.setCursorMode(2);
                        break;
                     }

                     if (this.moveCursor(this.trackData[this.cpuTargetSlot][1], this.trackData[this.cpuTargetSlot][2])) {
                        this.cpuCardState = 1;
                     }
                     break;
                  case 1: {
                     boolean charged = false;
                     // The board cell must hold a valid trackData index before its field 9 is read.
                     // Bit (1 << i) of that field stands for player i.
                     if (this.trackIndex[this.cursorRow * this.mapWidth + this.cursorCol] >= 0 && this.trackIndex[this.cursorRow * this.mapWidth + this.cursorCol] < this.trackData.length) {
                        if ((this.trackData[this.trackIndex[this.cursorRow * this.mapWidth + this.cursorCol]][9] & 1) == 1 && this.playerData[0][7] == 0 && this.currentPlayer != 0) {
                           this.pushMessage("\u6536\u53d6" + this.playerNames[0] + this.playerMoney[0] / 5L + "\u5143", -1, true);
                           if (this.hasFreeCard(0, 8)) {
                              this.pushMessage("\u514d\u8d39\u5361\u751f\u6548", -1, true);
                              this.useFreeCard(0, 8);
                           } else {
                              if (this.transferMoney(0, this.playerMoney[0] / 5L, this.currentPlayer)) {
                                 this.spawnEffect((byte)99, this.screenWidth >> 1, this.screenHeight >> 1);
                              }

                              this.pushMessage(this.cardTexts[this.cpuCard][1][0], 0, true);
                           }

                           charged = true;
                        }

                        if ((this.trackData[this.trackIndex[this.cursorRow * this.mapWidth + this.cursorCol]][9] & 2) == 2 && this.playerData[1][7] == 0 && this.currentPlayer != 1) {
                           this.pushMessage("\u6536\u53d6" + this.playerNames[1] + this.playerMoney[1] / 5L + "\u5143", -1, true);
                           if (this.hasFreeCard(1, 8)) {
                              this.pushMessage("\u514d\u8d39\u5361\u751f\u6548", -1, true);
                              this.useFreeCard(1, 8);
                           } else {
                              if (this.transferMoney(1, this.playerMoney[1] / 5L, this.currentPlayer)) {
                                 this.spawnEffect((byte)99, this.screenWidth >> 1, this.screenHeight >> 1);
                              }

                              this.pushMessage(this.cardTexts[this.cpuCard][1][1], 1, true);
                           }

                           charged = true;
                        }

                        if ((this.trackData[this.trackIndex[this.cursorRow * this.mapWidth + this.cursorCol]][9] & 4) == 4 && this.playerData[2][7] == 0 && this.currentPlayer != 2) {
                           this.pushMessage("\u6536\u53d6" + this.playerNames[2] + this.playerMoney[2] / 5L + "\u5143", -1, true);
                           if (this.hasFreeCard(2, 8)) {
                              this.pushMessage("\u514d\u8d39\u5361\u751f\u6548", -1, true);
                              this.useFreeCard(2, 8);
                           } else {
                              if (this.transferMoney(2, this.playerMoney[2] / 5L, this.currentPlayer)) {
                                 this.spawnEffect((byte)99, this.screenWidth >> 1, this.screenHeight >> 1);
                              }

                              this.pushMessage(this.cardTexts[this.cpuCard][1][2], 2, true);
                           }

                           charged = true;
                        }

                        if ((this.trackData[this.trackIndex[this.cursorRow * this.mapWidth + this.cursorCol]][9] & 8) == 8 && this.playerData[3][7] == 0 && this.currentPlayer != 3) {
                           this.pushMessage("\u6536\u53d6" + this.playerNames[3] + this.playerMoney[3] / 5L + "\u5143", -1, true);
                           if (this.hasFreeCard(3, 8)) {
                              this.pushMessage("\u514d\u8d39\u5361\u751f\u6548", -1, true);
                              this.useFreeCard(3, 8);
                           } else {
                              if (this.transferMoney(3, this.playerMoney[3] / 5L, this.currentPlayer)) {
                                 this.spawnEffect((byte)99, this.screenWidth >> 1, this.screenHeight >> 1);
                              }

                              this.pushMessage(this.cardTexts[this.cpuCard][1][3], 3, true);
                           }

                           charged = true;
                        }
                     }

                     if (charged) {
                        this.cpuCardState = 2;
                        this.removeCard(this.currentPlayer, this.cpuCard);
                        break;
                     }

                     this.cpuCardState = 2;
                     this.pushMessage(this.cardNames[this.cpuCard] + "\u4e0d\u80fd\u5728\u6b64\u4f7f\u7528", -1, true);
                     break;
                  }
                  case 2:
                     if (this.advanceTick(10)) {
                        this.returnToPlayer(-1, this.currentPlayer);
                        this.cpuCardState = 100;
                     }
                     break;
                  default:
                     break;
                  }
                  break;
               case 10:
                  // Ownership moves to the current player. The count is taken from the old owner
                  // and added to the new one, so the old owner byte in lotData[..][3] must be a
                  // valid player index from 0 to 3.
                  this.lotCounts[this.lotData[this.cpuTargetLot][3]]--;
                  this.lotData[this.cpuTargetLot][3] = this.currentPlayer;
                  this.lotCounts[this.currentPlayer]++;
                  // A lot at level 0 is raised to level 1, so it draws and charges rent.
                  if (this.lotData[this.cpuTargetLot][4] == 0) {
                     this.lotData[this.cpuTargetLot][4]++;
                  }

                  if (this.lotData[this.cpuTargetLot][0] == 21) {
                     // A type-21 lot gets a random building type, 0 or 1.
                     this.lotData[this.cpuTargetLot][5] = (byte)(Math.abs(this.random.nextInt()) % this.hotelTypeLabels.length);
                  }

                  this.removeCard(this.currentPlayer, this.cpuCard);
                  this.cpuCardState = 100;
                  break;
               default:
                  break;
               }

               // cpuCardState 100 means the card has finished. Every card case that reaches it gets
               // the same cleanup, and play returns to actionArg 3 with turnStep 0.
               if (this.cpuCardState == 100) {
                  this.setCursorMode(-1);
                  this.cpuCardState = -1;
                  this.cpuCard = -1;
                  this.cpuTargetLot = -1;
                  this.cpuTargetSlot = -1;
                  this.cpuCardTimer = 0;
                  this.turnStep = 0;
                  this.actionArg = 3;
               }
            }
            break;
         case 5: {
            graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
            // The shop draws the background, the shop player's portrait, name and points, then the
            // two tabs and the list of the active tab.
            graphics.drawImage(this.background, 0, 0, Graphics.TOP | Graphics.LEFT);
            graphics.setColor(0);
            graphics.drawImage(this.portraitImages[this.shopPlayer], 68, 13, Graphics.TOP | Graphics.LEFT);
            graphics.drawString(this.playerNames[this.shopPlayer], 99, 14, Graphics.TOP | Graphics.LEFT);
            graphics.drawString("\u70b9\u5377 " + this.playerPoints[this.shopPlayer], 99, 18 + fontHeight, Graphics.TOP | Graphics.LEFT);
            graphics.setColor(16776960);
            // The highlight covers half of the space between x 65 and screenWidth - 65. On a
            // 240-pixel screen each half is 55 wide and the sell tab starts at x 120.
            graphics.drawRect(65 + this.buyOrSell * (this.screenWidth - 130) / 2, 10 + (fontHeight << 1) + 12 + 5, (this.screenWidth - 130) / 2, fontHeight + 8);
            graphics.drawString(this.buySellLabels[0], 65 + (this.screenWidth - 130) / 4, 10 + (fontHeight << 1) + 12 + 5 + 4, Graphics.TOP | Graphics.LEFT);
            graphics.drawString(this.buySellLabels[1], 65 + (this.screenWidth - 130) / 4 * 3, 10 + (fontHeight << 1) + 12 + 5 + 4, Graphics.TOP | Graphics.LEFT);
            // The list starts below the name line, the points line and the tab row, with their
            // gaps.
            int listTop = 10 + (fontHeight << 1) + 12 + 5 + fontHeight + 8 + 5;
            if (this.buyOrSell == 0) {
               if (this.buyCount > 0) {
                  byte selected;
                  // This menu has no cancel, so it returns -2 until -6 or -5 chooses an entry.
                  if ((selected = this.drawMenu(false, graphics, this.buyCount, this.buyLabels, 4, 65, listTop, true, false)) >= 0 && !this.dialogOpen) {
                     // A card can be bought while points minus its price is 0 or more, so 30
                     // points buy a 30-point card and leave 0.
                     if (this.playerPoints[this.shopPlayer] - this.cardCosts[this.buyIndices[selected]] < 0) {
                        this.pushMessage("\u5bf9\u4e0d\u8d77\uff0c\u4f60\u7684\u70b9\u5377\u4e0d\u591f", -1, true);
                     } else if (!this.addCard(this.shopPlayer, this.buyIndices[selected])) {
                        this.pushMessage("\u5bf9\u4e0d\u8d77\uff0c\u4f60\u7684" + this.cardNames[this.buyIndices[selected]] + "\u5df2\u6ee1", -1, true);
                     } else {
                        // Points are taken only after addCard accepts the card, so a stack that is
                        // already at 9 costs nothing.
                        this.playerPoints[this.shopPlayer] -= this.cardCosts[this.buyIndices[selected]];
                        // updateCardList removes the bought entry from the offer and rebuilds the
                        // hand labels.
                        this.updateCardList(0, selected);
                     }
                  }
               } else {
                  this.drawMenu(false, graphics, 2, this.blankLabels, 2, 65, listTop, true, false);
               }
            } else if (this.buyOrSell == 1) {
               if (this.handSize > 0) {
                  byte selected;
                  // A 100-point card sells for 100 / 3 = 33, doubled to 66.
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
               // -7 queues the farewell, -4 switches to selling and -3 to buying. Each closes the
               // menu so it is laid out again for the other list.
               switch(this.pendingCommand) {
               case -7:
                  this.menuOpen = false;
                  this.shopStep = 2;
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

            switch(this.shopStep) {
            case 0:
               // The greeting is queued on the first shop frame only, since shopStep moves on to
               // 1.
               this.pushMessage("\u6b22\u8fce\u6765\u5230\u5361\u7247\u5546\u5e97\uff0c\u8bf7\u9009\u62e9\u6240\u8981\u5151\u6362\u7684\u5361\u7247", -1, true);
               this.shopStep = 1;
               break;
            case 2:
               this.pushMessage("\u8c22\u8c22\u4f60\u7684\u60e0\u987e\uff0c\u6b22\u8fce\u4e0b\u6b21\u518d\u6765", -1, true);
               this.shopStep = 999;
               break;
            default:
               break;
            }

            boolean leaveShop;
            // The shop closes only after the farewell message has been dismissed. shopStep 999
            // marks that the farewell has already been queued.
            if (this.shopStep == 999 && !this.dialogOpen) {
               this.menuOpen = false;
               leaveShop = true;
            } else {
               leaveShop = false;
            }

            if (leaveShop) {
               // endTurn moves play to the end-of-turn pause.
               this.endTurn();
            }
            break;
         }
         case 6:
            this.paintMap(graphics);
            // useSkill runs one step per frame and returns true once the bar has been drained.
            if (this.useSkill(this.currentPlayer)) {
               this.endTurn();
            }
            break;
         case 10:
            this.paintMap(graphics);
            // The pause waits 11 frames unless a key is pressed, and it never ends while a message
            // or effect is showing.
            if (this.endTurnWait++ <= 10 && this.pendingCommand == 9999 || this.dialogOpen || this.busy) {
               break;
            }

            this.pendingCommand = 9999;
            this.endTurnWait = 0;
            // advancePlayer picks the next living seat and counts down that player's state days.
            this.advancePlayer();
            // Seat 0 coming round again marks a full round, which moves the date on by one day.
            if (this.currentPlayer == this.playerOrder[0]) {
               // a full round moves the calendar on by one day
               int dateChange = -1;
               this.currentDay++;
               // This is the Gregorian leap-year rule applied to currentYear. For example, 2000
               // gives 29 days and 1900 gives 28.
               if (this.currentYear % 4 == 0 && this.currentYear % 100 != 0 || this.currentYear % 400 == 0) {
                  this.daysInMonth[1] = 29;
               } else {
                  this.daysInMonth[1] = 28;
               }

               // With month 1, day 31 stays within 31, while day 32 rolls over to month 2, day 1.
               if (this.currentDay > this.daysInMonth[this.currentMonth - 1]) {
                  this.currentMonth++;
                  this.currentDay = 1;
                  dateChange = 0;
               }

               if (this.currentMonth > 12) {
                  this.currentYear++;
                  this.currentMonth = 1;
                  dateChange = 1;
               }

               // Prices are rescaled only on a change of month or year, not on the other days.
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
            // Four black copies offset by one pixel each way under a white copy give the text an
            // outline.
            graphics.drawString("\u786e\u8ba4\u8fd4\u56de\u4e3b\u83dc\u5355\uff1f", (this.screenWidth + 1) / 2, this.screenHeight / 2, Graphics.HCENTER | Graphics.TOP);
            graphics.drawString("\u786e\u8ba4\u8fd4\u56de\u4e3b\u83dc\u5355\uff1f", (this.screenWidth - 1) / 2, this.screenHeight / 2, Graphics.HCENTER | Graphics.TOP);
            graphics.drawString("\u786e\u8ba4\u8fd4\u56de\u4e3b\u83dc\u5355\uff1f", this.screenWidth / 2, (this.screenHeight + 1) / 2, Graphics.HCENTER | Graphics.TOP);
            graphics.drawString("\u786e\u8ba4\u8fd4\u56de\u4e3b\u83dc\u5355\uff1f", this.screenWidth / 2, (this.screenHeight - 1) / 2, Graphics.HCENTER | Graphics.TOP);
            graphics.setColor(-1);
            graphics.drawString("\u786e\u8ba4\u8fd4\u56de\u4e3b\u83dc\u5355\uff1f", this.screenWidth / 2, this.screenHeight / 2, Graphics.HCENTER | Graphics.TOP);
            this.drawNavButtons(graphics, true, true);
            switch(this.pendingCommand) {
            // -7 goes back to the in-game menu. -6 and -5 leave for the main menu.
            case -7:
               this.panelPlayer = 0;
               this.actionArg = 1;
               this.pendingCommand = 9999;
               break;
            case -6:
            case -5:
               this.gameMenuCursor = 0;
               this.menuCursor = 0;
               this.enterMode((byte)1, 0);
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
         // test cursorMode < 0 and use highlightedPlayer, so they must stay in step.
         if (this.cursorMode < 0) {
            this.swapPlayerParams(false, this.highlightedPlayer);
         }

         // The game ends with sub-state 0 when seat 0's player is out, and with sub-state 10 when
         // at most one player remains.
         if (!this.playerAlive[this.playerOrder[0]]) {
            this.enterMode((byte)4, 0);
            break;
         }

         if (this.activePlayers <= 1) {
            this.enterMode((byte)4, 10);
         }
         break;
      // Mode 4 blinks its banner for 30 ticks or until a key is pressed, then returns to the main
      // menu.
      case 4:
         this.paintMap(graphics);
         switch(this.actionArg) {
         case 0:
            if (this.frameCounter % 2 == 0) {
               graphics.setColor(16711680);
               // Drawing only on even frames makes the banner blink.
               graphics.drawString("\u6e38\u620f\u7ed3\u675f", this.screenWidth >> 1, this.screenHeight >> 1, Graphics.HCENTER | Graphics.BASELINE);
            }

            // advanceTick(30) turns true on its 30th call, about 2.4 seconds at 80 ms per frame.
            if (!this.advanceTick(30) && this.pendingCommand == 9999) {
               break;
            }

            this.enterMode((byte)1, 0);
            this.menuCursor = 0;
            break;
         case 10:
            if (this.frameCounter % 2 == 0) {
               graphics.setColor(16711680);
               graphics.drawString("\u6e38\u620f\u80dc\u5229", this.screenWidth >> 1, this.screenHeight >> 1, Graphics.HCENTER | Graphics.BASELINE);
            }

            if (!this.advanceTick(30) && this.pendingCommand == 9999) {
               break;
            }

            this.enterMode((byte)1, 0);
            this.menuCursor = 0;
            break;
         default:
            break;
         }
         break;
      // Modes 5 and 6 draw the volume slider. After the logos the game opens mode 5.
      case 5:
      case 6:
         graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
         graphics.setColor(0);
         graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
         graphics.drawImage(this.background, 0, 0, 0);
         graphics.drawImage(this.soundImages[0], this.screenWidth / 2 - this.soundImages[0].getWidth() / 2, this.screenHeight / 2 - this.soundImages[0].getHeight() / 2, 0);
         // Each volumeStep step reveals 11 more pixels, up to 66 at step 6. volume moves with it
         // in steps of 15 between 0 and 90.
         graphics.setClip(this.screenWidth / 2 - this.soundImages[0].getWidth() / 2, this.screenHeight / 2 - this.soundImages[1].getHeight() / 2, 11 * this.volumeStep, 51);
         graphics.drawImage(this.soundImages[1], this.screenWidth / 2 - this.soundImages[0].getWidth() / 2, this.screenHeight / 2 - this.soundImages[1].getHeight() / 2, 0);
         this.drawNavButtons(graphics, true, false);
         switch(this.pendingCommand) {
         case -6:
         case -5:
            this.menuCursor = 0;
            // When opened from the in-game menu, the screen returns there with actionArg 1 and
            // clears the flag.
            if (this.fromGameMenu) {
               this.gameMode = 3;
               this.panelPlayer = 0;
               this.actionArg = 1;
               this.fromGameMenu = false;
               break;
            }

            this.enterMode((byte)1, 0);
            break;
         case -4:
            // -4 raises the volume by 15 up to 90 and -3 lowers it by 15 down to 0. Each change
            // rebuilds the player through restartMusic.
            this.volume += 15;
            if (this.volume > 90) {
               this.volume = 90;
            }

            ++this.volumeStep;
            if (this.volumeStep > 6) {
               this.volumeStep = 6;
            }

            // At volume 0 the player that was just restarted is stopped again by run() on its next
            // pass.
            this.restartMusic(0);
            break;
         case -3:
            this.volume -= 15;
            if (this.volume < 0) {
               this.volume = 0;
            }

            --this.volumeStep;
            if (this.volumeStep < 0) {
               this.volumeStep = 0;
            }

            this.restartMusic(0);
            break;
         default:
            break;
         }

         this.pendingCommand = 9999;
         break;
      case 7:
         // Mode 7 draws textLines through drawScrollText, which also limits the scrolling.
         this.drawScrollText(graphics);
         break;
      case 8:
         graphics.setColor(0);
         graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
         graphics.drawImage(this.background, 0, 0, 0);
         graphics.setColor(-1);
         graphics.setClip(0, 0, this.screenWidth, this.screenHeight - 30);
         this.drawTextLines(graphics, this.screenWidth, this.screenHeight, this.textLines);
         this.drawNavButtons(graphics, false, true);
         switch(this.pendingCommand) {
         case -7:
            this.menuCursor = 0;
            this.enterMode((byte)1, 0);
            break;
         // Unlike drawScrollText, this screen puts no limit on the scrolling.
         case -2:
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
      // Mode 9 grows the bar and then switches to the mode set in nextMode or nextArgMode.
      case 9:
         graphics.setColor(0);
         graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
         graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
         graphics.drawImage(this.background, 0, 0, 0);
         graphics.drawImage(this.loadingImages[0], 0, 191, 0);
         graphics.setClip(42, 261, this.progressWidth, 19);
         graphics.drawImage(this.loadingImages[1], 42, 261, 0);
         // The transition bar grows 10 pixels per frame. When it is full, nextMode picks the next
         // mode. A nextArg other than -1 overrides that with nextArgMode as the mode and nextArg as
         // the sub-state.
         this.progressWidth += 10;
         // Starting from 0, the bar passes a 150-pixel frame image after 16 frames.
         if (this.progressWidth > this.loadingImages[0].getWidth()) {
            if (this.nextMode != -1) {
               this.progressWidth = 0;
               this.gameMode = (byte)this.nextMode;
            }

            if (this.nextArg != -1) {
               this.progressWidth = 0;
               this.gameMode = (byte)this.nextArgMode;
               this.actionArg = (byte)this.nextArg;
               System.out.println("GameSubState->" + this.actionArg);
            }
         }
         break;
      // Mode 10 asks for confirmation before quitting: -7 goes back to the main menu, and -6 or -5
      // go to the final screen, mode 99.
      case 10:
         graphics.setColor(0);
         graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
         graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
         graphics.drawImage(this.background, 0, 0, 0);
         graphics.setColor(0);
         graphics.drawString("\u786e\u8ba4\u9000\u51fa\uff1f", (this.screenWidth + 1) / 2, this.screenHeight / 2, Graphics.HCENTER | Graphics.TOP);
         graphics.drawString("\u786e\u8ba4\u9000\u51fa\uff1f", (this.screenWidth - 1) / 2, this.screenHeight / 2, Graphics.HCENTER | Graphics.TOP);
         graphics.drawString("\u786e\u8ba4\u9000\u51fa\uff1f", this.screenWidth / 2, (this.screenHeight + 1) / 2, Graphics.HCENTER | Graphics.TOP);
         graphics.drawString("\u786e\u8ba4\u9000\u51fa\uff1f", this.screenWidth / 2, (this.screenHeight - 1) / 2, Graphics.HCENTER | Graphics.TOP);
         graphics.setColor(-1);
         graphics.drawString("\u786e\u8ba4\u9000\u51fa\uff1f", this.screenWidth / 2, this.screenHeight / 2, Graphics.HCENTER | Graphics.TOP);
         this.drawNavButtons(graphics, true, true);
         switch(this.pendingCommand) {
         case -7:
            this.menuCursor = 0;
            this.enterMode((byte)1, 0);
            break;
         case -6:
         case -5:
            this.enterMode((byte)99, 0);
            break;
         default:
            break;
         }

         this.pendingCommand = 9999;
         break;
      // Mode 11 is the pause screen that hideNotify opens.
      case 11:
         graphics.setColor(0);
         graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
         graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
         graphics.drawImage(this.background, 0, 0, 0);
         graphics.setColor(-1);
         graphics.drawString("\u6e38\u620f\u6682\u505c", this.screenWidth / 2, this.screenHeight / 2, Graphics.HCENTER | Graphics.TOP);
         this.drawNavButtons(graphics, false, true);
         switch(this.pendingCommand) {
         case -7:
            // resume the state saved when the game was paused
            this.gameMode = this.savedMode;
            this.actionArg = this.savedArg;
            this.gameMenuPage = this.savedMenuPage;
            this.volume = this.savedVolume;
            if (this.volume > 0) {
               this.restartMusic(0);
            }
            break;
         default:
            break;
         }

         this.pendingCommand = 9999;
         break;
      // Mode 77 shows the info screen and mode 99 the final screen before the game quits.
      case 77:
         this.drawInfoScreen(graphics);
         break;
      case 99:
         this.drawExitDialog(graphics);
         break;
      default:
         break;
      }

      // Trap handling runs on top of whatever mode is active, once setTrapTriggered has stored the
      // row.
      if (this.trapTriggered) {
         switch(this.trapCard) {
         // Kind 0 stops the walk and shows the current player's reaction line.
         case 0:
            switch(this.trapStep) {
            case 0:
               this.stepsLeft = 0;
               this.pushMessage(this.cardTexts[0][1][this.currentPlayer], this.currentPlayer, true);
               this.trapStep = 100;
               break;
            default:
               break;
            }
            break;
         // Kind 3 stops the walk, clears the row, shows an explosion, and then sends the player to
         // hospitalSlot for three days.
         case 3:
            switch(this.trapStep) {
            case 0:
               this.stepsLeft = 0;
               this.trackData[this.trapSlot][4] = -1;
               // The explosion is centred on the trap row's screen position: the column relative
               // to the view minus the -2 margin, plus 1, times 16.
               this.spawnEffect((byte)100, this.trackData[this.trapSlot][1] - this.viewCol - 2 + 1 << 4, this.trackData[this.trapSlot][2] - this.viewRow - 1 << 4);
               this.trapStep = 1;
               break;
            case 1:
               if (!this.busy) {
                  this.pushMessage(this.cardTexts[3][1][this.currentPlayer], this.currentPlayer, true);
                  this.trapStep = 2;
               }
               break;
            case 2:
               if (!this.dialogOpen) {
                  // The player is left in state byte 1, so on their next turn actionArg 0 shows
                  // stateTexts[1] and ends the turn.
                  this.setPlayerMark(false, this.currentPlayer, this.trapSlot);
                  this.playerData[this.currentPlayer][7] = 1;
                  this.playerData[this.currentPlayer][8] = 3;
                  this.moveToSlot(this.currentPlayer, this.hospitalSlot);
                  this.trapStep = 100;
               }
               break;
            default:
               break;
            }
            break;
         default:
            break;
         }

         // Step 100 waits for messages and effects to finish before it clears the trap and empties
         // its row.
         switch(this.trapStep) {
         case 100:
            if (!this.dialogOpen && !this.busy) {
               this.setTrapTriggered(false, this.trapSlot);
            }
            break;
         default:
            break;
         }
      }

      if (this.dialogOpen) {
         // This puts back the key parked at the top of paint(). Only the message box sees it, and
         // parkedKey returns to 9999 afterwards.
         if (this.parkedKey != 9999) {
            this.pendingCommand = this.parkedKey;
         }

         switch(this.pendingCommand) {
         case -2:
            // Down adds to messageLine and up subtracts, never going below 0. With autoAdvance
            // set it also rises by one every 10 frames.
            this.messageLine++;
            break;
         case -1:
            if (this.messageLine > 0) {
               this.messageLine--;
            }
            break;
         default:
            break;
         }

         // One extra line every 10 frames is about 0.8 seconds per line.
         if (this.autoAdvance && ++this.advanceTicks % 10 == 0) {
            this.messageLine++;
         }

         this.pendingCommand = 9999;
         this.drawMessageBox(graphics);
         this.parkedKey = 9999;
      }

      // Effects are advanced and drawn last, so they appear above everything else.
      if (this.busy) {
         this.updateEffects();
         this.drawEffects(graphics);
      }

   }
	
	/**
	 * Plays the logo sequence one step per frame. actionArg is read and then incremented, so each
	 * case runs once.
	 */
	private void paintLogo (Graphics g) {
		try {
			final long SPLASH_DELAY = 1500;
			
			// Render current state.	
			switch (actionArg++) {
				case 0: // NONE.
					return;
					
				case 1: // First logo.
					{
						// Add delay.
						if ((SPLASH_DELAY - (System.currentTimeMillis() - lastTick)) > 0 && pendingCommand == 9999) {
							// Sleeps inside paint for whatever is left of 1.5 seconds since the
							// last logo, unless a key is pending. The whole game loop waits during
							// that time.
							Thread.sleep(SPLASH_DELAY - (System.currentTimeMillis() - lastTick));
						}
						
						g.setClip(0, 0, screenWidth, screenHeight);
						g.setColor(0xffffff);
						g.fillRect(0, 0, screenWidth, screenHeight);
						
						// Draw first logo.
						g.drawImage(logoImages[0], screenWidth >> 1, screenHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
						
						lastTick = System.currentTimeMillis();
						
						// Skip the second logo.
						if (GameConfig.logoCount < 2) {
							// The extra increment makes the next frame run case 3 and skip the
							// second logo.
							actionArg++;
							return;
						}
					}
					break;
					
				case 2: // Second logo.
					{
						// Add delay.
						if ((SPLASH_DELAY - (System.currentTimeMillis() - lastTick)) > 0 && pendingCommand == 9999) {
							Thread.sleep(SPLASH_DELAY - (System.currentTimeMillis() - lastTick));
						}
						
						g.setClip(0, 0, screenWidth, screenHeight);
						g.setColor(0xffffff);
						g.fillRect(0, 0, screenWidth, screenHeight);
						
						// Draw second logo.
						g.drawImage(logoImages[1], screenWidth >> 1, screenHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
						
						lastTick = System.currentTimeMillis();
					}
					break;
					
				case 3:
					{
						// After the logos the sound screen opens. enterMode sets actionArg back to
						// 0 after the increment above.
						enterMode((byte) 5, 0);
						
						// Add delay.
						if ((SPLASH_DELAY - (System.currentTimeMillis() - lastTick)) > 0 && pendingCommand == 9999) {
							Thread.sleep(SPLASH_DELAY - (System.currentTimeMillis() - lastTick));
						}
					}
			}
		}
		catch (Exception e) {
			System.out.print("error in logo");
		}
	}
		
	/**
	 * Reads "/map" plus the index from the MIDlet's resources: two unsigned size bytes, then three
	 * bytes per cell in column order (x outer, y inner) with run-length groups. It then builds the
	 * track and lot tables.
	 */
	private void loadMap (int mapIndex) {
		InputStream is = null;
		DataInputStream dis = null;
		String mapPath= null;
		try {
		mapPath = "/map" + mapIndex;
		is = GameMidlet.instance.getClass().getResourceAsStream(mapPath);
		dis = new DataInputStream(is);
		
		// Load map dimension.
		mapWidth = dis.readByte();
		// The sizes are signed bytes, so a width of 200 reads as -56 and is corrected back to 200.
		if (mapWidth < 0) {
			mapWidth = 256 + mapWidth;
		}
		mapHeight = dis.readByte();
		if (mapHeight < 0) {
			mapHeight = 256 + mapHeight;
		}
		
		// Load map data.
		groundTiles = new byte [mapWidth][mapHeight];
		cellsAlt = new byte [mapWidth][mapHeight];
		cellTypes = new byte [mapWidth][mapHeight];
		
		// Handles de-RLE.
		short tempSkipCount = 0;
		
		byte [] tempData = new byte [3];
		
		for (int i = 0; i < mapWidth; i++) {
			for (int j = 0; j < mapHeight; j++) {
				// Cells covered by a run reuse tempData unchanged.
				if (tempSkipCount > 0) {
					--tempSkipCount;
				}
				else {
					byte mapReadData;
					
					// Read the first byte of the group.
					mapReadData = dis.readByte();
					
					// A 0xFE marker followed by a count n fills the current cell and n - 1 more
					// with the previous triple. After one triple, FE 00 04 gives four more cells
					// of it, five in all.
					if (mapReadData == (byte) 0xfe) {	// Special case, this is skip count.
						tempSkipCount = (short)(dis.readShort() - 1);	// -1 because this body copies first instance itself.
					}
					else {	// Not the special case.
						tempData[0] = mapReadData;
						tempData[1] = dis.readByte();
						tempData[2] = dis.readByte();
					}
				}
				
				groundTiles[i][j] = tempData[0];
				cellsAlt[i][j] = tempData[1];
				cellTypes[i][j] = tempData[2];
			}
		}
		
		// This needs cellTypes fully filled, so it runs after the decode loop.
		buildPaths();
		dis.close();
		}
		catch (Exception e) {
			// Any read failure is only printed; fields keep whatever was assigned before it. The
			// stream is still closed.
			System.out.println("loadMap error");
			try {
				dis.close();
			} catch (Exception ex) {
			}
		}
	}
	
	/**
	 * Derives the board from cellTypes: the lot rows and their index, path groups among type-20
	 * lots, the ordered loop of track cells with links to neighbouring lots and step directions,
	 * and the track index. It needs cellTypes and cellsAlt fully decoded.
	 */
	private void buildPaths() {
		int stepCount = 0;
		for (int i = 0; i < cellTypes.length; i++) {
			for (int j = 0; j < cellTypes[i].length; j++) {
				if (cellTypes[i][j] >= 20 && cellTypes[i][j] <= 39) {
					++stepCount;
				}
			}
		}
		
		// 10 values per path cell: [0] cell type, [1] x, [2] y, [6] path number.
		lotData = new byte[stepCount][10];
		// Lookup by y * mapWidth + x to a lotData row, -1 where there is no path cell. Example:
		// with mapWidth 10, cell (3,2) is slot 23. The cells arrays themselves are indexed [x][y].
		lotIndex = new byte[mapWidth * mapHeight];
		
		for (int i = 0; i < lotIndex.length; i++) {
			lotIndex[i] = -1;
		}
		
		int offset = 0;
		// Rows are added in column order, so lotData[0] is the lot with the smallest x, and then
		// the smallest y.
		for (byte i = 0; i < cellTypes.length; i++) {
			for (byte j = 0; j < cellTypes[i].length; j++) {
				if (cellTypes[i][j] >= 20 && cellTypes[i][j] <= 39) {
					lotData[offset][0] = cellTypes[i][j];
					lotData[offset][1] = i;
					lotData[offset][2] = j;
					// A new lot starts unowned, at level 0, with no building type and no group.
					lotData[offset][3] = -1;
					lotData[offset][4] = 0;
					lotData[offset][5] = -1;
					lotData[offset][6] = -1;
					lotIndex[j * mapWidth + i] = (byte) offset++;
				}
			}
		}
		
		byte pathNumber = 0;
		for (byte i = 0; i < lotData.length; i++) {
			// for each path cell not yet assigned to a path
			if (lotData[i][0] == 20 && lotData[i][6] == -1) {
				lotData[i][6] = pathNumber;
				
				// The second walk only runs if the first one found no neighbour.
				boolean continueCheckingPrevious = true;
				boolean continueCheckingNext = true;
				byte checkingFixedX2 = lotData[i][1];
				byte checkingFixedY2 = lotData[i][2];
				byte counterPath2 = 0;
				
				// The first walk steps (+2,+1) until it leaves the map, meets a cell that is not
				// type 20, or meets a lot that already has a group. It then restarts at the start
				// lot and steps (-2,-1) under the same rules.
				while (continueCheckingNext) {
					switch (counterPath2) {
						case 0: // walk towards +x, +y
							if ((checkingFixedX2 += 2) < mapWidth && ++checkingFixedY2 < mapHeight) {
								if (cellTypes[checkingFixedX2][checkingFixedY2] == 20) {
									byte j;
									for (j = 0; j < lotData.length; j++) {
										if (lotData[j][1] == checkingFixedX2 && lotData[j][2] == checkingFixedY2 && lotData[j][6] == -1) {
											lotData[j][6] = pathNumber;
											continueCheckingPrevious = false;
											break;
										}
									}
									if (j == lotData.length) {	// no next step
										counterPath2 = 1;
									}
								}
								else {	// no next step
									counterPath2 = 1;
								}
							}
							else {
								counterPath2 = 1;
							}
							break;
							
						case 1: // restart from the path start
							checkingFixedX2 = lotData[i][1];
							checkingFixedY2 = lotData[i][2];
							counterPath2 = 2;
							break;
							
						case 2: // walk towards -x, -y
							if ((checkingFixedX2 -= 2) >= 0 && --checkingFixedY2 >= 0) {
								if (cellTypes[checkingFixedX2][checkingFixedY2] == 20) {
									byte j;
									for (j = 0; j < lotData.length; j++) {
										if (lotData[j][1] == checkingFixedX2 && lotData[j][2] == checkingFixedY2 && lotData[j][6] == -1) {
											lotData[j][6] = pathNumber;
											continueCheckingPrevious = false;
											break;
										}
									}
									if (j == lotData.length) {	// no next step
										continueCheckingNext = false;
									}
								}
								else {	// no next step
									continueCheckingNext = false;
								}
								
							}
							else {
								continueCheckingNext = false;
							}
							break;
					}	
				}
				
				// Walk along the other diagonal.
				byte checkingFixedX3 = lotData[i][1];
				byte checkingFixedY3 = lotData[i][2];
				byte counterPath3 = 0;
				
				// This walk runs only when the first walk grouped no neighbour, and it uses
				// (+2,-1) and then (-2,+1).
				while (continueCheckingPrevious) {
					switch (counterPath3) {
						case 0: // walk towards +x, -y
							if ((checkingFixedX3 += 2) < mapWidth && --checkingFixedY3 >= 0) {
								if (cellTypes[checkingFixedX3][checkingFixedY3] == 20) {
									byte j;
									for (j = 0; j < lotData.length; j++) {
										if (lotData[j][1] == checkingFixedX3 && lotData[j][2] == checkingFixedY3 && lotData[j][6] == -1) {
											lotData[j][6] = pathNumber;
											break;
										}
									}
									if (j == lotData.length) {	// no prev step
										counterPath3 = 1;
									}
								}
								else {	// no prev step
									counterPath3 = 1;
								}
							}
							else {
								counterPath3 = 1;
							}
							break;
							
						case 1: // restart from the path start
							checkingFixedX3 = lotData[i][1];
							checkingFixedY3 = lotData[i][2];
							counterPath3 = 2;
							break;
							
						case 2: // walk towards -x, +y
							if ((checkingFixedX3 -= 2) >= 0 && ++checkingFixedY3 < mapHeight) {
								if (cellTypes[checkingFixedX3][checkingFixedY3] == 20) {
									byte j;
									for (j = 0; j < lotData.length; j++) {
										if (lotData[j][1] == checkingFixedX3 && lotData[j][2] == checkingFixedY3 && lotData[j][6] == -1) {
											lotData[j][6] = pathNumber;
											break;
										}
									}
									if (j == lotData.length) {	// no prev step
										continueCheckingPrevious = false;
									}
								}
								else {	// no prev step
									continueCheckingPrevious = false;
								}
								
							}
							else {
								continueCheckingPrevious = false;
							}
							break;
					}	
				}
				
				// Each start lot that had no group opens a new group number.
				pathNumber++;																				// next path!
			}
		
		}
		
	
		hospitalSlot  = 0;
		
		// Cursor cell used while walking the board track.
		byte [][] trackCell = new byte [1][2];
		
		// Count track cells and remember the first one.
		int trackCount = 0;
		for (int i = 0; i < cellTypes.length; i++) {
			for (int j = 0; j < cellTypes[i].length; j++) {
				// Track cells are types 0 to 19, and the first one in column order starts the
				// loop.
				if (cellTypes[i][j] >= 0 && cellTypes[i][j] <= 19) {
					if (trackCount++ == 0) {
						trackCell[0][0] = (byte) i;
						trackCell[0][1] = (byte) j;
					}
				}
			}
		}
		trackData = new byte [trackCount][10];
		
		trackData[0][0] = trackCell[0][0];
		trackData[0][1] = trackCell[0][1];
		
		int trackCursor = 1;
		// Bounds for the neighbour tests: the map's width and height.
		int mapCursorX = cellTypes.length;
		int mapCursorY = cellTypes[0].length;
		
		// Each pass tries the four diagonal neighbours in the order (+2,+1), (+2,-1), (-2,-1),
		// (-2,+1) and takes the first track cell. trackCursor advances only when one is found, so
		// every track cell needs a track neighbour.
		while (trackCursor < trackData.length) {
			if (trackCursor - 2 < 0) { // for first step
				if ((trackCell[0][0] + 2) < mapCursorX && (trackCell[0][1] + 1) < mapCursorY && cellTypes[trackCell[0][0] + 2][trackCell[0][1] + 1] >= 0 && cellTypes[trackCell[0][0] + 2][trackCell[0][1] + 1] <= 19) {	// try +x, +y
					trackCell[0][1]++;
					trackCell[0][0] = (byte) (trackCell[0][0] + 2);
					trackData[trackCursor][0] = trackCell[0][0];
					trackData[trackCursor][1] = trackCell[0][1];
					trackCursor++;
				}
				else if ((trackCell[0][0] + 2) < mapCursorX && (trackCell[0][1] - 1) >= 0 && cellTypes[trackCell[0][0] + 2][trackCell[0][1] - 1] >= 0 && cellTypes[trackCell[0][0] + 2][trackCell[0][1] - 1] <= 19) {	// try +x, -y
					trackCell[0][1]--;
					trackCell[0][0] = (byte) (trackCell[0][0] + 2);
					trackData[trackCursor][0] = trackCell[0][0];
					trackData[trackCursor][1] = trackCell[0][1];
					trackCursor++;
				}
				else if ((trackCell[0][0] - 2) >= 0 && (trackCell[0][1] - 1) >= 0 && cellTypes[trackCell[0][0] - 2][trackCell[0][1] - 1] >= 0 && cellTypes[trackCell[0][0] - 2][trackCell[0][1] - 1] <= 19) {	// try -x, -y
					trackCell[0][1]--;
					trackCell[0][0] = (byte) (trackCell[0][0] - 2);
					trackData[trackCursor][0] = trackCell[0][0];
					trackData[trackCursor][1] = trackCell[0][1];
					trackCursor++;
				}
				else if ((trackCell[0][0] - 2) >= 0 && (trackCell[0][1] + 1) < mapCursorY && cellTypes[trackCell[0][0] - 2][trackCell[0][1] + 1] >= 0 && cellTypes[trackCell[0][0] - 2][trackCell[0][1] + 1] <= 19) {	// try -x, +y
					trackCell[0][1]++;
					trackCell[0][0] = (byte) (trackCell[0][0] - 2);
					trackData[trackCursor][0] = trackCell[0][0];
					trackData[trackCursor][1] = trackCell[0][1];
					trackCursor++;
				}
				
			}
			else { // not first step: never step back onto the previous cell
				if ((trackCell[0][0] + 2) < mapCursorX && (trackCell[0][1] + 1) < mapCursorY && cellTypes[trackCell[0][0] + 2][trackCell[0][1] + 1] >= 0 && cellTypes[trackCell[0][0] + 2][trackCell[0][1] + 1] <= 19 &&
					(trackCell[0][1] + 1 != trackData[trackCursor-2][1] || trackCell[0][0] + 2 != trackData[trackCursor-2][0])) {	// try +x, +y
					trackCell[0][1]++;
					trackCell[0][0] = (byte) (trackCell[0][0] + 2);
					trackData[trackCursor][0] = trackCell[0][0];
					trackData[trackCursor][1] = trackCell[0][1];
					trackCursor++;
				}
				else if ((trackCell[0][0] + 2) < mapCursorX && (trackCell[0][1] - 1) >= 0 && cellTypes[trackCell[0][0] + 2][trackCell[0][1] - 1] >= 0 && cellTypes[trackCell[0][0] + 2][trackCell[0][1] - 1] <= 19 &&
					(trackCell[0][1] - 1 != trackData[trackCursor-2][1] || trackCell[0][0] + 2 != trackData[trackCursor-2][0])) {	// try +x, -y
					trackCell[0][1]--;
					trackCell[0][0] = (byte) (trackCell[0][0] + 2);
					trackData[trackCursor][0] = trackCell[0][0];
					trackData[trackCursor][1] = trackCell[0][1];
					trackCursor++;
				}
				else if ((trackCell[0][0] - 2) >= 0 && (trackCell[0][1] - 1) >= 0 && cellTypes[trackCell[0][0] - 2][trackCell[0][1] - 1] >= 0 && cellTypes[trackCell[0][0] - 2][trackCell[0][1] - 1] <= 19&&
					(trackCell[0][1] - 1 != trackData[trackCursor-2][1] || trackCell[0][0] - 2 != trackData[trackCursor-2][0])) {	// try -x, -y
					trackCell[0][1]--;
					trackCell[0][0] = (byte) (trackCell[0][0] - 2);
					trackData[trackCursor][0] = trackCell[0][0];
					trackData[trackCursor][1] = trackCell[0][1];
					trackCursor++;
				}
				else if ((trackCell[0][0] - 2) >= 0 && (trackCell[0][1] + 1) < mapCursorY && cellTypes[trackCell[0][0] - 2][trackCell[0][1] + 1] >= 0 && cellTypes[trackCell[0][0] - 2][trackCell[0][1] + 1] <= 19&&
					(trackCell[0][1] + 1 != trackData[trackCursor-2][1] || trackCell[0][0] - 2 != trackData[trackCursor-2][0])) {	// try -x, +y
					trackCell[0][1]++;
					trackCell[0][0] = (byte) (trackCell[0][0] - 2);
					trackData[trackCursor][0] = trackCell[0][0];
					trackData[trackCursor][1] = trackCell[0][1];
					trackCursor++;
				}
			}
		}
		// Construct card properties.
		for (int i = 0; i < trackData.length; i++) {
			// Copies position data and tile index.
			int posXIndex = trackData[i][0];
			int posYIndex = trackData[i][1];
			trackData[i][0] = cellsAlt[posXIndex][posYIndex];	// Alt cells are used.
			trackData[i][1] = (byte) posXIndex;
			trackData[i][2] = (byte) posYIndex;
			
			// The cell type for the original cell is used.
			trackData[i][3] = cellTypes[posXIndex][posYIndex];
										
			// Column 4 holds the kind of card placed on the row, -1 for none, and column 9 holds
			// one bit per player standing on it, starting at 0.
			trackData[i][4] = -1;
			trackData[i][5] = -1;	// index of the linked path cell
			trackData[i][6] = -1;	// type of the linked path cell
			trackData[i][7] = -1;	// direction to the next step
			trackData[i][8] = -1;	// direction from the previous step
			trackData[i][9] = 0;
			
			// Cells of type 0..2 are linked to an adjacent path cell.
			if (trackData[i][3] >= 0 && trackData[i][3] <= 2) {
			
				// diagonal path checking
				if ((posXIndex - 2) >= 0 && (posYIndex - 1) >= 0 && ((cellTypes[posXIndex - 2][posYIndex - 1] == 20) || (cellTypes[posXIndex - 2][posYIndex - 1] == 21))) {
					// The first match wins, in the order up-left, up-right, then four columns left
					// or right. The horizontal cases accept only type 21.
					for (int j = 0; j < lotData.length; j++) {
						if (lotData[j][1] == posXIndex - 2 && lotData[j][2] == posYIndex - 1) {				// path found
							trackData[i][5] = (byte) j;
							trackData[i][6] = (byte) cellTypes[posXIndex - 2][posYIndex - 1];
							break;
						}
					}
				}
				else if ((posXIndex + 2) < cellTypes.length && (posYIndex - 1) >= 0 && ((cellTypes[posXIndex + 2][posYIndex - 1] == 20) || (cellTypes[posXIndex + 2][posYIndex - 1] == 21))) {
					for (int j = 0; j < lotData.length; j++) {
						if (lotData[j][1] == posXIndex + 2 && lotData[j][2] == posYIndex - 1) {				// path found
							trackData[i][5] = (byte) j;
							trackData[i][6] = (byte) cellTypes[posXIndex + 2][posYIndex - 1];
							break;
						}
					}
				}
			
				// horizontal path checking
				else if ((posXIndex - 4) >= 0 && (cellTypes[posXIndex - 4][posYIndex] == 21)) {
					for (int j = 0; j < lotData.length; j++) {
						if (lotData[j][1] == posXIndex - 4 && lotData[j][2] == posYIndex) {		// path found
							trackData[i][5] = (byte) j;
							trackData[i][6] = (byte) cellTypes[posXIndex - 4][posYIndex];
							break;
						}
					}
				}
				else if ((posXIndex + 4) < cellTypes.length && (cellTypes[posXIndex + 4][posYIndex] == 21)) {
					for (int j = 0; j < lotData.length; j++) {
						if (lotData[j][1] == posXIndex + 4 && lotData[j][2] == posYIndex) {		// path found
							trackData[i][5] = (byte) j;
							trackData[i][6] = (byte) cellTypes[posXIndex + 4][posYIndex];
							break;
						}
					}
				}
			}
		}
		
		// next step and prev step direction restoring.
		for (int i = 0; i < trackData.length; i++) {
			
			// the track is a loop: the last cell is followed by the first
			int j = 0;
			if (i + 1 != trackData.length) {
				j = i + 1;
			}

			// Direction codes: 1 is (-2,+1), 2 is (+2,-1), 3 is (+2,+1) and 4 is (-2,-1). Each
			// row's [8] holds the reverse of the step that reached it, which is what walking
			// backward from that row uses.
			if (trackData[i][1] + 2 == trackData[j][1] && trackData[i][2] - 1 == trackData[j][2]) {		// next step is +x, -y
				trackData[i][7] = 2;
				trackData[j][8] = 1;
			}
			else if (trackData[i][1] - 2 == trackData[j][1] && trackData[i][2] - 1 == trackData[j][2]) {		// next step is -x, -y
				trackData[i][7] = 4;
				trackData[j][8] = 3;
			}
			else if (trackData[i][1] - 2 == trackData[j][1] && trackData[i][2] + 1 == trackData[j][2]) { 		// next step is -x, +y
				trackData[i][7] = 1;
				trackData[j][8] = 2;
			}
			else if (trackData[i][1] + 2 == trackData[j][1] && trackData[i][2] + 1 == trackData[j][2]) {		// next step is +x, +y
				trackData[i][7] = 3;
				trackData[j][8] = 4;
			}
			else {
				// When consecutive rows are not diagonal neighbours, both direction columns keep
				// -1 for that pair.
				System.out.println("error in constructPath()");
			}
		}
		
		// Constructs card index map.
		trackIndex = new byte [mapWidth * mapHeight];
		int i = 0;
		while (i < trackIndex.length) {
			trackIndex[i++] = -1;
		}
		
		for (byte j = 0; j < trackData.length; j++) {
			// The track index is row-major, like lotIndex, so cell (x, y) is entry y * mapWidth +
			// x.
			trackIndex[trackData[j][2] * mapWidth + trackData[j][1]] = j;
			
			// remember the cell of type 10.
			switch (trackData[j][3]) {
				case 10:
					hospitalSlot= j;
					break;
					
			}
		}
	
	}
		
	// Calculates -single- text wrapping over here.
	private static String [] wrapText (String text, int maxWidth, Font font, char brokenCharacter) {
		// Splits at each '\n' and before the character that would make a line wider than maxWidth.
		// "ab\n\ncd" gives "ab", "" and "cd".
		Vector lines = new Vector();
		int position = 0;
		int textLength = text.length();
		
		while (position < textLength) {
			if (text.charAt(position) == '\n') {	// Begins a new line.
				lines.addElement("");	// Empty string.
				position++;
			}
			else {
				boolean lineFound = false;
				
				// The width is measured over i + 1 characters, so every line keeps at least one
				// character, even a glyph wider than maxWidth.
				for (int i = 1; (position + i) < textLength; i++) {
					if (text.charAt(position + i) == '\n') {	// Found a line!
						lines.addElement(text.substring(position, position + i));
						position += i + 1;	// Don't forget about the '\n' character.
						
						lineFound = true;
						break;
					}
					else if (font.charsWidth(text.toCharArray(), position, i + 1) > maxWidth) {
						lines.addElement(text.substring(position, position + i));	// Chop the last character!
						position += i;
						
						lineFound = true;
						break;
					}
				}
				
				// Line not found.
				if (!lineFound) {
					// The rest of the text becomes the last line when no break turns up before the
					// end.
					lines.addElement(text.substring(position));
					break;
				}
			}
		}
		
		String [] resulting = new String [lines.size()];
		for (int i = 0; i < resulting.length; i++) {
			resulting[i] = (String) lines.elementAt(i);
		}
		
		return resulting;
	}

	/**
	 * Draws the image mirrored left to right through the DirectGraphics extension, anchored at its
	 * top-left.
	 */
	private static void drawImageFlippedHorizontally (Graphics g, Image source, int posX, int posY, int dummy) {
		DirectGraphics gr = DirectUtils.getDirectGraphics(g);
		gr.drawImage(source, posX, posY, 0, DirectGraphics.FLIP_HORIZONTAL);
	}

	/**
	 * Draws the image turned half a turn through the DirectGraphics extension, anchored at its
	 * top-left.
	 */
	private static void drawImageRotated180 (Graphics g, Image source, int posX, int posY, int dummy) {
		DirectGraphics gr = DirectUtils.getDirectGraphics(g);
		gr.drawImage(source, posX, posY, 0, DirectGraphics.ROTATE_180);
	}

	/**
	 * Draws the image rotated by 270 degrees through the DirectGraphics extension, anchored at its
	 * top-left.
	 */
	private static void drawImageRotated270 (Graphics g, Image source, int posX, int posY, int dummy) {
		DirectGraphics gr = DirectUtils.getDirectGraphics(g);
		gr.drawImage(source, posX, posY, 0, DirectGraphics.ROTATE_270);
	}
  /**
   * Draws textLines from y = 10 + scrollOffset and handles keys. -2 moves the text up 10 while the
   * offset is above -(lines * height) + 50, and -1 moves it down 10 up to an offset of 10. For
   * example, 40 lines of 15 pixels stop near -550.
   */
  private void drawScrollText(Graphics g){
    int i;
    g.setColor(0);
    g.fillRect(0, 0, this.screenWidth, this.screenHeight);
    g.drawImage(this.background, 0, 0, 0);

    g.setColor(16777215);

    // The clip keeps the bottom 30 pixels free for the nav button.
    g.setClip(0, 0, this.screenWidth, this.screenHeight - 30);
    for (i = 0; i < this.textLines.length; i++) {
      g.drawString(this.textLines[i], this.screenWidth / 2, 
        10 + this.scrollOffset + i * font.getHeight(), Graphics.HCENTER | Graphics.TOP);
    }
    drawNavButtons(g, false, true);

    switch (this.pendingCommand) {
    case -7:
      this.menuCursor = 0;

      // Leaving the text screen while fromGameMenu is set goes to mode 3 with actionArg 1 and
      // consumes the flag. Otherwise it takes the normal enterMode path.
      if (this.fromGameMenu) {
        this.gameMode = 3;
        this.panelPlayer = 0;
        this.actionArg = 1;
        this.fromGameMenu = false;
      } else {
        enterMode((byte)1, 0);
      }

      break;
    case -2:
      if (this.scrollOffset > -this.textLines.length * font.getHeight() + 50) {
        this.scrollOffset -= 10;
      }

      break;
    case -1:
      if (this.scrollOffset < 10) {
        this.scrollOffset += 10;
      }

    }

    this.pendingCommand = 9999;
  }

  /**
   * Final screen. Both commands end the game loop, and -6 and -5 first ask the platform to open
   * GameState.moreGamesUrl.
   */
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
      // The shift applies after the subtraction, so (320 - 100) >> 1 = 110 centres a 100-pixel
      // image vertically.
      g.drawImage(this.exitImage, this.screenWidth >> 1, this.screenHeight - this.exitImage.getHeight() >> 1, Graphics.HCENTER | Graphics.TOP);
    }
    g.setColor(16777215);
    drawCenteredLines(g, this.screenWidth, this.screenHeight, 
      wrapText("更多精彩游戏\n尽在游戏频道wap.games.example", this.screenWidth - 20, 
      font, '\n'));
    g.drawString("确定", 2, this.screenHeight - 5, Graphics.BOTTOM | Graphics.LEFT);
    g.drawString("退出", this.screenWidth - 2, this.screenHeight - 5, Graphics.BOTTOM | Graphics.RIGHT);
    switch (this.pendingCommand) {
    case -7:
      // Clearing loopRunning ends run(), which then destroys the MIDlet.
      this.loopRunning = false;
      break;
    case -6:
    case -5:
      // Soft keys -6 and -5 open the link, and loopRunning is cleared whether or not
      // platformRequest throws.
      try {
        GameMidlet.instance.platformRequest(GameState.moreGamesUrl);
      }
      catch (Exception ex) {
      }
      this.loopRunning = false;
    }

    this.pendingCommand = 9999;
  }

  /**
   * Same layout as the final screen, but -7 goes back to the main menu instead of quitting.
   */
  private void drawInfoScreen(Graphics g)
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
      g.drawImage(this.exitImage, this.screenWidth >> 1, this.screenHeight - this.exitImage.getHeight() >> 1, Graphics.HCENTER | Graphics.TOP);
    }
    g.setColor(16777215);
    drawCenteredLines(g, this.screenWidth, this.screenHeight, 
      wrapText("更多精彩游戏\n尽在游戏频道wap.games.example", this.screenWidth - 20, 
      font, '\n'));
    g.drawString("确定", 2, this.screenHeight - 5, Graphics.BOTTOM | Graphics.LEFT);
    g.drawString("返回", this.screenWidth - 2, this.screenHeight - 5, Graphics.BOTTOM | Graphics.RIGHT);
    switch (this.pendingCommand) {
    case -7:
      this.actionArg = 0;
      enterMode((byte)1, 0);

      break;
    case -6:
    case -5:
      try {
        GameMidlet.instance.platformRequest(GameState.moreGamesUrl);
      }
      catch (Exception ex)
      {
      }
      this.loopRunning = false;
    }

    this.pendingCommand = 9999;
  }

  /**
   * Lines are centred across and start 20 pixels above the screen's middle. The clip leaves a
   * bottom band free for the soft-key labels.
   */
  private void drawCenteredLines(Graphics g, int width, int height, String[] lines)
  {
    g.setClip(0, 0, width, height - font.getHeight() - 5);
    for (int i = 0; i < lines.length; i++) {
      g.drawString(lines[i], width >> 1, (height >> 1) - 20 + i * font.getHeight(), Graphics.HCENTER | Graphics.TOP);
    }

    g.setClip(0, 0, width, height);
  }

  /**
   * Draws one frame of the main menu (actionArg 0), the setup pages (10) or the seating step (11),
   * and handles its key.
   */
  private void drawScreen(Graphics g) {
    g.setClip(0, 0, this.screenWidth, this.screenHeight);
    switch (this.actionArg) {
    case 0:
      // Wraps at 100 so that arrowWobble % 3 gives a 0..2 px wobble. The left arrow moves left and
      // the right arrow moves right.
      this.arrowWobble += 1;
      if (this.arrowWobble > 100) {
        this.arrowWobble = 0;
      }

      g.drawImage(this.titleImage, 0, 0, Graphics.TOP | Graphics.LEFT);

      g.setColor(16777215);
      // The picture of the highlighted entry sits above the bottom edge, with one arrow on each
      // side.
      g.drawImage(this.menuImages[this.menuCursor], 
        this.screenWidth / 2, 
        this.screenHeight - 
        this.menuImages[0]
        .getHeight() - 5, Graphics.HCENTER | Graphics.TOP);

      g.drawImage(this.arrowImage, 
        this.screenWidth / 2 - 
        this.menuImages[this.menuCursor]
        .getWidth() / 2 - 20 - 
        this.arrowWobble % 3, 
        this.screenHeight - 
        this.menuImages[0]
        .getHeight() - 5, 0);

      drawImageFlippedHorizontally(g, this.arrowImage, this.screenWidth / 2 + 
        this.menuImages[this.menuCursor]
        .getWidth() / 2 + 5 + 
        this.arrowWobble % 3, 
        this.screenHeight - 
        this.menuImages[0].getHeight() - 5, 0);

      switch (this.pendingCommand) {
      case -4:
        // menuCursor wraps by menuLabels.length but indexes menuImages, so menuImages must have at
        // least menuLabels.length entries.
        this.menuCursor++; if (this.menuCursor >= this.menuLabels.length) {
          this.menuCursor = 0;
        }

        break;
      case -3:
        this.menuCursor--; if (this.menuCursor < 0) {
          this.menuCursor = (byte)(this.menuLabels.length - 1);
        }
        break;
      case -6:
      case -5:
        switch (this.menuCursor) {
        case 0:
          this.running = true;
          // The new-game entry opens the GameState view only when there is no save, no auto-save
          // and nothing modified. Otherwise it opens setup through the transition bar and lands on
          // actionArg 10.
          if ((!GameState.hasSave) && (!GameState.hasAutoSave) && (!this.game.modified))
          {
            this.gameMode = -3;
            menuMode = 1;
          } else {
            // Setup starts from 4 players, character 0 and map 1.
            this.playerCount = 4;
            this.playerOrder[0] = 0;
            this.mapNumber = 1;
            this.panelIndex = 0;
            this.gameMode = 9;
            this.nextMode = -1;
            this.nextArgMode = 1;
            this.nextArg = 10;
            this.progressWidth = 0;
          }
          break;
        case 1:
          // Loading a save starts the loading mode at actionArg 1, after enterMode has already
          // freed the menu images.
          this.progressWidth = 0;
          // The load entry only proceeds when readSavedMap reports success.
          if (readSavedMap()) {
            enterMode((byte)2, 1);
          }
          break;
        case 2:
          try {
            GameMidlet.instance.platformRequest(GameState.moreGamesUrl);
          } catch (Exception ex) {
            System.out.println("更多游戏，失败！");
          }
          // Leaving through this entry ends the game loop, whether or not the platform request
          // succeeded.
          this.loopRunning = false;
          break;
        // Entry 3 opens the volume screen, 4 the wrapped helpStrings[0], 5 GameState.aboutText and
        // 6 the quit confirmation.
        case 3:
          this.gameMode = 6;
          break;
        case 4:
          this.scrollOffset = 5;
          this.textLines = wrapText(this.helpStrings[0], 
            this.screenWidth - 20, font, 
            '\n');
          this.gameMode = 7;
          break;
        case 5:
          this.scrollOffset = 5;
          this.textLines = wrapText(GameState.aboutText, 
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
      g.drawImage(this.setupBackground, 0, 0, 0);

      switch (this.panelIndex) {
      // The three count panels share one frame image (index 3), each with its label image inset by
      // 6 and 5 pixels.
      case 0: {
        g.drawImage(this.playerCountImages[3], this.countPanelPositions[0][0], 
          this.countPanelPositions[0][1], 0);
        g.drawImage(this.playerCountImages[0], 
          this.countPanelPositions[0][0] + 6, this.countPanelPositions[0][1] + 5, 0);

        g.drawImage(this.playerCountImages[3], this.countPanelPositions[1][0], 
          this.countPanelPositions[1][1], 0);
        g.drawImage(this.playerCountImages[1], 
          this.countPanelPositions[1][0] + 6, this.countPanelPositions[1][1] + 5, 0);

        g.drawImage(this.playerCountImages[3], this.countPanelPositions[2][0], 
          this.countPanelPositions[2][1], 0);
        g.drawImage(this.playerCountImages[2], 
          this.countPanelPositions[2][0] + 6, this.countPanelPositions[2][1] + 5, 0);

        // animated corner brackets around the selected entry
        int x = this.countPanelPositions[(this.playerCount - 2)][0];
        int y = this.countPanelPositions[(this.playerCount - 2)][1];
        g.setClip(0, 0, this.screenWidth, this.screenHeight);
        this.animFrame += 1;
        if (this.animFrame > 100) {
          this.animFrame = 0;
        }
        drawImageFlippedHorizontally(g, this.bracketImage, x - 4 - this.animFrame % 3, y - 4 - this.animFrame % 3, 0);
        g.drawImage(this.bracketImage, x + 114 - 4 + this.animFrame % 3, y - 4 - this.animFrame % 3, 0);
        drawImageRotated180(g, this.bracketImage, x - 4 - this.animFrame % 3, y + 41 - 4 + this.animFrame % 3, 0);
        drawImageRotated270(g, this.bracketImage, x + 114 - 4 + this.animFrame % 3, y + 41 - 4 + this.animFrame % 3, 0);

        switch (this.pendingCommand) {
        // -2 and -1 change the count between 2 and 4, -7 returns to the menu, and -5 or -6 go on
        // to the character page.
        case -2:
          if (this.playerCount < 4) {
            this.playerCount++;
          }

          break;
        case -1:
          if (this.playerCount > 2) {
            this.playerCount--;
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
        g.drawImage(this.panelTitleImages[0], this.screenWidth / 2, 5, Graphics.HCENTER | Graphics.TOP);
        // Four thumbnails at the odd image indexes, 50 pixels apart from x 20. The even indexes
        // hold each character's large picture.
        for (int i = 0; i < 4; i++) {
          g.drawImage(this.characterImages[(i * 2 + 1)], 20 + i * 50, 35, 0);
        }

        int x = 20 + this.playerOrder[0] * 50;
        int y = 35;
        g.setClip(0, 0, this.screenWidth, this.screenHeight);
        this.animFrame += 1;
        if (this.animFrame > 100) {
          this.animFrame = 0;
        }
        drawImageFlippedHorizontally(g, this.bracketImage, x - 4 - this.animFrame % 3, y - 4 - this.animFrame % 3, 0);
        g.drawImage(this.bracketImage, x + 44 - 4 + this.animFrame % 3, y - 4 - this.animFrame % 3, 0);
        drawImageRotated180(g, this.bracketImage, x - 4 - this.animFrame % 3, y + 44 - 4 + this.animFrame % 3, 0);
        drawImageRotated270(g, this.bracketImage, x + 44 - 4 + this.animFrame % 3, y + 44 - 4 + this.animFrame % 3, 0);

        g.drawImage(this.frameImage, this.screenWidth / 2, 152, 0);
        drawImageFlippedHorizontally(g, this.frameImage, this.screenWidth / 2 - this.frameImage
          .getWidth(), 152, 0);

        g.drawImage(this.characterImages[(this.playerOrder[0] * 2)], 40, 
          175, Graphics.BOTTOM | Graphics.LEFT);
        g.setClip(135, 160, 37, 14);
        // characterInfoImages[0] holds rows 14 pixels tall, one per character, and the clip shows
        // row playerOrder[0].
        g.drawImage(this.characterInfoImages[0], 135, 160 - this.playerOrder[0] * 14, 0);
        g.setClip(0, 0, this.screenWidth, this.screenHeight);

        g.drawImage(this.characterInfoImages[1], 55, 188, 0);
        g.setColor(16777215);
        // The starting money is drawn as fixed text.
        g.drawString("20000", 90, 185, 0);
        g.drawString("" + this.lotCounts[this.playerOrder[this.panelPlayer]], 
          90, 201, 0);
        g.drawString("" + this.playerPoints[this.playerOrder[this.panelPlayer]], 
          90, 217, 0);
        g.drawString("" + this.multiplier, 115, 233, 0);

        switch (this.pendingCommand) {
        case -4:
          // -4 and -3 pick a character from 0 to 3, -7 goes back, and -5 or -6 go on to the map
          // page.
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
        g.drawImage(this.panelTitleImages[1], this.screenWidth / 2, 5, Graphics.HCENTER | Graphics.TOP);
        for (int i = 0; i < 3; i++) {
          g.drawImage(this.mapChoiceImages[i], this.screenWidth / 2, 
            50 + i * 75, Graphics.HCENTER | Graphics.TOP);
        }

        int x = this.screenWidth / 2 - this.mapChoiceImages[0].getWidth() / 2;
        // mapNumber runs 1..mapCount, and each step moves the highlight 75 px: mapNumber 3 gives
        // y = 200. Only three mapChoiceImages are drawn.
        int y = 50 + (this.mapNumber - 1) * 75;
        g.setClip(0, 0, this.screenWidth, this.screenHeight);
        this.animFrame += 1;
        if (this.animFrame > 100) {
          this.animFrame = 0;
        }
        drawImageFlippedHorizontally(g, this.bracketImage, x - 4 - this.animFrame % 3, y - 4 - this.animFrame % 3, 0);
        g.drawImage(this.bracketImage, x + 142 - 4 + this.animFrame % 3, y - 4 - this.animFrame % 3, 0);
        drawImageRotated180(g, this.bracketImage, x - 4 - this.animFrame % 3, y + 70 - 4 + this.animFrame % 3, 0);
        drawImageRotated270(g, this.bracketImage, x + 142 - 4 + this.animFrame % 3, y + 70 - 4 + this.animFrame % 3, 0);

        switch (this.pendingCommand) {
        case -2:
          // -2 and -1 pick a map from 1 to mapCount, -7 goes back, and -5 or -6 move on to seating
          // at actionArg 11.
          if (this.mapNumber < this.mapCount) {
            this.mapNumber++;
          }

          break;
        case -1:
          if (this.mapNumber > 1) {
            this.mapNumber--;
          }

          break;
        case -7:
          this.panelIndex = 1;
          break;
        case -5:
        case -6:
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
      // Fills seats 1 onward with random ids not yet seated. With four ids available and at most
      // four seats, the loop ends.
      do {
        byte pick = (byte)(Math.abs(this.random.nextInt()) % 4);
        byte j;
        for (j = 0; (j < count) && (this.playerOrder[j] != pick); j++) {
        }
        if (j == count)
        {
          this.playerOrder[count++] = pick;
        }
      }while (count != this.playerCount);
      System.out.println("totalPlayer = " + this.playerCount);
      for (byte i = 0; i < this.playerCount; i++) {
        System.out.println("playerID = " + this.playerOrder[i]);
      }

      // Loading starts at actionArg 0, which frees images before the two load steps.
      enterMode((byte)2, 0);
    }
    }
  }

  /**
   * Clears per-turn state so that play starts at seat 0, and rebuilds the scaled price tables from
   * multiplier.
   */
  private void resetRound() {
    // Empties the message queue, though a message already on screen keeps its text.
    clearMessages();
    this.humanTurn = true;
    this.cursorPhase = 1;
    this.pendingCommand = 9999;

    this.dialogOpen = false;
    this.trapTriggered = false;
    this.busy = false;

    this.currentSeat = 0;
    // currentPlayer reads playerOrder, so this method must run after seating has filled
    // playerOrder.
    this.currentPlayer = this.playerOrder[this.currentSeat];
    this.heroOffsetX = (this.heroOffsetY = 0);
    this.stepFrame = (this.stepsLeft = 0);

    // The two tables in each pair must have the same length. This loop walks landRentTable.length
    // over landPrices as well, and the next loop walks hotelRentTable.length over hotelPrices. Each
    // value scales by multiplier: 600 * 2 = 1200.
    for (int i = 0; i < this.landRentTable.length; i++) {
      this.landRents[i] = (this.landRentTable[i] * this.multiplier);
      this.landPrices[i] = (this.landPriceTable[i] * this.multiplier);
    }

    for (int i = 0; i < this.hotelRentTable.length; i++) {
      this.hotelRents[i] = (this.hotelRentTable[i] * this.multiplier);
      this.hotelPrices[i] = (this.hotelPriceTable[i] * this.multiplier);
    }
  }

  /**
   * Starts a new game on the loaded map, so trackData from loadMap must already exist.
   */
  private void initPlayers() {
    this.multiplier = 1;
    this.activePlayers = this.playerCount;
    this.calendar = Calendar.getInstance();
    // MONTH is zero-based, hence the +1.
    this.currentYear = (short)this.calendar.get(Calendar.YEAR);
    this.currentMonth = (short)(this.calendar.get(Calendar.MONTH) + 1);
    this.currentDay = (short)this.calendar.get(Calendar.DAY_OF_MONTH);

    for (byte i = 0; i < 4; i++) {
      // Clears all four rows of cardCounts, including seats that are not in play.
      for (int j = 0; j < this.cardCounts[i].length; this.cardCounts[i][(j++)] = 0);
    }

    for (byte i = 0; i < this.playerCount; i++) {
      byte order = this.playerOrder[i];
      // Picks a random trackData row for the player. Index 1 is a random 0 or 1, read back as
      // forward == (value == 0).
      this.playerData[order][0] = (byte)(Math.abs(this.random.nextInt()) % this.trackData.length);
      this.playerData[order][1] = (byte)(Math.abs(this.random.nextInt()) % 2);

      this.playerData[order][2] = this.trackData[this.playerData[order][0]][1];
      this.playerData[order][3] = this.trackData[this.playerData[order][0]][2];
      if (this.playerData[order][1] == 0)
        this.playerData[order][4] = this.trackData[this.playerData[order][0]][7];
      else
        this.playerData[order][4] = this.trackData[this.playerData[order][0]][8];
      // The view origin sits 9 columns left of and 11 rows above the player, clamped at -2 and -1.
      // A player at column 5 gets -4, which is raised to -2.
      this.playerData[order][5] = (byte)(this.playerData[order][2] - 7 - 2);
      this.playerData[order][6] = (byte)(this.playerData[order][3] - 10 - 1);
      if (this.playerData[order][5] < -2)
        this.playerData[order][5] = -2;
      if (this.playerData[order][6] < -1) {
        this.playerData[order][6] = -1;
      }
      // It is then pulled back until the box fits: origin + 2 + viewWidth <= mapWidth, and likewise
      // with +1 and viewHeight for rows.
      while (this.playerData[order][5] + 2 + this.viewWidth > this.mapWidth) {
        this.playerData[order][5]--;
      }
      while (this.playerData[order][6] + 1 + this.viewHeight > this.mapHeight) {
        this.playerData[order][6]--;
      }
      this.playerData[order][7] = 0;
      this.playerData[order][8] = 0;

      switch (order) {
      case 0:
        // Sets the player's bit on the start row, which placeCard and the card effects read.
        this.trackData[this.playerData[order][0]][9] = (byte)(this.trackData[this.playerData[order][0]][9] | 1);
        break;
      case 1:
        this.trackData[this.playerData[order][0]][9] = (byte)(this.trackData[this.playerData[order][0]][9] | 2);
        break;
      case 2:
        this.trackData[this.playerData[order][0]][9] = (byte)(this.trackData[this.playerData[order][0]][9] | 4);
        break;
      case 3:
        this.trackData[this.playerData[order][0]][9] = (byte)(this.trackData[this.playerData[order][0]][9] | 8);
        break;
      }

      this.playerAlive[order] = true;
      this.playerMoney[order] = 20000L;
      this.lotCounts[order] = 0;
      this.playerPoints[order] = 0;
      // One card of each of the 11 kinds, as card ids 0 to 10.
      for (int j = 0; j < this.cardSlots.length; addCard(order, j++));
    }
    // skillBars and skillCharged are set for all four seats, seated or not.
    for (int j = 0; j < 4; j++) {
      this.skillBars[j] = 111;
      this.skillCharged[j] = true;
    }
    resetRound();
  }

  /**
   * load true loads the player's row into the working fields. load false writes the working fields
   * back into the row.
   */
  private void swapPlayerParams(boolean load, int player) {
    try {
      if (load) {
        this.activeSlot = this.playerData[player][0];

        this.forward = (this.playerData[player][1] == 0);
        this.cursorCol = this.playerData[player][2];
        this.cursorRow = this.playerData[player][3];
        this.heroDir = this.playerData[player][4];
        this.viewCol = this.playerData[player][5];
        this.viewRow = this.playerData[player][6];

        return;
      }

      this.playerData[player][0] = this.activeSlot;
      // forward is stored as 0 and its opposite as 1, the inverse of the load branch.
      this.playerData[player][1] = 1;
      if (this.forward)
        this.playerData[player][1] = 0;
      this.playerData[player][2] = this.cursorCol;
      this.playerData[player][3] = this.cursorRow;
      this.playerData[player][4] = this.heroDir;
      this.playerData[player][5] = this.viewCol;
      this.playerData[player][6] = this.viewRow;
    }
    catch (NullPointerException e) {
      System.out.println("playerPara[][] is null");
    }
  }

    private void scalePrices() {
        long richest = 0;

        // Only living seated players count toward the richest balance.
        for (int i = 0; i < playerCount; i++) {
            byte playerId = playerOrder[i];
            if (playerAlive[playerId] && playerMoney[playerId] > richest) {
                richest = playerMoney[playerId];
            }
        }

        // Integer division: richest 65000 gives multiplier 3, so landRents[0] = 600 and
        // hotelRents[4] = 4500. Between 20001 and 39999 the quotient is 1 and nothing is rescaled.
        // At 20000 or below, the multiplier and all four tables keep their previous values.
        if (richest > 20000L) {
            multiplier = (short) (richest / 20000L);
            
            if (multiplier > 1) {
                for (int i = 0; i < landRentTable.length; i++) {
                    landRents[i] = multiplier * landRentTable[i];
                    landPrices[i] = multiplier * landPriceTable[i];
                }

                for (int i = 0; i < hotelRentTable.length; i++) {
                    hotelRents[i] = hotelRentTable[i] * multiplier;
                    hotelPrices[i] = hotelPriceTable[i] * multiplier;
                }
            }
        }
    }

    /**
     * Chooses a card for the automatic player who by drawing random cards from the hand until
     * one's condition holds. It returns the card id, or -1 when none fits.
     */
    private byte chooseCpuCard(int who) {
        byte chosen = -1;
        listCards(who);

        if (handSize > 0) {
            // These side outputs are reset to -1 so a caller can tell which one the chosen card
            // filled. Cases 3, 6 and 7 put a tile index in cpuTargetSlot; case 10 puts a map
            // index in cpuTargetLot.
            cpuTargetSlot = -1;
            cpuTargetLot = -1;
            cpuCard = -1;
            // The loop runs once and then while guard-- > 0, so 3 cards give a guard of 33 and at
            // most 34 draws.
            int guard = handSize * cardNames.length;

            // draw random hand cards until one applies or the attempts run out
            do {
                byte card = handCards[Math.abs(random.nextInt()) % handSize];
                if (cardUsable[card]) {
                    switch (card) {
                    case 3:
                        // Card 3 is considered on about one draw in five. It then searches the six
                        // rows behind the walking direction for a free row.
                        if (Math.abs(random.nextInt()) % 10 < 2) {
                            for (int step = 1; step <= 6; step++) {
                                int tile;
                                if (playerData[who][1] == 0) {
                                    tile = activeSlot - step;
                                    if (tile < 0) {
                                        // Below row 0 the search wraps to the end of the loop, so
                                        // row -2 becomes length - 2.
                                        tile = trackData.length + tile;
                                    }
                                } else {
                                    tile = (activeSlot + step) % trackData.length;
                                }

                                if (tile < 0 || tile >= trackData.length) {
                                    System.out.println("error 3 in cpuSelectCard(int who)");
                                    System.exit(0);
                                }

                                // Same test placeCard uses: the slot is empty (-1) and column 9
                                // is 0.
                                if (trackData[tile][9] == 0 && trackData[tile][4] == -1) {
                                    chosen = card;
                                    cpuTargetSlot = tile;
                                    break;
                                }
                            }
                        }

                        break;
                    case 4: {
                        byte cost = trackData[activeSlot][5];

                        // Card 4 is chosen when the linked lot is the player's own type-20 lot and
                        // can still be upgraded.
                        if (cost >= 0 && cost < lotData.length && lotData[cost][0] == 20
                                && lotData[cost][3] == who
                                && lotData[cost][4] < landPrices.length - 1) {
                            chosen = 4;
                        }

                        break;
                    }
                    case 5:
                        // Card 5 is chosen on about one draw in ten.
                        if (Math.abs(random.nextInt()) % 10 == 0) {
                            chosen = 5;
                        }

                        break;
                    case 6: {
                        // Card 6 looks up to seven rows ahead in the walking direction for a
                        // placed kind-3 card.
                        for (int step = 1; step <= 7; step++) {
                            int tile;
                            if (playerData[who][1] == 1) {
                                tile = activeSlot - step;
                                if (tile < 0) {
                                    tile = trackData.length + tile;
                                }
                            } else {
                                tile = (activeSlot + step) % trackData.length;
                            }

                            if (tile < 0 || tile >= trackData.length) {
                                System.out.println("error 3 in cpuSelectCard(int who)");
                                System.exit(0);
                            }

                            if (trackData[tile][4] == 3) {
                                chosen = card;
                                cpuTargetSlot = tile;
                                break;
                            }
                        }

                        break;
                    }
                    case 7:
                        // Card 7 looks five rows either side for a walking player, and the first
                        // match returns at once.
                        for (int off = -5; off <= 5; off++) {
                            // Java's % keeps the sign, so row 2 with offset -5 gives -3, which is
                            // corrected to length - 3 below.
                            int tile = (activeSlot + off) % trackData.length;

                            if (tile < 0) {
                                tile = trackData.length + tile;
                            }

                            if (tile < 0 || tile >= trackData.length) {
                                System.out.println("error 3 in cpuSelectCard(int who)");
                                System.exit(0);
                            }

                            if (tile != activeSlot) {
                                findPlayersOnTile(trackData[tile][1], trackData[tile][2]);

                                if (playersOnTile[0]) {
                                    for (int dir = 1; dir < playersOnTile.length; dir++) {
                                        // Index dir of playersOnTile is read as player dir - 1.
                                        // Only players whose column 7 is 0, shown as walking on the
                                        // panel, count.
                                        if (playersOnTile[dir] && playerData[dir - 1][7] == 0) {
                                            cpuTargetSlot = tile;
                                            return card;
                                        }
                                    }
                                }
                            }
                        }

                        break;
                    case 10: {
                        byte cost = trackData[activeSlot][5];

                        // Card 10 is chosen when the linked lot of type 20 or 21 belongs to
                        // another player.
                        if (cost >= 0 && cost < lotData.length
                                && (lotData[cost][0] == 20 || lotData[cost][0] == 21)
                                && lotData[cost][3] >= 0 && lotData[cost][3] != who) {
                            chosen = 10;
                            cpuTargetLot = cost;
                        }

                        break;
                    }
                    default:
                        break;
                    }
                }
            } while (chosen < 0 && guard-- > 0);

            // Returns -1 when the guard ran out without a match.
            return chosen;
        }

        return chosen;
    }

    /**
     * Returns true on every interval-th call and then resets the shared counter, so
     * advanceTick(10) is true on calls 10, 20 and so on.
     */
    private boolean advanceTick(int interval) {
        if (++tickCount < interval) {
            return false;
        }

        tickCount = 0;
        return true;
    }

    /**
     * Shows one seated player's portrait, state, money, lots, points, price index and hand. -4 and
     * -3 cycle through the seats.
     */
    private void drawPlayerPanel(Graphics g) {
        g.setClip(0, 0, screenHeight, screenHeight);
        g.drawImage(background, 0, 0, Graphics.LEFT | Graphics.TOP);

        int playerIndex = playerOrder[panelPlayer];
        // rowY works out to 25 for any font height.
        int rowY = 25 + fontHeight / 2 - fontHeight / 2;

        g.drawImage(portraitImages[playerIndex], 91, rowY - 10, Graphics.LEFT | Graphics.TOP);
        g.setColor(0xffffff);

        // The state label and the days left are rebuilt from playerData[p][7] and [8] on every
        // frame.
        statusText = "状态:";
        switch (playerData[playerIndex][7]) {
        case 0:
            statusText += "行走中";
            break;
        case 1:
            statusText += "住院中";
            break;
        case 2:
            statusText += "坐牢中";
            break;
        case 3:
            statusText += "住旅馆中";
            break;
        }
        statusText += "还剩" + playerData[playerIndex][8] + "天";

        int left = 91 + portraitImages[playerIndex].getWidth() + 5;
        g.drawString(playerNames[playerIndex], left, rowY - 10 + fontHeight, Graphics.LEFT | Graphics.TOP);

        int infoY = 20 + portraitImages[playerIndex].getHeight();
        String infoText = "金钱:" + playerMoney[playerIndex];
        rowY = infoY + 3;
        g.drawString(infoText, 86, rowY, Graphics.LEFT | Graphics.TOP);

        String houseText = "房屋:" + lotCounts[playerIndex];
        rowY = infoY + (fontHeight + 3) * 1;
        g.drawString(houseText, 86, rowY, Graphics.LEFT | Graphics.TOP);

        String pointsText = "点卷:" + playerPoints[playerIndex];
        rowY = infoY + (fontHeight + 3) * 2;
        g.drawString(pointsText, 86, rowY, Graphics.LEFT | Graphics.TOP);

        String multText = "物价指数:" + multiplier;
        rowY = infoY + (fontHeight + 3) * 3;
        g.drawString(multText, 86, rowY, Graphics.LEFT | Graphics.TOP);

        // Labels are built once per visit, and leaving or switching players clears infoShown so
        // they are built again.
        if (!infoShown[playerIndex]) {
            infoShown[playerIndex] = true;
            listCards(playerIndex);
            
            if (handSize > 0) {
                for (int i = 0; i < handSize; i++) {
                    cardLabels[i] = cardNames[handCards[i]] + "×" + cardCounts[playerIndex][handCards[i]];
                }
            } else {
                // An empty hand shows one placeholder row, so handSize is 1 while the panel is
                // open.
                handSize = 1;
                cardLabels[0] = "没有卡片";
            }
        }

        rowY = 20 + portraitImages[playerIndex].getHeight() + 4 * (fontHeight + 3);
        g.setClip(0, 0, screenHeight, screenHeight);
        
        // This menu only scrolls the hand, and its return value is not used.
        drawMenu(true, g, handSize, cardLabels, 2, 76, rowY, false, false);
        drawNavButtons(g, false, true);

        switch (pendingCommand) {
        case -7:
            menuOpen = false;
            infoShown[playerIndex] = false;
            panelPlayer = 0;
            actionArg = 0;
            pendingCommand = 9999;
            break;
        case -4:
            menuOpen = false;
            infoShown[playerIndex] = false;
            // Steps to the next living seat and wraps at playerCount, so at least one seated
            // player must be alive.
            do {
                panelPlayer++;
                if (panelPlayer == playerCount) {
                    panelPlayer = 0;
                }
            } while (!playerAlive[playerOrder[panelPlayer]]);
            pendingCommand = 9999;
            break;
        case -3:
            menuOpen = false;
            infoShown[playerIndex] = false;
            do {
                panelPlayer--;
                if (panelPlayer < 0) {
                    panelPlayer = (byte) (playerCount - 1);
                }
            } while (!playerAlive[playerOrder[panelPlayer]]);
            pendingCommand = 9999;
            break;
        }
    }

    /**
     * Draws page 0, the in-game menu list, or page 1, the scrolling gameHelpText, and handles that
     * page's keys.
     */
    private void drawGameMenu(Graphics g) {
        switch (gameMenuPage) {
        case 0:
            g.setClip(0, 0, screenWidth, screenHeight);
            g.setColor(0);
            g.fillRect(0, 0, screenWidth, screenHeight);
            g.drawImage(background, 0, 0, 0);

            for (byte i = 0; i < gameMenuLabels.length; i++) {
                // dark outline around each entry
                g.setColor(0);
                g.drawString(gameMenuLabels[i], (screenWidth+1)>>1, 40 + i * 20, Graphics.HCENTER | Graphics.TOP);
                g.drawString(gameMenuLabels[i], (screenWidth-1)>>1, 40 + i * 20, Graphics.HCENTER | Graphics.TOP);
                g.drawString(gameMenuLabels[i], screenWidth>>1, 40 + i * 20 + 1, Graphics.HCENTER | Graphics.TOP);
                g.drawString(gameMenuLabels[i], screenWidth>>1, 40 + i * 20 - 1, Graphics.HCENTER | Graphics.TOP);
                g.setColor(0xffffff);

                if (i == gameMenuCursor) {
                    g.setColor(0xff0000);
                }

                g.drawString(gameMenuLabels[i], screenWidth>>1, 40 + i * 20, Graphics.HCENTER | Graphics.TOP);
            }

            drawNavButtons(g, true, true);

            // -7 and entry 0 resume play. Entry 1 saves, entries 2 and 3 open the volume and help
            // screens with fromGameMenu set, and entry 4 asks to confirm leaving.
            switch (pendingCommand) {
            case -7:
                gameMenuCursor = 0;
                actionArg = 0;
                break;
            case -6:
            case -5:
                switch (gameMenuCursor) {
                case 0:
                    gameMenuCursor = 0;
                    actionArg = 0;
                    break;
                case 1:
                    if (saveGame()) {
                        pushMessage("保存成功", -1, true);
                    }

                    break;
                case 2:
                    fromGameMenu = true;
                    gameMode = 6;
                    break;
                case 3:
                    fromGameMenu = true;
                    scrollOffset = 5;
                    textLines = wrapText(helpStrings[0], screenWidth - 20, font, '\n');
                    gameMode = 7;
                    break;
                case 4:
                    actionArg = 20;
                    break;
                }

                break;
            case -2:
                // Down wraps from the last entry to the first, and up wraps from the first to the
                // last.
                if (gameMenuCursor == gameMenuLabels.length - 1) {
                    gameMenuCursor = 0;
                } else {
                    gameMenuCursor++;
                }
                break;
            case -1:
                if (gameMenuCursor == 0) {
                    gameMenuCursor = (byte) (gameMenuLabels.length - 1);
                } else {
                    gameMenuCursor--;
                }
                break;
            }

            pendingCommand = 9999;
            break;
        case 1:
            g.setClip(0, 0, screenWidth, screenHeight);
            g.setColor(0);
            g.fillRect(0, 0, screenWidth, screenHeight);
            g.drawImage(background, 0, 0, 0);

            // Page 1 moves the text up 2 pixels per frame from creditsTop. -1 moves it back by 40,
            // and -6, -5 or -2 move it ahead by 20.
            if (gameHelpText.length() > 0) {
                g.setColor(0xffffff);
                drawWrappedText(g, gameHelpText, 20,
                        creditsTop - creditsScroll, 0,
                        1000, creditsLineChars);
            }

            // text scrolls up on its own
            creditsScroll += 2;
            g.setClip(0, 0, screenWidth, screenHeight);
            g.setColor(0xffffff);
            g.drawString("返回", screenWidth - 1, screenHeight - 1,
                    Graphics.RIGHT | Graphics.BOTTOM);

            g.setColor(0xffffff);
            g.drawString("帮助", screenWidth >> 1, 10,
                    Graphics.HCENTER | Graphics.TOP);

            switch (pendingCommand) {
            case -7:
                // Leaving resets the scroll so the next visit starts at the top, and goes back to
                // the menu at gameMenuPage 0.
                creditsFrame = 0;
                creditsScroll = 0;
                pendingCommand = 9999;
                gameMenuPage = 0;
                break;
            case -1:
                creditsScroll -= 40;
                pendingCommand = 9999;
                break;
            case -6:
            case -5:
            case -2:
                creditsScroll += 20;
                pendingCommand = 9999;
                break;
            }

            break;
        }
    }

    /**
     * Writes the whole game to record 1 of the "baichi999" store. The record is 303 bytes plus 3
     * per lot and 2 per track row: 11 header bytes, 68 per player and 5 per skill slot.
     */
    private boolean saveGame() {
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(bos);

            dos.writeByte(mapNumber);
            dos.writeByte(playerCount);
            dos.writeByte(activePlayers);
            dos.writeShort(multiplier);
            dos.writeShort(currentYear);
            dos.writeShort(currentMonth);
            dos.writeShort(currentDay);

            for (int p = 0; p < 4; p++) {
                dos.writeByte(playerOrder[p]);
                dos.writeBoolean(playerAlive[p]);
                dos.writeLong(playerMoney[p]);
                dos.writeInt(lotCounts[p]);
                dos.writeInt(playerPoints[p]);

                for (int c = 0; c < cardCounts[p].length; c++) {
                    dos.writeByte(cardCounts[p][c]);
                }

                for (int v = 0; v < playerData[p].length; v++) {
                    dos.writeByte(playerData[p][v]);
                }
            }

            // Only the owner, level and building type of each lot are saved. Positions come from
            // the map file again on load.
            for (int m = 0; m < lotData.length; m++) {
                dos.writeByte(lotData[m][3]);
                dos.writeByte(lotData[m][4]);
                dos.writeByte(lotData[m][5]);
            }

            // Each track row keeps its placed card and its player bits.
            for (int s = 0; s < trackData.length; s++) {
                dos.writeByte(trackData[s][4]);
                dos.writeByte(trackData[s][9]);
            }

            for (int h = 0; h < 4; h++) {
                dos.writeInt(skillBars[h]);
                dos.writeBoolean(skillCharged[h]);
            }

            byte[] record = bos.toByteArray();
            
            dos.close();
            bos.close();

            // the whole game is kept in the first record
            RecordStore store = RecordStore.openRecordStore("baichi999", true);
            
            try {
                // An empty store gets a new record, which is ID 1 in a fresh store. Otherwise
                // record 1 is replaced.
                if (store.getNumRecords() <= 0) {
                    store.addRecord(record, 0, record.length);
                } else {
                    store.setRecord(1, record, 0, record.length);
                }
            } finally {
                store.closeRecordStore();
            }
            System.gc();
            return true;
        } catch (Exception ex) {
            // Any failure returns false, and the caller then shows no success message.
            return false;
        }
    }

    /**
     * Reads only the leading mapNumber byte of the record saveGame writes. Returns false when the
     * store holds no record or can't be read.
     */
    private boolean readSavedMap() {
        // Opens the store, creating it when it is missing, and reads record 1 when one exists.
        try {
            RecordStore store = RecordStore.openRecordStore("baichi999", true);

            if (store.getNumRecords() <= 0) {
                pushMessage("没有记录", -1, true);
                store.closeRecordStore();
                return false;
            } else {
                byte[] record = store.getRecord(1);
                store.closeRecordStore();
                ByteArrayInputStream bis = new ByteArrayInputStream(record);
                DataInputStream dis = new DataInputStream(bis);

                // Only the map number is needed at this point, so the right map is loaded before
                // loadGame reads the rest.
                mapNumber = dis.readByte();
                loadingSave = true;

                dis.close();
                bis.close();
                System.gc();
                return true;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    /**
     * Must read exactly the layout saveGame writes. lotData and trackData need the same lengths as
     * when the record was written, or every later field shifts.
     */
    private boolean loadGame() {
        try {
            RecordStore store = RecordStore.openRecordStore("baichi999", true);

            if (store.getNumRecords() <= 0) {
                pushMessage("没有记录", -1, true);
                store.closeRecordStore();
                return false;
            }

            byte[] record = store.getRecord(1);
            store.closeRecordStore();
            
            ByteArrayInputStream bis = new ByteArrayInputStream(record);
            DataInputStream dis = new DataInputStream(bis);

            // Fields are read in exactly saveGame's order: header, four player blocks, lots, track
            // rows, skills.
            mapNumber = dis.readByte();
            playerCount = dis.readByte();
            activePlayers = dis.readByte();
            multiplier = dis.readShort();
            currentYear = dis.readShort();
            currentMonth = dis.readShort();
            currentDay = dis.readShort();

            for (int p = 0; p < 4; p++) {
                playerOrder[p] = dis.readByte();
                playerAlive[p] = dis.readBoolean();
                playerMoney[p] = dis.readLong();
                lotCounts[p] = dis.readInt();
                playerPoints[p] = dis.readInt();

                for (int c = 0; c < cardCounts[p].length; c++) {
                    cardCounts[p][c] = dis.readByte();
                }

                for (int v = 0; v < playerData[p].length; v++) {
                    playerData[p][v] = dis.readByte();
                }
            }

            for (int m = 0; m < lotData.length; m++) {
                lotData[m][3] = dis.readByte();
                lotData[m][4] = dis.readByte();
                lotData[m][5] = dis.readByte();
            }

            for (int c = 0; c < trackData.length; c++) {
                trackData[c][4] = dis.readByte();
                trackData[c][9] = dis.readByte();
            }

            for (int h = 0; h < 4; h++) {
                skillBars[h] = dis.readInt();
                skillCharged[h] = dis.readBoolean();
            }

            dis.close();
            bis.close();
            System.gc();
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    /**
     * Tests the card kind placed on a track row: type 0 asks for kind 0 and type 1 for kind 3. An
     * empty row, or any other type, gives false.
     */
    private boolean hasCardOfKind(int type, byte card) {
        if (trackData[card][4] < 0) {
            return false;
        }

        switch (type) {
        case 0:
            switch (trackData[card][4]) {
            case 0:
                return true;
            default:
                return false;
            }
        case 1:
            switch (trackData[card][4]) {
            case 3:
                return true;
            default:
                return false;
            }
        default:
            return false;
        }
    }

    /**
     * Enabling keeps the slot and remembers its content in trapCard. Disabling empties the slot
     * to -1, the marker placeCard looks for.
     */
    private void setTrapTriggered(boolean enabled, byte slot) {
        trapStep = 0;
        trapTriggered = enabled;

        if (enabled) {
            trapSlot = slot;
            trapCard = trackData[slot][4];
            // The key is cleared so it cannot act on the first trap step.
            pendingCommand = 9999;
        } else {
            trapSlot = -1;
            trapCard = -1;
            trackData[slot][4] = -1;
        }
    }

    /**
     * Puts a card kind on a track row only when the row is in range, holds no card and has nobody
     * standing on it. It returns whether the card was placed.
     */
    private boolean placeCard(byte slot, byte type) {
        if (slot >= 0 && slot < trackData.length && trackData[slot][4] == -1
                && trackData[slot][9] == 0) {
            trackData[slot][4] = type;
            return true;
        } else {
            return false;
        }
    }

    /**
     * Lets the automatic player buy from a fresh random offer, in offer order.
     */
    private void cpuBuyCards(int who) {
        // The loop reads buyIndices and buyCount as left by listCards(-1).
        listCards(-1);

        for (int c = 0; c < buyCount; c++) {
            // A card is bought only if the points stay above 0 after paying, so 30 points do not
            // buy a 30-point card here, though the shop allows it.
            if (playerPoints[who] - cardCosts[buyIndices[c]] > 0 && addCard(who, buyIndices[c])) {
                playerPoints[who] -= cardCosts[buyIndices[c]];
            }
        }
    }

  // 随机挑选电脑玩家的行为
  private int pickAiEvent(int currentPlayerIndex) {
    // Draws until the action is allowed for this player. actionWeights lists action ids, so an id
    // listed more often is picked more often, and ids outside 0..9 are drawn again. If every
    // listed id needs owned tiles and lotCounts is 0, this never returns.
    while (true) {
      int act;
      // Math.abs of a random int, modulo 10, picks one of the ten actionWeights entries with equal
      // chance.
      switch (act = actionWeights[Math.abs(random.nextInt()) % actionWeights.length]) {
        case 0:
        case 4:
        case 6:
        case 8:
        case 9:
          return act;
        case 1:
        case 2:
        case 3:
        case 7:
          // Actions 1, 2, 3 and 7 take a tile away, so they need lotCounts above 0.
          if (lotCounts[currentPlayerIndex] > 0) {
            return act;
          }
          continue;
        case 5:
          if (lotCounts[currentPlayerIndex] > 0) {
            for (int i = 0; i < lotData.length; i++) {
              // 0x15 is 21, the id of the hotel branch in handleLanding, and [5] == 1 is the
              // service-fee building type. runAiStep case 5 searches with the same test and exits
              // the program if nothing matches, so the two tests must stay identical.
              if (lotData[i][3] == currentPlayerIndex && lotData[i][0] == 0x15 &&
                  lotData[i][5] == 1) {
                return act;
              }
            }
          }
          continue;
        default:
          continue;
      }
    }
  }

  // 电脑玩家执行所选行为, 完成时返回true
  private boolean runAiStep(int currentPlayerIndex, int event) {
    // event is the action id from pickAiEvent. aiStep moves one step per call, and
    // the caller must set it to 0 before a new action. Reaching 100 returns true and leaves it at
    // -1, which no branch handles, so nothing happens until it is set to 0 again.
    switch (event) {
      case 0:
      case 9:
        switch (aiStep) {
          case 0:
            switch (event) {
              case 0:
                // Events 0 and 9 take a fixed sum from the player with no receiver. If that
                // eliminates the player, the falling effect is shown.
                if (transferMoney(currentPlayerIndex, 3000L, -1))
                  spawnEffect((byte) 99, screenWidth >> 1, screenHeight >> 1);
                break;
              case 9:
                if (transferMoney(currentPlayerIndex, 5000L, -1))
                  spawnEffect((byte) 99, screenWidth >> 1, screenHeight >> 1);
                break;
              default:
                break;
            }
            pushMessage(playerQuotes[currentPlayerIndex][1][ (Math.abs(random.nextInt())) %
                playerQuotes[currentPlayerIndex][1].length], currentPlayerIndex, true);
            aiStep = 1;
            break;
          case 1:
            aiStep = 100;
            break;
          default:
            break;
        }
        break;
      case 1:
      case 2:
      case 3:
      case 7:
        switch (aiStep) {
          case 0: {
            int i;
            // Takes the first tile the player owns. pickAiEvent offers these ids only when
            // lotCounts is above 0, so finding no tile here ends the program.
            for (i = 0; i < lotData.length; i++) {
              if (lotData[i][3] == currentPlayerIndex) {
                aiLot = i;
                aiStep = 1;
                setCursorMode(2);
                break;
              }
            }
            if (i == lotData.length) {
              System.out.println("error in whichRndBuild = i;");
              System.exit(0);
            }
            break;
          }
          case 1:
            // The cursor drifts one cell per frame to the lot, and the effect plays once it
            // arrives.
            if (moveCursor(lotData[aiLot][1],
                           lotData[aiLot][2]))
              aiStep = 2;
            break;
          case 2:
            if (event == 1) {
              // Tile coordinates become pixels with << 4 (16 px per tile) after taking off the
              // scroll offset and the -2/-1 margins that moveCursor allows. Tile x 7 with
              // viewCol 1 gives (7-1-2)*16 = 64, then the -52 and -72 shifts apply for
              // effect 101.
              spawnEffect((byte) 101,
                          ( ( (lotData[aiLot][1] - viewCol - 2) << 4) - 52),
                          ( ( (lotData[aiLot][2] - viewRow - 1) << 4) - 72));
            }
            if (event == 3) {
              spawnEffect((byte) 100,
                          ( (lotData[aiLot][1] - viewCol - 2 + 1) << 4),
                          ( (lotData[aiLot][2] - viewRow - 1) << 4));
            }
            aiStep = 3;
            break;
          case 3:
            // Resets owner, level and building type to the unowned values that handleLanding
            // checks, and takes one off lotCounts.
            lotData[aiLot][3] = -1;
            lotData[aiLot][4] = 0;
            lotData[aiLot][5] = -1;
            lotCounts[currentPlayerIndex]--;
            pushMessage(playerQuotes[currentPlayerIndex][1][ (Math.abs(random.nextInt())) %
                playerQuotes[currentPlayerIndex][1].length], currentPlayerIndex, true);
            aiStep = 4;
            break;
          case 4:
            returnToPlayer(-1, currentPlayerIndex);
            aiStep = 100;
            break;
          default:
            break;
        }
        break;
      case 4:
      case 6:
      case 8:
        switch (aiStep) {
          case 0:
            switch (event) {
              case 4:
                // Events 4, 6 and 8 add 5000, 3000 and 10000 with no upper limit.
                playerMoney[currentPlayerIndex] += 5000L;
                break;
              case 6:
                playerMoney[currentPlayerIndex] += 3000L;
                break;
              case 8:
                playerMoney[currentPlayerIndex] += 10000L;
                break;
              default:
                break;
            }

            pushMessage(playerQuotes[currentPlayerIndex][0][ (Math.abs(random.nextInt())) %
                playerQuotes[currentPlayerIndex][0].length], currentPlayerIndex, true);
            aiStep = 1;
            break;
          case 1:
            aiStep = 100;
            break;
          default:
            break;
        }
        break;
      case 5:
        switch (aiStep) {
          case 0: {
            int i;
            for (i = 0; i < lotData.length; i++) {
              if (lotData[i][3] == currentPlayerIndex &&
                  lotData[i][0] == 0x15 && lotData[i][5] == 1) {
                aiLot = i;
                aiStep = 1;
                setCursorMode(2);
                break;
              }
            }
            if (i == lotData.length) {
              System.out.println("error in whichRndBuild = i;");
              System.exit(0);
            }
            break;
          }
          case 1:
            if (moveCursor(lotData[aiLot][1],
                           lotData[aiLot][2])) {
              aiStep = 2;
              pushMessage(playerQuotes[currentPlayerIndex][1][ (Math.abs(random.
                  nextInt())) % playerQuotes[currentPlayerIndex][1].length],
                          currentPlayerIndex, true);
            }
            break;
          case 2:
            // This fine only reaches owners of a service-type hotel, which pickAiEvent checks
            // before offering action 5.
            if (transferMoney(currentPlayerIndex, 2000L, -1))
              spawnEffect((byte) 99, screenWidth >> 1, screenHeight >> 1);
            returnToPlayer(-1, currentPlayerIndex);
            aiStep = 100;
            break;
          default:
            break;
        }
        break;

      default:
        break;
    }

    if (aiStep == 100) {
      aiLot = -1;
      aiStep = -1;
      return true;
    }

    return false;
  }

  /**
   * Moves cursorCol and cursorRow one tile toward (x, y) on each axis per call, dragging the scroll offsets
   * along, and returns true once both match. Offsets are clamped to -2..mapWidth-2-viewWidth
   * and -1..mapHeight-1-viewHeight. With a map 30 wide and a box 15 wide, the X offset tops
   * out at 13.
   */
  private boolean moveCursor(int x, int y) {
    if (cursorCol > x) {
      cursorCol--;
      viewCol--;
    }
    if (cursorCol < x) {
      cursorCol++;
      viewCol++;
    }
    if (cursorRow > y) {
      cursorRow--;
      viewRow--;
    }
    if (cursorRow < y) {
      cursorRow++;
      viewRow++;
    }

    if (viewCol < -2) {
      viewCol = -2;
    }
    if (viewRow < -1) {
      viewRow = -1;
    }
    if ( (viewCol + 2 + viewWidth) > mapWidth) {
      viewCol = (byte) ( (mapWidth - 2 - viewWidth));
    }

    if ( (viewRow + 1 + viewHeight) > mapHeight) {
      viewRow = (byte) (mapHeight - 1 - viewHeight);
    }

    if (cursorCol == x && cursorRow == y) {
      return true;
    }
    else
      return false;
  }

  /**
   * Opens the card shop for player index, which also picks the cardCounts row, so it must be
   * 0..3. Cards for sale read "name percent" and cards held read "name×count".
   */
  private void openShop(int index) {
    buyOrSell = 0;
    shopStep = 0;
    shopPlayer = index;
    actionArg = 5; //正在购买卡片

    listCards( -1);
    // Only the first buyCount entries are rebuilt. Slots past that keep text from earlier opens.
    if (buyCount > 0) {
      for (int i = 0; i < buyCount; i++) {
        buyLabels[i] = cardNames[buyIndices[i]] + " " +
            cardCosts[buyIndices[i]];
      }
    }
    else
      pushMessage("买卡片出错", -1, true);

    listCards(shopPlayer);
    if (handSize > 0) {
      for (int i = 0; i < handSize; i++) {
        cardLabels[i] = cardNames[handCards[i]] + "\u00d7" +  //乘号
            cardCounts[shopPlayer][handCards[i]];
      }
    }
  }

  /**
   * Type 0 follows a purchase and type 1 a sale. Both rebuild cardLabels for the shop player.
   */
  private void updateCardList(int type, int index) {
    switch (type) {
      case 0: //购买卡片

        // Removes the bought entry by shifting later ones left. With 4 entries and index 1
        // removed, entries 2 and 3 move to 1 and 2, buyCount becomes 3, and the old last slot
        // keeps a stale copy.
        for (int i = index; i + 1 < buyCount; i++) {
          buyIndices[i] = buyIndices[i + 1];
          buyLabels[i] = buyLabels[i + 1];
        }
        buyCount--;

        listCards(shopPlayer);
        if (handSize > 0) {
          for (int i = 0; i < handSize; i++) {
            cardLabels[i] = cardNames[handCards[i]] + "\u00d7" + //乘号
                cardCounts[shopPlayer][handCards[i]];
          }
        }
        break;

      case 1:

        listCards(shopPlayer);
        if (handSize > 0) {
          for (int i = 0; i < handSize; i++) {
            cardLabels[i] = cardNames[handCards[i]] + "\u00d7" + //乘号
                cardCounts[shopPlayer][handCards[i]];
          }
        }
        break;

      default:
        break;
    }
  }

  /**
   * Sends play to the end-of-turn pause at actionArg 10, which then picks the next player.
   */
  private void endTurn() {
    turnStep = 0;
    actionArg = 10;
  }

  /**
   * Moves the turn to the next living seat, counts down that player's state days, and sets
   * humanTurn for the new player.
   */
  private void advancePlayer() {
    // Steps through seats in playerOrder order and skips eliminated players. At least one player must
    // still be alive or this loop never ends.
    do {
      currentSeat = (byte) ( ++currentSeat % playerCount);
      currentPlayer = playerOrder[currentSeat];
    }
    while (!playerAlive[currentPlayer]);

    // A player given 3 days counts 2, 1 and 0 on the next three turns, which are skipped, and
    // returns to state 0 at -1 on the fourth.
    if (playerData[currentPlayer][7] != 0) { //可借宿标示
      playerData[currentPlayer][8]--; //剩余借宿回合数
      if (playerData[currentPlayer][8] < 0) {
        playerData[currentPlayer][7] = 0;
      }
    }

    // Only the player in playerOrder[0] gets humanTurn, which makes handleLanding show menus. For every
    // other player the first choice, or a random one, is taken.
    if (currentPlayer == playerOrder[0]) {
      humanTurn = true;
    }
    else {
      humanTurn = false;
    }
    turnStep = 0;
    actionArg = 0;
  }

  /**
   *
   * @param g Graphics
   * @param actionId int //土地行为状态
   * @param currentIndex int
   */
  private void handleLanding(Graphics g, int lotType, int slot) {
    // The first call captures the lot. landingState then moves on across frames until 100, when
    // the fields reset and the turn ends.
    if (landingState == -1) {
      landSlot = slot;
      // trackData[..][5] links a board square to its lotData row. lotData[..][3] is the owner
      // (negative for none), and [4] is the level that indexes every price table.
      landLot = trackData[landSlot][5];
      landOwner = lotData[landLot][3];
      landLevel = lotData[landLot][4];
      landingStep = 0;
      landingState++;
    }
    switch (lotType) {
      case 20:
        switch (landingState) {
          case 0:
            if (landOwner < 0) {
              landingState = 1;
              break;
            }
            if (landOwner == currentPlayer) {//玩家自己
              // Each upgrade pays the price of the current level and adds one, so the level stops
              // at landPrices.length - 1.
              if (landLevel < landPrices.length - 1) {//可升级
                landingState = 2;
                break;
              }
              landingState = 100;//已升到顶
              break;
            }
            landingState = 3;
            break;
          case 1:
            switch (landingStep) {
              case 0:
                // A new lot at level 0 costs landPrices[0], 200 times the multiplier, and buying
                // it raises it to level 1.
                if (playerMoney[currentPlayer] - landPrices[landLevel] < 0L) {
                  pushMessage("你的钱不够!", -1, true);
                  landingState = 100;
                  break;
                }
                pushMessage("是否购买此地? " + landPrices[landLevel] + "元", -1, true);
                landingStep = 1;
                break;
              case 1:
                if (!dialogOpen) {
                  byte choice;
                  if (humanTurn) {
                    choice = drawMenu(true, g, yesNoLabels.length, yesNoLabels, 2, 30, 50, true, true);
                  }
                  else {
                    choice = 0;
                  }
                  // While the menu is open drawMenu returns -2, which matches neither test, so the
                  // state waits.
                  if (choice == -1 || choice == 1) {
                    landingState = 100;
                  }
                  if (choice == 0) {
                    // lotCounts counts bought tiles. pickAiEvent relies on it before choosing an
                    // action that takes a tile.
                    lotCounts[currentPlayer]++;
                    playerMoney[currentPlayer] -= landPrices[landLevel];
                    lotData[landLot][3] = currentPlayer;
                    if (lotData[landLot][4] == 0) {
                      lotData[landLot][4]++;
                    }
                    pushMessage("恭喜你获得土地一块!", -1, true);
                    landingState = 100;
                  }
                }
                break;
              default:
                break;
            }
            break;
          case 2:
            switch (landingStep) {
              case 0:
                // Upgrading from level 1 pays landPrices[1], 400 at multiplier 1.
                if (playerMoney[currentPlayer] - landPrices[landLevel] < 0L) {
                  pushMessage("你的钱不够升级!", -1, true);
                  landingState = 100;
                  break;
                }
                pushMessage("是否升级此地? " + landPrices[landLevel] + "元", -1, true);
                landingStep = 1;
                break;
              case 1:
                if (!dialogOpen) {
                  byte choice;
                  if (humanTurn) {
                    choice = drawMenu(true, g, yesNoLabels.length, yesNoLabels, 2, 30, 50, true, true);
                  }
                  else {
                    choice = 0;
                  }
                  if (choice == -1 || choice == 1) {
                    landingState = 100;
                  }
                  if (choice == 0) {
                    playerMoney[currentPlayer] -= landPrices[landLevel];
                    lotData[landLot][4]++;
                    landingState = 100;
                  }
                }
                break;
              default:
                break;
            }
            break;
          case 3://租别人房间
            switch (landingStep) {
              case 0:
                // Rent follows the level: level 2 charges landRents[2], 600 at multiplier 1.
                pushMessage("此地为" + playerNames[landOwner] +
                            "所有," + "请付" + landRents[landLevel] + "元", -1, true);
                landingStep = 1;
                break;
              case 1:
                if (!dialogOpen) {
                  if (hasFreeCard(currentPlayer, 8)) {
                    if (humanTurn) {
                      pushMessage("是否使用免费卡?", -1, true);
                      landingStep = 2;
                    }
                    else {
                      // An automatic player uses a held card 8 whenever one is due here.
                      useFreeCard(currentPlayer, 8);
                      landingState = 100;
                    }
                  }
                  else {
                    if (transferMoney(currentPlayer, landRents[landLevel], landOwner))
                      spawnEffect((byte) 99, screenWidth >> 1, screenHeight >> 1);
                    landingState = 100;//交租
                  }
                }
                break;
              case 2:
                if (!dialogOpen) {
                  byte choice;
                  // Here -1 or 1 pays the rent, 0 spends the card, and -2 keeps the menu open.
                  if ((choice = drawMenu(true, g, yesNoLabels.length, yesNoLabels, 2, 30, 50, true, true)) != -1
                      && choice != 1) {
                    if (choice == 0) {
                      useFreeCard(currentPlayer, 8);
                      landingState = 100;
                    }
                  }
                  else {
                    if (transferMoney(currentPlayer, landRents[landLevel], landOwner))
                      spawnEffect((byte) 99, screenWidth >> 1, screenHeight >> 1);
                    landingState = 100;//交租
                  }
                }
                break;
              default:
                break;
            }
            break;
          default:
            break;
        }
        break;

      case 21:
        switch (landingState) {
          case 0:
            if (landOwner < 0) {
              landingState = 1;
              break;
            }
            if (landOwner == currentPlayer) {
              landingState = 100;
              break;
            }
            landingState = 3;
            break;
          case 1:
            switch (landingStep) {
              case 0:
                if (playerMoney[currentPlayer] - hotelPrices[landLevel] < 0L) {
                  pushMessage("你的钱不够!", -1, true);
                  landingState = 100;
                  break;
                }
                pushMessage("是否购买此地? " + hotelPrices[landLevel] + "元", -1, true);
                landingStep = 1;
                break;
              case 1:
                if (!dialogOpen) {
                  byte choice;
                  if (humanTurn) {
                    choice = drawMenu(true, g, yesNoLabels.length, yesNoLabels, 2, 30, 50, true, true);
                  }
                  else {
                    choice = 0;
                  }
                  if (choice == -1 || choice == 1) {
                    landingState = 100;
                  }
                  if (choice == 0) {
                    lotCounts[currentPlayer]++;
                    playerMoney[currentPlayer] -= hotelPrices[landLevel];
                    lotData[landLot][3] = currentPlayer;
                    // A lot that still has a level above 0 keeps its building type and skips the
                    // type choice.
                    if (lotData[landLot][4] == 0) {
                      lotData[landLot][4]++;
                      pushMessage("请选择建盖类型", -1, true);
                      landingStep = 2;
                    }
                    else {
                      landingState = 100;
                    }
                  }
                }
                break;
              case 2:
                if (!dialogOpen) {
                  byte type;
                  if (humanTurn) {
                    type = drawMenu(true, g, hotelTypeLabels.length, hotelTypeLabels, 2, 30, 50, true, false);
                  }
                  else {
                    type = (byte) (Math.abs(random.nextInt()) % hotelTypeLabels.length);
                  }
                  if (type >= 0 && type < hotelTypeLabels.length) {
                    lotData[landLot][5] = type;
                    landingState = 100;
                  }
                }
                break;
              default:
                break;
            }
            break;
          case 2:
            landingState = 100;
            break;

          case 3:
            // [5] is the hotelTypeLabels index chosen at purchase. 0 charges lodging by days and 1
            // charges a service fee by multiplier.
            switch (lotData[landLot][5]) {
              case 0: //住宿费
                switch (landingStep) {
                  case 0:
                    restDays = (byte) (Math.abs(random.nextInt()) % 6 + 1);
                    pushMessage(playerNames[landOwner] + "的" + hotelTypeLabels[0] +
                                "进来休息" + restDays + "天", -1, true);
                    pushMessage("付给" + playerNames[landOwner] +
                                restDays * hotelRents[landLevel] + "元", -1, true);
                    landingStep = 1;
                    break;
                  case 1:
                    if (!dialogOpen) {
                      if (hasFreeCard(currentPlayer, 8)) {
                        if (humanTurn) {
                          pushMessage("是否使用免费卡?", -1, true);
                          landingStep = 2;
                        }
                        else {
                          useFreeCard(currentPlayer, 8);
                          landingState = 100;
                        }
                      }
                      else {
                        // For example, 3 days at level 1 charge 3 * 800 = 2400 at multiplier 1. A
                        // payer who survives is also held in state 3 for those days, and an
                        // eliminated one is not.
                        if (transferMoney(currentPlayer,
                                                hotelRents[landLevel] * restDays, landOwner))
                          spawnEffect((byte) 99, screenWidth >> 1, screenHeight >> 1);
                        else {
                          // State 3 with [8] days holds the player, and advancePlayer counts the
                          // days down.
                          playerData[currentPlayer][8] = restDays;
                          playerData[currentPlayer][7] = 3;
                        }
                        landingState = 100;
                      }
                    }
                    break;
                  case 2:
                    if (!dialogOpen) {
                      byte choice;
                      if ((choice = drawMenu(true, g, yesNoLabels.length, yesNoLabels, 2, 30, 50, true, true)) != -1
                          && choice != 1) {
                        if (choice == 0) {
                          useFreeCard(currentPlayer, 8);
                          landingState = 100;
                        }
                      }
                      else {
                        if (transferMoney(currentPlayer,
                                                hotelRents[landLevel] * restDays, landOwner))
                          spawnEffect((byte) 99, screenWidth >> 1, screenHeight >> 1);
                        else {
                          playerData[currentPlayer][8] = restDays;
                          playerData[currentPlayer][7] = 3;
                        }
                        landingState = 100;
                      }
                    }
                    break;
                  default:
                    break;
                }
                break;

              case 1: //服务费
                switch (landingStep) {
                  case 0:
                    // Kept in a field for the same reason as restDays: the multiplier shown here
                    // is the one charged later. It is reset to 0 when the action ends.
                    serviceMultiple = Math.abs(random.nextInt()) % 6 + 1;
                    pushMessage(playerNames[landOwner] + "的" + hotelTypeLabels[1] + "你的消费倍数为"
                                + serviceMultiple + ",付给" + playerNames[landOwner] +
                                serviceMultiple * hotelRents[landLevel] + "元", -1, true);
                    landingStep = 1;
                    break;
                  case 1:
                    if (!dialogOpen) {
                      if (hasFreeCard(currentPlayer, 8)) {
                        if (humanTurn) {
                          pushMessage("是否使用免费卡?", -1, true);
                          landingStep = 2;
                        }
                        else {
                          useFreeCard(currentPlayer, 8);
                          landingState = 100;
                        }
                      }
                      else {
                        if (transferMoney(currentPlayer,
                                                hotelRents[landLevel] * serviceMultiple, landOwner))
                          spawnEffect((byte) 99, screenWidth >> 1, screenHeight >> 1);
                        landingState = 100;
                      }
                    }
                    break;
                  case 2:
                    if (!dialogOpen) {
                      byte choice;
                      if ((choice = drawMenu(true, g, yesNoLabels.length, yesNoLabels, 2, 30, 50, true, true)) != -1
                          && choice != 1) {
                        if (choice == 0) {
                          useFreeCard(currentPlayer, 8);
                          landingState = 100;
                        }
                      }
                      else {
                        if (transferMoney(currentPlayer,
                                                hotelRents[landLevel] * serviceMultiple, landOwner))
                          spawnEffect((byte) 99, screenWidth >> 1, screenHeight >> 1);
                        landingState = 100;
                      }
                    }
                    break;
                  default:
                    break;
                }
                break;

              default:
                break;
            }
            break;
          default:
            break;
        }
        break;

      default:
        break;
    }
    // Cleanup waits for the last message to close, so the turn ends only after it has been read.
    if (landingState == 100 && !dialogOpen) {
      landingState = -1;
      landingStep = 0;
      landOwner = -1;
      landLevel = 0;
      landLot = -1;
      landSlot = -1;
      endTurn();
      serviceMultiple = 0;
    }
  }

  // 转移资产, 资产耗尽时玩家出局并返回true
  private boolean transferMoney(int playerIdx, long amount, int receiver) {
    // A payer with no more than the amount pays everything: 1500 against 2000 pays 1500. An equal
    // sum also takes the balance to 0.
    if (playerMoney[playerIdx] <= amount) {
      amount = playerMoney[playerIdx];
    }
    playerMoney[playerIdx] -= amount;
    // A receiver of -1, or any value outside 0 to 3, sends the money nowhere.
    if (receiver >= 0 && receiver < 4) {
      playerMoney[receiver] += amount;
    }
    if (playerMoney[playerIdx] <= 0L) {
      playerMoney[playerIdx] = 0L;
      playerAlive[playerIdx] = false;
      activePlayers--;
      // Clears the payer's bit on the row in activeSlot, the working row of the player on turn.
      setPlayerMark(false, (byte) playerIdx, activeSlot);
      // The payer's lots become unowned but keep their levels and building types.
      for (int i = 0; i < lotData.length; i++) {
        if (lotData[i][3] == playerIdx) {
          lotData[i][3] = -1;
        }
      }
      return true;
    }
    return false;
  }

  // Card-use state machine: list the cards, pick one, choose its target and apply it.
  private void useCardStep(Graphics paramGraphics)
  {
    // Card-use states: 0 builds the list, 1 shows it, 2 applies the chosen card, 70 runs the area
    // effect, 80 waits a few passes and 100 resets. Every state is re-entered on each paint, so
    // each one must either return or change turnStep.
    switch (this.turnStep) {
    case 0:
      // cardSubStep is the sub-step of cards 9 and 10, so it must be back to 0 before a
      // new card is chosen.
      this.cardSubStep = 0;
      this.cardVictim = -1;
      // listCards fills handCards and handSize for the given player. cardLabels must have
      // room for handSize entries.
      listCards(this.currentPlayer);
      if (this.handSize > 0) {
        for (int i = 0; i < this.handSize; i++) {
          this.cardLabels[i] = (this.cardNames[this.handCards[i]] + " × " + this.cardCounts[this.currentPlayer][this.handCards[i]]);
        }
        this.turnStep = 1;
      } else {
        pushMessage("无可用卡片!", -1, true);
        this.turnStep = 100;
      }
      return;
    case 1:
      {
        if (this.dialogOpen) {
          return;
        }
        // The card menu selects with -6 or -5 and cancels with -7.
        byte choice = drawMenu(true, paramGraphics, this.handSize, this.cardLabels, 4, 10, 40, true, true);
        if (choice == -1) {
          this.turnStep = 100;
        }
        else if (choice >= 0) {
          // cardUser holds the player using the card and usedCard holds the card kind. Both
          // stay set until state 100, or until a card resets them itself, and they index
          // cardCounts and cardTexts.
          this.cardUser = this.currentPlayer;
          this.usedCard = this.handCards[choice];
          this.turnStep = 2;
          // The user's opening line for the card is queued, and state 2 waits for it to close.
          pushMessage(this.cardTexts[this.usedCard][0][this.cardUser], this.cardUser, true);
        }
        return;
      }
    // State 60 does nothing and keeps the state as it is.
    case 60:
      return;
    case 2:
      if (this.dialogOpen) {
        return;
      }
      switch (this.usedCard) {
      case 0:
        if (this.cursorMode < 0) {
          // Until cursorMode is non-negative, each pass only calls setCursorMode(0). A result of 0
          // from moveFreeCursor goes back to the card list, and 1 applies the card to the tile
          // under the cursor.
          setCursorMode(0);
        } else {
          switch (moveFreeCursor()) {
          case 0:
            this.turnStep = 1;
            setCursorMode(-1);
            break;
          case 1:
            // Kind 0 is placed on the row under the cursor only if that row is free. Otherwise the
            // cursor stays for another try.
            if (placeCard(this.trackIndex[(this.cursorRow * this.mapWidth + this.cursorCol)], this.usedCard)) {
              this.turnStep = 100;
              this.cardCounts[this.cardUser][this.usedCard]--;
            } else {
              pushMessage(this.cardNames[this.usedCard] + "不能在此添加", -1, true);
            }
            break;
          default:
            break;
          }
        }
        break;
      case 1:
        {
          // Choice 0..n-1 becomes stepsLeft 1..n, so choice 2 gives 3. On cancel the range test
          // below is false, so only turnStep changes.
          byte choice = drawMenu(true, paramGraphics, this.diceFaceLabels.length, this.diceFaceLabels, 4, 30, 50, true, true);
          if (choice == -1) {
            this.turnStep = 1;
          }
          if ((choice >= 0) && (choice < this.diceFaceLabels.length)) {
            // This card skips state 100 and clears cardUser and usedCard itself. actionArg 3 is
            // left for the caller to act on.
            this.actionArg = 3;
            this.turnStep = 1;
            this.stepsLeft = ((byte)(choice + 1));
            this.cardCounts[this.cardUser][this.usedCard]--;
            this.cardUser = -1;
            this.usedCard = -1;
          }
          break;
        }
      case 2:
        if (this.cursorMode < 0) {
          setCursorMode(0);
        } else {
          switch (moveFreeCursor()) {
          case 0:
            this.turnStep = 1;
            setCursorMode(-1);
            break;
          case 1:
            this.turnStep = 70;
            this.cardCounts[this.cardUser][this.usedCard]--;
            // Shift binds after the subtraction, so this is (cursorCol - viewCol - 1) * 16. With
            // cursorCol 5 and viewCol 2 the result is 32.
            spawnEffect(this.usedCard, (this.cursorCol - this.viewCol - 2 + 1 << 4), (this.cursorRow - this.viewRow - 1 << 4));
            break;
          default:
            break;
          }
        }
        break;
      case 3:
        if (this.cursorMode < 0) {
          setCursorMode(0);
        } else {
          switch (moveFreeCursor()) {
          case 0:
            this.turnStep = 1;
            setCursorMode(-1);
            break;
          case 1:
            if (placeCard(this.trackIndex[(this.cursorRow * this.mapWidth + this.cursorCol)], this.usedCard)) {
              this.turnStep = 100;
              this.cardCounts[this.cardUser][this.usedCard]--;
            } else {
              pushMessage(this.cardNames[this.usedCard] + "不能在此添加", -1, true);
            }
            break;
          default:
            break;
          }
        }
        break;
      case 4:
        // Card 4 ends the movement with no steps left and returns to movement state 1.
        this.actionArg = 3;
        this.turnStep = 1;
        this.stepsLeft = 0;
        this.cardCounts[this.cardUser][this.usedCard]--;
        this.cardUser = -1;
        this.usedCard = -1;
        break;
      case 5:
        if (this.cursorMode < 0) {
          setCursorMode(0);
        } else {
          switch (moveFreeCursor()) {
          case 0:
            this.turnStep = 1;
            setCursorMode(-1);
            break;
          case 1:
            {
              // Card 5 turns every walking player on the tile, the user included.
              int used = 0;
              // Negative trackIndex values, or values past trackData, have no tile record and are
              // never usable targets.
              if ((this.trackIndex[(this.cursorRow * this.mapWidth + this.cursorCol)] >= 0) && (this.trackIndex[(this.cursorRow * this.mapWidth + this.cursorCol)] < this.trackData.length))
              {
                // bits 1, 2, 4, 8 of entry 9 mark which players stand on the tile
                if (((this.trackData[this.trackIndex[(this.cursorRow * this.mapWidth + this.cursorCol)]][9] & 0x1) == 1) && (this.playerData[0][7] == 0)) {
                  turnAround(0);
                  pushMessage(this.cardTexts[this.usedCard][1][0], 0, true);
                  used = 1;
                }
                if (((this.trackData[this.trackIndex[(this.cursorRow * this.mapWidth + this.cursorCol)]][9] & 0x2) == 2) && (this.playerData[1][7] == 0)) {
                  turnAround(1);
                  pushMessage(this.cardTexts[this.usedCard][1][1], 1, true);
                  used = 1;
                }
                if (((this.trackData[this.trackIndex[(this.cursorRow * this.mapWidth + this.cursorCol)]][9] & 0x4) == 4) && (this.playerData[2][7] == 0)) {
                  turnAround(2);
                  pushMessage(this.cardTexts[this.usedCard][1][2], 2, true);
                  used = 1;
                }
                if (((this.trackData[this.trackIndex[(this.cursorRow * this.mapWidth + this.cursorCol)]][9] & 0x8) == 8) && (this.playerData[3][7] == 0)) {
                  turnAround(3);
                  pushMessage(this.cardTexts[this.usedCard][1][3], 3, true);
                  used = 1;
                }
              }

              if (used != 0) {
                this.turnStep = 100;
                this.cardCounts[this.cardUser][this.usedCard]--;
              } else {
                pushMessage(this.cardNames[this.usedCard] + "不能在此使用", -1, true);
              }
              break;
            }
          default:
            break;
          }
        }
        break;
      case 6:
        if (this.cursorMode < 0) {
          setCursorMode(1);
        } else {
          switch (advanceSteps()) {
          case 0:
            // Each sprite step clears the card on the row it reaches, and turnStep 80 follows the
            // last step.
            this.trackData[this.activeSlot][4] = -1;
            break;
          case 1:
            this.trackData[this.activeSlot][4] = -1;
            this.turnStep = 80;
            this.cardCounts[this.cardUser][this.usedCard]--;
            break;
          default:
            break;
          }
        }
        break;
      case 7:
        if (this.cursorMode < 0) {
          setCursorMode(0);
        } else {
          switch (moveFreeCursor()) {
          case 0:
            this.turnStep = 1;
            setCursorMode(-1);
            break;
          case 1:
            {
              int used = 0;
              if ((this.trackIndex[(this.cursorRow * this.mapWidth + this.cursorCol)] >= 0) && (this.trackIndex[(this.cursorRow * this.mapWidth + this.cursorCol)] < this.trackData.length))
              {
                // every other player on the tile pays a fifth of their money
                if (((this.trackData[this.trackIndex[(this.cursorRow * this.mapWidth + this.cursorCol)]][9] & 0x1) == 1) && (this.playerData[0][7] == 0) && (this.currentPlayer != 0))
                {
                  pushMessage("收取" + this.playerNames[0] + (this.playerMoney[0] / 5L) + "元", -1, true);
                  // A player for whom hasFreeCard(i, 8) holds pays nothing, but the card still
                  // counts as used.
                  if (hasFreeCard(0, 8)) {
                    pushMessage("免费卡生效", -1, true);
                    useFreeCard(0, 8);
                  } else {
                    if (transferMoney(0, this.playerMoney[0] / 5L, this.currentPlayer)) {
                      spawnEffect((byte)99, this.screenWidth >> 1, this.screenHeight >> 1);
                    }
                    pushMessage(this.cardTexts[this.usedCard][1][0], 0, true);
                  }
                  used = 1;
                }
                if (((this.trackData[this.trackIndex[(this.cursorRow * this.mapWidth + this.cursorCol)]][9] & 0x2) == 2) && (this.playerData[1][7] == 0) && (this.currentPlayer != 1))
                {
                  pushMessage("收取" + this.playerNames[1] + (this.playerMoney[1] / 5L) + "元", -1, true);
                  if (hasFreeCard(1, 8)) {
                    pushMessage("免费卡生效", -1, true);
                    useFreeCard(1, 8);
                  } else {
                    if (transferMoney(1, this.playerMoney[1] / 5L, this.currentPlayer)) {
                      spawnEffect((byte)99, this.screenWidth >> 1, this.screenHeight >> 1);
                    }
                    pushMessage(this.cardTexts[this.usedCard][1][1], 1, true);
                  }
                  used = 1;
                }
                if (((this.trackData[this.trackIndex[(this.cursorRow * this.mapWidth + this.cursorCol)]][9] & 0x4) == 4) && (this.playerData[2][7] == 0) && (this.currentPlayer != 2))
                {
                  pushMessage("收取" + this.playerNames[2] + (this.playerMoney[2] / 5L) + "元", -1, true);
                  if (hasFreeCard(2, 8)) {
                    pushMessage("免费卡生效", -1, true);
                    useFreeCard(2, 8);
                  } else {
                    if (transferMoney(2, this.playerMoney[2] / 5L, this.currentPlayer)) {
                      spawnEffect((byte)99, this.screenWidth >> 1, this.screenHeight >> 1);
                    }
                    pushMessage(this.cardTexts[this.usedCard][1][2], 2, true);
                  }
                  used = 1;
                }
                if (((this.trackData[this.trackIndex[(this.cursorRow * this.mapWidth + this.cursorCol)]][9] & 0x8) == 8) && (this.playerData[3][7] == 0) && (this.currentPlayer != 3))
                {
                  pushMessage("收取" + this.playerNames[3] + (this.playerMoney[3] / 5L) + "元", -1, true);
                  if (hasFreeCard(3, 8)) {
                    pushMessage("免费卡生效", -1, true);
                    useFreeCard(3, 8);
                  } else {
                    if (transferMoney(3, this.playerMoney[3] / 5L, this.currentPlayer)) {
                      spawnEffect((byte)99, this.screenWidth >> 1, this.screenHeight >> 1);
                    }
                    pushMessage(this.cardTexts[this.usedCard][1][3], 3, true);
                  }
                  used = 1;
                }
              }
              if (used != 0) {
                this.turnStep = 100;
                this.cardCounts[this.cardUser][this.usedCard]--;
              } else {
                pushMessage(this.cardNames[this.usedCard] + "不能在此使用", -1, true);
              }
              break;
            }
          default:
            break;
          }
        }
        break;
      case 8:
        // Card 8 cannot be played from the hand. It acts only when a charge is due, through
        // hasFreeCard.
        pushMessage(this.cardNames[this.usedCard] + "不能在此使用", -1, true);
        this.turnStep = 1;
        break;
      case 9:
        if (this.dialogOpen) {
          return;
        }
        if (this.cursorMode < 0) {
          setCursorMode(0);
          return;
        }
        switch (this.cardSubStep) {
        case 0:
          switch (moveFreeCursor()) {
          case 0:
            this.turnStep = 1;
            setCursorMode(-1);
            break;
          case 1:
            {
              // playersOnTile[0] must be true for the card to work. Entries from 1 up stand for
              // players 0 upward, shifted by one.
              findPlayersOnTile(this.cursorCol, this.cursorRow);

              if (!this.playersOnTile[0]) {
                pushMessage(this.cardNames[this.usedCard] + "不能在此使用", -1, true);
                break;
              }

              // take the first other player that can be reached
              byte target;
              for (target = 1; target < this.playersOnTile.length; target++) {
                if (!this.playersOnTile[target] || (this.currentPlayer == target - 1))
                  continue;
                listCards(target - 1);
                if (this.handSize > 0) {
                  for (int i = 0; i < this.handSize; i++) {
                    this.cardLabels[i] = (this.cardNames[this.handCards[i]] + " × " + this.cardCounts[(target - 1)][this.handCards[i]]);
                  }
                  this.cardSubStep = 1;
                  // cardVictim remembers the player being taken from, for the menu in sub-step 1.
                  this.cardVictim = (byte)(target - 1);
                } else {
                  pushMessage(this.playerNames[target - 1] + "没有卡片!", -1, true);
                  setCursorMode(-1);
                  this.turnStep = 0;
                }
                break;
              }
              if (target == this.playersOnTile.length) {
                pushMessage(this.cardNames[this.usedCard] + "不能在此使用", -1, true);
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
              this.turnStep = 0;
              setCursorMode(-1);
            } else if (choice >= 0) {
              // The card is spent, and the chosen card moves from the victim to the user.
              removeCard(this.cardUser, this.usedCard);
              addCard(this.cardUser, this.handCards[choice]);
              removeCard(this.cardVictim, this.handCards[choice]);
              pushMessage(this.cardTexts[this.usedCard][1][this.cardVictim], this.cardVictim, true);
              this.turnStep = 100;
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
        switch (this.cardSubStep)
        {
        case 0:
          // Only slot types 0 to 2 can be taken. Entry 5 of the slot indexes lotData.
          switch (this.trackData[this.activeSlot][3]) {
          case 0:
          case 1:
          case 2:
            {
              byte b;
              if (((b = this.trackData[this.activeSlot][5]) >= 0) && (b < this.lotData.length)) {
                // lotData entry 3 is the owning player, or -1 when unowned. lotCounts counts
                // owned tiles per player and must change with every change of owner.
                if (this.lotData[b][3] == this.cardUser) {
                  pushMessage(this.cardNames[this.usedCard] + "不能在此使用", -1, true);
                  this.turnStep = 1;
                } else if (this.lotData[b][0] == 20) {
                  if (this.lotData[b][3] == -1) {
                    this.lotData[b][3] = this.cardUser;
                    this.lotCounts[this.cardUser] += 1;
                    if (this.lotData[b][4] == 0) {
                      this.lotData[b][4] += 1;
                    }
                    removeCard(this.cardUser, this.usedCard);
                    this.turnStep = 100;
                  } else {
                    this.lotCounts[this.lotData[b][3]] -= 1;
                    this.lotData[b][3] = this.cardUser;
                    this.lotCounts[this.cardUser] += 1;
                    removeCard(this.cardUser, this.usedCard);
                    this.turnStep = 100;
                  }
                } else if (this.lotData[b][0] == 21) {
                  if (this.lotData[b][3] >= 0) {
                    this.lotCounts[this.lotData[b][3]] -= 1;
                    this.lotData[b][3] = this.cardUser;
                    this.lotCounts[this.cardUser] += 1;
                    removeCard(this.cardUser, this.usedCard);
                    this.turnStep = 100;
                  }
                  else {
                    // An unowned type-21 lot needs a building type first, which is chosen in
                    // sub-step 1.
                    pushMessage("请选择建盖类型", -1, true);
                    this.cardSubStep = 1;
                  }
                }
                else {
                  pushMessage(this.cardNames[this.usedCard] + "不能在此使用", -1, true);
                  this.turnStep = 1;
                }
              }
              else {
                pushMessage(this.cardNames[this.usedCard] + "不能在此使用", -1, true);
                this.turnStep = 1;
              }
              break;
            }
          default:
            pushMessage(this.cardNames[this.usedCard] + "不能在此使用", -1, true);
            this.turnStep = 1;
            break;
          }
          break;
        case 1:
          {
            if (this.dialogOpen) {
              return;
            }
            byte b = this.trackData[this.activeSlot][5];
            byte choice;
            // human players choose the building type, others get a random one
            if (this.humanTurn)
              choice = drawMenu(true, paramGraphics, this.hotelTypeLabels.length, this.hotelTypeLabels, 2, 30, 50, true, false);
            else
              choice = (byte)(Math.abs(this.random.nextInt()) % this.hotelTypeLabels.length);
            if ((choice >= 0) && (choice < this.hotelTypeLabels.length)) {
              this.lotData[b][5] = choice;
              this.lotData[b][3] = this.cardUser;
              if (this.lotData[b][4] == 0) {
                this.lotData[b][4] += 1;
              }
              this.lotCounts[this.cardUser] += 1;
              removeCard(this.cardUser, this.usedCard);
              this.turnStep = 100;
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
      this.turnStep = 80;
      switch (this.usedCard) {
      case 2:
        {
          // 3x3 area around the cursor, stepping diagonally across the map grid
          int startCol = this.cursorCol;
          // With the cursor at (c, r) the first line covers (c, r-2), (c+2, r-1) and (c+4, r). The
          // second line starts at (c-2, r-1) and the third at (c-4, r), so (c, r) is the centre
          // cell.
          int startRow = this.cursorRow - 2;
          for (int line = 0; line < 3; line++) {
            int col = startCol;
            int row = startRow;
            for (int step = 0; step < 3; step++) {
              if ((col >= 0) && (col < this.mapWidth) && (row >= 0) && (row < this.mapHeight)) {
                int cell = row * this.mapWidth + col;
                if ((this.trackIndex[cell] >= 0) && (this.trackIndex[cell] < this.trackData.length)) {
                  this.trackData[this.trackIndex[cell]][4] = -1;
                  // Walking players inside the area go to hospitalSlot for three days, with their
                  // reaction lines.
                  if (((this.trackData[this.trackIndex[cell]][9] & 0x1) == 1) && (this.playerData[0][7] == 0)) {
                    setPlayerMark(false, (byte)0, this.trackIndex[cell]);
                    this.playerData[0][7] = 1;
                    this.playerData[0][8] = 3;
                    moveToSlot((byte)0, this.hospitalSlot);
                    pushMessage(this.cardTexts[this.usedCard][1][0], 0, true);
                  }
                  if (((this.trackData[this.trackIndex[cell]][9] & 0x2) == 2) && (this.playerData[1][7] == 0)) {
                    setPlayerMark(false, (byte)1, this.trackIndex[cell]);
                    this.playerData[1][7] = 1;
                    this.playerData[1][8] = 3;
                    moveToSlot((byte)1, this.hospitalSlot);
                    pushMessage(this.cardTexts[this.usedCard][1][1], 1, true);
                  }
                  if (((this.trackData[this.trackIndex[cell]][9] & 0x4) == 4) && (this.playerData[2][7] == 0)) {
                    setPlayerMark(false, (byte)2, this.trackIndex[cell]);
                    this.playerData[2][7] = 1;
                    this.playerData[2][8] = 3;
                    moveToSlot((byte)2, this.hospitalSlot);
                    pushMessage(this.cardTexts[this.usedCard][1][2], 2, true);
                  }
                  if (((this.trackData[this.trackIndex[cell]][9] & 0x8) == 8) && (this.playerData[3][7] == 0)) {
                    setPlayerMark(false, (byte)3, this.trackIndex[cell]);
                    this.playerData[3][7] = 1;
                    this.playerData[3][8] = 3;
                    moveToSlot((byte)3, this.hospitalSlot);
                    pushMessage(this.cardTexts[this.usedCard][1][3], 3, true);
                  }
                }
                else if ((this.lotIndex[cell] >= 0) && (this.lotIndex[cell] < this.lotData.length)
                    && ((this.lotData[this.lotIndex[cell]][0] == 20) || (this.lotData[this.lotIndex[cell]][0] == 21))
                    && (this.lotData[this.lotIndex[cell]][4] > 0))
                {
                  // Cells without a tile record fall back to lotIndex. Types 20 and 21 lose one
                  // level, and at 0 they lose their owner, who has one lot fewer. Type 21 also
                  // loses its building type.
                  this.lotData[this.lotIndex[cell]][4] -= 1;
                  if (this.lotData[this.lotIndex[cell]][4] == 0) {
                    // A lot can stand unowned at a level above 0 once its owner is out.
                    if (this.lotData[this.lotIndex[cell]][3] >= 0) {
                      this.lotCounts[this.lotData[this.lotIndex[cell]][3]] -= 1;
                    }
                    if (this.lotData[this.lotIndex[cell]][0] == 20) {
                      this.lotData[this.lotIndex[cell]][3] = -1;
                    }
                    if (this.lotData[this.lotIndex[cell]][0] == 21) {
                      this.lotData[this.lotIndex[cell]][3] = -1;
                      this.lotData[this.lotIndex[cell]][5] = -1;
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
      // cardWait counts passes. The state leaves on the 11th pass after the dialog closes, or at
      // once when a command is pending.
      this.cardWait += 1;
      // 9999 means no command is pending
      if ((!this.dialogOpen && this.cardWait > 10) || (this.pendingCommand != 9999)) {
        this.turnStep = 100;
        this.cardWait = 0;
        if (this.pendingCommand != 9999) {
          this.pendingCommand = 9999;
          return;
        }
      }
      break;
    case 100:
      if (!this.dialogOpen)
      {
        setCursorMode(-1);
        this.cardUser = -1;
        this.usedCard = -1;
        this.actionArg = 0;
        this.turnStep = 0;
      }
      break;
    default:
      break;
    }
  } 

	/**
	 * Flips the direction flag between 0 and 1 and turns the player to face the row's [7] or [8].
	 */
	private void turnAround(int playerIndex) {
		if (playerIndex < 0 || playerIndex >= 4) {
			System.out.println("error in turnaround(int)");
			return;
		}
		// abs(x - 1) maps 0 to 1 and 1 to 0.
		playerData[playerIndex][1] = (byte) Math
				.abs(playerData[playerIndex][1] - 1);
		if (playerData[playerIndex][1] == 0)
			playerData[playerIndex][4] = trackData[playerData[playerIndex][0]][7];
		else
			playerData[playerIndex][4] = trackData[playerData[playerIndex][0]][8];
	}

	
	/*
	 * 玩家手中是否有 8 号卡牌（cardNum 未使用）
	 */
	private boolean hasFreeCard(int playerIndex,int cardNum) {
		if (playerIndex < 0 || playerIndex >= 4 || 8 >= cardCounts[playerIndex].length)
			return false;
		return cardCounts[playerIndex][8] > 0;
	}
	
	/*
	 * 移除 8 号卡牌成功后显示对应信息
	 */
	private void useFreeCard(int who,int cardType) {
		// The card's opening line is shown only when a card was actually removed.
		if(removeCard(who,8)) pushMessage(cardTexts[8][0][who], who, true);
	}
	

	// 标记站在(x, y)格子上的玩家
	private void findPlayersOnTile(int x, int y) {
		for (int i = 0; i < playersOnTile.length; i++) {
			playersOnTile[i] = false;
		}
		if (x >= 0 && x < mapWidth && y >= 0 && y < mapHeight) {
			int tileIndex = y * mapWidth + x;
			
			if (trackIndex[tileIndex] >= 0 && trackIndex[tileIndex] < trackData.length) {
				// Bit p of [9] marks player p on the tile, and only players whose [7] is 0 count.
				// Any such player sets slot 0, and player p also sets slot p + 1, so playersOnTile
				// needs at least 5 entries.
				if ((trackData[trackIndex[tileIndex]][9] & 1) == 1
						&& playerData[0][7] == 0) {
					playersOnTile[0] = playersOnTile[1] = true;
				}

				if ((trackData[trackIndex[tileIndex]][9] & 2) == 2
						&& playerData[1][7] == 0) {
					playersOnTile[0] = playersOnTile[2] = true;
				}

				if ((trackData[trackIndex[tileIndex]][9] & 4) == 4
						&& playerData[2][7] == 0) {
					playersOnTile[0] = playersOnTile[3] = true;
				}

				if ((trackData[trackIndex[tileIndex]][9] & 8) == 8
						&& playerData[3][7] == 0) {
					playersOnTile[0] = playersOnTile[4] = true;
				}
			}
		}	
	}

	// 自由移动光标，返回按键选择结果
	private byte moveFreeCursor() {
		byte directionChosen = -1;
		// The step animation matches advanceSteps: four frames, then the cursor moves two columns
		// and one row in heroDir.
		if (cursorPhase == 0){
			stepFrame++;
			switch (heroDir) {
			case 1:
				heroOffsetY += 4;
				heroOffsetX -= 8;
				break;
			case 2:
				heroOffsetY -= 4;
				heroOffsetX += 8;
				break;
			case 3:
				heroOffsetX += 8;
				heroOffsetY += 4;
				break;
			case 4:
				heroOffsetX -= 8;
				heroOffsetY -= 4;
				break;
			default:
				break;
			}

			if (stepFrame >= 4) {
				cursorPhase = 1;
				stepFrame = 0;
				heroOffsetX = heroOffsetY = 0;
				// This runs before edgeFlags is tested. Bit 2 holds the view row and bit 1 holds
				// the view column while the cursor still moves.
				updateEdgeFlags();
				switch (heroDir) {
				case 1:
					if ((edgeFlags & 2) == 0)
						viewRow++;
					if ((edgeFlags & 1) == 0)
						viewCol -= 2;
					cursorRow++;
					cursorCol -= 2;
					break;
				case 2:
					if ((edgeFlags & 2) == 0)
						viewRow--;
					if ((edgeFlags & 1) == 0)
						viewCol += 2;
					cursorRow--;
					cursorCol += 2;
					break;
				case 3:
					if ((edgeFlags & 2) == 0)
						viewRow++;
					if ((edgeFlags & 1) == 0)
						viewCol += 2;
					cursorRow++;
					cursorCol += 2;
					break;
				case 4:
					if ((edgeFlags & 2) == 0)
						viewRow--;
					if ((edgeFlags & 1) == 0)
						viewCol -= 2;
					cursorRow--;
					cursorCol -= 2;
					break;
				default:
					break;
				}

			}
		}
		// Returns 0 for -7 and 1 for -6 or -5. It returns -1 otherwise, including during the
		// animation.
		if (cursorPhase == 1){
			switch (pendingCommand) {
			case -7:
				directionChosen = 0;
				pendingCommand = 9999;
				break;				
			case -6:
			case -5:
				directionChosen = 1;
				pendingCommand = 9999;
				break;
			// Direction keys leave keyCode as it is, so the step repeats on later calls until
			// keyCode changes. heroDir is set even when the move is refused, but then cursorPhase
			// stays 1.
			case -4:
				if (canMoveTo(cursorCol + 2, cursorRow + 1))
					cursorPhase = 0;
				heroDir = 3;
				break;
			case -3:
				if (canMoveTo(cursorCol - 2, cursorRow - 1))
					cursorPhase = 0;
				heroDir = 4;
				break;
			case -2:
				if (canMoveTo(cursorCol - 2, cursorRow + 1))
					cursorPhase = 0;
				heroDir = 1;
				break;
			case -1:
				if (canMoveTo(cursorCol + 2, cursorRow - 1))
					cursorPhase = 0;
				heroDir = 2;
				break;
			default:
				break;
			}			
			
		}
		return directionChosen;
		
	}

	// 判断能否移动到该格
	private boolean canMoveTo(int nx, int ny) {
		// 视图锁定时只能在视图范围内移动
		if (viewLocked && cursorMode == 0 && cardUser >= 0) {
			// In the locked view, nx runs from viewCol + 3 to viewCol + viewWidth and ny from
			// viewRow + 2 to viewRow + viewHeight.
			if (nx >= viewCol + 3 && nx + 1 < viewCol + 2 + viewWidth
					&& ny >= viewRow + 2 && ny < viewRow + 1 + viewHeight)
				return true;
			return false;
		}
		// Outside the locked view the target must keep clear of column 0, row 0 and the last
		// column.
		if (nx <= 0 || nx + 1 >= mapWidth || ny <= 0 || ny >= mapHeight)
			return false;
		return true;
	}

	/**
	 * Takes the first free slot of 20 and starts it at its target. When all 20 are active the
	 * effect is dropped.
	 */
	private void spawnEffect(byte animType, int x, int y) {
		for (int i = 0; i < 20; i++) {
			if (!effectActive[i]) {
				// busy is set at once, so waiting states see it before the next updateEffects.
				busy = true;
				effectActive[i] = true;
				effectType[i] = animType;
				effectPhase[i] = 0;
				effectTargetX[i] = x;
				effectTargetY[i] = y;
				effectX[i] = effectTargetX[i];
				effectY[i] = effectTargetY[i];
				effectCooldown[i] = 0;
				return;
			}
		}
	}

	private void updateEffects() {
		// busy is recomputed from the active slots on each call.
		busy = false;
		for (int j = 0; j < 20; j++) {
			if (!effectActive[j])
				continue;
			busy = true;
			switch (effectType[j]) {
			// Type 2 falls from y -20 by 20 pixels a frame and becomes an explosion at its target.
			case 2:
				switch (effectPhase[j]) {
				case 0:
					effectX[j] = effectTargetX[j];
					effectY[j] = -20;
					effectPhase[j] = 1;
					break;
				case 1:
					break;
				default:
					continue;		
				}

				effectY[j] = effectY[j] + 20;
				if (effectY[j] >= effectTargetY[j]) {
					effectActive[j] = false;
					spawnEffect((byte) 100, effectTargetX[j], effectTargetY[j]);
				}
				break;
			// Type 80 rises 3 pixels a frame and ends 30 pixels above its start, after 10 frames.
			case 80:
				switch (effectPhase[j]) {
				case 0:
					effectY[j] = effectY[j] - 3;
					if (Math.abs(effectTargetY[j] - effectY[j]) >= 30)
						effectActive[j] = false;
					break;
				default:
					break;					
				}
				break;
			// Type 99 drops from y -30 at 20 pixels a frame, holds at its target, and ends once
			// drawEffects has counted 20 more frames.
			case 99:
				switch (effectPhase[j]) {
				case 0:
					effectX[j] = screenWidth >> 1;
					effectY[j] = -30;
					effectPhase[j] = 1;
					break;
				case 1:
					break;
				case 2:
					if (effectCooldown[j] >= 20)
						effectActive[j] = false;
					continue;
				default:
					continue;					
				}
				effectY[j] = effectY[j] + 20;
				if (effectY[j] >= effectTargetY[j]) {
					effectPhase[j] = 2;
					effectY[j] = effectTargetY[j];
					effectCooldown[j] = 0;
				}
				break;
			// Type 100 only fixes its position here, and drawEffects ends it.
			case 100:
				if (effectPhase[j] == 0) {
					effectX[j] = effectTargetX[j];
					effectY[j] = effectTargetY[j];
					effectPhase[j] = 1;
				}
				break;
			// Type 101 drifts 1 pixel a frame to the right and ends after 12 drawn frames.
			case 101:
				switch (effectPhase[j]) {
				case 0:
					effectX[j] = effectTargetX[j];
					effectY[j] = effectTargetY[j];
					effectPhase[j] = 1;
					break;
				case 1:
					effectX[j] = effectX[j] + 1;
					if (effectCooldown[j] >= 12) {
						effectActive[j] = false;
					}
					break;
				default:
					break;					
				}
				break;
			default:
				break;					
			}
		}
	}

	private void drawEffects(Graphics g) {
		if (busy) {
			for (int k = 0; k < 20; k++) {
				if (effectActive[k]) {
					switch (effectType[k]) {
					case 2:
						g.drawImage(bulletImage, effectX[k], effectY[k],
								Graphics.TOP | Graphics.HCENTER);
						break;
					case 99:
						g.drawImage(eliminatedImage, effectX[k], effectY[k],
								Graphics.HCENTER | Graphics.VCENTER);
						try {
							// Each drawn frame of type 99 sleeps 100 ms inside paint, which slows
							// the whole game while it shows.
							Thread.sleep(100);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						break;
					case 100:
						// The frame index (count % 8) / 4 is 0 for counts 0 to 3 and 1 for counts
						// 4 to 7, and the effect ends at count 7.
						g.drawImage(boomFrames[effectCooldown[k]
						        						% (boomFrames.length << 1) / boomFrames.length],
							effectX[k], effectY[k],
						Graphics.HCENTER | Graphics.VCENTER);
						if (effectCooldown[k] >= (boomFrames.length << 1) - 1)
						effectActive[k] = false;
						break;
					case 101:
						// A 151 by 107 window shows frame number effectCooldown of the strip,
						// which holds one frame every 151 pixels.
						g.setClip(effectX[k], effectY[k], 151, 107);
						g.drawImage(windImage, effectX[k]
								- effectCooldown[k] * 151, effectY[k],
								Graphics.TOP | Graphics.LEFT);
						g.setClip(0, 0, screenWidth, screenHeight);
						break;
					default:
						break;		
					}
					// Each active effect counts one more drawn frame here, and the timers above
					// read that count.
					effectCooldown[k]++;
				}
				
			}
		}
	}

	// 人物移动到路线上的某一格
	private void moveToSlot(byte playerIndex, byte slot) {
		if (playerIndex >= 4 || playerIndex < 0 || slot < 0
				|| slot >= trackData.length) {
			System.out.println("error in moveTo()");
			return;
		}
		playerData[playerIndex][0] = slot;
		// When the state code is not 0, as for a player sent to hospitalSlot, the direction is
		// drawn at random.
		if (playerData[playerIndex][7] != 0)
			playerData[playerIndex][1] = (byte) (Math
					.abs(random.nextInt()) % 2);
		playerData[playerIndex][2] = trackData[slot][1];
		playerData[playerIndex][3] = trackData[slot][2];
		if (playerData[playerIndex][1] == 0)
			playerData[playerIndex][4] = trackData[slot][7];
		else
			playerData[playerIndex][4] = trackData[slot][8];
		// Uses the same view origin rule as initPlayers: 9 columns left and 11 rows up, clamped to
		// the map.
		playerData[playerIndex][5] = (byte) (playerData[playerIndex][2]
				- 7 - 2);
		playerData[playerIndex][6] = (byte) (playerData[playerIndex][3]
				- 10 - 1);
		if (playerData[playerIndex][5] < -2)
			playerData[playerIndex][5] = -2;
		if (playerData[playerIndex][6] < -1)
			playerData[playerIndex][6] = -1;
		while (playerData[playerIndex][5] + 2 + viewWidth > mapWidth)
			playerData[playerIndex][5]--;
		while (playerData[playerIndex][6] + 1 + viewHeight > mapHeight)
			playerData[playerIndex][6]--;
		// The old row's bit is not cleared here, so callers clear it first.
		setPlayerMark(true, playerIndex, slot);
	}

	private void returnToPlayer(int horizonal, int player) {
		setCursorMode(-1);
		// setCursorMode(-1) runs first and clears viewLocked. An out-of-range player index ends the
		// application.
		if(player>=0&&player<4)
		swapPlayerParams(true, player);
		else{
			System.out.println("error in changeDrawPoint(int whichPoint,int who)");
			System.exit(0);
			}
	}

	private void setCursorMode(int mode) {
		cursorMode = mode;
		// Mode 0 sets viewLocked only for the listed usedCard values and never clears it; only mode
		// -1 clears it.
		if (cursorMode == 0 || cursorMode == 1) {
			if (cursorMode == 0) {
				switch (usedCard) {
				case 0:
				case 3:
				case 5:
				case 7:
				case 9:
					viewLocked = true;
					break;
				default:
					break;
				}
			}
			// Mode 1 gives the sprite walk 7 steps.
			if (cursorMode == 1)
				stepsLeft = 7;
		}
		if (cursorMode == -1) {
			viewLocked = false;
			// Leaving cursor mode reloads the card user's row into the working fields.
			if (cardUser >= 0)
				swapPlayerParams(true, cardUser);
		}
	}

	// 整理玩家手牌；玩家编号非法时随机挑选可购买的卡牌
	private void listCards(int player) {
		if (player>=0&&player <4) {
			handSize = 0;
			for (byte j = 0; j <cardCounts[player].length; j++){
				if (cardCounts[player][j] > 0) {
					//记录玩家持有的卡牌编号
					handCards[handSize] = j;	
					handSize++;
				}
			}
			return;
		}else {
			byte k = 0;
			byte l = 0;
			// Offers from 1 to 11 distinct cards.
			buyCount =(byte) (Math.abs(random.nextInt())% cardSlots.length  + 1);
			// Values are drawn from cardSlots by rejection until they are distinct, so cardSlots
			// must hold at least buyCount distinct entries and buyIndices must fit
			// cardSlots.length items.
			while (k < buyCount) {
				byte k2 = cardSlots[(Math.abs(random.nextInt())
						% cardSlots.length)];
				for (l = 0; l < k && buyIndices[l] != k2; l++)
					;
				if (l != k) continue;
				buyIndices[k++] = k2;
			}
		}

	}

	/**
	 * Draws a framed menu at (px, py) and handles one command. It returns the chosen index, -1 on
	 * cancel or -2 while undecided, and keeps the layout from the first call until a choice closes
	 * the menu.
	 */
	private byte drawMenu(boolean showFrame, Graphics g, int optionCount,
			String[] lines, int maxRows, int px, int py, boolean leftSoftSelects,
			boolean rightSoftCancels) {
		g.setClip(0, 0, screenWidth, screenHeight);
		if (!menuOpen) {
			menuOpen = true;
			menuLayout[0] = 0;
			for (int q = 0; q < optionCount; q++) {
				if (lines[q].length() > menuLayout[0])
					menuLayout[0] = lines[q].length();
			}
			menuLayout[3] = optionCount < maxRows ? optionCount
					: maxRows;
			// The width is the longest label in characters times cjkCharWidth, plus 10 on each
			// side, so a 4-character label with 12-pixel glyphs gives 68.
			menuLayout[4] = menuLayout[0] * cjkCharWidth
					+ (menuPadding[2] << 1);
			// The height is rows times fontHeight, plus 10 above and below, plus 3 between rows.
			menuLayout[5] = fontHeight * menuLayout[3]
					+ (menuPadding[3] << 1)
					+ (menuLayout[3] - 1) * menuPadding[0];
			lastVisibleRow = (byte) (menuLayout[3] - 1);
			menuRow = 0;
			menuChoice = 0;
			menuFirstRow = 0;
		}
		byte selected = -2;
		if (showFrame) {
			g.setColor(9711714);
			g.fillRect(px, py, menuLayout[4], menuLayout[5]);
			g.setColor(-1);
			g.drawRect(px - 1, py - 1, menuLayout[4] + 1, menuLayout[5] + 1);
			g.setColor(0);
			g.drawRect(px - 2, py - 2, menuLayout[4] + 2, menuLayout[5] + 2);
		}
		// menuChoice is the chosen option, menuRow is the highlighted visible row, and
		// menuFirstRow is the index of the first visible option.
		for (int q2 = 0; q2 <= lastVisibleRow; q2++) {
			g.setColor(0);
			if (q2 == menuRow)
				g.setColor(16776960);
			g.drawString(lines[q2 + menuFirstRow], px + (menuLayout[4] >> 1), py
					+ menuPadding[3] + q2 * (fontHeight + menuPadding[0]),
					Graphics.TOP | Graphics.HCENTER);
		}
		switch (pendingCommand) {
		case -7:
			if (rightSoftCancels) {
				selected = -1;
				pendingCommand = 9999;
			}
			break;
		case -6:
			if (leftSoftSelects) {
				selected = menuChoice;
				pendingCommand = 9999;
			}
			break;
		case -5:
			selected = menuChoice;
			pendingCommand = 9999;
			break;
		case -2:
			// Down scrolls the window when the highlight is on the last visible row. With 6
			// options and 4 rows, choice 3 on row 3 moves to choice 4 with first row 1, still on
			// row 3.
			if (menuRow == lastVisibleRow && menuChoice < optionCount - 1)
				menuFirstRow++;
			if (menuChoice < optionCount - 1)
				menuChoice++;
			if (menuRow < lastVisibleRow)
				menuRow++;

			pendingCommand = 9999;
			break;
		case -1:
			if (menuRow == 0 && menuChoice > 0)
				menuFirstRow--;
			if (menuChoice > 0)
				menuChoice--;
			if (menuRow > 0)
				menuRow--;
			pendingCommand = 9999;
			break;
		default:
			break;
		}
		
		//一次完成菜单选择后，重置menuOpen
		if(selected!=-2) menuOpen = false;
		return selected;
	}

	/**
	 * Fills the box, draws a white border and then light 5-pixel ticks at each corner.
	 */
	private void drawPanel(Graphics g, int x, int y, int w, int h, int color, boolean shadow) {
		g.setClip(0, 0, screenWidth, screenHeight);
		g.setColor(color);
		g.fillRect(x, y, w, h);
		g.setColor(16777215);
		g.drawRect(x, y, w - 1, h - 1);
		g.setColor(255, 255, 231);
		g.drawLine(x, y, x + 4, y); // 左上角
		g.drawLine(x, y, x, y + 4);
		g.drawLine(x, y + h - 1, x + 4, y + h - 1); // 左下角
		g.drawLine(x, y + h - 1, x, y + h - 4 - 1);
		g.drawLine(x + w - 1, y, x + w - 4 - 1, y); // 右上角
		g.drawLine(x + w - 1, y, x + w - 1, y + 4);
		g.drawLine(x + w - 1, y + h - 1, x + w - 4 - 1, y + h - 1); // 右下角
		g.drawLine(x + w - 1, y + h - 1, x + w - 1, y + h - 4 - 1);
	}

	//设置或清除格子上玩家 player 的标记位
	private void setPlayerMark(boolean set, byte player, byte slot) {
		if (set)
			switch (player) {
			case 0:
				trackData[slot][9] = (byte) (trackData[slot][9] | 0x01);
				break;
			case 1:
				trackData[slot][9] = (byte) (trackData[slot][9] | 0x02);
				break;
			case 2:
				trackData[slot][9] = (byte) (trackData[slot][9] | 0x04);
				break;
			case 3:
				trackData[slot][9] = (byte) (trackData[slot][9] | 0x08);
				break;
				default:
					break;
			}
		else
			switch (player) {
			case 0:
				// Each clear mask keeps the other three low bits and also drops any bits above
				// them.
				trackData[slot][9] = (byte) (trackData[slot][9] & 0x0e);
				break;
			case 1:
				trackData[slot][9] = (byte) (trackData[slot][9] & 0x0d);
				break;
			case 2:
				trackData[slot][9] = (byte) (trackData[slot][9] & 0x0b);
				break;
			case 3:
				trackData[slot][9] = (byte) (trackData[slot][9] & 0x07);
				break;		
				default:
					break;
			}

	}
	
	//按剩余步数沿路线移动
	private byte advanceSteps() {
		byte result = -1;
		if (stepsLeft > 0) {
			stepFrame++;
			switch (heroDir) {
			case 1:
				heroOffsetY += 4;
				heroOffsetX -= 8;
				break;
			case 2:
				heroOffsetY -= 4;
				heroOffsetX += 8;
				break;
			case 3:
				heroOffsetX += 8;
				heroOffsetY += 4;
				break;
			case 4:
				heroOffsetX -= 8;
				heroOffsetY -= 4;
				break;
			default:
				break;
			}

			if (stepFrame >= 4) {
				result = 0;
				stepsLeft--;
				stepFrame = 0;
				heroOffsetX = heroOffsetY = 0;
				updateEdgeFlags();
				switch (heroDir) {
				case 1:
					if ((edgeFlags & 2) == 0) viewRow++;
					if ((edgeFlags & 1) == 0) viewCol -= 2;
					cursorRow++;
					cursorCol -= 2;
					break;
				case 2:
					if ((edgeFlags & 2) == 0) viewRow--;
					if ((edgeFlags & 1) == 0) viewCol += 2;
					cursorRow--;
					cursorCol += 2;
					break;
				case 3:
					if ((edgeFlags & 2) == 0) viewRow++;
					if ((edgeFlags & 1) == 0) viewCol += 2;
					cursorRow++;
					cursorCol += 2;
					break;
				case 4:
					if ((edgeFlags & 2) == 0) viewRow--;
					if ((edgeFlags & 1) == 0) viewCol -= 2;
					cursorRow--;
					cursorCol -= 2;
					break;
				default:
					break;
				}
				// The tile's player bit follows the walker only while cursorMode is negative.
				if (cursorMode < 0) setPlayerMark(false, currentPlayer, activeSlot);
				// Forward moves to the next row, wrapping from the last row to 0, and takes its
				// [7]. Backward moves to the previous row and takes its [8].
				if (forward) {
					activeSlot = (byte) ((activeSlot + 1) % trackData.length );
					heroDir = trackData[activeSlot][7];
				} else {
					activeSlot = (byte) ((activeSlot - 1) < 0 ? (trackData.length - 1) : (activeSlot - 1));
					heroDir = trackData[activeSlot][8];
				}
				if (cursorMode < 0) setPlayerMark(true, currentPlayer, activeSlot);
			}
		}
		if (stepsLeft <= 0)result = 1;
		return result;
	}

    /**
     * Draws the ground, track tokens, buildings, placed cards and heroes, the walker or cursor,
     * and the status bar, in that order, for the view at viewCol and viewRow.
     */
    private void paintMap(Graphics graphics) {
        // The grid starts 32 pixels left and 16 up, matching the -2 column and -1 row margins, and
        // moves against the walker's step offset.
        this.drawX = (byte) (-this.heroOffsetX - 32);
        this.drawY = (byte) (-this.heroOffsetY - 16);
        this.originX = this.drawX;
        this.originY = this.drawY;
        this.startCol = this.viewCol;
        this.startRow = this.viewRow;
        this.endCol = (short) (this.startCol + this.viewWidth + 4);
        this.endRow = (short) (this.startRow + this.viewHeight + 2);
        this.updateEdgeFlags();
        // With a horizontal edge flag the grid stays put, and the walker's offset moves the hero
        // instead.
        if ((this.edgeFlags & 1) > 0) {
            this.originX = -32;
        }

        if ((this.edgeFlags & 2) > 0) {
            this.originY = -16;
        }

        // ground tiles
        this.drawX = this.originX;
        this.drawY = this.originY;
        this.tileY = this.startRow;
        while (this.tileY < this.endRow) {
            this.tileX = this.startCol;

            while (this.tileX < this.endCol) {
                if (this.tileX >= 0 && this.tileY >= 0 && this.tileX < this.mapWidth && this.tileY < this.mapHeight) {
                    // A cell code packs a sheet position as row * sheetColumns + col. With
                    // sheetColumns 8, code 19 gives row 2, col 3, so the sheet is shifted 48 left
                    // and 32 up.
                    this.tileRow = this.groundTiles[this.tileX][this.tileY] / this.sheetColumns;
                    this.tileCol = this.groundTiles[this.tileX][this.tileY] - this.tileRow * this.sheetColumns;
                    if (this.groundTiles[this.tileX][this.tileY] >= 0) {
                        graphics.setClip(this.drawX, this.drawY, 16, 16);
                        // Shifting the whole sheet under a 16x16 clip shows only the chosen tile.
                        graphics.drawImage(this.mapImage, this.drawX - (this.tileCol << 4), this.drawY - (this.tileRow << 4), Graphics.TOP | Graphics.LEFT);
                    } else {
                        graphics.setColor(0);
                        graphics.fillRect(this.drawX, this.drawY, 16, 16);
                    }
                } else {
                    graphics.setColor(0);
                    graphics.fillRect(this.drawX, this.drawY, 16, 16);
                }

                this.drawX += 16;
                this.tileX++;
            }

            this.drawX = this.originX;
            this.drawY += 16;
            this.tileY++;
        }

        // map tokens (codes 0..19)
        graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
        // Tokens are drawn 16 pixels up and left of their cell, over one extra column on each
        // side.
        this.drawX = (short) (this.originX - 16);
        this.drawY = this.originY;
        this.tileY = this.startRow;
        while (this.tileY < this.endRow + 1) {
            this.tileX = (short) (this.startCol - 1);

            while (this.tileX < this.endCol + 1) {
                if (this.tileX >= 0 && this.tileY >= 0 && this.tileX < this.mapWidth && this.tileY < this.mapHeight) {
                    if (this.cellTypes[this.tileX][this.tileY] >= 0 && this.cellTypes[this.tileX][this.tileY] <= 19) {
                        switch (this.cellTypes[this.tileX][this.tileY]) {
                            case 0:
                            case 1:
                            case 10:
                            case 11:
                            case 12:
                            case 13:
                            case 14:
                                graphics.drawImage(this.cellImages[this.cellTypes[this.tileX][this.tileY]][0], this.drawX - 16, this.drawY - 16, Graphics.TOP | Graphics.LEFT);
                                break;
                            case 2:
                                graphics.drawImage(this.cellImages[this.cellTypes[this.tileX][this.tileY]][this.frameCounter % 3], this.drawX - 16, this.drawY - 16, Graphics.TOP | Graphics.LEFT);
                                break;
                            default:
                                break;
                        }
                    }
                } else {
                    graphics.setColor(0);
                    graphics.fillRect(this.drawX, this.drawY, 16, 16);
                }

                this.drawX += 16;
                this.tileX++;
            }

            this.drawX = (short) (this.originX - 16);
            this.drawY += 16;
            this.tileY++;
        }

        // buildings (codes 20..39) with owner markers
        graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
        this.drawX = (short) (this.originX - 48);
        this.drawY = this.originY;
        this.tileY = this.startRow;
        // Buildings scan three extra columns each side and eight extra rows below, so tall sprites
        // rooted off screen still show.
        while (this.tileY < this.endRow + 8) {
            this.tileX = (short) (this.startCol - 3);

            while (this.tileX < this.endCol + 3) {
                if (this.tileX >= 0 && this.tileY >= 0 && this.tileX < this.mapWidth && this.tileY < this.mapHeight) {
                    if (this.cellTypes[this.tileX][this.tileY] >= 20 && this.cellTypes[this.tileX][this.tileY] <= 39) {
                        byte building;
                        // lotIndex is row-major (y * mapWidth + x), while groundTiles and cellTypes
                        // are indexed [x][y]. An index outside lotData ends the application.
                        if ((building = this.lotIndex[this.tileY * this.mapWidth + this.tileX]) < 0 || building >= this.lotData.length) {
                            System.out.println("error in mapBuildAssitant[y*mapWidth+x] = " + building);
                            System.exit(0);
                        }

                        switch (this.lotData[building][0]) {
                            case 20:
                                if (this.lotData[building][4] > 0) {
                                    // (mapNumber - 1) / 2 picks the offset set: mapNumber 1 and
                                    // 2 use set 0, and 3 and 4 use set 1. The level
                                    // lotData[building][4] picks the offset row and, minus one, the
                                    // frame, so it must stay within 1..4.
                                    graphics.drawImage(this.cellImages[20][this.lotData[building][4] - 1], this.drawX + this.buildPriceCoordinates[(this.mapNumber - 1) / 2][this.lotData[building][4]][0], this.drawY + this.buildPriceCoordinates[(this.mapNumber - 1) / 2][this.lotData[building][4]][1], Graphics.TOP | Graphics.LEFT);
                                    if (this.lotData[building][3] >= 0) {
                                        graphics.setColor(this.playerColors[this.lotData[building][3]]);
                                        for (byte offset = -1; offset <= 1; offset++) {
                                            graphics.drawLine(this.drawX - 16, this.drawY + offset - 3, this.drawX + 16, this.drawY + 16 + offset - 3);
                                            graphics.drawLine(this.drawX + 16, this.drawY + 16 + offset - 3, this.drawX + 48, this.drawY + offset - 3);
                                        }
                                    }
                                }
                                break;
                            case 21:
                                if (this.lotData[building][4] > 0) {
                                    if (this.lotData[building][5] == 0) {
                                        // This type places its two variants, lotData[building][5] 0
                                        // or 1, with offset rows 5 and 6. Any other variant value
                                        // draws the outline but no image.
                                        graphics.drawImage(this.cellImages[21][0], this.drawX + this.buildPriceCoordinates[(this.mapNumber - 1) / 2][5][0], this.drawY + this.buildPriceCoordinates[(this.mapNumber - 1) / 2][5][1], Graphics.TOP | Graphics.LEFT);
                                    } else if (this.lotData[building][5] == 1) {
                                        graphics.drawImage(this.cellImages[21][1], this.drawX + this.buildPriceCoordinates[(this.mapNumber - 1) / 2][6][0], this.drawY + this.buildPriceCoordinates[(this.mapNumber - 1) / 2][6][1], Graphics.TOP | Graphics.LEFT);
                                    }

                                    if (this.lotData[building][3] >= 0) {
                                        graphics.setColor(this.playerColors[this.lotData[building][3]]);
                                        for (byte offset = -1; offset <= 1; offset++) {
                                            graphics.drawLine(this.drawX - 48, this.drawY - 16 + offset - 3, this.drawX + 16, this.drawY + 16 + offset - 3);
                                            graphics.drawLine(this.drawX + 16, this.drawY + 16 + offset - 3, this.drawX + 80, this.drawY - 16 + offset - 3);
                                        }
                                    }
                                }
                                break;
                            default:
                                break;
                        }
                    }
                } else {
                    graphics.setColor(0);
                    graphics.fillRect(this.drawX, this.drawY, 16, 16);
                }

                this.drawX += 16;
                this.tileX++;
            }

            this.drawX = (short) (this.originX - 48);
            this.drawY += 16;
            this.tileY++;
        }

        this.paintUnits(graphics);
        if (this.cursorMode < 0 || this.cursorMode == 1) {
            // The hero's cell is turned into pixels after the -2 column and -1 row margins, then
            // raised 34 pixels so the 40-pixel sprite stands on it.
            this.heroX = (this.cursorCol - this.startCol - 2 << 4) + 5;
            this.heroY = (this.cursorRow - this.startRow - 1 << 4) - 34;
            this.updateEdgeFlags();
            if ((this.edgeFlags & 1) > 0) {
                this.heroX += this.heroOffsetX;
            }

            if ((this.edgeFlags & 2) > 0) {
                this.heroY += this.heroOffsetY;
            }

            if (this.stepsLeft != 0) {
                this.drawCharSprites(graphics, 1, this.stepsLeft + "", this.heroX + 22, this.heroY - 16, 0);
            }

            graphics.setClip(this.heroX, this.heroY, 24, 40);
            // Each direction has a 72-pixel block of three 24-pixel frames. Step frames 0 and 2
            // show the first frame, 1 the second and 3 the third.
            this.heroFrameOffset = (this.heroDir - 1) * 72;
            Image image = this.heroImages[this.currentPlayer];
            // cursorMode 1 swaps in babyImage, which uses the same frame layout.
            if (this.cursorMode == 1) {
                image = this.babyImage;
            }

            switch (this.stepFrame) {
                case 0:
                    graphics.drawImage(image, this.heroX - this.heroFrameOffset, this.heroY, Graphics.TOP | Graphics.LEFT);
                    break;
                case 1:
                    graphics.drawImage(image, this.heroX - this.heroFrameOffset - 24, this.heroY, Graphics.TOP | Graphics.LEFT);
                    break;
                case 2:
                    graphics.drawImage(image, this.heroX - this.heroFrameOffset, this.heroY, Graphics.TOP | Graphics.LEFT);
                    break;
                case 3:
                    graphics.drawImage(image, this.heroX - this.heroFrameOffset - 48, this.heroY, Graphics.TOP | Graphics.LEFT);
                    break;
                default:
                    break;
            }

            graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
        }

        // cursorMode 0 shows the move arrow at the cursor instead of the hero.
        if (this.cursorMode == 0) {
            graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
            this.heroX = this.cursorCol - this.startCol - 2 << 4;
            this.heroY = this.cursorRow - this.startRow - 1 << 4;
            this.updateEdgeFlags();
            if ((this.edgeFlags & 1) > 0) {
                this.heroX += this.heroOffsetX;
            }

            if ((this.edgeFlags & 2) > 0) {
                this.heroY += this.heroOffsetY;
            }

            graphics.drawImage(this.cursorImages[0], this.heroX + 14, this.heroY - 7, Graphics.TOP | Graphics.LEFT);
        }

        // status bar
        graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
        // The bar rests on the bottom edge of the screen.
        graphics.drawImage(this.statusBarImage, 0, this.screenHeight, Graphics.BOTTOM | Graphics.LEFT);
        graphics.drawImage(this.portraitImages[this.currentPlayer], 16, this.screenHeight - 28, Graphics.BOTTOM | Graphics.LEFT);
        this.drawCharSprites(graphics, 1, this.playerMoney[this.currentPlayer] + "", 91, this.screenHeight - 40, 1);
        this.drawCharSprites(graphics, 1, this.lotCounts[this.currentPlayer] + "", 91, this.screenHeight - 27, 1);
        graphics.drawImage(this.dateImage, 3, 2, Graphics.TOP | Graphics.LEFT);
        // The date uses '/' separators, which the mode-1 strip has glyphs for.
        this.drawCharSprites(graphics, 1, "" + this.currentYear + "/" + this.currentMonth + "/" + this.currentDay, 29, 4, 1);
        this.drawCharSprites(graphics, 1, this.multiplier + "", 29, 18, 1);
        byte player = this.currentPlayer;
        graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
        // The bar is 111 pixels wide: a red track with a yellow fill of skillBars[player] pixels. A
        // value of 0 or less shows only the track.
        if (this.skillBars[player] < 111) {
            graphics.setColor(16711680);
            graphics.fillRect(45, this.screenHeight - 10, 111, 3);
            graphics.setColor(16776960);
            if (this.skillBars[player] > 0) {
                graphics.fillRect(45, this.screenHeight - 10, this.skillBars[player], 3);
            }
        }

        // a full bar blinks
        if (this.skillBars[player] >= 111) {
            if (this.frameCounter % 2 == 0) {
                graphics.setColor(16711680);
            } else {
                graphics.setColor(16776960);
            }

            graphics.fillRect(45, this.screenHeight - 10, 111, 3);
        }

        graphics.drawImage(this.skillIconImage, 14, this.screenHeight - 16, Graphics.TOP | Graphics.LEFT);
    }

    // bit 1: view stops scrolling horizontally, bit 2: vertically
    private void updateEdgeFlags() {
        // Recomputed on every call from dir, the cursor and the view. viewLocked forces both bits,
        // and a dir outside 1..4 leaves only what viewLocked sets.
        this.edgeFlags = 0;
        switch (this.heroDir) {
            case 1:
                if (this.endRow > this.mapHeight || this.viewRow < 0 && this.cursorRow - this.viewRow - 1 < 10) {
                    this.edgeFlags |= 2;
                }

                if (this.viewCol < -1 || this.cursorCol - this.viewCol - 2 > 7) {
                    this.edgeFlags |= 1;
                }
                break;
            case 2:
                if (this.viewRow < 0 || this.cursorRow - 10 - 1 > this.viewRow) {
                    this.edgeFlags |= 2;
                }

                if (this.viewCol < -1 && this.cursorCol - 7 - 2 < this.viewCol || this.endCol > this.mapWidth) {
                    this.edgeFlags |= 1;
                }
                break;
            case 3:
                if (this.viewCol < -1 && this.cursorCol - this.viewCol - 2 < 7 || this.endCol > this.mapWidth) {
                    this.edgeFlags |= 1;
                }

                if (this.endRow > this.mapHeight || this.viewRow < 0 && this.cursorRow - this.viewRow - 1 < 10) {
                    this.edgeFlags |= 2;
                }
                break;
            case 4:
                if (this.viewCol < -1 || this.cursorCol - this.viewCol > 9) {
                    this.edgeFlags |= 1;
                }

                if (this.viewRow < 0 || this.cursorRow - this.viewRow > 11) {
                    this.edgeFlags |= 2;
                }
                break;
            default:
                break;
        }

        if (this.viewLocked) {
            this.edgeFlags |= 3;
        }

    }

    private void paintUnits(Graphics graphics) {
        graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
        this.drawX = (short) (this.originX - 16);
        this.drawY = this.originY;

        // Each trackData row holds [1] column, [2] row, [4] kind and [9] player bits. Only kinds
        // 0 and 3 have an image here.
        for (byte index = 0; index < this.trackData.length; index++) {
            // Rows inside the drawn range, widened by one column each side and one row below, are
            // drawn.
            if (this.trackData[index][1] >= this.startCol - 1 && this.trackData[index][1] < this.endCol + 1 && this.trackData[index][2] >= this.startRow && this.trackData[index][2] < this.endRow + 1) {
                this.objX = (this.trackData[index][1] - (this.startCol - 1) << 4) + this.drawX;
                this.objY = (this.trackData[index][2] - this.startRow << 4) + this.drawY;
                if (this.trackData[index][4] >= 0) {
                    switch (this.trackData[index][4]) {
                        case 0:
                            graphics.drawImage(this.placedCardImages[0][0], this.objX + this.moveCoordinates[0][0], this.objY + this.moveCoordinates[0][1], Graphics.TOP | Graphics.LEFT);
                            break;
                        case 3:
                            graphics.drawImage(this.placedCardImages[3][0], this.objX + this.moveCoordinates[3][0], this.objY + this.moveCoordinates[3][1], Graphics.TOP | Graphics.LEFT);
                            break;
                        default:
                            break;
                    }
                }

                // bits 1, 2, 4, 8: players standing on this object
                if (this.trackData[index][9] != 0) {
                    this.objX += 5;
                    // Heroes stand 5 pixels right of and 34 above the cell, inside a 24 by 40
                    // clip.
                    this.objY -= 34;
                    graphics.setClip(this.objX, this.objY, 24, 40);
                    // The current player's hero is skipped while cursorMode is negative, because
                    // paintMap draws it walking then. Every other hero faces its stored direction
                    // playerData[p][4], and all of them share one spot.
                    if ((this.trackData[index][9] & 1) == 1 && (this.currentPlayer != 0 || this.currentPlayer == 0 && this.cursorMode >= 0)) {
                        int frameOffset = (this.playerData[0][4] - 1) * 72;
                        graphics.drawImage(this.heroImages[0], this.objX - frameOffset, this.objY, Graphics.TOP | Graphics.LEFT);
                    }

                    if ((this.trackData[index][9] & 2) == 2 && (this.currentPlayer != 1 || this.currentPlayer == 1 && this.cursorMode >= 0)) {
                        int frameOffset = (this.playerData[1][4] - 1) * 72;
                        graphics.drawImage(this.heroImages[1], this.objX - frameOffset, this.objY, Graphics.TOP | Graphics.LEFT);
                    }

                    if ((this.trackData[index][9] & 4) == 4 && (this.currentPlayer != 2 || this.currentPlayer == 2 && this.cursorMode >= 0)) {
                        int frameOffset = (this.playerData[2][4] - 1) * 72;
                        graphics.drawImage(this.heroImages[2], this.objX - frameOffset, this.objY, Graphics.TOP | Graphics.LEFT);
                    }

                    if ((this.trackData[index][9] & 8) == 8 && (this.currentPlayer != 3 || this.currentPlayer == 3 && this.cursorMode >= 0)) {
                        int frameOffset = (this.playerData[3][4] - 1) * 72;
                        graphics.drawImage(this.heroImages[3], this.objX - frameOffset, this.objY, Graphics.TOP | Graphics.LEFT);
                    }

                    graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
                }
            }
        }

    }

    /**
     * Maps a raw key code to the game's commands. Up, down, left and right become -1, -2, -3 and
     * -4. Codes 5, 8 and 20 become -5, codes 6 and 21 become -6, and codes 7 and 22 become -7.
     * Digit keys keep their own codes.
     */
    private int translateKey(int key) {
        // translatedKey is used as the working value here and keeps the last translated key after
        // return.
        this.translatedKey = Math.abs(key);
        // Because of the absolute value, a negative platform code such as -6 meets the positive
        // cases below: -6 becomes 6 and then -6 again.
        int rawKey = this.translatedKey;

        // getGameAction throws for codes it does not recognise, and the raw value is kept then.
        try {
            switch (this.getGameAction(key)) {
                case UP:
                    this.translatedKey = -1;
                    break;
                case LEFT:
                    this.translatedKey = -3;
                    break;
                case RIGHT:
                    this.translatedKey = -4;
                    break;
                case DOWN:
                    this.translatedKey = -2;
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
        }

        switch (this.translatedKey) {
            case 5:
            case 8:
            case 20:
                this.translatedKey = -5;
                break;
            case 6:
            case 21:
                this.translatedKey = -6;
                break;
            case 7:
            case 22:
                this.translatedKey = -7;
                break;
            default:
                break;
        }

        // This switch runs last, so a digit key keeps its own code even if it also maps to a game
        // action. The letter codes r, t, y, f, g, h, v, b, n, m, u and j fold onto the digits, '*'
        // and '#'.
        switch (rawKey) {
            case 35:
            case 106:
                this.translatedKey = 35;
                break;
            case 42:
            case 117:
                this.translatedKey = 42;
                break;
            case 48:
            case 109:
                this.translatedKey = 48;
                break;
            case 49:
            case 114:
                this.translatedKey = 49;
                break;
            case 50:
            case 116:
                this.translatedKey = 50;
                break;
            case 51:
            case 121:
                this.translatedKey = 51;
                break;
            case 52:
            case 102:
                this.translatedKey = 52;
                break;
            case 53:
            case 103:
                this.translatedKey = 53;
                break;
            case 54:
            case 104:
                this.translatedKey = 54;
                break;
            case 55:
            case 118:
                this.translatedKey = 55;
                break;
            case 56:
            case 98:
                this.translatedKey = 56;
                break;
            case 57:
            case 110:
                this.translatedKey = 57;
                break;
            default:
                break;
        }

        return this.translatedKey;
    }

    /**
     * The command stays in pendingCommand until a state acts on it or the key is released.
     */
    protected final void keyPressed(int keyCode) {
        this.pendingCommand = this.translateKey(keyCode);
    }

    /**
     * Releasing the key clears any command that has not yet been acted on.
     */
    protected final void keyReleased(int keyCode) {
        this.pendingCommand = 9999;
    }

    /**
     * Loads only when the slot is empty, so later calls keep the first image. A failed load prints
     * the path and returns null.
     */
    private Image loadImage(Image image, String path) {
        if (image == null) {
            try {
                return Image.createImage(path);
            } catch (Exception e) {
                System.out.println("create Image error:" + path);
                return image;
            }
        }

        return image;
    }

    private void enterMode(byte mode, int param) {
        this.gameMode = mode;
        // A param outside byte range leaves the previous actionArg in place.
        if (param <= 127 && param >= -128) {
            this.actionArg = (byte) param;
        }

        switch (this.gameMode) {
            case -3:
                switch (menuMode) {
                    case 1:
                        if (GameState.ready) {
                            this.gameMode = 1;
                            this.game.phase = 0;
                            GameState.resume();
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 0:
                // Mode 0 loads the logo images.
                this.loadStep(-1, true, 999);
                break;
            case 1:
                // Mode 1 frees the logos and the map pack, then loads the menu images.
                this.loadStep(-1, false, 999);
                this.loadStep(2, false, 999);
                this.loadStep(0, true, 999);
                break;
            case 2:
                // Mode 2 frees the menu images before the board is loaded.
                this.loadStep(0, false, 999);
                break;
            case 3:
                break;
            case 4:
                break;
            default:
                break;
        }

    }

	private boolean loadStep(int step,boolean load,int frame){
		// load true loads the images for a step and false releases them. Step -1 handles the logo
		// images, and unknown steps print an error and return false.
		switch(step){
	    	case 0:
	    		return loadCommonImages(load);
	    	case 1:
	    		return loadStageImages(load,frame);
	    	case 2:
	    		return loadPackImages(load,frame);
	    	case -1:
	    		if(load){
	    			for(int i=0;i<logoImages.length;i++){
	    				logoImages[i]=loadImage(logoImages[i],"/logo"+i+".png");
	    			}
	    		}
	    	else{
			for(int i=0;i<logoImages.length;i++){
	    			logoImages[i]=null;
	    		}
	    	}
	    		return true;
	    	default:
	    		System.out.print("error in loadData(int step,boolean is)");
	    		System.out.print("step = "+step);
		  return false;
	    }
	}
	

	/**
	 * With load true, loads the menu, portrait, digit, arrow and star images. With load false,
	 * frees only the title and the portraits. It returns true either way.
	 */
	private boolean loadCommonImages(boolean load){
  		if(load){
			titleImage=loadImage(titleImage,"/title.png");
			// A new array is made on each call, so the earlier menu images are dropped and loaded
			// again.
			menuImages=new Image[7];
			for(int i=0;i<menuImages.length;i++){
			menuImages[i]=loadImage(menuImages[i],"/m"+i+".png");	
  			}
			
			for(int i=0;i<portraitImages.length;i++){
				portraitImages[i]=loadImage(portraitImages[i],"/h_"+i+".png");
			}
			
			for(int i=0;i<digitImages.length;i++){
			digitImages[i]=loadImage(digitImages[i],"/num"+i+".png");
  			}
			cardBackImage2=loadImage(cardBackImage2,"/gauze.png");
			for(int i=0;i<arrowImages.length;i++){
				arrowImages[i]=loadImage(arrowImages[i],"/ar"+i+".png");
			}
		
			for(int i=0;i<bigIconFrames.length;i++){
				bigIconFrames[i]=loadImage(bigIconFrames[i],"/star"+i+".png");
			}
			
  		}else{
  			titleImage=null;
			for(int i=0;i<portraitImages.length;i++){
			portraitImages[i]=null;
  			}
  			
  			System.gc();
		}return true;	
	}
	private boolean loadStageImages(boolean load,int frame){
  		// Only frame 50 returns true, marking the end of the stage list. Every other frame, and
  		// every call with load false, returns false.
  		if(frame<0){
				System.out.print("error in loadData_1 guage < 0");
		}
  		else 
			if(load){
				// Each frame number loads one group, and frames without a case load nothing, so
				// the step runs through frames 0 to 50.
				switch(frame){
  	    		
  	    		case 0: 
			for(int i=0;i<4;i++){
				heroImages[i] = loadImage(heroImages[i],"/p"+i+".png");
			}
						break;
  	    		case 30:
  	    		placedCardImages[0][0]=loadImage(placedCardImages[0][0],"/item_0_0.png");
  	    		break;
  	    		case 10:
  	    		cellImages[10][0]=loadImage(cellImages[10][0],"/_10_0.png");
  	    		break;
  	    		case 11:
  	    		cellImages[11][0]=loadImage(cellImages[11][0],"/_11_0.png");
  	    		break;
  	    		case 12:
  	    		cellImages[12][0]=loadImage(cellImages[12][0],"/_12_0.png");
  	    		break;
  	    		case 13:
  	    		cellImages[13][0]=loadImage(cellImages[13][0],"/_13_0.png");
  	    		break;
  	    		case 14:
  	    		cellImages[14][0]=loadImage(cellImages[14][0],"/_14_0.png");
  	    		break;
  	    		case 1:
  	    		babyImage=loadImage(babyImage,"/baby.png");
  	    		break;
  	    		case 2:
  	    		windImage=loadImage(windImage,"/wind.png");
  	    		break;
  	    		case 31:
  	    		eliminatedImage=loadImage(eliminatedImage,"/die.png");
  	    		break;
  	    		case 32:
  	    		statusBarImage=loadImage(statusBarImage,"/statusBar.png");
  	    		break;
  	    		case 34:
  	    		for(int i=0;i<cursorImages.length;i++){
  	    			cursorImages[i] = loadImage(cursorImages[i],"/cursor_"+i+".png");
  	    		}
  	    		break;
  	    		case 35:
  	    		for(int i=0;i<digitImages.length;i++){
  	    			digitImages[i]=loadImage(digitImages[i],"/num"+i+".png");
  	    		}
  	    		break;
  	    		case 36:
  	    		bulletImage=loadImage(bulletImage,"/subShot.png");
  	    		break;
  	    		case 37:
  	    		for(int i=0;i<boomFrames.length;i++){
  	    			boomFrames[i]=loadImage(boomFrames[i],"/boom_"+i+".png");
  	    		}
  	    		break;
  	    		case 38:
  	    		placedCardImages[3][0]=loadImage(placedCardImages[3][0],"/item_3_0.png");
  	    		break;
  	    		case 39:
  	    			for(int i=0;i<portraitImages.length;i++){
  	    				portraitImages[i]=loadImage(portraitImages[i],"/h_"+i+".png");
  	    			}
  	    		break;
  	    		case 40:
  	    		cardBackImage=loadImage(cardBackImage,"/card.png");
  	    		break;
  	    		case 41:
  	    		skillIconImage=loadImage(skillIconImage,"/zhu.png");
  	    		break;
  	    		case 42:
  	    		dateImage=loadImage(dateImage,"/date.png");
  	    		break;
  	    		case 50:

  	    		return true;
				
			}
		
  		}
  		return false;
	}
	
	/**
	 * Loads one group of the chosen map pack per frame and builds the map at frame 50. With load
	 * false it frees every cell image and all map data.
	 */
	private boolean loadPackImages(boolean load,int frame){
		if(frame<0){
			System.out.print("error in loadData_2 guage < 0");
			
		}else if(load){
  			
			String packPath="";
			// Maps 1 and 2 read from pack1, 3 and 4 from pack2. Any other value leaves the
			// prefix empty and reads from the resource root.
			switch(mapNumber){
			case 1:
			case 2:packPath ="/pack1/";
				break;
			case 3:
			case 4:packPath ="/pack2/";
				break;
			}
			switch(frame){
  	    		
			case 0: cellImages[0][0]=loadImage(cellImages[0][0],packPath+"_0_0.png");
				break;
			case 49: 
				mapImage=loadImage(mapImage,packPath+"map.png");
				// sheetColumns must be set before paintMap splits any ground code.
				sheetColumns = mapImage.getWidth()/16;
				break;
			case 50: 
				// Frame 50 builds the map after its image is loaded and is the only frame here that
				// returns true.
				loadMap(mapNumber);
				  return true;
			case 30:
				for(int i=0;i<4;i++){
					cellImages[20][i]=loadImage(cellImages[20][i],packPath+"_20_"+i+".png");
				}
				break;
			case 31:
				for(int i=0;i<2;i++){
	 	    			cellImages[21][i]=loadImage(cellImages[21][i],packPath+"_21_"+i+".png");
	 	    		}
				break;
			}
			
		}else{
			// Freeing drops every cell image and all map arrays, then asks for collection. The
			// pack must be reloaded before the map is used again.
			for(int ty=0;ty<cellImages.length;ty++){
				for(int tz=0;tz<cellImages[ty].length;tz++){
					cellImages[ty][tz]=null;
				}
			}
			
		groundTiles = null;
		cellsAlt = null;
		cellTypes = null;
		trackData = null;
		trackIndex=null;
		lotData=null;
		lotIndex = null;
		mapImage = null;
		System.gc();
  		}
		return false;

		}
	
	/*
	 * Message queue functions. queue init
	 */
    private void clearMessages(){
	 messageWrite = 0;
	 messageRead =0;
    }

    private boolean isMessageQueueEmpty(){
        // messageWrite is the write index and messageRead the read index. They are equal only when
        // nothing is queued.
        return messageWrite == messageRead;
    }

    /**
     * Moves the oldest queued message onto the screen and resets its scroll. It returns false when
     * nothing is queued.
     */
    private boolean popMessage(){
        if (isMessageQueueEmpty()) {
            return false;
        } else {
            currentMessage = messageTexts[messageRead];
            messageSpeaker = messageSpeakers[messageRead];
            autoAdvance = messageAutoAdvance[messageRead];
            dialogOpen = true;
            messageLine = 0;
            advanceTicks = 0;
        }
        messageRead = (messageRead + 1) % 20;
        return true;
    }

    /**
     * One slot always stays empty to tell a full queue from an empty one, so at most 19 messages
     * wait. A push into a full queue returns false and drops the text.
     */
    private boolean pushMessage(String s, int slotIn ,boolean b) {
        if (((messageWrite + 1) % 20) == messageRead) {
            return false;
        }
        messageTexts[messageWrite] = s;
        messageSpeakers[messageWrite] = slotIn;
        // Every queued message gets auto-advance.
        messageAutoAdvance[messageWrite] = true;

        messageWrite = (messageWrite + 1) % 20;

        // show it at once when no message is open
        if (!dialogOpen) {
            popMessage();
        }

        return true;
    }

   
    /**
     * Draws two nested panels and one line of the current message. Once every line has scrolled
     * past, it closes the message and opens the next one.
     */
    private void drawMessageBox(Graphics g) {
		g.setClip(0,0,screenWidth, screenHeight);
            drawPanel(g,8, 20, messageBoxWidth, messageBoxHeight, 0xe10807,true);
            drawPanel(g,11, 22, messageBoxWidth-6, messageBoxHeight -4, 0xffdf4c,true);
        if(messageSpeaker>= 0 && messageSpeaker < portraitImages.length){
            g.drawImage(portraitImages[messageSpeaker], 8, 20+messageBoxHeight, Graphics.LEFT | Graphics.TOP);
        }

        // skip the lines already shown
        int lines = 0, j = 0;
        int k;
        // This counts characters of the lines already shown. A line ends after messageLineChars
        // characters or at a newline, and the scan stops once messageLine lines are passed.
        for(k =0;k<currentMessage.length() && lines<messageLine ;k++){
            j++;
            if(j>=messageLineChars || currentMessage.charAt(k)=='\n'){
                lines++;
                j=0;
            }
        }
        if(k<currentMessage.length()){
            g.setColor(0xe10807);
			// One line is drawn, starting at character k.
			drawWrappedText(g,currentMessage, 8+messageMargins[1], 20+messageMargins[2],k,1,messageLineChars);
            return;
        }
            messageLine = 0;
            currentMessage = "";
            autoAdvance=false;
            advanceTicks=0;
            dialogOpen = false;
            if (!isMessageQueueEmpty()) {
                popMessage();
            }
    }

    /**
     * Draws up to lines lines from index j, each at most width characters. A '\n' ends a line, a
     * '&' is skipped and restarts the count, and the last character flushes the final line.
     */
    private void drawWrappedText(Graphics g, String string, int x, int y, int j,int lines, int width) {
		String line = "";
		int linesDrawn = 0, lineLength = 0;
		for(int k =j;k<string.length() && linesDrawn<lines ;k++){
			if(string.charAt(k)!='\n'&&string.charAt(k)!='&'){
				line+=string.charAt(k);
			}
			if((++lineLength>=width) || string.charAt(k)=='\n' || k>=string.length()-1){
                g.drawString(line, x, y+(linesDrawn*(messageMargins[0]+fontHeight)), 0);
				lineLength=0;
                line = "";
                linesDrawn++;
			}
			// '&' restarts the line width count
			if(string.charAt(k)=='&'){
				lineLength=0;
			}
		}
	}
    

   // draws each character as a glyph cut from a horizontal number image strip
   private void drawCharSprites(Graphics g, int i, String s, int x, int y,int mode) {

		for(int k = 0;k < s.length();k++){
			// A one-character String's hashCode is its char code, so i2 is the code minus 32. In
			// mode 1 the glyph index is the code minus 45, so '/' gives 2 and '0' gives 3. In mode
			// 0 it is the code minus 48, so '0' gives 0.
			int h1 = s.substring(k, k + 1).hashCode(), i2 = h1-32;
			// The clip is one glyph wide at the character's slot, and the strip is shifted left so
			// the chosen glyph falls inside it.
			g.setClip(k*digitWidths[mode] + x, y, digitWidths[mode], digitImages[mode].getHeight());
			switch(mode){
				case 0:
					g.drawImage(digitImages[mode], 
						(k*digitWidths[mode]+x)-digitWidths[mode]*(i2-16), 
						y,
						Graphics.LEFT | Graphics.TOP);
						break;
				case 1:
					g.drawImage(digitImages[mode], 
					(k*digitWidths[mode]+x)-digitWidths[mode]*(i2-13), 
						y, 
						Graphics.LEFT | Graphics.TOP);
						break;
			}
		}	
		g.setClip(0,0,screenWidth,screenHeight);
	}

    /*
     * log(Debug) module
     */
    private static void logLine(String msg){
        System.out.println(msg);
    }
	
	/*
	 * Adds one card of the given type to a player, at most 9 of a type
	 */
	private boolean addCard(int playerID, int cardID){
		// The count is read before the id is checked, so cardID must already fit cardCounts' 30
		// columns. Ids 11 to 29 then fail the second test.
		if(cardCounts[playerID][cardID] >= 9){
			System.out.println("this type card is MAX");
			return false;
		}
		if(cardID < 0 || cardID >= cardNames.length){
			System.out.println("no like this card type");
			return false;
		}
		cardCounts[playerID][cardID]++;
		return true;
	}
    /*
     * Removes one card of the given type from a player
     * @param playerID the player index
     * @param cardID the card type
     * @return true if a card was removed
     */
    private boolean removeCard(int playerID, int cardID){
        if(playerID >=0 &&
                playerID < 4 &&
                cardID >=0 &&
                cardID < cardCounts[playerID].length &&
                cardCounts[playerID][cardID] > 0){
            cardCounts[playerID][cardID]--;
            return true;
        }
        return false;
    }
	
    /*
     * Picks a random living player other than the current one
     * whose state byte 7 is zero, and returns that player's index
     */
    private int pickRandomPerson(int style){
        int seat = 0;
        // Draws seats until one holds a living player in state 0 other than the one on turn, so
        // such a player must exist.
        do{
            seat = Math.abs(random.nextInt()) % playerCount;
        } while(!playerAlive[playerOrder[seat]] || playerData[playerOrder[seat]][7] != 0 || playerOrder[seat] == currentPlayer);
            if(seat < 0){
                System.out.println("error in rndAPeople(int style)");
	}
        return playerOrder[seat];
    }
	
	/**
	 * Draws track rows until one has no card and no player on it, so such a row must exist.
	 */
	private int pickRandomPath(int style){
        int slot = 0;
        do{
            slot = Math.abs(random.nextInt())%trackData.length;
        } while(trackData[slot][4] >= 0 || trackData[slot][9] != 0);
        if(slot < 0){
            System.out.println("error in rndAPath(int style)");
        }
        return slot;
    }
	
    /*
     * Runs one step of a special skill
     *
     * @param skill skill index, also the index of the player it belongs to
     * @return true once the skill has finished
     */
    private boolean useSkill(int skill){
        if(dialogOpen || busy){
            return false;
        }
        // skillStep drives this state machine. -1 means not started, 0 and up are skill steps,
        // 90 waits on a tick, 99 cancels, and 100 drains the bar.
        if(skillStep == -1){

            // The announcement is queued once, when the skill starts.
            pushMessage(playerNames[skill] + "\u4f7f\u7528\u7279\u6280",-1,true);
            skillStep = 0;
        }

        switch(skill){
    		
                /*
                 * Gives the player a random card
                 */
                case 0:
                    switch(skillStep){
                        case 0:
                            // Skill 0 draws one of the 11 card kinds and adds it if that stack is
                            // below 9.
                            skillTarget = cardSlots[Math.abs(random.nextInt()) % cardSlots.length];
                        	skillStep = 1;
                            break;
                        case 1:
                            if(addCard(skill, skillTarget)){
                                pushMessage("\u5f97\u5230" + cardNames[skillTarget] + "\u4e00\u5f20",-1,true);
                            }else{
                                pushMessage("\u4f60\u7684" + cardNames[skillTarget] + "\u5df2\u6ee1",-1,true);
                            }
                            skillStep = 100;
                            break;
                        }
       		break;
                    /*
                     * Moves the current player to another place
                     */
                case 1:
                    if(humanTurn){
                        switch(skillStep){
			case 0:
			    {
				pushMessage("\u8bf7\u9009\u62e9\u4f60\u8981\u79fb\u52a8\u5230\u7684\u5730\u65b9", -1, true);
                        	skillStep = 1;
                        	break;
			    }
			case 1:
			    if(cursorMode < 0){
				setCursorMode(0);
				break;
			    }
                            switch(moveFreeCursor()){
		    		case 0:
		    	    	    // moveFreeCursor returning 0 cancels the skill through state 99, so the
		    	    	    // bar is not drained.
		    	    	    skillStep = 99;
		    	    	    break;
		    	    	case 1:
                            // The target must be a track row with no card and no player on it.
                            if(trackIndex[cursorRow * mapWidth + cursorCol] <0 || trackIndex[cursorRow * mapWidth + cursorCol] >= trackData.length){
                                pushMessage("\u4e0d\u80fd\u79fb\u52a8\u5230\u8fd9\u91cc",-1,true);
                                break;
                            }
                            if(trackData[trackIndex[cursorRow * mapWidth + cursorCol]][9] != 0 || trackData[trackIndex[cursorRow * mapWidth + cursorCol]][4] >= 0){
                                pushMessage("\u4e0d\u80fd\u79fb\u52a8\u5230\u8fd9\u91cc", -1, true);
                            	break;
                            }
                           setPlayerMark(false,currentPlayer, playerData[currentPlayer][0]);
		    				moveToSlot(currentPlayer, trackIndex[cursorRow*mapWidth+cursorCol]);
                            skillStep = 100;
                            break;
						}
				break;
			default:
			    break;
	        }
		// On the human's turn the player picks the target by hand, and this break skips the random
		// move below.
		break;
		}
		
		// An automatic player jumps to a random free track row, with the cursor drifting there
		// first.
		switch(skillStep){
			case 0:
			    {
					pushMessage("\u8bf7\u9009\u62e9\u4f60\u8981\u79fb\u52a8\u5230\u7684\u5730\u65b9", -1, true);
					skillTarget = pickRandomPath(0);
					setCursorMode(2);
					skillStep = 1;
					break;
			    }
			case 1:
			    if(moveCursor(trackData[skillTarget][1], trackData[skillTarget][2])){
					setPlayerMark(false,currentPlayer, playerData[currentPlayer][0]);
					moveToSlot(currentPlayer, (byte)skillTarget);
					skillStep = 100;
			    }
			    break;
			default:
			    break;
		}
		break;
                    /*
                     * Asks a random player for a tenth of his money
                     */
                case 2:
                    switch(skillStep){
                        case 0:
                            pushMessage("\u5411\u4e00\u4f4d\u73a9\u5bb6\u8ba8\u8981\u91d1\u94b1", -1, true);
                            skillStep = 1;
                            break;
                        case 1:
                            skillTarget = pickRandomPerson(1);
                            setCursorMode(2);
                            skillStep = 2;
                            break;
                        case 2:
                            if(moveCursor(trackData[playerData[skillTarget][0]][1], trackData[playerData[skillTarget][0]][2])){
                                // A negative random int, about half the draws, refuses. Otherwise
                                // a tenth of the target's money moves, so 30000 gives 3000.
                                if(random.nextInt() < 0){
                               		pushMessage("\u6709\u94b1\u4e5f\u4e0d\u7ed9\u4f60", skillTarget, true);
                                }
				 else 
				{
					pushMessage("\u4e0b\u6b21\u522b\u627e\u6211\u8981\u62c9!", skillTarget, true);
					pushMessage("\u5411"+playerNames[skillTarget]+"\u8ba8\u5f97"+(playerMoney[skillTarget] / 10L) + "\u5143",
					-1, true);
					pushMessage("\u8c22\u8c22\u4f60\uff0c\u4f60\u771f\u662f\u6211\u7684\u518d\u751f\u7236\u6bcd!",
					currentPlayer, true);
					if(transferMoney(skillTarget, playerMoney[skillTarget] / 10L, currentPlayer)){
						spawnEffect((byte)99,screenWidth>>1 ,screenHeight>>1);
					}
				}
                                skillStep = 100;
                            }
                            break;
                        default:
                            break;
				}
       		break;
                    /*
                     * Takes 10 points from each other living player
                     */
                case 3:
                    switch(skillStep){
                        case 0:
                            pushMessage("\u5411\u6bcf\u4f4d\u73a9\u5bb6\u6536\u53d610\u70b9\u70b9\u5377", -1, true);
                            // Seats 1 onward lose 10 points each when they hold more than 10, and
                            // the skill's owner gains those points.
                            for(int i = 1; i < playerCount; i++){
                                if(playerAlive[playerOrder[i]] && playerPoints[playerOrder[i]] > 10){
                                    playerPoints[playerOrder[i]] -= 10;
                                    playerPoints[skill] += 10;
                                }
                            }
                            pushMessage("\u597d\u6ee1\u8db3\u54e6\uff01", skill, true);
                            skillStep = 100;
                            break;
                        default:
                            break;
                     }
                     break;
                default:
                    break;
        }
		
        if(skillStep == 90){
            if(advanceTick(10)){
                skillStep = 100;
            }
        }
        // State 99 ends the skill without draining the bar and returns to the start of the turn.
        if(skillStep == 99){
            skillStep = -1;
            actionArg = 0;
            returnToPlayer(-1, currentPlayer);
            skillTarget = 0;
            return false;	// skill not finished!
        }
        else if(skillStep == 100){
            // Step 100 takes 10 off the bar each frame. From 111 it takes 12 frames to fall below
            // 0, when the skill ends and the bar is reset to 0.
            if((skillBars[currentPlayer] -= 10) < 0){
                skillStep = -1;
                returnToPlayer(-1, currentPlayer);
                skillCharged[currentPlayer] = false;
                skillBars[currentPlayer] = 0;
				skillTarget = 0;
                return true;	// skill finished
            }
            return false;	// skill not finish!
        }else{
            return false;	// skill not over!
        }
    }
}
