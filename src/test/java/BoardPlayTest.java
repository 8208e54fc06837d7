import static org.junit.Assert.assertEquals;

import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Random;
import org.junit.Before;
import org.junit.Test;

/**
 * The board (gameMode 3): a turn, land lots, hotel lots and the special cells, played by the
 * human (playerOrder[0]) against one CPU in one 2-player game. Each landing is arranged: the
 * human is put one cell before the cell wanted and the game's Random gives the next values
 * (the dice first); then the dice is chosen with the centre key.
 */
public class BoardPlayTest {

    /** A Random that answers queued values first. */
    static final class Rigged extends Random {
        final ArrayDeque<Integer> next = new ArrayDeque<>();

        @Override
        public int nextInt() {
            Integer v = next.poll();
            return v != null ? v : super.nextInt();
        }
    }

    static int h, cpu;

    @Before
    public void game() throws Exception {
        if (Emu.canvas == null) {
            Emu.toMenu();
            Emu.newGame(2, 1, 2);
            h = Emu.i("playerOrder[0]");
            cpu = Emu.i("playerOrder[1]");
        }
    }

    private static long money(int p) throws Exception {
        return ((long[]) Emu.get("playerMoney"))[p];
    }

    private static long price(String table, int level) throws Exception {
        return ((long[]) Emu.get(table))[level];
    }

    private static byte[][] b2(String name) throws Exception {
        return (byte[][]) Emu.get(name);
    }

    /** The first track cell of the given code, or beside a lot of that code (20, 21). */
    private static int cell(int code) throws Exception {
        byte[][] track = b2("trackData");
        for (int s = 0; s < track.length; s++) {
            int lot = track[s][5];
            if (code < 20 ? track[s][3] == code : track[s][3] <= 2 && lot >= 0 && b2("lotData")[lot][0] == code) {
                return s;
            }
        }
        throw new AssertionError("no cell " + code);
    }

    private static void waitState(String what, int state, int sub) throws Exception {
        Emu.waitFor(what, () -> Emu.i("currentPlayer") == h && Emu.i("landingState") == state
                && Emu.i("landingStep") == sub && Emu.i("dialogOpen") == 0);
    }

    private static void turnEnds() throws Exception {
        Emu.waitFor("the end of the human's turn", () -> Emu.i("currentPlayer") == h && Emu.i("actionArg") == 10);
    }

    /**
     * On the human's turn: the human one cell before slot, forward, both players at 50000 without
     * skill, the CPU without cards, the human without the free card; then arrange, the queued
     * randoms and the dice.
     */
    private static void land(int slot, Emu.Check arrange, Integer... randoms) throws Exception {
        Emu.waitFor("the human's turn", () -> Emu.i("currentPlayer") == h && Emu.i("actionArg") == 0
                && Emu.i("dialogOpen") == 0 && b2("playerData")[h][7] == 0);
        Emu.onGameThread(() -> {
            byte[][] pd = b2("playerData");
            int len = b2("trackData").length;
            Emu.call("setPlayerMark", false, h, pd[h][0]);
            pd[h][1] = 0;
            Emu.call("moveToSlot", h, (slot - 1 + len) % len);
            for (int p : new int[] {h, cpu}) {
                ((int[]) Emu.get("skillBars"))[p] = 0;
                ((boolean[]) Emu.get("skillCharged"))[p] = false;
                ((long[]) Emu.get("playerMoney"))[p] = 50000;
            }
            Arrays.fill(b2("cardCounts")[cpu], (byte) 0);
            b2("cardCounts")[h][8] = 0;
            Rigged r = new Rigged();
            r.next.addAll(Arrays.asList(randoms));
            Emu.set("random", r);
            return arrange == null || arrange.ok();
        });
        Emu.press(Emu.FIRE);
    }

    /** Lands on slot with its lot unowned at level 0 (arranged on the human's turn) and buys it; the lot. */
    private static int buy(int slot) throws Exception {
        int lot = b2("trackData")[slot][5];
        land(slot, () -> {
            b2("lotData")[lot][3] = -1;
            b2("lotData")[lot][4] = 0;
            return true;
        }, 0);
        waitState("the buy question", 1, 1);
        Emu.press(Emu.FIRE);
        return lot;
    }

    @Test
    public void diceWalkAndSkillBar() throws Exception {
        int at = cell(12), len = b2("trackData").length, from = (at - 3 + len) % len;
        land(from + 1, null, -8);
        // the dice: abs(-8 % 6) + 1 = 3; the bar gains 6 - 3; the walk takes 3 cells
        turnEnds();
        assertEquals(3, Emu.i("skillBars[" + h + "]"));
        assertEquals(at, b2("playerData")[h][0]);
        assertEquals(1 << h, b2("trackData")[at][9] & 1 << h);
        assertEquals(0, b2("trackData")[from][9] & 1 << h);
    }

