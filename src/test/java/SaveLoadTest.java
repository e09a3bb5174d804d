import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Save and load through the city screen's System menu and the main menu's save/load list. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SaveLoadTest {
    private static GameScreen city() { return Emu.screen("mainGame"); }

    /** City screen, top level: moves to menu section 1 city, 3 end of turn or 4 system. */
    private static void toSection(int section) {
        Emu.press(Emu.DOWN, (section - city().menuSection + 4) % 4);
    }

    /** System → entry 1 save or 2 load (to the slot list, slot 1) or 4 back to the main menu. */
    private static void system(int entry) {
        if (city().menuLevel == 1) {
            toSection(4);
            Emu.press(Emu.FIRE);
        }
        Emu.press(Emu.DOWN, (entry - city().systemCursor + 4) % 4);
        Emu.press(Emu.FIRE);
        if (entry == 4) Emu.waitScreen(11);
    }

    /** City → search with the city's first general; the rolls make it find item 9 (倚天劍). */
    private static void searchItem9() {
        if (city().menuLevel == 1) {
            toSection(1);
            Emu.press(Emu.FIRE);
        }
        Emu.press(Emu.DOWN, (2 - city().cityCursor + 5) % 5);
        Emu.press(Emu.FIRE);
        Emu.waitScreen(16);
        Emu.press(Emu.FIRE); // the city
        int town = (Integer) Emu.get(Emu.screen("searchPage"), "cur_city");
        // a find roll of 100 (or 1 where the city has no free lord) gives the item event,
        // whose rolls 100 and 9 pick item 9
        Emu.rolls(GeneralCatalog.getLordIdsByGroup(town).length > 0 ? 99 : 0, 99, 8);
        Emu.press(Emu.FIRE); // the general: search
        Emu.waitFor("the search's end", () -> Emu.phase() == 777 && MainCanvas.inputEnabled, 30000);
        Emu.press(Emu.FIRE);
        Emu.waitScreen(15);
    }

    private static String[] copy(Object row) { return ((String[]) row).clone(); }

    @Test
    public void a_saveChangeTheGameThenLoadFromTheMainMenu() {
        Emu.toMenu();
        Emu.newGame(1);
        system(1);
        Emu.press(Emu.FIRE); // slot 1
        assertTrue(GameScreen.hasSaveSlot(1));
        int year = GameScreen.year, season = GameScreen.season;
        String[] town = copy(CityInfo.cityRecords.elementAt(0)), general = copy(GeneralCatalog.generals.elementAt(0));

        GameScreen.year = 250;
        GameScreen.season = 9;
        ((String[]) CityInfo.cityRecords.elementAt(0))[4] = "7";
        ((String[]) GeneralCatalog.generals.elementAt(0))[2] = "9";
        ItemCatalog.owned.addElement(new String[] {"3", "刀", "50", "2", "1", "", "", "99"});

        system(4);
        Emu.press(Emu.FIRE); // save/load list
        Emu.press(Emu.DOWN);
        Emu.press(Emu.FIRE); // slot 2 is empty: nothing happens
        assertEquals(11, Emu.state());
        assertEquals(0, Emu.phase());
        Emu.press(Emu.UP);
        Emu.press(Emu.FIRE); // slot 1
        Emu.waitScreen(15);
        assertEquals(year, GameScreen.year);
        assertEquals(season, GameScreen.season);
        assertArrayEquals(town, (String[]) CityInfo.cityRecords.elementAt(0));
        assertArrayEquals(general, (String[]) GeneralCatalog.generals.elementAt(0));
        assertEquals(0, ItemCatalog.owned.size());
        assertEquals(1, SelectScene.selectedFaction);
    }

    @Test
    public void b_mainMenuLoadIgnoresAnEarlyKeyAndPlaysTheCityTune() {
        system(4);
        Emu.press(Emu.DOWN, 3);
        Emu.press(Emu.FIRE); // sound on: the title tune
        Emu.waitFor("the title tune", () -> "open".equals(Emu.get(MainCanvas.class, "currentScreenName")));
        Emu.press(Emu.UP, 3);
        Emu.press(Emu.FIRE); // save/load list
        Emu.display().keyPressed(Emu.FIRE); // slot 1
        Emu.display().keyReleased(Emu.FIRE);
        Emu.waitFor("the load", () -> Emu.state() == 15 && Emu.phase() == 555);
        Emu.display().keyPressed(Emu.DOWN); // before the menu image is built
        Emu.display().keyReleased(Emu.DOWN);
        Emu.waitScreen(15);
        assertEquals(1, city().menuSection);
        assertEquals("day", Emu.get(MainCanvas.class, "currentScreenName"));
        MainCanvas.soundOn = false;
    }

    @Test
    public void c_emptySlotInTheCityLoadListRedrawsTheScreen() {
        int year = GameScreen.year;
        system(2);
        Emu.press(Emu.DOWN);
        Emu.press(Emu.FIRE); // slot 2 is empty
        Emu.waitScreen(15);
        assertEquals(3, city().menuLevel);
        assertEquals(year, GameScreen.year);
        Emu.press(Emu.LEFT, 2);
    }

    @Test
    public void d_anItemTakenAfterALoadStartsAtLevelOne() {
        searchItem9();
        searchItem9();
        assertEquals(2, ItemCatalog.getLevel(9));
        Emu.press(Emu.LEFT);
        system(2);
        Emu.press(Emu.FIRE); // slot 1, saved with no items
        Emu.waitScreen(15);
        assertEquals(0, ItemCatalog.getLevel(9));
        searchItem9();
        assertEquals(1, ItemCatalog.getLevel(9));
    }

    /** Slot 3 as a save left it that failed after its header: counted as saved once, no record 2. */
    private static void slot3WithOnlyAHeader() throws Exception {
        RecordStore store = RecordStore.openRecordStore("SanGuo9963", true);
        byte[] header = {0, 1, 1, (byte) (GameScreen.year - 300), (byte) GameScreen.season, (byte) GameScreen.slotCount};
        store.addRecord(header, 0, header.length);
        store.closeRecordStore();
    }

    @Test
    public void da_aSaveOrLoadThatFailsClosesTheStoreAndASaveThatFailsMarksNoSlot() throws Exception {
        Emu.press(Emu.LEFT);
        slot3WithOnlyAHeader();
        system(1);
        Emu.press(Emu.DOWN, 2);
        Emu.press(Emu.FIRE); // slot 3: record 2 is missing
        assertFalse(GameScreen.isFlagSet(3));
        RecordStore.deleteRecordStore("SanGuo9963"); // throws while the store is open

        slot3WithOnlyAHeader();
        system(4);
        Emu.press(Emu.FIRE); // save/load list
        Emu.press(Emu.DOWN, 2);
        Emu.press(Emu.FIRE); // slot 3
        Emu.waitScreen(15);
        RecordStore.deleteRecordStore("SanGuo9963");
    }

    @Test
    public void e_afterALoadTheAiFactionsStillGetItems() {
        Emu.press(Emu.LEFT);
        toSection(3);
        assertEquals(0, withItem11());
        Emu.rolls(0, 0, 0, 0); // faction A: first city twice, then item 11 twice
        Emu.press(Emu.FIRE); // end of turn
        assertTrue(withItem11() > 0);
    }

    private static int withItem11() {
        int n = 0;
        for (int i = 0; i < GeneralCatalog.generals.size(); i++)
            if ("11".equals(((String[]) GeneralCatalog.generals.elementAt(i))[6])) n++;
        return n;
    }
}
