/*
 * Tests the main-menu entries that return to the menu instead of ending the MIDlet. New Game,
 * while not paid, stops at the purchase screen (mode -3). The sound screen (mode 6) steps the
 * volume in 15s between 0 and 90 and restarts the music each time. Help and About (modes 7 and 8)
 * scroll their text. Hiding the canvas pauses it with the sound off, and the right soft key later
 * restores the volume. open starts the MIDlet only for the first test that runs, and back returns
 * to the idle main menu.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.Arrays;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import org.junit.Test;
import org.microemu.device.DeviceFactory;

/** Main-menu entries that keep the MIDlet running: New Game unpaid, Sound, Help, About, pause. */
public class MainMenuTest {

    /** To the main menu (starting the MIDlet the first time), with the cursor on the entry. */
    private static void open(int entry, int mode) throws Exception {
        if (Emu.canvas == null) {
            Emu.toMenu();
        }
        Emu.waitFor("the main menu", () -> Emu.i("gameMode") == 1 && Emu.i("actionArg") == 0);
        Emu.pressUntil(Emu.RIGHT, "entry " + entry, () -> Emu.i("menuCursor") == entry);
        Emu.pressUntil(Emu.FIRE, "mode " + mode, () -> Emu.i("gameMode") == mode);
    }

    private static void back(int key) throws Exception {
        Emu.pressUntil(key, "the main menu", () -> Emu.i("gameMode") == 1 && Emu.i("actionArg") == 0);
    }

    private static int level() throws Exception {
        // The music player's VolumeControl level must match the volume field, not just the field
        // alone.
        return ((VolumeControl) ((Player) Emu.get("player")).getControl("VolumeControl")).getLevel();
    }

    /** The screen as last painted, a few frames after now. */
    private static int[] screen() throws Exception {
        // Waits so that a few frames can paint, then copies every pixel of the emulated display.
        Thread.sleep(400);
        Image shown = DeviceFactory.getDevice().getDeviceDisplay().getDisplayImage();
        int[] rgb = new int[shown.getWidth() * shown.getHeight()];
        shown.getRGB(rgb, 0, shown.getWidth(), 0, 0, shown.getWidth(), shown.getHeight());
        return rgb;
    }

    @Test
    public void newGameUnpaidStaysBehindThePurchaseScreen() throws Exception {
        open(0, -3);
        // Confirming only sets phase 1, the "not paid" answer; ready stays false, so the mode
        // stays -3.
        Emu.pressUntil(Emu.LEFT_SOFT, "the answer", () -> Emu.canvas.game.phase == 1);
        assertFalse(GameState.ready);
        assertEquals(-3, Emu.i("gameMode"));
        back(Emu.RIGHT_SOFT);
    }

    @Test
    public void soundStepsTheVolumeAndRestartsTheMusic() throws Exception {
        open(3, 6);
        int[] keys = {Emu.RIGHT, Emu.LEFT};
        // The first seven presses go right and the next seven go left (k / 7). Each press must
        // replace the music player.
        for (int k = 0; k < 14; k++) {
            int before = Emu.i("volume");
            Object player = Emu.get("player");
            Emu.pressUntil(keys[k / 7], "a new player", () -> Emu.get("player") != player);
            // Clamped to 0..90: for example, 90 plus 15 stays 90 and 0 minus 15 stays 0.
            int want = Math.max(0, Math.min(90, before + (k < 7 ? 15 : -15)));
            Emu.waitFor("volume " + want, () -> Emu.i("volume") == want && level() == want);
        }
        back(Emu.FIRE);
    }

    @Test
    public void helpAndAboutScrollAndReturn() throws Exception {
        for (int entry = 4; entry <= 5; entry++) {
            open(entry, entry + 3);
            // The text starts at offset 5; scrolling down jumps to -5, and up returns it to 5.
            assertEquals(5, Emu.i("scrollOffset"));
            int[] top = screen();
            Emu.pressUntil(Emu.DOWN, "scrolled down", () -> Emu.i("scrollOffset") < 5);
            assertEquals(-5, Emu.i("scrollOffset"));
            // The screen's pixels must change, so the scroll is drawn and not only stored.
            assertFalse("the text moved on screen", Arrays.equals(top, screen()));
            Emu.pressUntil(Emu.UP, "scrolled up", () -> Emu.i("scrollOffset") > -5);
            assertEquals(5, Emu.i("scrollOffset"));
            back(Emu.RIGHT_SOFT);
        }
    }

    @Test
    public void pauseAndResumeWithItsVolume() throws Exception {
        open(3, 6);
        // A volume of at least 45 gives the resume step a nonzero level to bring back.
        Emu.pressUntil(Emu.RIGHT, "volume 45", () -> Emu.i("volume") >= 45);
        int volume = Emu.i("volume");
        // Another screen hides the canvas (hideNotify), showing it again calls showNotify.
        Display display = Display.getDisplay(GameMidlet.instance);
        Canvas other = new Canvas() {
            protected void paint(Graphics g) {
            }
        };
        Emu.onGameThread(() -> {
            display.setCurrent(other);
            return true;
        });
        // Hiding the canvas leads to pause mode 11 with the volume at 0.
        Emu.waitFor("the pause screen", () -> Emu.i("gameMode") == 11 && Emu.i("volume") == 0);
        // The stopped player is kept so the test can check that resuming makes a new one.
        Object stopped = Emu.get("player");
        Emu.onGameThread(() -> {
            display.setCurrent(Emu.canvas);
            return true;
        });
        Emu.waitFor("the canvas again", () -> Emu.current() == Emu.canvas);
        // Showing the canvas again keeps the pause screen until a key is pressed.
        assertEquals(11, Emu.i("gameMode"));
        Emu.pressUntil(Emu.RIGHT_SOFT, "the sound screen", () -> Emu.i("gameMode") == 6);
        Emu.waitFor("volume " + volume, () -> Emu.i("volume") == volume && level() == volume
                && Emu.get("player") != stopped);
        back(Emu.FIRE);
    }
}
