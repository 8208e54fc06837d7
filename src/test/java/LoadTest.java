/*
 * Tests Load from main-menu entry 1 in three cases, with the "baichi999" store shared between
 * steps. With no store, a message shows and the main menu stays. With only the 11 header bytes,
 * loading starts and then returns to the main menu. Last, a three-player game is saved from its
 * game menu, and its player fields and date are wiped at the main menu. The test then checks that
 * Load restores the same snapshot, with the first seat to move. The store is deleted at both ends
 * so that each case starts known.
 */
import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;
import org.junit.Test;

/**
 * Load from the main menu: with no record, with a record cut short, then with the record the
 * in-game Save wrote.
 */
public class LoadTest {

    /**
     * Runs on the game thread; a store that doesn't exist yet is simply ignored.
     */
    private static void deleteRecord() throws Exception {
        Emu.onGameThread(() -> {
            try {
                RecordStore.deleteRecordStore("baichi999");
            } catch (RecordStoreNotFoundException e) {
                // no record yet
            }
            return true;
        });
    }

    private static boolean said(String text) throws Exception {
        return Arrays.asList((String[]) Emu.get("messageTexts")).contains(text);
    }

    /** The saved state that Load restores: seats, money, positions, date. */
    private static String snapshot() throws Exception {
        // Lists count, map and date, then for each index 0 to 3 the seat's id, the money at that
        // index, and bytes 2 and 3 of that index's player row.
        StringBuilder s = new StringBuilder(Emu.i("playerCount") + " " + Emu.i("mapNumber") + " "
                + Emu.i("currentYear") + "/" + Emu.i("currentMonth") + "/" + Emu.i("currentDay"));
        for (int p = 0; p < 4; p++) {
            s.append(" ").append(Emu.i("playerOrder[" + p + "]")).append(":").append(Emu.i("playerMoney[" + p + "]"))
                    .append("@").append(Arrays.toString(Arrays.copyOfRange(((byte[][]) Emu.get("playerData"))[p], 2, 4)));
        }
        return s.toString();
    }

    private static void load(String what, Emu.Check check) throws Exception {
        Emu.pressUntil(Emu.RIGHT, "the Load entry", () -> Emu.i("menuCursor") == 1);
        Emu.pressUntil(Emu.FIRE, what, check);
    }

    @Test
    public void loadWithoutThenWithASavedGame() throws Exception {
        Emu.toMenu();
        deleteRecord();
        // The expected text is the no-record message; the main menu must stay open afterwards.
        load("no record", () -> said("没有记录"));
        Emu.waitFor("the message closed", () -> Emu.i("dialogOpen") == 0);
        assertEquals("still the main menu", 1, Emu.i("gameMode"));
        assertEquals(0, Emu.i("actionArg"));

        // only the 11 header bytes: map 1, 2 players, 2 left, multiplier 1, the date
        Emu.onGameThread(() -> {
            byte[] cut = {1, 2, 2, 0, 1, 7, (byte) 0xea, 0, 1, 0, 1};
            RecordStore store = RecordStore.openRecordStore("baichi999", true);
            store.addRecord(cut, 0, cut.length);
            store.closeRecordStore();
            return true;
        });
        // Mode 2 is the loading screen; a short record must end back at the main menu.
        load("the loading", () -> Emu.i("gameMode") == 2);
        Emu.waitFor("the loading over", () -> Emu.i("gameMode") != 2);
        assertEquals("back to the main menu", 1, Emu.i("gameMode"));
        assertEquals(0, Emu.i("actionArg"));
        deleteRecord();

        // Three players, character 1 and map 2 all differ from the values wiped in later, so a
        // true restore can be told apart.
        Emu.newGame(3, 1, 2);
        Emu.onGameThread(() -> {
            ((long[]) Emu.get("playerMoney"))[Emu.i("playerOrder[1]")] = 12345;
            Emu.set("currentMonth", 2);
            Emu.set("currentDay", 29);
            return true;
        });
        String saved = snapshot();
        Emu.pressUntil(Emu.LEFT_SOFT, "the game menu", () -> Emu.i("actionArg") == 1);
        Emu.pressUntil(Emu.DOWN, "Save", () -> Emu.i("gameMenuCursor") == 1);
        Emu.pressUntil(Emu.FIRE, "saved", () -> said("保存成功"));
        Emu.waitFor("the message closed", () -> Emu.i("dialogOpen") == 0);
        // Up from Save reaches entry 4, Main menu.
        Emu.pressUntil(Emu.UP, "Main menu", () -> Emu.i("gameMenuCursor") == 4);
        Emu.pressUntil(Emu.FIRE, "the confirm", () -> Emu.i("actionArg") == 20);
        Emu.pressUntil(Emu.FIRE, "the main menu", () -> Emu.i("gameMode") == 1 && Emu.i("actionArg") == 0);
        // Clears money, seating and player rows, and sets a two-player game on map 1 with month 1
        // and day 1, so that only Load can bring the saved values back.
        Emu.onGameThread(() -> {
            Arrays.fill((long[]) Emu.get("playerMoney"), 0);
            Arrays.fill((byte[]) Emu.get("playerOrder"), (byte) 0);
            for (byte[] row : (byte[][]) Emu.get("playerData")) {
                Arrays.fill(row, (byte) 0);
            }
            Emu.set("playerCount", 2);
            Emu.set("mapNumber", 1);
            Emu.set("currentMonth", 1);
            Emu.set("currentDay", 1);
            return true;
        });

        load("the loading", () -> Emu.i("gameMode") != 1);
        Emu.waitFor("the restored board", () -> Emu.i("gameMode") == 3 && Emu.i("actionArg") == 0);
        assertEquals(saved, snapshot());
        assertEquals(Emu.i("playerOrder[0]"), Emu.i("currentPlayer"));
        deleteRecord();
    }
}
