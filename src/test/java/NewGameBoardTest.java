import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * New Game once paid: the setup pages (players, character, map), the seating, the loading and
 * the board of the chosen map, for 2, 3 and 4 players on maps 1, 2 and 3 in turn; the in-game
 * menu leads back to the main menu between games.
 */
public class NewGameBoardTest {

    @Test
    public void setupSeatingLoadingAndBoardForEachCountAndMap() throws Exception {
        Emu.toMenu();
        int[][] games = {{2, 1, 1}, {3, 2, 2}, {4, 3, 3}};
        for (int[] g : games) {
            Emu.newGame(g[0], g[1], g[2]);
            String at = "game " + g[0] + "/" + g[1] + "/" + g[2];
            assertEquals(at, g[0], Emu.i("playerCount"));
            assertEquals(at, g[2], Emu.i("mapNumber"));
            assertTrue(at, Emu.i("mapWidth") > 15 && Emu.i("mapHeight") > 20);
            assertNotNull(at, ((Object[]) Emu.get("heroImages"))[0]);
            assertNotNull(at, Emu.get("mapImage"));
            assertNotNull(at, ((Object[][]) Emu.get("cellImages"))[20][0]);
            byte[][] track = (byte[][]) Emu.get("trackData");
            assertTrue(at, track.length > 10);
            for (byte[] cell : track) {
                assertTrue(at + ": the track is a closed loop", cell[7] > 0 && cell[8] > 0);
            }
            byte[][] pd = (byte[][]) Emu.get("playerData");
            int seen = 0;
            for (int k = 0; k < g[0]; k++) {
                int id = Emu.i("playerOrder[" + k + "]");
                assertTrue(at, id >= 0 && id < 4 && (seen & 1 << id) == 0);
                seen |= 1 << id;
                assertEquals(at, 1, Emu.i("playerAlive[" + id + "]"));
                assertEquals(at, 20000, Emu.i("playerMoney[" + id + "]"));
                assertTrue(at, (track[pd[id][0]][9] & 1 << id) != 0);
            }
            assertEquals(at, g[1], Emu.i("playerOrder[0]"));
            assertEquals(at, g[1], Emu.i("currentPlayer"));
            // back to the main menu: the soft key opens the game menu, up wraps to its last entry
            Emu.waitFor("the human's dice menu", () -> Emu.i("actionArg") == 0 && Emu.i("dialogOpen") == 0);
            Emu.press(Emu.LEFT_SOFT);
            Emu.waitFor("the game menu", () -> Emu.i("actionArg") == 1);
            Emu.press(Emu.UP);
            Emu.press(Emu.FIRE);
            Emu.waitFor("the confirm screen", () -> Emu.i("actionArg") == 20);
            Emu.pressUntil(Emu.FIRE, "the main menu", () -> Emu.i("gameMode") == 1);
        }
    }
}
