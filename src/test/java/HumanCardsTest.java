/*
 * Tests each card the human can play, plus the skill of character 1, in a two-player game on map
 * 1. A start-up step caches the game's arrays and finds p, where three plain cells come before the
 * points cell. Before each test, turn waits for the human's idle turn menu and rewrites the board
 * through arrange. That leaves the human with one card, both players on chosen cells, and the
 * track empty. play then opens the card menu and takes the card, and aim walks the target cursor
 * along the track's links. Each test then waits for the card's effect in the shared arrays.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

/**
 * The human's cards, each picked from the card menu on the human's turn and used with the game's
 * keys; and the human's skill (character 1), whose road is picked with the same cursor.
 */
public class HumanCardsTest {

    /**
     * h and c are the human's and the CPU's player ids; p is the first of the three plain cells.
     */
    private static int h, c, p;
    private static byte[][] cd, pd, hand;
    private static long[] money;
    private static int[] points;

    @BeforeClass
    public static void start() throws Exception {
        Emu.toMenu();
        Emu.newGame(2, 1, 1);
        h = Emu.i("playerOrder[0]");
        c = Emu.i("playerOrder[1]");
        cd = (byte[][]) Emu.get("trackData");
        pd = (byte[][]) Emu.get("playerData");
        hand = (byte[][]) Emu.get("cardCounts");
        money = (long[]) Emu.get("playerMoney");
        points = (int[]) Emu.get("playerPoints");
        // p: three plain track cells, then the points cell
        for (p = 0; cd[p][3] + cd[p + 1][3] + cd[p + 2][3] != 0 || cd[p + 3][3] != 12; p++) {
        }
    }

    /**
     * On the human's turn menu: the human holds only the card kind, on tile at, the CPU (no cards,
     * empty skill bar) on tile cpu, both heading forward, the track clear, then more.
     */
    private static void turn(int kind, int at, int cpu, Emu.Check more) throws Exception {
        // Tries up to 600 times, 200 ms apart. The && means arrange runs only once the human's
        // turn menu is idle with no dialog and nothing busy, so the board is rewritten only while
        // nothing moves.
        boolean[] ok = new boolean[1];
        for (int n = 0; n < 600 && !ok[0]; n++) {
            Emu.onGameThread(() -> ok[0] = Emu.i("gameMode") == 3 && Emu.i("actionArg") == 0
                    && Emu.i("currentPlayer") == h && Emu.i("dialogOpen") + Emu.i("busy") == 0 && arrange(kind, at, cpu, more));
            Thread.sleep(ok[0] ? 0 : 200);
        }
        assertTrue("the human's turn", ok[0]);
    }

    /** The turn arranged, then the card menu and the card, until its opening text is read. */
    private static void play(int kind, int at, int cpu, Emu.Check more) throws Exception {
        turn(kind, at, cpu, more);
        // Down moves the turn menu to its card entry. The first fire opens the card menu
        // (actionArg 4, turnStep 1); the second takes the only card held, and turnStep leaves 1.
        Emu.press(Emu.DOWN);
        Emu.pressUntil(Emu.FIRE, "the card menu", () -> Emu.i("actionArg") == 4 && Emu.i("turnStep") == 1);
        Emu.pressUntil(Emu.FIRE, "the card taken", () -> Emu.i("turnStep") != 1);
        Emu.waitFor("the card's text read", () -> Emu.i("dialogOpen") == 0);
    }

    /**
     * Sets column 4 of every cell to -1 and clears its occupants (column 9), then empties both
     * hands and gives the human one card of the given kind. It fills the human's skill bar to 111
     * with its flag set, and empties the CPU's bar. Columns 7 and 1 of both players, which the
     * missile and turn-around tests read as 1, are reset. moveToSlot then places each player, and
     * more adds a test's own setup.
     */
    private static boolean arrange(int kind, int at, int cpu, Emu.Check more) throws Exception {
        for (byte[] t : cd) {
            t[4] = -1;
            t[9] = 0;
        }
        Arrays.fill(hand[h], (byte) 0);
        Arrays.fill(hand[c], (byte) 0);
        hand[h][kind] = 1;
        int[] bars = (int[]) Emu.get("skillBars");
        boolean[] viewLocked = (boolean[]) Emu.get("skillCharged");
        bars[h] = 111;
        viewLocked[h] = true;
        bars[c] = 0;
        viewLocked[c] = false;
        for (int who : new int[] {h, c}) {
            pd[who][7] = pd[who][1] = 0;
            Emu.call("moveToSlot", who, who == h ? at : cpu);
        }
        return more.ok();
    }

