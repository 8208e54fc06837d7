import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;

/**
 * Starts the real MIDlet in MicroEmulator (headless, in this JVM) and walks from the splash
 * logos through the sound prompt to the main menu, which answers the right arrow.
 */
public class GameStartTest {

    private static final int W = 240;
    private static final int H = 320;
    // Placeholder colours of most images, logo0.png, title.png, m0.png and m1.png (see src/main/resources).
    private static final int PLACEHOLDER = 0x606060;
    private static final int LOGO0 = 0x2850a0;
    private static final int TITLE = 0x182848;
    private static final int MENU0 = 0xc83c3c;
    private static final int MENU1 = 0x3ca03c;
    // The centre of the menu entry image, drawn HCENTER|TOP at screenHeight - its height - 5.
    private static final int MENU_X = W / 2;
    private static final int MENU_Y = H - 24 - 5 + 12;

    @Test
    public void midletStartsAndMainMenuAnswersKeys() throws Exception {
        Headless.main(new String[] {"--resizableDevice", "" + W, "" + H,
            "--appclassloader", "system", "GameMidlet"});

        waitFor("the canvas is shown", new Check() {
            public boolean ok() {
                return current() instanceof BoardGameCanvas;
            }
        });
        assertTrue(((BoardGameCanvas) current()).game instanceof GameState);

        // The splash: a white screen with the first logo in the middle.
        waitFor("the first logo is painted", new Check() {
            public boolean ok() {
                return pixel(W / 2, H / 2) == LOGO0 && pixel(2, 2) == 0xffffff;
            }
        });

        // The sound prompt follows the logos, its placeholder image in the middle of a black
        // screen; the right arrow sets the volume (through the replaced media Manager) and the centre
        // key goes on to the main menu.
        waitFor("the sound prompt is painted", new Check() {
            public boolean ok() {
                return pixel(W / 2, H / 2) == PLACEHOLDER && pixel(W - 2, 2) == 0;
            }
        });
        press(-4);
        pressUntil(-5, "the main menu shows its first entry", new Check() {
            public boolean ok() {
                return pixel(2, 2) == TITLE && pixel(MENU_X, MENU_Y) == MENU0;
            }
        });
        pressUntil(-4, "the right arrow moves to the second entry", new Check() {
            public boolean ok() {
                return pixel(MENU_X, MENU_Y) == MENU1;
            }
        });
        pressUntil(-3, "the left arrow moves back", new Check() {
            public boolean ok() {
                return pixel(MENU_X, MENU_Y) == MENU0;
            }
        });
        assertEquals(TITLE, pixel(2, 2));
    }

    private interface Check {
        boolean ok();
    }

    private static boolean poll(Check check, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            if (check.ok()) {
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }

    private static void waitFor(String what, Check check) throws InterruptedException {
        if (!poll(check, 20000)) {
            fail("timed out waiting until " + what + "; " + screen());
        }
    }

    /** Presses a key again (a slow frame can miss a press) until the check holds. */
    private static void pressUntil(int code, String what, Check check) throws InterruptedException {
        for (int i = 0; i < 5; i++) {
            press(code);
            if (poll(check, 3000)) {
                return;
            }
        }
        fail("key " + code + " did not lead to: " + what + "; " + screen());
    }

    private static String screen() {
        return "pixel(2,2)=" + Integer.toHexString(pixel(2, 2))
                + " menu=" + Integer.toHexString(pixel(MENU_X, MENU_Y));
    }

    private static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess() == null ? null
                : MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    private static Displayable current() {
        DisplayAccess display = display();
        return display == null ? null : display.getCurrent();
    }

    /** Holds a key for 150 ms: the game reads keys once per 80 ms frame. */
    private static void press(int code) throws InterruptedException {
        display().keyPressed(code);
        Thread.sleep(150);
        display().keyReleased(code);
    }

    private static int pixel(int x, int y) {
        Image screen = DeviceFactory.getDevice().getDeviceDisplay().getDisplayImage();
        int[] rgb = new int[1];
        screen.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xffffff;
    }
}
