import static org.junit.Assert.fail;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Test helper: runs the real GameMidlet in MicroEmulator (headless, in this JVM; Surefire gives
 * each test class a JVM of its own), presses keys as a user would and reads or sets the canvas's
 * fields by name. Waits are bounded by a generous time, never measured.
 */
final class Emu {

    static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, FIRE = -5;
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;
    private static final long WAIT = 30000;
    static BoardGameCanvas canvas;

    private Emu() {
    }

    interface Check {
        boolean ok() throws Exception;
    }

    /** Starts the MIDlet once and waits for its canvas. */
    static BoardGameCanvas start() throws Exception {
        if (canvas == null) {
            Headless.main(new String[] {"--resizableDevice", "240", "320", "--appclassloader", "system",
                "GameMidlet"});
            waitFor("the canvas is shown", () -> current() instanceof BoardGameCanvas);
            canvas = (BoardGameCanvas) current();
        }
        return canvas;
    }

    /** Starts the MIDlet and skips the logos and the sound prompt, at volume 0, to the main menu. */
    static BoardGameCanvas toMenu() throws Exception {
        start();
        waitFor("the sound prompt", () -> i("gameMode") == 5);
        pressUntil(FIRE, "the main menu", () -> i("gameMode") == 1 && i("actionArg") == 0);
        return canvas;
    }

    /**
     * From the main menu, New Game with the purchase set paid (test code alone does that): the
     * setup pages for the number of players, the character and the map, then the seating and
     * the loading, until the board is played.
     */
    static void newGame(int players, int character, int map) throws Exception {
        canvas.game.modified = true;
        pressUntil(LEFT, "the New Game entry", () -> i("menuCursor") == 0);
        pressUntil(FIRE, "the player-count page", () -> i("gameMode") == 1 && i("actionArg") == 10);
        while (i("playerCount") > players) {
            press(UP);
        }
        pressUntil(FIRE, "the character page", () -> i("panelIndex") == 1);
        while (i("playerOrder[0]") < character) {
            press(RIGHT);
        }
        pressUntil(FIRE, "the map page", () -> i("panelIndex") == 2);
        while (i("mapNumber") < map) {
            press(DOWN);
        }
        pressUntil(FIRE, "the board", () -> i("gameMode") != 1 || i("actionArg") != 10);
        waitFor("the board", () -> i("gameMode") == 3);
    }

    static Displayable current() {
        DisplayAccess display = display();
        return display == null ? null : display.getCurrent();
    }

    private static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess() == null ? null
                : MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    /** Holds a key until it has arrived and the game has taken it (at most 300 ms), then releases it. */
    static void press(int code) throws Exception {
        display().keyPressed(code);
        poll(() -> i("pendingCommand") != 9999, 300);
        poll(() -> i("pendingCommand") == 9999, 300);
        display().keyReleased(code);
        Thread.sleep(100);
    }

    static void pressUntil(int code, String what, Check check) throws Exception {
        for (int n = 0; n < 40; n++) {
            if (check.ok()) {
                return;
            }
            press(code);
            if (poll(check, 1000)) {
                return;
            }
        }
        fail("key " + code + " did not lead to " + what + "; " + state());
    }

    static boolean poll(Check check, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            if (check.ok()) {
                return true;
            }
            Thread.sleep(10);
        }
        return check.ok();
    }

    static void waitFor(String what, Check check) throws Exception {
        if (!poll(check, WAIT)) {
            fail("timed out waiting for " + what + "; " + state());
        }
    }

    static String state() throws Exception {
        return canvas == null ? "no canvas" : "gameMode=" + i("gameMode") + " actionArg=" + i("actionArg");
    }

    /** Runs code on the thread that paints, between two frames, and waits for it. */
    static void onGameThread(final Check code) throws Exception {
        final Throwable[] failure = new Throwable[1];
        final boolean[] done = new boolean[1];
        Display.getDisplay(GameMidlet.instance).callSerially(() -> {
            try {
                code.ok();
            } catch (Throwable e) {
                failure[0] = e;
            }
            synchronized (done) {
                done[0] = true;
                done.notifyAll();
            }
        });
        synchronized (done) {
            long end = System.currentTimeMillis() + WAIT;
            while (!done[0] && System.currentTimeMillis() < end) {
                done.wait(100);
            }
        }
        if (failure[0] instanceof Error) {
            throw (Error) failure[0];
        } else if (failure[0] != null) {
            throw (Exception) failure[0];
        }
    }

    private static Field field(String name) throws Exception {
        Field f = BoardGameCanvas.class.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    static Object get(String name) throws Exception {
        return field(name).get(canvas);
    }

    /** The field's value as an int; "name[3]" reads element 3 of the array field name. */
    static int i(String name) throws Exception {
        int at = name.indexOf('[');
        Object v = at < 0 ? get(name) : java.lang.reflect.Array.get(get(name.substring(0, at)),
                Integer.parseInt(name.substring(at + 1, name.length() - 1)));
        return v instanceof Boolean ? (((Boolean) v) ? 1 : 0) : ((Number) v).intValue();
    }

    static void set(String name, Object value) throws Exception {
        Field f = field(name);
        Class<?> t = f.getType();
        if (value instanceof Number) {
            Number n = (Number) value;
            value = t == byte.class ? (Object) n.byteValue() : t == short.class ? (Object) n.shortValue()
                    : t == long.class ? (Object) n.longValue() : (Object) n.intValue();
        }
        f.set(canvas, value);
    }

    /** Calls the canvas's own method by name and argument count. */
    static Object call(String name, Object... args) throws Exception {
        for (Method m : BoardGameCanvas.class.getDeclaredMethods()) {
            if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
                m.setAccessible(true);
                Class<?>[] types = m.getParameterTypes();
                for (int k = 0; k < args.length; k++) {
                    if (args[k] instanceof Number) {
                        Number n = (Number) args[k];
                        args[k] = types[k] == byte.class ? (Object) n.byteValue()
                                : types[k] == short.class ? (Object) n.shortValue()
                                : types[k] == long.class ? (Object) n.longValue() : (Object) n.intValue();
                    }
                }
                return m.invoke(canvas, args);
            }
        }
        throw new NoSuchMethodException(name);
    }
}
