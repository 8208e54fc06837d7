/*
 * Checks, from the main menu with no game running, rules of the canvas that direct calls can drive
 * without key presses: the board loadMap builds from map 9, the message queue's order and size,
 * how transferMoney moves money and eliminates players, and how wrapText splits text. The calls
 * run between two frames through Emu.onGameThread.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Font;
import org.junit.BeforeClass;
import org.junit.Test;

/** At the menu: loadMap on map9 (6 track cells, 3 lots, one 2 columns from the right edge), the message queue, transferMoney, wrapText. */
public class BoardRulesTest {

    @BeforeClass
    public static void menu() throws Exception {
        Emu.toMenu();
    }

    private static void loadMap9() throws Exception {
        // trackData is set to null before loadMap(9), so each test reads a board built by this
        // call and not one an earlier test left.
        Emu.onGameThread(() -> {
            Emu.set("trackData", null);
            Emu.call("loadMap", 9);
            return true;
        });
    }

    @Test
    public void smallBoardLinksDirectionsLoopAndHospital() throws Exception {
        loadMap9();
        byte[][] cells = (byte[][]) Emu.get("trackData");
        // x, y, type, lot row, lot type, next and previous direction
        int[][] expected = {{0, 1, 0, -1, -1, 3, 2}, {2, 2, 10, -1, -1, 3, 4}, {4, 3, 0, 0, 21, 2, 4},
            {6, 2, 0, 2, 20, 4, 1}, {4, 1, 11, -1, -1, 4, 3}, {2, 0, 0, 1, 21, 1, 3}};
        assertEquals(expected.length, cells.length);
        for (int k = 0; k < expected.length; k++) {
            byte[] c = cells[k];
            // The row takes bytes 1, 2, 3, 5, 6, 7 and 8 of each cell, in the order of the
            // expected table.
            int[] row = {c[1], c[2], c[3], c[5], c[6], c[7], c[8]};
            assertArrayEquals("track cell " + k, expected[k], row);
        }
        byte[][] lots = (byte[][]) Emu.get("lotData");
        assertEquals(3, lots.length);
        assertEquals(20, lots[2][0]);
        assertEquals(8, lots[2][1]);
        assertEquals(-1, lots[2][3]);
        // Cell 1 is the only type 10 cell in the expected table and must be the hospital slot.
        assertEquals(1, Emu.i("hospitalSlot"));
        // trackIndex is keyed by y * 10 + x: cell 3 sits at x 6, y 2, so entry 26 must hold 3.
        assertEquals(3, Emu.i("trackIndex[" + (2 * 10 + 6) + "]"));
    }

    @Test
    public void messageQueueKeepsOrderAndNineteenSlots() throws Exception {
        Emu.onGameThread(() -> {
            Emu.call("clearMessages");
            Emu.set("dialogOpen", false);
            // With no dialog open the first message is shown at once and does not enter the queue.
            assertTrue((Boolean) Emu.call("pushMessage", "m0", 0, true));
            assertEquals("m0", Emu.get("currentMessage"));
            assertTrue((Boolean) Emu.call("isMessageQueueEmpty"));
            for (int k = 1; k <= 19; k++) {
                assertTrue("message " + k, (Boolean) Emu.call("pushMessage", "m" + k, k % 4, true));
            }
            assertFalse((Boolean) Emu.call("pushMessage", "m20", 0, true));
            // Nineteen fit in the queue and come back first in, first out, each with its own
            // speaker.
            for (int k = 1; k <= 19; k++) {
                assertTrue((Boolean) Emu.call("popMessage"));
                assertEquals("m" + k, Emu.get("currentMessage"));
                assertEquals(k % 4, Emu.i("messageSpeaker"));
            }
            assertFalse((Boolean) Emu.call("popMessage"));
            assertTrue((Boolean) Emu.call("isMessageQueueEmpty"));
            // Leaves no dialog or message showing for later tests.
            Emu.set("dialogOpen", false);
            Emu.set("currentMessage", "");
            return true;
        });
    }

    @Test
    public void transferPaysTheReceiverOrTheBankAndEliminatesTheBroke() throws Exception {
        loadMap9();
        long[] money = (long[]) Emu.get("playerMoney");
        boolean[] alive = (boolean[]) Emu.get("playerAlive");
        byte[][] cells = (byte[][]) Emu.get("trackData");
        byte[][] lots = (byte[][]) Emu.get("lotData");
        Emu.onGameThread(() -> {
            long[] start = {5000, 1000, 3000, 700};
            System.arraycopy(start, 0, money, 0, 4);
            java.util.Arrays.fill(alive, true);
            Emu.set("activePlayers", 4);
            // Payments that leave the payer money return false; receiver -1 is the bank, which
            // keeps the money: 5000, 1000, 3000 become 3000, 3000, 2500.
            assertFalse((Boolean) Emu.call("transferMoney", 0, 2000L, 1));
            assertFalse((Boolean) Emu.call("transferMoney", 2, 500L, -1));
            assertArrayEquals(new long[] {3000, 3000, 2500, 700}, money);
            Emu.set("activeSlot", 3);
            cells[3][9] = 15;
            lots[2][3] = 3;
            lots[0][3] = 1;
            // Player 3 pays all 700 and ends at 0, which counts as broke; player 1 owes 99999, but
            // only its 3000 reaches player 2: 2500 + 3000 = 5500.
            assertTrue((Boolean) Emu.call("transferMoney", 3, 700L, 0));
            assertTrue((Boolean) Emu.call("transferMoney", 1, 99999L, 2));
            return true;
        });
        assertArrayEquals(new long[] {3700, 0, 5500, 0}, money);
        assertArrayEquals(new boolean[] {true, false, true, false}, alive);
        assertEquals(2, Emu.i("activePlayers"));
        // The marks of the two eliminated players, bits 3 and 1, leave cell 3: 15 - 8 - 2 = 5.
        assertEquals(5, cells[3][9]);
        assertEquals(-1, lots[2][3]);
        assertEquals(-1, lots[0][3]);
    }

    @Test
    public void wrapTextBreaksAtWidthAndNewlines() throws Exception {
        Font font = Font.getDefaultFont();
        // Two newlines in a row give an empty line; a trailing newline adds none; empty text gives
        // no lines.
        assertArrayEquals(new String[] {"ab", "", "cd"}, wrap("ab\n\ncd", 1000, font));
        assertArrayEquals(new String[] {"ab"}, wrap("ab\n", 1000, font));
        assertEquals(0, wrap("", 1000, font).length);
        assertArrayEquals(new String[] {"aaa", "aaa", "a"}, wrap("aaaaaaa", font.stringWidth("aaa"), font));
        String cjk = "大富翁游戏帮助文本";
        assertArrayEquals(new String[] {"大富翁游", "戏帮助文", "本"}, wrap(cjk, font.stringWidth("大富翁游"), font));
        // A width too narrow for one glyph still puts one glyph on each line.
        assertArrayEquals(new String[] {"大", "富"}, wrap("大富", 1, font));
    }

    private static String[] wrap(String text, int width, Font font) throws Exception {
        return (String[]) Emu.call("wrapText", text, width, font, '\n');
    }
}
