import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** City screen → search (state 16), as ruler 1 (孫權); city 4, third in the list, has free generals. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GeneralSearchTest {
    @BeforeClass
    public static void boot() {
        Emu.toMenu();
        Emu.newGame(1);
    }

    private static int num(Object owner, String field) {
        return ((Number) Emu.get(owner, field)).intValue();
    }

    private static String text() {
        return String.join("", (String[]) Emu.get(GameUi.class, "wrappedLines"));
    }

    /** From the city screen to city menu entry 2 (search) or 3 (develop), and in. */
    private static void openCityMenu(int entry, int state) {
        GameScreen menu = Emu.screen("mainGame");
        if (num(menu, "menuLevel") == 1) Emu.press(Emu.FIRE);
        while (num(menu, "cityCursor") < entry) Emu.press(Emu.DOWN);
        while (num(menu, "cityCursor") > entry) Emu.press(Emu.UP);
        Emu.press(Emu.FIRE);
        Emu.waitScreen(state);
    }

    /**
     * Searches city 4 with its first free general; rolls(warfarePart) gives the first roll that
     * finds a general. Returns the screen at its result, input on.
     */
    private static GeneralSearchScreen search(int firstRoll, int... rolls) {
        openCityMenu(2, 16);
        GeneralSearchScreen s = Emu.screen("searchPage");
        Emu.press(Emu.DOWN, 2);
        Emu.press(Emu.FIRE);
        Emu.waitFor("the generals", () -> s.screenState == 2 && Emu.phase() == 0 && MainCanvas.inputEnabled);
        assertEquals(4, num(s, "cur_city"));
        int warfarePart = 50 - GeneralCatalog.getWarfare(num(s, "chosenGeneralId")) * 50 / 100;
        int[] all = new int[rolls.length + 1];
        all[0] = firstRoll < 0 ? warfarePart : firstRoll;
        System.arraycopy(rolls, 0, all, 1, rolls.length);
        Emu.rolls(all);
        Emu.press(Emu.FIRE);
        Emu.waitFor("the result", () -> s.screenState >= 3 && Emu.phase() >= 555 && MainCanvas.inputEnabled, 20000);
        return s;
    }

    private static void waitTyped(GeneralSearchScreen s) {
        Emu.waitFor("the text typed", () -> s.screenState == 4 && MainCanvas.inputEnabled, 20000);
    }

    private static void backToCity() {
        Emu.press(Emu.FIRE);
        Emu.waitScreen(15);
    }

    @Test
    public void a_noGeneralNoticeGoesWithTheNextCity() {
        String[] ids = GeneralCatalog.getUnlockedIdsByGroup(2); // first city in both lists
        for (String id : ids) GeneralCatalog.setLocked(Integer.parseInt(id), "是");
        try {
            // Search (entry 2) and develop (entry 3) keep the same notice under their own names.
            String[][] screens = {{"2", "16", "searchPage", "IsNoWuJiang"}, {"3", "19", "developPage", "noGeneral"}};
            for (String[] screen : screens) {
                openCityMenu(Integer.parseInt(screen[0]), Integer.parseInt(screen[1]));
                Object page = Emu.screen(screen[2]);
                Emu.press(Emu.FIRE);
                assertEquals(true, Emu.get(page, screen[3]));
                Emu.press(Emu.DOWN);
                assertEquals(false, Emu.get(page, screen[3]));
                Emu.press(Emu.SOFT_LEFT);
                Emu.waitScreen(15);
            }
        } finally {
            for (String id : ids) GeneralCatalog.setLocked(Integer.parseInt(id), "否");
        }
    }

    @Test
    public void b_itemFoundIsReported() {
        int slots = GameScreen.slotCount;
        GeneralSearchScreen s = search(99, 0); // no general found: event; roll 1 gives item 11
        waitTyped(s);
        assertTrue(text(), text().endsWith("我找到了青龍偃月刀！"));
        assertEquals(1, ItemCatalog.getLevel(11));
        backToCity();
        assertEquals(slots - 1, GameScreen.slotCount);
    }

    @Test
    public void c_searchUntilAGeneralIsRecruited() {
        int slots = GameScreen.slotCount;
        GeneralSearchScreen s = search(0); // roll 1: nothing
        assertEquals(2, Emu.get(GameUi.class, "charDelay")); // the report types at the delay it asks for
        waitTyped(s);
        assertTrue(text(), text().endsWith("：什麼都沒找到......"));
        backToCity();

        // A general found, who refuses: he stays free.
        s = search(-1, 0, 60, 0, 0);
        int found = num(s, "found_WuJiangId");
        assertTrue(text(), text().endsWith("我找到了" + GeneralCatalog.getName(found) + "將軍,請大人會見他."));
        Emu.press(Emu.FIRE);
        assertTrue(text(), text().startsWith("孫權：將軍，請加入我方"));
        Emu.press(Emu.FIRE);
        assertEquals(GeneralCatalog.getName(found) + "：大人軍中人才濟濟，不缺我一個。", text());
        waitTyped(s);
        backToCity();
        assertTrue(Arrays.asList(GeneralCatalog.getLordIdsByGroup(4)).contains(String.valueOf(found)));

        // Found again by the next free general, and this time he agrees and joins.
        s = search(-1, 0, 0, 0, 0);
        assertEquals(found, num(s, "found_WuJiangId"));
        Emu.press(Emu.FIRE);
        Emu.press(Emu.FIRE);
        assertEquals(GeneralCatalog.getName(found) + "：多謝大人,我願效犬馬之勞！", text());
        waitTyped(s);
        backToCity();
        assertEquals("孫權", GeneralCatalog.getFaction(found));
        assertTrue(Arrays.asList(GeneralCatalog.getUnlockedIdsByGroup(4)).contains(String.valueOf(found)));
        assertFalse(Arrays.asList(GeneralCatalog.getLordIdsByGroup(4)).contains(String.valueOf(found)));
        assertEquals(slots - 3, GameScreen.slotCount);
    }

    @Test
    public void d_developedCityKeepsEveryGeneralRow() {
        openCityMenu(3, 19);
        DevelopScreen d = Emu.screen("developPage");
        Emu.press(Emu.FIRE); // city 2, 8 free generals
        Emu.waitFor("the generals", () -> d.mode == 2 && Emu.phase() == 0 && MainCanvas.inputEnabled);
        Emu.press(Emu.FIRE); // its first general develops it
        Emu.waitFor("the result", () -> d.mode == 4 && MainCanvas.inputEnabled, 20000);
        assertEquals("0-7", Emu.get(d, "generalScrollStart") + "-" + Emu.get(d, "generalScrollEnd"));
        backToCity();
    }

    /** At the last phase, once the paint loop has stopped, the left soft key goes back to the city screen. */
    private static void leftSoftAfterTheLoopStopped(int lastPhase) {
        Emu.waitFor("the paint loop stopped", () -> Emu.phase() == lastPhase && (Boolean) Emu.get(Emu.canvas(), "stopped"), 20000);
        Emu.sleep(1000);
        Emu.press(Emu.SOFT_LEFT);
        Emu.waitScreen(15);
    }

    @Test
    public void d_leftSoftLeavesSearchAndDevelopAtTheirEnd() {
        GameScreen.slotCount = 6; // the tests before used up this turn's actions
        waitTyped(search(0));
        leftSoftAfterTheLoopStopped(777);
        openCityMenu(3, 19);
        Emu.press(Emu.FIRE); // the first city
        Emu.press(Emu.FIRE); // its first general develops it
        leftSoftAfterTheLoopStopped(666);
    }
}