    @Test
    public void landBuyUpgradeRentAndFreeCard() throws Exception {
        int at = cell(20), lot = buy(at);
        turnEnds();
        assertEquals(h, b2("lotData")[lot][3]);
        assertEquals(1, b2("lotData")[lot][4]);
        assertEquals(50000 - price("landPrices", 0), money(h));

        land(at, null, 0);
        waitState("the upgrade question", 2, 1);
        Emu.press(Emu.FIRE);
        turnEnds();
        assertEquals(2, b2("lotData")[lot][4]);
        assertEquals(50000 - price("landPrices", 1), money(h));

        // rent to the CPU owner, then the free card instead of rent
        for (int free = 0; free < 2; free++) {
            final int f = free;
            land(at, () -> {
                b2("lotData")[lot][3] = (byte) cpu;
                b2("cardCounts")[h][8] = (byte) f;
                return true;
            }, 0);
            if (free == 1) {
                waitState("the free card question", 3, 2);
                Emu.press(Emu.FIRE);
            }
            turnEnds();
            long rent = free == 1 ? 0 : price("landRents", 2);
            assertEquals(50000 - rent, money(h));
            assertEquals(50000 + rent, money(cpu));
            assertEquals(0, b2("cardCounts")[h][8]);
        }
    }

    @Test
    public void hotelBuyWithTypeLodgingAndServiceFee() throws Exception {
        int hotel = cell(21), lot = buy(hotel);
        waitState("the type menu", 1, 2);
        Emu.press(Emu.DOWN);
        Emu.press(Emu.FIRE);
        turnEnds();
        assertEquals(h, b2("lotData")[lot][3]);
        assertEquals(1, b2("lotData")[lot][5]);
        assertEquals(50000 - price("hotelPrices", 0), money(h));

        // owned by the CPU: the 娱乐城 charges 4 x rent (random 3), the 旅馆 3 days (random 2)
        for (int type = 1; type >= 0; type--) {
            final int t = type;
            land(hotel, () -> {
                b2("lotData")[lot][3] = (byte) cpu;
                b2("lotData")[lot][5] = (byte) t;
                return true;
            }, 0, 2 + type);
            turnEnds();
            long fee = (3 + type) * price("hotelRents", 1);
            assertEquals(50000 - fee, money(h));
            assertEquals(50000 + fee, money(cpu));
        }
        assertEquals(3, b2("playerData")[h][7]);
        assertEquals(3, b2("playerData")[h][8]);
        Emu.onGameThread(() -> {
            b2("playerData")[h][7] = 0;
            return true;
        });
    }

    @Test
    public void cardPointsShopAndRandomEvent() throws Exception {
        // card cell: random 5 gives card 5
        int had = b2("cardCounts")[h][5];
        land(cell(11), null, 0, 5);
        turnEnds();
        assertEquals(had + 1, b2("cardCounts")[h][5]);

        // points cell: random 2 gives (2 % 5 + 1) * 10
        int points = Emu.i("playerPoints[" + h + "]");
        land(cell(12), null, 0, 2);
        turnEnds();
        assertEquals(points + 30, Emu.i("playerPoints[" + h + "]"));

        // random event: random 4 picks event 4, a gift of 5000
        land(cell(14), null, 0, 4);
        turnEnds();
        assertEquals(55000, money(h));

        // the shop: randoms 0 and 2 put one card for sale, card 2 at 100 points
        land(cell(13), () -> {
            ((int[]) Emu.get("playerPoints"))[h] = 150;
            return true;
        }, 0, 0, 2);
        Emu.waitFor("the shop", () -> Emu.i("actionArg") == 5 && Emu.i("shopStep") == 1 && Emu.i("dialogOpen") == 0);
        assertEquals(1, Emu.i("buyCount"));
        assertEquals("飞弹卡 100", ((String[]) Emu.get("buyLabels"))[0]);
        int missiles = b2("cardCounts")[h][2];
        Emu.press(Emu.FIRE);
        Emu.waitFor("the purchase", () -> Emu.i("buyCount") == 0);
        assertEquals(missiles + 1, b2("cardCounts")[h][2]);
        assertEquals(50, Emu.i("playerPoints[" + h + "]"));
        // the sell tab: the first card held goes back for two thirds of its price
        Emu.press(Emu.RIGHT);
        assertEquals(1, Emu.i("buyOrSell"));
        int first = ((byte[]) Emu.get("handCards"))[0], count = b2("cardCounts")[h][first];
        Emu.press(Emu.FIRE);
        Emu.waitFor("the sale", () -> b2("cardCounts")[h][first] == count - 1);
        assertEquals(50 + ((int[]) Emu.get("cardCosts"))[first] / 3 * 2, Emu.i("playerPoints[" + h + "]"));
        Emu.press(Emu.RIGHT_SOFT);
        turnEnds();
    }
}