    /** Moves the card cursor steps track cells forward from p, then confirms. */
    private static void aim(int steps) throws Exception {
        DisplayAccess d = MIDletBridge.getMIDletAccess().getDisplayAccess();
        for (int k = 0; k < steps; k++) {
            // Column 7 of a cell holds its link to the next cell as 1 to 4, which maps to down,
            // up, right and left.
            int key = new int[] {0, Emu.DOWN, Emu.UP, Emu.RIGHT, Emu.LEFT}[cd[p + k][7]];
                cursor();
            // The key is held until cursorPhase drops to 0, showing the cursor has started to
            // move, and is then released, so each press moves one cell.
            d.keyPressed(key);
            Emu.waitFor("the cursor moving", () -> Emu.i("cursorPhase") == 0);
            d.keyReleased(key);
        }
        cursor();
        Emu.press(Emu.FIRE);
    }

    private static void cursor() throws Exception {
        // A cursorMode of 0 or more means the target cursor is shown; phase 1 means it is at rest.
        Emu.waitFor("the cursor", () -> Emu.i("cursorMode") >= 0 && Emu.i("cursorPhase") == 1 && Emu.i("dialogOpen") == 0);
    }

    @Test
    public void roadblockAndMineGoOnAnEmptyTrackCellOnly() throws Exception {
        for (int kind : new int[] {0, 3}) {
            // The CPU stands three cells ahead on the points cell, so cell p+1 is empty.
            play(kind, p, p + 3, () -> true);
            // Aiming at the human's own cell is refused: the card stays in the hand and the cell
            // stays -1.
            aim(0);
            Emu.waitFor("the refusal", () -> Emu.i("dialogOpen") == 1);
            assertEquals(1, hand[h][kind]);
            assertEquals(-1, cd[p][4]);
            aim(1);
            Emu.waitFor("the card placed", () -> cd[p + 1][4] == kind);
            assertEquals(0, hand[h][kind]);
        }
    }

    @Test
    public void diceCardSetsTheSteps() throws Exception {
        // Points are zeroed so that the landing shows as a rise in points; the check is always
        // true.
        play(1, p, p + 5, () -> (points[h] = 0) == 0);
        Emu.press(Emu.DOWN);
        Emu.press(Emu.DOWN);
        Emu.press(Emu.FIRE);
        Emu.waitFor("the landing", () -> points[h] > 0);
        // The two downs are expected to pick three steps, so the human lands on p+3, the points
        // cell.
        assertEquals(p + 3, pd[h][0]);
        assertEquals(0, hand[h][1]);
    }

    @Test
    public void stayCardLandsWithoutWalking() throws Exception {
        // The human starts on the points cell, so staying there raises the points without any
        // walking.
        play(4, p + 3, p, () -> (points[h] = 0) == 0);
        Emu.waitFor("the landing", () -> points[h] > 0);
        assertEquals(p + 3, pd[h][0]);
        assertEquals(0, hand[h][4]);
    }

    @Test
    public void missileSendsThePlayerOnTheTargetToHospital() throws Exception {
        // the lot beside the target, the CPU's only one, at level 1
        int[] lots = (int[]) Emu.get("lotCounts");
        byte[] lot = ((byte[][]) Emu.get("lotData"))[cd[p + 2][5]];
        // Sets owner c, level 1 and a lot count of 1; the sum is always above 0.
        play(2, p, p + 2, () -> (lot[3] = (byte) c) + (lot[4] = 1) + (lots[c] = 1) > 0);
        aim(2);
        // Column 7 of the CPU's row turning 1 marks the hit, and its position becomes
        // hospitalSlot.
        Emu.waitFor("the hit", () -> pd[c][7] == 1);
        assertEquals(Emu.i("hospitalSlot"), pd[c][0]);
        assertEquals(0, hand[h][2]);
        Emu.waitFor("the lot down to level 0 and unowned", () -> lot[4] == 0 && lot[3] == -1);
        assertEquals(0, lots[c]);
    }

