import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.util.Arrays;

import javax.imageio.ImageIO;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * War as Sun Quan, played through the keys: war map, formation, the real-time battle, the
 * results and both endings. The methods run in name order on one game; each starts at the city
 * screen or where the one before it stopped. Duels are shortened by lowering hit points
 * (intellect x 10), and every random roll is the lowest, so escapes go to a king's first city.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class WarRoundTest {
    private static final String SUN = "孫權";

    @BeforeClass
    public static void boot() {
        Emu.toMenu();
        Emu.newGame(1);
    }

    @Test
    public void a1_battleHudShowsTheEnemySoldiersItFields() {
        Emu.defenders(45, 83);
        GeneralCatalog.setIntellect(83, "1");
        GeneralCatalog.setTroopCount(83, "10");
        Emu.war(5, 0);
        fight(true, false);
        Emu.waitFor("the battle under way", () -> Emu.state() == 25 && Emu.phase() == 0 && MainCanvas.inputEnabled, 30000);
        // Digits are drawn right to left from x 125 at y 307: a 10 fills the tens cell at 119 in
        // the same colour as the units cell.
        assertEquals(Emu.pixel(127, 310), Emu.pixel(121, 310));
    }

    @Test
    public void a2_battleRunsToAWinnerAndTheWarIsWon() {
        Emu.waitFor("a winner", () -> Emu.state() != 25, 90000);
        Emu.waitScreen(20);
        assertEquals(SUN, CityInfo.getKingName(45));
        assertEquals("45", group(85)); // the general sent moved into the city taken
        assertEquals(SUN, GeneralCatalog.getOwner(83)); // the defender killed is our captive
    }

    @Test
    public void b_secondWonWarShowsItsResult() {
        Object result = Emu.screen("battleResult");
        Emu.press(Emu.FIRE, 3); // two result pages, then the captive
        Emu.waitFor("the offer list", () -> (Integer) Emu.get(result, "mode") == 2);
        Emu.press(Emu.FIRE);
        Emu.waitFor("the offer", () -> (Integer) Emu.get(result, "mode") == 4);
        Emu.press(Emu.FIRE, 2); // his reply, then back to the city
        Emu.defenders(1, 1);
        GeneralCatalog.setIntellect(1, "1"); // he flees
        Emu.war(2, 0);
        fight(false, true);
        Emu.waitScreen(20);
        assertEquals(SUN, CityInfo.getKingName(1));
    }

    @Test
    public void c_fleeingEnemyEscapesToACityHisKingStillHolds() {
        Emu.press(Emu.SOFT_LEFT); // back to the city screen
        assertEquals("11", group(1));
    }

    @Test
    public void d_persuadedGeneralIsOutOfTheFight() {
        Emu.defenders(28, 128, 191, 176);
        GeneralCatalog.setPrice(128, "40");
        GeneralCatalog.setIntellect(176, "1");
        Emu.war(62, 0);
        persuade();
        Emu.press(Emu.UP, 2); // back to "fight"
        fight(false, true);
        Emu.waitScreen(24);
        assertEquals(191, ((BattleFormationPanel) Emu.screen("formationPage")).getSelectedValue());
        Emu.press(Emu.DOWN, 3); // retreat
        Emu.press(Emu.FIRE);
        leaveLostWar();
    }

    @Test
    public void e1_strategyListArrowMarksTheLowestRow() throws Exception {
        Emu.war(62, 0);
        Emu.press(Emu.DOWN, 2); // strategy
        Emu.press(Emu.FIRE);
        Emu.press(Emu.DOWN, 6); // row 7 of the list, framed from y 110 + 6 x 19
        java.util.List<Integer> arrows = new java.util.ArrayList<Integer>();
        for (int i = 1; i <= 4; i++) arrows.add(ImageIO.read(WarRoundTest.class.getResource("/Arrow_" + i + ".png")).getRGB(0, 0));
        BufferedImage screen = (BufferedImage) ((org.microemu.device.j2se.J2SEMutableImage)
                org.microemu.device.DeviceFactory.getDevice().getDeviceDisplay().getDisplayImage()).getImage();
        assertTrue(arrows.contains(screen.getRGB(155, 228)));
        Emu.press(Emu.FIRE); // strategy 7
        Emu.press(Emu.DOWN); // retreat
        Emu.press(Emu.FIRE);
        leaveLostWar();
    }

    @Test
    public void e2_leaderCapturedWithAllOfHisCityKeepsItAndComesBack() {
        Emu.defenders(62, 93); // Sun Quan alone in the city he sets out from
        GeneralCatalog.setIntellect(93, "1"); // he falls and is captured
        Emu.defenders(28, 191);
        Emu.war(62, 0);
        fight(false, true);
        leaveLostWar();
        assertEquals(SUN, CityInfo.getKingName(62));
        assertEquals("62", group(93));
    }

    @Test
    public void e_persuadingTheLastEnemyWinsTheWar() {
        Emu.defenders(34, 35);
        GeneralCatalog.setPrice(35, "40");
        Emu.war(2, 0);
        persuade();
        Emu.waitScreen(20);
        assertEquals(SUN, CityInfo.getKingName(34));
        Emu.press(Emu.SOFT_LEFT);
    }

    @Test
    public void f_lostWarLeavingTwoCitiesEndsInDefeat() {
        for (String city : CityInfo.getPlayerCityIds()) {
            if (!Arrays.asList("2", "3", "10").contains(city)) CityInfo.setCityKing(Integer.parseInt(city), 0);
        }
        CityInfo.selectFactionCities(1);
        Emu.defenders(40, 55);
        GeneralCatalog.setLocked(4, "否"); // he made the offer in b, which used him up this season
        GeneralCatalog.setIntellect(4, "1"); // our only general there falls and is captured
        Emu.war(10, 0);
        fight(false, true);
        leaveLostWar();
        assertFalse(ending());
        assertEquals(2, CityInfo.getPlayerCityCount());
        Emu.waitScreen(27);
        Emu.press(Emu.FIRE);
        Emu.waitScreen(11);
    }

    @Test
    public void g_lastWarWonWithoutCaptivesEndsInVictory() {
        Emu.newGame(1);
        for (int city = 13; city <= 45; city++) {
            if (city > 34 || city < 33) CityInfo.setCityKing(city, 0); // Cao Cao keeps 1, 11, 12; Liu Bei 33, 34
        }
        Emu.defenders(1, 1);
        GeneralCatalog.setIntellect(1, "1"); // he flees, so there is no captive
        Emu.war(2, 0);
        fight(false, true);
        Emu.waitScreen(20);
        Emu.press(Emu.FIRE, 2);
        Emu.press(Emu.SOFT_LEFT);
        assertTrue(ending());
    }

    private static String group(int id) {
        return ((String[]) GeneralCatalog.generals.elementAt(id - 1))[9];
    }

    /** Fights the current pair; the enemy holds his ground (never retreats) when asked. */
    private static void fight(boolean enemyHolds, boolean toTheEnd) {
        Emu.waitFor("the panel drawn", () -> ((BattleFormationPanel) Emu.screen("formationPage")).animFrame >= 5);
        Emu.press(Emu.FIRE);
        Emu.waitFor("the battle", () -> Emu.state() == 25 && Emu.screen("battleMid") != null);
        if (enemyHolds) Emu.set(Emu.screen("battleMid"), "randomChoiceB", 2);
        if (toTheEnd) Emu.waitFor("a winner", () -> Emu.state() != 25, 90000);
    }

    /** Pages through the lost war's report to whatever comes next. */
    private static void leaveLostWar() {
        Emu.waitScreen(26);
        while (Emu.state() == 26) {
            Emu.press(Emu.FIRE);
            Emu.sleep(700);
        }
    }

    /** Waits for the ending screen; true for the winning one. */
    private static boolean ending() {
        Emu.waitFor("the ending", () -> Emu.state() == 27 && Emu.screen("endPage") != null);
        return (Boolean) Emu.get(Emu.screen("endPage"), "success");
    }

    /** Strategy (menu 3), page 6 of the list: persuade the enemy general facing us. */
    private static void persuade() {
        Emu.press(Emu.DOWN, 2);
        Emu.press(Emu.FIRE);
        Emu.press(Emu.DOWN, 5);
        Emu.press(Emu.FIRE);
    }
}
