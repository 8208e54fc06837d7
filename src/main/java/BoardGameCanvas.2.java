import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

/**
 * This game canvas also acts as its own thread body. The constructor loads every image and then
 * starts run().
 */
public final class BoardGameCanvas extends FullCanvas implements Runnable {
    /**
     * This holds the most recently constructed canvas, which the constructor assigns.
     */
    private static BoardGameCanvas instance = null;
    private boolean running = false;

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
        // Anything reaching it that way before the constructor returns sees boxX, boxY and the
        // images still unset.
        ScreenUtil.canvas = this;
        instance = this;
        // The sizes passed here are the field defaults of 240 by 320. Nothing in this constructor
        // reads the device's actual size.
        ScreenUtil.setScreenSize(screenWidth, screenHeight);

        focusIndex = 0;
        screenHeight = (short)screenHeight;  // apply the short cast
        // Rounds the width up to whole sixteenths: 240 gives 15, while 250 gives 15 + 1 = 16.
        boolean isDiv16 = (screenWidth % 16) == 0;
        int div = screenWidth / 16;
        boxWidth = isDiv16 ? div : div + 1;
        boxHeight = 20;
        resetGame();
        busy = false;
        dialogOpen = false;
        // With the default width this gives 240 - 16 = 224.
        boxX = screenWidth - 16;
        // dayOffsets[0] is multiplied by zero, so only the font height plus twice dayOffsets[2]
        // counts, giving fontHeight + 12.
        boxY = (1 * fontHeight) + (0 * dayOffsets[0]) + (2 * dayOffsets[2]);
        // This is the space left of boxX, less twice dayOffsets[1], counted in whole CJK glyphs.
        // At a width of 240 and 12-pixel glyphs, (224 - 12) / 12 = 17, because integer division
        // drops the remainder.
        keyTimer = (boxX - (2 * dayOffsets[1])) / cjkCharWidth;
        // With the default height this gives 320 - 30 = 290.
        barLeft = screenHeight - 30;
        // At a width of 240 this gives 200 / 12 = 16 for 12-pixel glyphs, or 200 / 18 = 11 with
        // the fallback width.
        barTop = (screenWidth - 40) / cjkCharWidth;

        loadMusic(0);

        applyAction((byte) 1, 0);
        background = loadImage(background, "/break.png");
        backButton = loadImage(backButton, "/yes.png");
        cloudImage = loadImage(cloudImage, "/no.png");
        arrowImage = loadImage(arrowImage, "/jt.png");