    @Test
    public void turnAroundCardTurnsThePlayerOnTheTarget() throws Exception {
        play(5, p, p + 1, () -> true);
        aim(1);
        Emu.waitFor("the turn", () -> pd[c][1] == 1);
        // The CPU's heading (column 4) takes the cell's column 8 value, the other link of the
        // loop.
        assertEquals(cd[p + 1][8], pd[c][4]);
        assertEquals(0, hand[h][5]);
    }

    @Test
    public void clearCardClearsTheSevenCellsAhead() throws Exception {
        // Puts a roadblock (0) two cells ahead and a mine (3) six cells ahead; the sum 3 is always
        // true. The clear card needs no aim, and the human stays on p.
        play(6, p, p + 9, () -> (cd[p + 2][4] = 0) + (cd[p + 6][4] = 3) == 3);
        Emu.waitFor("the cells cleared", () -> cd[p + 2][4] == -1 && cd[p + 6][4] == -1);
        Emu.waitFor("the turn menu", () -> Emu.i("actionArg") == 0);
        assertEquals(p, pd[h][0]);
        assertEquals(0, hand[h][6]);
    }

    @Test
    public void taxCardTakesAFifthFromThePlayerOnTheTarget() throws Exception {
        // A fifth of 10000 is 2000, so the CPU drops to 8000 and the human rises from 20000 to
        // 22000.
        play(7, p, p + 1, () -> (money[h] = 20000) + (money[c] = 10000) > 0);
        aim(1);
        Emu.waitFor("the tax", () -> money[c] == 8000);
        assertEquals(22000, money[h]);
        assertEquals(0, hand[h][7]);
    }

    @Test
    public void freeCardIsRefusedInTheCardMenu() throws Exception {
        // Card 8 is refused in the card menu; the right soft key returns to the turn menu with the
        // card still held.
        play(8, p, p + 1, () -> true);
        Emu.pressUntil(Emu.RIGHT_SOFT, "the turn menu", () -> Emu.i("actionArg") == 0);
        assertEquals(1, hand[h][8]);
    }

    @Test
    public void robCardTakesACardFromThePlayerOnTheTarget() throws Exception {
        // The CPU holds two of card 4; after the rob each side holds one.
        play(9, p, p + 1, () -> (hand[c][4] = 2) > 0);
        aim(1);
        Emu.waitFor("the other's cards", () -> Emu.i("cardSubStep") == 1);
        Emu.press(Emu.FIRE);
        Emu.waitFor("the robbed card", () -> hand[h][4] == 1);
        assertEquals(1, hand[c][4]);
        assertEquals(0, hand[h][9]);
    }

    @Test
    public void landGodCardTakesTheLotBesideThePlayer() throws Exception {
        int[] lots = (int[]) Emu.get("lotCounts");
        int owned = lots[h];
        byte[] lot = ((byte[][]) Emu.get("lotData"))[cd[p][5]];
        // The lot beside p is given to the CPU at level 1; lots[c]++ >= 0 is always true. The card
        // needs no aim.
        play(10, p, p + 2, () -> (lot[3] = (byte) c) + (lot[4] = 1) + lots[c]++ >= 0);
        Emu.waitFor("the lot taken", () -> lot[3] == h);
        assertEquals(owned + 1, lots[h]);
        assertEquals(0, hand[h][10]);
    }

    @Test
    public void skillOneMovesTheHumanToThePickedRoad() throws Exception {
        // Card 8 is held only so the hand isn't empty; key 48 is the "0" key on a MIDP canvas. The
        // 111 bar set by arrange makes the skill available.
        turn(8, p, p + 5, () -> true);
        Emu.press(48);
        aim(1);
        Emu.waitFor("the skill", () -> Emu.i("currentPlayer") != h);
        assertEquals(p + 1, pd[h][0]);
        // Using the skill empties the bar, and the turn passes to the CPU.
        assertEquals(0, Emu.i("skillBars[" + h + "]"));
    }
}
