import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A stand-in for the operator billing SDK. No billing service is rebuilt: it always answers that
 * the game is not paid for, so New Game stays behind its purchase screen. Only the members the
 * canvas uses are here; ready, hasSave, hasAutoSave and modified stay false.
 */
public class GameState {

    /** Set when payment is done; never here. */
    public static boolean ready;
    public static boolean hasSave;
    public static boolean hasAutoSave;
    /** A pending purchase that times out; never here. */
    public static boolean timeoutPending;

    // Requests the canvas raises from the purchase screen's keys.
    public static boolean startNewGame;
    public static boolean continueGame;
    public static boolean exitRequested;
    public static boolean upRequested;

    public static String aboutText = "Board game for 2-4 players\n"
            + "棋盘游戏，2-4人\n"
            + "Running on MicroEmulator.\nArt: placeholders.";
    public static String moreGamesUrl = "http://localhost/";

    public boolean paused;
    public boolean modified;
    /** 0 shows the offer; 1 also shows the answer to confirm: not paid. */
    public int phase;
    public int selectedIndex;

    /** Called when the player leaves the purchase screen: clears the requests. */
    public static void init() {
        startNewGame = false;
        continueGame = false;
        exitRequested = false;
        upRequested = false;
    }

    /** Called once payment is done, which never happens here. */
    public static void resume() {
    }

    /** Handles the pending requests: confirm answers "not paid" and ready stays false. */
    public void update() {
        if (continueGame) {
            continueGame = false;
            phase = 1;
        }
        exitRequested = false;
        upRequested = false;
    }

    public void reset() {
        phase = 0;
        selectedIndex = 0;
    }

    /** Draws the purchase screen: left soft key confirms, right soft key goes back. */
    public void draw(Graphics g, Object unused) {
        int w = ScreenUtil.width;
        int h = ScreenUtil.height;
        Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        g.setClip(0, 0, w, h);
        g.setColor(0);
        g.fillRect(0, 0, w, h);
        g.setFont(font);
        g.setColor(0xffffff);
        String[] lines = {
            "本游戏未付费",
            "This game is not paid for.",
            "",
            phase == 1 ? "未付费，无法开始新游戏" : "",
            phase == 1 ? "Not paid: no new game." : ""
        };
        int y = h / 2 - 3 * font.getHeight();
        for (int i = 0; i < lines.length; i++) {
            g.drawString(lines[i], w / 2, y + i * font.getHeight(), Graphics.HCENTER | Graphics.TOP);
        }
        g.drawString("确定", 2, h - 5, Graphics.LEFT | Graphics.BOTTOM);
        g.drawString("返回", w - 2, h - 5, Graphics.RIGHT | Graphics.BOTTOM);
    }
}
