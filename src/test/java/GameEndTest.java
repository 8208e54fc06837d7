/*
 * Drives a two-player game to both of its endings by rewriting the game's arrays on the game
 * thread. In the first game the CPU is parked on a level-1 lot of the human's with only 100 money.
 * The test then checks that the rent breaks the CPU, its money goes to the human, its bit leaves
 * the cell and its other lot is freed. The victory banner then leads back to the main menu. In the
 * second game, 20000 moved from the first seat to the second gives the game-over banner.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

/** The end: a CPU broke by rent leaves one player, victory; the first seat broke is game over. */
public class GameEndTest {

    @Test
    public void bankruptByRentThenVictoryThenGameOver() throws Exception {
        Emu.toMenu();
        Emu.newGame(2, 0, 1);
        Emu.waitFor("the human's turn", () -> Emu.i("currentPlayer") == Emu.i("playerOrder[0]") && Emu.i("actionArg") == 0);
        int human = Emu.i("playerOrder[0]"), cpu = Emu.i("playerOrder[1]");
        byte[][] cells = (byte[][]) Emu.get("trackData");
        byte[][] lots = (byte[][]) Emu.get("lotData");
        int[] at = new int[2];
        Emu.onGameThread(() -> {
            int t = 0;
            // Finds the first cell with type 0 and a lot index of 0 or more whose lot has 20 in
            // column 0. The loop has no bound, so such a cell must exist on map 1.
            while (cells[t][3] != 0 || cells[t][5] < 0 || lots[cells[t][5]][0] != 20) {
                t++;
            }
            at[0] = t;
            // The CPU's second lot is lot 1 when the rent lot is 0, else lot 0, so the two are
            // never the same.
            at[1] = cells[t][5] == 0 ? 1 : 0;
            lots[cells[t][5]][3] = (byte) human;
            lots[cells[t][5]][4] = 1;
            lots[at[1]][3] = (byte) cpu;
            // Bits 0 to 3 of column 9 mark every player as standing on the cell; the test later
            // expects only the CPU's bit to be cleared.
            cells[t][9] = 15;
            ((byte[][]) Emu.get("playerData"))[cpu][0] = (byte) t;
            ((byte[][]) Emu.get("cardCounts"))[cpu][8] = 0;
            ((long[]) Emu.get("playerMoney"))[cpu] = 100L;
            // Hands the turn to the CPU's seat with the menus closed; the checks below expect this
            // state to make it settle the cell it stands on.
            Emu.set("currentSeat", 1);
            Emu.set("currentPlayer", cpu);
            Emu.set("humanTurn", false);
            Emu.set("menuOpen", false);
            Emu.set("actionArg", 3);
            Emu.set("turnStep", 3);
            return true;
        });
        Emu.waitFor("the victory banner", () -> Emu.i("gameMode") == 4 && Emu.i("actionArg") == 10);
        assertFalse(((boolean[]) Emu.get("playerAlive"))[cpu]);
        // 20100 is the 20000 start money plus the CPU's whole 100: a broke player pays only what
        // it holds.
        assertEquals(20100L, ((long[]) Emu.get("playerMoney"))[human]);
        // For example, with cpu 1 the expected value is 15 & ~2 = 13.
        assertEquals(15 & ~(1 << cpu), cells[at[0]][9]);
        assertEquals(-1, lots[at[1]][3]);
        assertEquals(human, lots[cells[at[0]][5]][3]);
        Emu.waitFor("the main menu", () -> Emu.i("gameMode") == 1 && Emu.i("actionArg") == 0);

        Emu.newGame(2, 0, 1);
        Emu.waitFor("the human's turn", () -> Emu.i("currentPlayer") == Emu.i("playerOrder[0]") && Emu.i("actionArg") == 0);
        Emu.onGameThread(() -> Emu.call("transferMoney", Emu.i("playerOrder[0]"), 20000L, Emu.i("playerOrder[1]")) != null);
        // In mode 4, actionArg 0 is the game-over banner and 10 the victory banner.
        Emu.waitFor("the game-over banner", () -> Emu.i("gameMode") == 4 && Emu.i("actionArg") == 0);
        Emu.waitFor("the main menu", () -> Emu.i("gameMode") == 1 && Emu.i("menuCursor") == 0);
    }
}
