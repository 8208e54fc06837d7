/*
 * Walks the main menu to the Exit entry (cursor 6), passes the confirm screen (mode 10) and the
 * exit screen (mode 99), then checks that the right soft key ends the MIDlet.
 */
import static org.junit.Assert.assertEquals;

import java.util.List;
import org.junit.Test;

/** Exit: the confirm screen, the exit screen, then the MIDlet destroyed. */
public class ExitTest {

    @Test
    public void exitConfirmsThenEnds() throws Exception {
        Emu.toMenu();
        List<String> calls = MoreGamesTest.watchHost();
        Emu.pressUntil(Emu.LEFT, "the Exit entry", () -> Emu.i("menuCursor") == 6);
        Emu.pressUntil(Emu.FIRE, "the confirm screen", () -> Emu.i("gameMode") == 10);
        Emu.pressUntil(Emu.FIRE, "the exit screen", () -> Emu.i("gameMode") == 99);
        Emu.press(Emu.RIGHT_SOFT);
        Emu.waitFor("the MIDlet destroyed", () -> calls.contains("notifyDestroyed"));
        // Comparing the whole list shows that notifyDestroyed came once and that no
        // platformRequest was made.
        assertEquals("[notifyDestroyed]", calls.toString());
    }
}
