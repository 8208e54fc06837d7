import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Random;
import org.junit.Test;

/**
 * CPU players (their cards, the card shop, the events) and the skills of the four characters
 * (the human's road pick for skill 1 is in HumanCardsTest). Where luck decides, the
 * game's Random is arranged: always 0 for the CPU (dice 1, first card in hand, first event, no
 * skill), or always 1 mod 3 and non-negative for the skills (every CPU with a full bar uses it).
 */
public class CpuAndSkillsTest {

    private static int h, c;
    private static byte[][] cd, pd, hand;
    private static long[] money;
    private static int[] points;

    /** A new game of n players, the human as character 0, unless it is the game on. */
    private static void game(int n) throws Exception {
        if (Emu.canvas == null) {
            Emu.toMenu();
        } else if (n == Emu.i("playerCount")) {
            return;
        } else {
            Emu.onGameThread(() -> Emu.call("enterMode", 1, 0) == null);
        }
        Emu.set("random", new Random());
        Emu.newGame(n, 0, 1);
        h = Emu.i("playerOrder[0]");
        c = Emu.i("playerOrder[1]");
        cd = (byte[][]) Emu.get("trackData");
        pd = (byte[][]) Emu.get("playerData");
        hand = (byte[][]) Emu.get("cardCounts");
        money = (long[]) Emu.get("playerMoney");
        points = (int[]) Emu.get("playerPoints");
    }

    /** Runs arrange on the game thread at the human's turn menu. */
    private static void onTurn(Emu.Check arrange) throws Exception {
        boolean[] ok = new boolean[1];
        for (int n = 0; n < 600 && !ok[0]; n++) {
            Emu.onGameThread(() -> ok[0] = Emu.i("gameMode") == 3 && Emu.i("actionArg") == 0
                    && Emu.i("currentPlayer") == h && Emu.i("dialogOpen") + Emu.i("busy") == 0 && arrange.ok());
            Thread.sleep(ok[0] ? 0 : 200);
        }
        assertTrue("the human's turn", ok[0]);
    }

    private static void place(int who, int tile) throws Exception {
        Emu.call("setPlayerMark", false, who, pd[who][0]);
        pd[who][7] = pd[who][1] = 0;
        Emu.call("moveToSlot", who, (tile + cd.length) % cd.length);
    }

    /**
     * Random always 0, the track clear, the CPU on tile at heading forward, skill bar empty, then
     * more; the human rolls a 1 into hospital, which hands the turn to the CPU.
     */
    private static void cpuTurn(int at, Emu.Check more) throws Exception {
        onTurn(() -> {
            Emu.set("random", new Random() {
                public int nextInt() {
                    return 0;
                }
            });
            for (byte[] t : cd) {
                t[4] = -1;
            }
            Arrays.fill(hand[c], (byte) 0);
            Arrays.fill(hand[h], (byte) 0);
            place(h, Emu.i("hospitalSlot") - 1);
            place(c, at);
            ((int[]) Emu.get("skillBars"))[c] = 0;
            ((boolean[]) Emu.get("skillCharged"))[c] = false;
            return more.ok();
        });
        Emu.press(Emu.FIRE);
        Emu.waitFor("the CPU's turn", () -> Emu.i("currentPlayer") == c);
    }

    private static int tile(int type) {
        int t = 1;
        while (cd[t][3] != type) {
            t++;
        }
        return t;
    }

    @Test
    public void cpuPlaysMineTurnAroundAndTax() throws Exception {
        game(2);
        int q = Emu.i("hospitalSlot") + 3;
        cpuTurn(q, () -> (hand[c][3] = hand[c][5] = hand[c][7] = 1) > 0);
        Emu.waitFor("the mine", () -> hand[c][3] == 0);
        assertEquals(3, cd[q - 1][4]);
        cpuTurn(q, () -> (hand[c][5] = hand[c][7] = 1) > 0);
        Emu.waitFor("the turn-around", () -> hand[c][5] == 0);
        assertEquals(1, pd[c][1]);
        cpuTurn(q, () -> (hand[c][7] = 1) + (money[h] = 20000) > 0);
        Emu.waitFor("the tax", () -> hand[c][7] == 0);
        Emu.waitFor("the tax paid", () -> money[h] == 16000);
        // nobody left on the tile the CPU aims at: the card stays, with the card's own message
        cpuTurn(q, () -> (hand[c][7] = 1) + (money[h] = 20000) > 0);
        Emu.waitFor("the tax card chosen", () -> Emu.i("cpuCard") == 7 && Emu.i("cpuCardState") == 0);
        Emu.onGameThread(() -> {
            place(h, q + 10);
            return true;
        });
        String refusal = ((String[]) Emu.get("cardNames"))[7] + "\u4e0d\u80fd\u5728\u6b64\u4f7f\u7528";
        Emu.waitFor("the refusal", () -> Arrays.asList((String[]) Emu.get("messageTexts")).contains(refusal));
        assertEquals(1, hand[c][7]);
        assertEquals(20000, money[h]);
    }

    @Test
    public void cpuShopPaysOnlyForACardItGets() throws Exception {
        game(2);
        for (int held : new int[] {9, 0}) {
            cpuTurn(tile(13) - 1, () -> (hand[c][0] = (byte) held) + (points[c] = 100) > 0);
            Emu.waitFor("the shop", () -> Emu.i("currentPlayer") == h);
            assertEquals(held == 9 ? 9 : 1, hand[c][0]);
            assertEquals(held == 9 ? 100 : 70, points[c]);
        }
    }

    @Test
    public void cpuEventCostsTheDinner() throws Exception {
        game(2);
        cpuTurn(tile(14) - 1, () -> (money[c] = 20000) > 0);
        Emu.waitFor("the event", () -> Emu.i("currentPlayer") == h);
        assertEquals(0, Emu.i("aiEvent"));
        assertEquals(17000, money[c]);
    }

    @Test
    public void skillsOfTheFourCharactersWhenTheBarIsFull() throws Exception {
        game(4);
        int[] start = new int[1];
        onTurn(() -> {
            Emu.set("random", new Random() {
                public int nextInt() {
                    return (super.nextInt() >>> 3) * 3 + 1;
                }
            });
            for (int k = 0; k < 4; k++) {
                Arrays.fill(hand[k], (byte) 0);
                points[k] = 50;
                money[k] = 20000;
            }
            start[0] = pd[1][0];
            return true;
        });
        Emu.press(48);
        Emu.waitFor("the skill", () -> Emu.i("currentPlayer") != h);
        onTurn(() -> true);
        int cards = 0;
        for (int k = 0; k < 11; k++) {
            cards += hand[h][k];
        }
        assertEquals(1, cards);
        assertNotEquals(start[0], pd[1][0]);
        assertEquals(22000, money[2]);
        assertEquals(40, points[1]);
        assertEquals(40, points[2]);
        assertTrue(points[3] > 50);
        for (int k = 0; k < 4; k++) {
            assertEquals(0, Emu.i("skillBars[" + k + "]"));
        }
    }
}