        // Each loop below loads files numbered from 0 up to its array length minus one, here
        // /sound0.png and /sound1.png. Changing an array's length changes which numbered files
        // must exist.
        cardImages2 = new Image[2];
        int i = 0;
        while (i < cardImages2.length) {
            String path = "/sound" + i + ".png";
            cardImages2[i] = loadImage(cardImages2[i], path);
            i++;
        }
        buildingImages = new Image[2];
        i = 0;
        while (i < buildingImages.length) {
            String path = "/loading" + i + ".png";
            buildingImages[i] = loadImage(buildingImages[i], path);
            i++;
        }
        bgImage = loadImage(bgImage, "/msbreak.png");
        cardImages3 = new Image[4];
        i = 0;
        while (i < cardImages3.length) {
            String path = "/msrole" + i + ".png";
            cardImages3[i] = loadImage(cardImages3[i], path);
            i++;
        }
        buttonImage = loadImage(buttonImage, "/index.png");
        frameImage = loadImage(frameImage, "/sprbreak.png");
        arrowFrames = new Image[8];
        i = 0;
        while (i < arrowFrames.length) {
            String path = "/spr" + i + ".png";
            arrowFrames[i] = loadImage(arrowFrames[i], path);
            i++;
        }
        itemImages = new Image[2];
        i = 0;
        while (i < itemImages.length) {
            String path = "/sprname" + i + ".png";
            itemImages[i] = loadImage(itemImages[i], path);
            i++;
        }
        cardFrames = new Image[2];
        i = 0;
        while (i < cardFrames.length) {
            String path = "/msname" + i + ".png";
            cardFrames[i] = loadImage(cardFrames[i], path);
            i++;
        }
        iconFrames = new Image[3];
        i = 0;
        while (i < iconFrames.length) {
            String path = "/msmap" + i + ".png";
            iconFrames[i] = loadImage(iconFrames[i], path);
            i++;
        }
        // Started only after every image field and array has been assigned, so the thread's run()
        // begins with all of this constructor's loads done. Moving it earlier would let run() work
        // while the loads are still in progress.
        Thread thread = new Thread(this);
        thread.start();
    }


    /**
     * Width of one CJK glyph in the small plain system font, or 18 when the font reports zero
     * width. This initializer also assigns font, and static initializers run in textual order, so
     * fontHeight must stay declared below it or it would read font before that assignment.
     */
    private static final int cjkCharWidth = (font = Font.getFont(0, 0, 8)).charWidth('\u56fd') == 0 ? 18
            : font.charWidth('\u56fd');
    private static final int fontHeight = font.getHeight();

    private int counter;
    private int offset;
    /**
     * These fixed defaults are the only sizes behind the positions and counts derived in the
     * constructor.
     */
    private short screenWidth = 240;
    private short screenHeight = 320;
    public int focusIndex;
    private Image backButton;
    private Image cloudImage;
    private Image arrowImage;
    private Image[] cardImages2;
    private Image background;
    private Image[] buildingImages;
    private Image bgImage;
    private Image[] cardImages3;
    private Image buttonImage;
    private Image frameImage;
    private Image[] arrowFrames;
    private Image[] itemImages;
    private Image[] cardFrames;
    private Image[] iconFrames;
    private Player musicPlayer;
    private boolean dialogOpen = false;
    private long lastTick = 0;
    private int cursorTileX = 0;
    private String[] cardNames = {
        "\u65b0\u6e38\u620f",
        "\u8bfb\u53d6\u8fdb\u5ea6",
        "\u66f4\u591a\u7cbe\u5f69",
        "\u58f0\u97f3",
        "\u6e38\u620f\u5e2e\u52a9",
        "\u5173\u4e8e\u6e38\u620f",
        "\u9000\u51fa\u6e38\u620f"};
    private byte menuCursor = 0;
    private byte panelIndex = 0;
    private int[][] lotPositions = {
        {114,  68},
        {65,   135},
        {24,   203}
    };
    private int moveTarget = -1;
    private int idleTicks2 = 0;
    private byte bankruptMode = -1;
    private int bankruptCount = -1;
    private int cpuTargetPlayer = -1;
    private boolean[] cardUsable = {true, true, true, true, true, true, true, true, true, true, true, true, true,
        true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true};
    private int actionState = -1;
    private int actionTimer = 0;
    private int lastRoll = 0;
    private String[] cardNames2 = {
        "\u9ab0\u5b50",
        "\u5361\u7247"};
    private byte activePlayer = 0;
    private String currentText = "1";
    private boolean[] infoShown = new boolean[4];
    private String[] eventTexts2 = {
        "\u8fd4\u56de\u6e38\u620f",
        "\u4fdd\u5b58\u6e38\u620f",
        "\u58f0\u97f3\u8bbe\u7f6e",
        "\u6e38\u620f\u5e2e\u52a9",
        "\u8fd4\u56de\u4e3b\u83dc\u5355"};
    private byte eventKind = 0;
    private boolean fullReset = false;
    private boolean autoPlay = false;
    private byte cardMode = 0;
    private byte cardSubMode = -1;
    private byte eventResult = -1;
    private byte eventFlag = 0;
    private String[] eventMessages2 = {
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
     * There are ten entries, 0 to 9, the same count as eventMessages2.
     */
    private int[] actionWeights = {
        0, 1, 2, 3, 4, 5, 6, 7, 8, 9};
    private int menuWidth = -1;
    private int aiStep = -1;
    private int lastItem = -1;
    private int menuY = 0;
    private int menuTop = 0;
    private byte buyOrSell = 0;
    private String[] buySellLabels = {
        "\u4e70",
        "\u5356"};
    /**
     * This has a fixed capacity of 100, the same as buyIndices and cardLabels, and nothing here
     * grows them.
     */
    private String[] buyItems = new String[100];
    private String[] blankLabels = {"     ", "     "};
    private String[] aboutLabels = {
        "\u65c5\u9986",
        "\u5a31\u4e50\u57ce"};
    private String[] choiceLabels = {
        "\u662f",
        "\u5426"};
    private int menuState = -1;
    private int menuSubStep = 0;
    private byte diceState = -1;
    private byte lastActor = 0;
    private int dialogChoice = -1;
    private int idleTicks = -1;
    private byte dialogPhase = 0;
    private String[] cardLabels = new String[100];
    private String[] diceFaceLabels = {
        "1\u70b9",
        "2\u70b9",
        "3\u70b9",
        "4\u70b9",
        "5\u70b9",
        "6\u70b9"};
    private int cursorTile = -1;
    private byte debugLevel = -1;
    private byte moveCount = -1;
    private int mapOffsetX = 0;
    private int mapOffsetY = 0;
    private byte cardState = -1;
    private boolean[] blockedDirs = new boolean[5];
    private byte cardPhase = 1;
    private boolean busy = false;
    /**
     * All eight cell arrays have a length of 20. Indexing one array with a slot taken from another
     * relies on that shared length.
     */
    private byte[] cellFlags = new byte[20];
    private byte[] cellKinds = new byte[20];
    private int[] cellX2 = new int[20];
    private int[] cellY2 = new int[20];
    private int[] cellWidths = new int[20];
    private int[] cellHeights = new int[20];
    private int[] cellOffsets = new int[20];
    private boolean[] cellVisited = new boolean[20];
    private byte[] buyIndices = new byte[100];
    private int pendingCount = 0;
    private byte playerTurnOrder = 0;
    private byte playerJailed = 0;
    private byte lastVisibleRow = -1;
    private byte playerBankrupt = 0;
    private boolean menuOpen = false;
    private int[] menuLayout = new int[10];
    private byte[] menuPadding = {3, 10, 10, 10};
    private byte cellX = 0;
    private byte cellY = 0;
    private short bubbleX = 0;
    private short bubbleY = 0;
    private boolean active = false;
    private int pendingCommand = 9999;
    private String[] cardNames3 = new String[20];
    private int[] cardCounts3 = new int[20];
    private boolean[] cardOwned = new boolean[20];
    private int playerTurn = 0;
    private int loadSlot = 0;
    private boolean autoAdvance = false;
    private int charIndex = 0;
    private String currentMessage = "";
    /**
     * The constructor reads this even though it is declared below it. Instance initializers run
     * before the constructor body, so the values are already in place.
     */
    private final byte[] dayOffsets = {1, 6, 6};
    private int boxX;
    private int boxY;
    private int keyTimer = 0;
    private int creditsFrame = 0;
    private int creditsScroll = 0;
    private int barLeft;
    private int barTop;
    private int[] calendarStart = {12, 10};
    private int currentDay = 0;
    /**
     * These are month lengths with February fixed at 28, and index 0 is January.
     */
    private byte[] daysInMonth = {
        31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};
    /**
     * There is one flag and one bar per player, four in all, matching playerNames and infoShown.
     */
    private boolean[] playerActive = new boolean[4];
    private int[] hpBars = new int[4];
    private int lastEventId = -1;
    private int eventCount = 0;
    private byte[][][] encodedRules = {
        {new byte[0], {-8, -28}, {-14, -39}, {-15, -30}, {-13, -48}, {-42, -61}, {-38, -68}},
        {new byte[0], {-4, -37}, {-7, -43}, {-11, -47}, {-11, -57}, {-38, -66}, {-39, -59}}
    };
    private byte[][] encodedPrices = {{-2, -29}, new byte[0], new byte[0], {2, -23}};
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
     * eventTexts, the outer entries of eventMessages and rows 1 to 3 of cellTexts each hold four
     * entries in this order.
     */
    private String[] playerNames = {"\u738b\u7199\u51e4", "\u8d3e\u5b9d\u7389", "\u8d3e\u740f", "\u6797\u9edb\u7389"};
    /**
     * These eleven slots line up with the eleven entries of cardNames4 and cardCosts, and the
     * three arrays stay index-aligned.
     */
    private final byte[] cardSlots = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10};
    private String[] cardNames4 = {
        "\u8def\u969c\u5361", "\u9ab0\u5b50\u5361", "\u98de\u5f39\u5361", "\u5730\u96f7\u5361",
        "\u505c\u7559\u5361", "\u8f6c\u5411\u5361", "\u6e05\u969c\u5361", "\u67e5\u7a0e\u5361",
        "\u514d\u8d39\u5361", "\u62a2\u593a\u5361", "\u571f\u795e\u5361"
    };
    /**
     * This is the price of each card, aligned by index with cardNames4. The eventTexts table below
     * also has eleven card entries in the same order.
     */
    private int[] cardCosts = {30, 30, 100, 20, 40, 50, 30, 70, 50, 80, 80};
    // Card dialogue lines: [card][line kind][player]
    private String[][][] eventTexts = {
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
     * There is one entry per player, in playerNames order. Each entry holds a list of one or more
     * lines, followed by a list of exactly one line.
     */
    private String[][][] eventMessages = {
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
     * Row 0 is empty, so reading a player's line from it throws an index error. Only rows 1 to 3
     * hold one line per player.
     */
    private String[][] cellTexts = {
        {},
        {"\u738b\u7199\u51e4\u4f4f\u9662\u4e2d", "\u8d3e\u5b9d\u7389\u4f4f\u9662\u4e2d",
            "\u8d3e\u740f\u4f4f\u9662\u4e2d", "\u6797\u9edb\u7389\u4f4f\u9662\u4e2d"},
        {"\u738b\u7199\u51e4\u5750\u7262\u4e2d", "\u8d3e\u5b9d\u7389\u5750\u7262\u4e2d",
            "\u8d3e\u740f\u5750\u7262\u4e2d", "\u6797\u9edb\u7389\u5750\u7262\u4e2d"},
        {"\u738b\u7199\u51e4\u4f4f\u65c5\u9986\u4e2d", "\u8d3e\u5b9d\u7389\u4f4f\u65c5\u9986\u4e2d",
            "\u8d3e\u740f\u4f4f\u65c5\u9986\u4e2d", "\u6797\u9edb\u7389\u4f4f\u65c5\u9986\u4e2d"}
    };
}
