/*
 * Plays turns of a 2-player game with the date set by hand, checking that the end of each round
 * moves the calendar one day across month ends and leap years, and that after a new month each
 * price table equals its base table times multiplier.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The calendar moves one day per round, over month ends and leap years; a new month rescales prices. */
public class CalendarPricesTest {

    /** Sets the date and the CPU's money, lets the seat end its turn; the date at the next turn. */
    private static String pass(int seat, int year, int month, int day, long cpuMoney) throws Exception {
        Emu.onGameThread(() -> {
            Emu.set("currentYear", year);
            Emu.set("currentMonth", month);
            Emu.set("currentDay", day);
            ((long[]) Emu.get("playerMoney"))[Emu.i("playerOrder[1]")] = cpuMoney;
            // actionArg 10 with endTurnWait 11 puts the seat at the end of its turn, so the game
            // moves to the other seat.
            Emu.set("currentSeat", seat);
            Emu.set("currentPlayer", Emu.i("playerOrder[" + seat + "]"));
            Emu.set("actionArg", 10);
            Emu.set("endTurnWait", 11);
            return true;
        });
        // Only seat 1, the last of two, closes a round; when seat 0 is next, the wait also needs
        // its turn menu, actionArg 0.
        Emu.waitFor("the next seat's turn", () -> Emu.i("currentPlayer") == Emu.i("playerOrder[" + (1 - seat) + "]")
                && (seat == 0 || Emu.i("actionArg") == 0));
        return Emu.i("currentYear") + "/" + Emu.i("currentMonth") + "/" + Emu.i("currentDay");
    }

    private static void assertPrices(int multiplier) throws Exception {
        assertEquals(multiplier, Emu.i("multiplier"));
        String[][] pairs = {{"landRentTable", "landRents"}, {"landPriceTable", "landPrices"},
            {"hotelRentTable", "hotelRents"}, {"hotelPriceTable", "hotelPrices"}};
        for (String[] p : pairs) {
            short[] table = (short[]) Emu.get(p[0]);
            long[] prices = (long[]) Emu.get(p[1]);
            for (int k = 0; k < table.length; k++) {
                // A base entry of 100 must read 300 at multiplier 3.
                assertEquals(p[1] + "[" + k + "]", table[k] * multiplier, prices[k]);
            }
        }
    }

    @Test
    public void daysMonthsLeapYearsAndPriceIndex() throws Exception {
        Emu.toMenu();
        Emu.newGame(2, 0, 1);
        Emu.waitFor("the human's turn", () -> Emu.i("currentPlayer") == Emu.i("playerOrder[0]") && Emu.i("actionArg") == 0);
        assertPrices(1);
        // 2000 is a leap year, so 2/28 goes to 2/29; 1900 is not, so its 2/28 goes straight to
        // 3/1.
        assertEquals("2000/2/29", pass(1, 2000, 2, 28, 65000));
        assertPrices(1);
        assertEquals("2000/3/1", pass(1, 2000, 2, 29, 65000));
        assertPrices(3);
        assertEquals("1900/3/1", pass(1, 1900, 2, 28, 45000));
        assertPrices(2);
        assertEquals("2004/3/1", pass(1, 2004, 2, 29, 100000));
        assertPrices(5);
        assertEquals("2001/1/1", pass(1, 2000, 12, 31, 20000));
        assertPrices(5);
        assertEquals("2001/5/1", pass(1, 2001, 4, 30, 20000));
        // Seat 0 ending its turn closes no round, so the date stays.
        assertEquals("2001/4/30", pass(0, 2001, 4, 30, 20000));
    }
}
