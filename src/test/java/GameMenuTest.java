/*
 * Plays the in-game menu during the human's turn on map 1 with two players. It first makes the
 * state recognizable: the CPU holds three of card 2 and the human has 12345 money. Save writes
 * record 1 of the "baichi999" store, whose header and first seat the test reads back. The test
 * then opens the sound screen and help, each returning to the game menu, and views the player
 * panel for both seats. Last, Main menu goes through the confirm screen. Each step starts from
 * where the one before left the menus.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import javax.microedition.rms.RecordStore;
import org.junit.Test;

/** In the human's turn: the game menu's save, sound, help and main menu; the player panel. */
public class GameMenuTest {

    /**
     * Relies on down cycling through the game menu so that any entry is reached.
     */
    private static void pick(int entry) throws Exception {
        Emu.pressUntil(Emu.DOWN, "menu entry " + entry, () -> Emu.i("gameMenuCursor") == entry);
        Emu.press(Emu.FIRE);
    }

    @Test
    public void saveSoundHelpPanelAndMainMenu() throws Exception {
        Emu.toMenu();
        Emu.newGame(2, 0, 1);
        Emu.waitFor("the human's turn", () -> Emu.i("currentPlayer") == Emu.i("playerOrder[0]") && Emu.i("actionArg") == 0
                && Emu.i("dialogOpen") == 0);
        int cpu = Emu.i("playerOrder[1]");
        Emu.onGameThread(() -> {
            byte[][] hands = (byte[][]) Emu.get("cardCounts");
            java.util.Arrays.fill(hands[cpu], (byte) 0);
            hands[cpu][2] = 3;
            ((long[]) Emu.get("playerMoney"))[Emu.i("playerOrder[0]")] = 12345L;
            return true;
        });
        // actionArg 1 is the game menu being open.
        Emu.pressUntil(Emu.LEFT_SOFT, "the game menu", () -> Emu.i("actionArg") == 1);
        pick(1);
        Emu.waitFor("the save message", () -> "保存成功".equals(Emu.get("currentMessage")));
        // The record starts with the 11 header bytes: map 1 and 2 players are read, and the other
        // nine are skipped. Then come the first seat's id, a flag and that player's money.
        RecordStore store = RecordStore.openRecordStore("baichi999", false);
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
        store.closeRecordStore();
        assertEquals(1, in.readByte());
        assertEquals(2, in.readByte());
        in.skipBytes(9);
        assertEquals(Emu.i("playerOrder[0]"), in.readByte());
        assertTrue(in.readBoolean());
        assertEquals(12345L, in.readLong());

        pick(2);
        Emu.waitFor("the sound screen", () -> Emu.i("gameMode") == 6);
        int volume = Emu.i("volume");
        // Right adds 15 and left takes 15. At 90 or more the test steps down, so 75 assumes the
        // volume was exactly 90; for example, 45 becomes 60.
        Emu.press(volume < 90 ? Emu.RIGHT : Emu.LEFT);
        assertEquals(volume < 90 ? volume + 15 : 75, Emu.i("volume"));
        Emu.pressUntil(Emu.FIRE, "the game menu again", () -> Emu.i("gameMode") == 3);
        assertEquals(1, Emu.i("actionArg"));
        // Returning from the sound screen clears fromGameMenu.
        assertEquals(0, Emu.i("fromGameMenu"));

        pick(3);
        Emu.waitFor("the help text", () -> Emu.i("gameMode") == 7 && ((String[]) Emu.get("textLines")).length > 1);
        Emu.pressUntil(Emu.RIGHT_SOFT, "the game menu again", () -> Emu.i("gameMode") == 3);
        assertEquals(1, Emu.i("actionArg"));

        pick(0);
        Emu.waitFor("the board", () -> Emu.i("actionArg") == 0);
        Emu.pressUntil(Emu.RIGHT_SOFT, "the player panel", () -> Emu.i("actionArg") == 2);
        String[] labels = (String[]) Emu.get("cardLabels");
        // The human's first label must show a count of ×1, and the panel must list more than one
        // kind.
        Emu.waitFor("the human's cards", () -> Emu.i("handSize") > 1 && labels[0].contains("×1"));
        Emu.pressUntil(Emu.RIGHT, "the CPU's page", () -> Emu.i("panelPlayer") == 1);
        String card2 = ((String[]) Emu.get("cardNames"))[2] + "×3";
        // The CPU holds only card 2, so its one label is that card's name followed by ×3.
        Emu.waitFor("the CPU's cards", () -> Emu.i("handSize") == 1 && card2.equals(labels[0]));
        Emu.pressUntil(Emu.RIGHT_SOFT, "the board", () -> Emu.i("actionArg") == 0);

        Emu.pressUntil(Emu.LEFT_SOFT, "the game menu", () -> Emu.i("actionArg") == 1);
        pick(4);
        // actionArg 20 is the confirm screen; fire there leaves the game.
        Emu.waitFor("the confirm screen", () -> Emu.i("actionArg") == 20);
        Emu.pressUntil(Emu.FIRE, "the main menu", () -> Emu.i("gameMode") == 1);
    }
}
