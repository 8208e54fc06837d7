import static org.junit.Assert.assertEquals;

import java.lang.reflect.Proxy;
import java.util.List;
import java.util.Vector;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;

/** More games: the stand-in's link is requested, then the game loop ends and the MIDlet is destroyed. */
public class MoreGamesTest {

    /** Puts a watcher between the MIDlet and MicroEmulator: it lists the platformRequest and
     * notifyDestroyed calls, answers platformRequest itself and passes the rest on. */
    static List<String> watchHost() {
        final MicroEmulator host = MIDletBridge.getMicroEmulator();
        final List<String> calls = new Vector<String>();
        MIDletBridge.setMicroEmulator((MicroEmulator) Proxy.newProxyInstance(MicroEmulator.class.getClassLoader(),
                new Class<?>[] {MicroEmulator.class}, (proxy, m, args) -> {
                    if (m.getName().equals("platformRequest")) {
                        calls.add("platformRequest " + args[0]);
                        return false;
                    }
                    if (m.getName().equals("notifyDestroyed")) {
                        calls.add("notifyDestroyed");
                    }
                    return m.invoke(host, args);
                }));
        return calls;
    }

    @Test
    public void moreGamesOpensTheLinkThenEnds() throws Exception {
        Emu.toMenu();
        List<String> calls = watchHost();
        Emu.pressUntil(Emu.RIGHT, "the More games entry", () -> Emu.i("menuCursor") == 2);
        Emu.press(Emu.FIRE);
        Emu.waitFor("the MIDlet destroyed", () -> calls.contains("notifyDestroyed"));
        assertEquals("[platformRequest " + GameState.moreGamesUrl + ", notifyDestroyed]", calls.toString());
        assertEquals(0, Emu.i("loopRunning"));
    }
}
