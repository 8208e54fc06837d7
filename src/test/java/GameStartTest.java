/*
 * Starts the MIDlet and checks the canvas's billing object. It then waits through the logos (mode
 * 0) to the sound prompt (mode 5), confirms into the main menu (mode 1) and checks that the menu
 * cursor wraps both ways.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Start: the logos, the sound prompt, then the main menu, whose seven entries left and right walk. */
public class GameStartTest {

    @Test
    public void logosThenSoundPromptThenMenuThatWraps() throws Exception {
        BoardGameCanvas canvas = Emu.start();
        assertTrue(canvas.game instanceof GameState);
        Emu.waitFor("the second logo", () -> Emu.i("gameMode") == 0 && Emu.i("actionArg") >= 2);
        Emu.waitFor("the sound prompt", () -> Emu.i("gameMode") == 5);
        Emu.pressUntil(Emu.FIRE, "the main menu", () -> Emu.i("gameMode") == 1);
        assertEquals(0, Emu.i("menuCursor"));
        // Seven right presses give 1 to 6 and then wrap to 0; the left press after that wraps from
        // 0 to 6.
        for (int k = 1; k <= 7; k++) {
            Emu.press(Emu.RIGHT);
            assertEquals(k % 7, Emu.i("menuCursor"));
        }
        Emu.press(Emu.LEFT);
        assertEquals(6, Emu.i("menuCursor"));
    }
}
