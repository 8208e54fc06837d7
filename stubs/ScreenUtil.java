import javax.microedition.lcdui.Canvas;

/**
 * Part of the stand-in for the operator billing SDK (see GameState): it keeps the game's canvas
 * and the screen size the canvas hands it.
 */
public final class ScreenUtil {

    public static Canvas canvas;
    public static int width = 240;
    public static int height = 320;

    private ScreenUtil() {
    }

    public static void setScreenSize(int w, int h) {
        width = w;
        height = h;
    }
}
