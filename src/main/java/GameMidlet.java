import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The game's MIDlet: it creates the canvas once, hands it its GameState and shows it.
 */
public class GameMidlet extends MIDlet {

    /** This MIDlet, for the canvas: it opens links with it, loads the maps through it and calls
     * destroyApp(true) when its loop ends. */
    public static GameMidlet instance;

    private BoardGameCanvas canvas;

    public GameMidlet() {
        instance = this;
    }

    protected void startApp() {
        if (canvas == null) {
            // The constructor starts the canvas thread, which reads game on its first frame.
            GameState state = new GameState();
            canvas = new BoardGameCanvas();
            canvas.game = state;
        }
        Display.getDisplay(this).setCurrent(canvas);
    }

    protected void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
        notifyDestroyed();
    }
}
