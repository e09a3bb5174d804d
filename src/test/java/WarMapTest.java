import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Canvas;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The war map (state 23) as ruler 1, whose cities list as 2, 3, 4, 5, ... : from the city screen
 * to a start city, its generals and an adjacent target, then a war or an occupation. Each test
 * starts and ends on the city screen.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class WarMapTest {
    private static final String RULER = "孫權";

    @BeforeClass
    public static void newGame() {
        Emu.toMenu();
        Emu.newGame(1);
    }

    @After
    public void backToTheCityScreen() {
        Emu.healthy();
        if (Emu.state() == 23) leave();
    }

    private static int row(int city) {
        return Arrays.asList(CityInfo.getPlayerCityIds()).indexOf(String.valueOf(city)) + 1;
    }

    private static int screenState() { return (Integer) Emu.get(map(), "screenState"); }

    private static String group(int general) {
        return ((String[]) GeneralCatalog.generals.elementAt(general - 1))[9];
    }

    private static WarMapScreen map() { return Emu.screen("warmap"); }

    /** Selects the city screen's war entry (menu 2, item 2). */
    private static void openWar() {
        Emu.waitScreen(15);
        GameScreen.slotCount = 6;
        GameScreen city = Emu.screen("mainGame");
        Emu.set(city, "menuLevel", (short) 2);
        Emu.set(city, "menuSection", (short) 2);
        city.generalCursor = (short) 2;
        Emu.press(Emu.FIRE);
    }

    private static WarMapScreen toWar() {
        openWar();
        Emu.waitScreen(23);
        return map();
    }

    /** Menu item 1: the start city at this row of the player's city list. */
    private static void startCity(int row) {
        Emu.press(Emu.FIRE);
        Emu.press(Emu.DOWN, row - 1);
        Emu.press(Emu.FIRE);
    }

    private static void leave() {
        Emu.press(Emu.SOFT_LEFT);
        Emu.waitScreen(15);
    }

    /** In the formation, fights the current pair and lets side 0 (player) or 1 lose all its hit points. */
    private static void duel(int loser) {
        Emu.waitScreen(24);
        Emu.waitFor("formation ready", () -> ((BattleFormationPanel) Emu.screen("formationPage")).animFrame >= 5);
        Emu.press(Emu.FIRE);
        Emu.waitScreen(25);
        int[][] units = (int[][]) Emu.get(Emu.screen("battleMid"), "units");
        units[loser][2] = 0;
        Emu.waitFor("the duel's end", () -> Emu.state() != 25, 30000);
    }

    @Test
    public void a1_warWonTakesTheCityAndMovesTheGenerals_thenWarLost() {
        // City screen: menu 2 (generals), item 2 (war), the confirm box.
        Emu.press(Emu.DOWN);
        Emu.press(Emu.FIRE);
        Emu.press(Emu.DOWN);
        Emu.press(Emu.FIRE);
        Emu.waitScreen(23);
        startCity(4); // city 5, generals 85 and 152; its only enemy neighbour is 45 (83, 120)
        Emu.press(Emu.DOWN); // count list: 1
        Emu.press(Emu.FIRE);
        Emu.press(Emu.FIRE);
        Emu.press(Emu.DOWN); // general list: the second, 152
        Emu.press(Emu.FIRE);
        Emu.press(Emu.DOWN);
        Emu.press(Emu.FIRE);
        Emu.press(Emu.DOWN); // target list: 45
        Emu.press(Emu.FIRE);
        Emu.press(Emu.FIRE);
        duel(1);
        duel(1);
        Emu.waitScreen(20);
        assertEquals(RULER, CityInfo.getKingName(45));
        assertEquals("45", group(152));
        assertEquals("5", group(85));
        assertEquals(RULER, CityInfo.getKingName(5));
        leave();

        // A lost war: city 2 (first row) against city 1.
        toWar();
        Emu.press(Emu.DOWN, 3);
        Emu.press(Emu.FIRE);
        assertEquals(1, ((int[]) Emu.get(map(), "currentAdjacentCities"))[0]);
        Emu.press(Emu.FIRE);
        duel(0);
        Emu.waitScreen(26);
        assertEquals("曹操", CityInfo.getKingName(1));
        assertEquals("1", group(32)); // the loser is taken captive
        assertEquals("曹操", ((String[]) GeneralCatalog.generals.elementAt(31))[13]);
        while (Emu.state() == 26) Emu.press(Emu.FIRE);
        Emu.waitScreen(15);
    }

    @Test
    public void b_selectRightAfterTheLastLoadStepOpensTheCityList() {
        openWar();
        // No wait for a frame: the key lands before the map's first paint.
        Emu.waitFor("the map loaded", () -> Emu.state() == 23 && Emu.phase() == 0 && MainCanvas.inputEnabled, 30000);
        Emu.display().keyPressed(Emu.FIRE);
        Emu.display().keyReleased(Emu.FIRE);
        Emu.sleep(600);
        assertEquals(2, screenState());
        Emu.press(Emu.FIRE);
        leave();
    }

    @Test
    public void c_changingTheStartCityDropsThePicksOfTheOldOne() {
        WarMapScreen m = toWar();
        Emu.press(Emu.DOWN, 2);
        Emu.press(Emu.FIRE);
        Emu.press(Emu.FIRE); // picks the first general of city 2
        Emu.press(Emu.UP, 2);
        startCity(row(6)); // generals 59, 86, 90, 174
        Emu.press(Emu.DOWN, 3);
        Emu.press(Emu.FIRE);
        assertArrayEquals(new int[] {59}, m.selectedGenerals);
        Emu.press(Emu.LEFT);
        leave();
    }

    @Test
    public void d_generalsCanBePickedAgain() {
        WarMapScreen m = toWar(); // city 2
        int[] ids = Arrays.stream(GeneralCatalog.getUnlockedIdsByGroup(2)).mapToInt(Integer::parseInt).toArray();
        Emu.press(Emu.DOWN, 2);
        Emu.press(Emu.FIRE);
        assertEquals(ids[0], m.selectedGenerals[0]); // the list's first general, preset by paint
        Emu.press(Emu.FIRE);
        Emu.press(Emu.FIRE);
        Emu.press(Emu.DOWN);
        Emu.press(Emu.FIRE);
        assertEquals(1, screenState());
        assertArrayEquals(new int[] {ids[1]}, m.selectedGenerals);
        // Two to send: one picked, backed out, then two others.
        Emu.press(Emu.UP);
        Emu.press(Emu.FIRE);
        Emu.press(Emu.DOWN);
        Emu.press(Emu.FIRE);
        Emu.press(Emu.DOWN);
        Emu.press(Emu.FIRE);
        Emu.press(Emu.FIRE);
        Emu.press(Emu.LEFT);
        Emu.press(Emu.FIRE);
        Emu.press(Emu.DOWN, 2);
        Emu.press(Emu.FIRE);
        Emu.press(Emu.DOWN);
        Emu.press(Emu.FIRE);
        assertEquals(1, screenState());
        assertArrayEquals(new int[] {ids[2], ids[3]}, m.selectedGenerals);
        leave();
    }

    @Test
    public void e_anEmptyCityIsOccupiedWithoutABattleAndItsCaptivesMoved() {
        GeneralCatalog.setGroup(2, "44"); // a captive of the player's, left in city 44
        GeneralCatalog.setOwner(2, RULER);
        toWar();
        startCity(row(3)); // generals 188, 208, 222; targets 44 and 51, both empty
        Emu.press(Emu.DOWN, 3);
        Emu.press(Emu.FIRE);
        Emu.press(Emu.FIRE);
        Emu.waitScreen(15);
        assertEquals(RULER, CityInfo.getKingName(44));
        assertEquals("44", group(188));
        assertTrue(row(44) > 0);
        assertNotEquals("44", group(2));
        assertTrue(row(Integer.parseInt(group(2))) > 0);
    }

    @Test
    public void f_aHeldFlagLeftFromAReleaseWhileInputWasOffLetsTheMapLoad() {
        Emu.set(MainCanvas.class, "upKeyHeld", true); // its key was released while input was off
        toWar();
        Emu.display().keyReleased(Canvas.KEY_NUM2);
        leave();
    }

    @Test
    public void f_aLoneEnemyNeighbourIsMarkedAsTheTarget() throws Exception {
        WarMapScreen m = toWar();
        startCity(row(8)); // its only enemy neighbour is 51, at {266, 347}
        int red = ImageIO.read(WarMapTest.class.getResource("/map/CityRed.png")).getRGB(8, 8);
        int x = (Integer) Emu.get(m, "scrollX") + 274, y = (Integer) Emu.get(m, "scrollY") + 355;
        boolean drawn = false;
        for (int i = 0; i < 10 && !drawn; i++, Emu.sleep(60)) drawn = Emu.pixel(x, y) == (red & 0xFFFFFF);
        assertTrue(drawn); // the marker blinks, drawn on every other frame
        leave();
    }

    @Test
    public void g_leftDuringAnOccupationOfTwoKeepsTheGeneralCursorInTheList() {
        toWar();
        startCity(row(4)); // targets 43 and 63, both empty
        Emu.press(Emu.DOWN); // count list: 2
        Emu.press(Emu.FIRE);
        Emu.press(Emu.DOWN);
        Emu.press(Emu.FIRE);
        Emu.press(Emu.DOWN, 2); // target list: 43, with the general cursor on the first row
        Emu.press(Emu.FIRE);
        Emu.press(Emu.FIRE);
        Emu.press(Emu.LEFT); // back to the menu while the progress bar runs
        Emu.press(Emu.UP); // menu 3 shows the general under the cursor
        assertEquals(RULER, CityInfo.getKingName(43));
        leave();
    }

    @Test
    public void h_occupyingWithAllOfTheStartCitysGeneralsDrawsTheNextCity() {
        Emu.defenders(31);
        toWar();
        startCity(row(62)); // generals 42, 53, 64; targets 28, 1, 31; the row after it, 44, has one target
        Emu.press(Emu.DOWN); // count list: 3, all of them
        Emu.press(Emu.FIRE);
        Emu.press(Emu.DOWN, 2);
        Emu.press(Emu.FIRE);
        Emu.press(Emu.DOWN, 2); // target list: 31, the third
        Emu.press(Emu.FIRE);
        Emu.press(Emu.DOWN, 2);
        Emu.press(Emu.FIRE);
        Emu.waitScreen(15);
        assertEquals(RULER, CityInfo.getKingName(31));
        assertEquals(0, row(62));
        assertEquals("31", group(42));
    }
}
