import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The real-time battle as the game runs it, one battle from city 5 against city 45: three archers
 * (type 1) against three swordsmen (type 0). The enemy general never charges, and each case
 * places the soldiers it needs by reflection, between two frames, and lets the others lie dead.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BattleSceneTest {
    private static BattleScene battle;
    private static int[][] units;

    @BeforeClass
    public static void boot() {
        Emu.toMenu();
        Emu.newGame(1);
        Emu.defenders(45, 83);
        Emu.war(5, 0); // from city 5 to its first neighbour, 45
        BattleFormationPanel panel = Emu.screen("formationPage");
        Emu.waitFor("the panel drawn", () -> panel.animFrame >= 5);
        GeneralCatalog.setSkillB(panel.getHeroValue(), "2");
        GeneralCatalog.setTroopCount(panel.getHeroValue(), "3");
        GeneralCatalog.setSkillB(panel.getSelectedValue(), "1");
        GeneralCatalog.setTroopCount(panel.getSelectedValue(), "3");
        Emu.press(Emu.FIRE);
        Emu.waitFor("the battle", () -> Emu.state() == 25 && Emu.screen("battleMid") != null);
        battle = Emu.screen("battleMid");
        Emu.set(battle, "startTime", Long.MAX_VALUE / 2);
        units = (int[][]) Emu.get(battle, "units");
        Emu.waitFor("the battle under way", () -> Emu.state() == 25 && Emu.phase() == 0 && MainCanvas.inputEnabled, 30000);
    }

    @Test
    public void a_retreatingSoldierStopsAtItsOwnGeneral() {
        // The player general stands at x 70, y 100: his feet span x 75 to 149 at y 162 to 172,
        // and an archer's at y 110 span its x + 10 onward at y 156 to 166.
        Emu.serially(() -> {
            only(2);
            place(2, 160, 110, 1);
            Emu.set(battle, "actionStateB", 3);
        });
        frames(30);
        assertTrue("archer at x " + units[2][0], units[2][0] >= 140);
    }

    @Test
    public void b_advancingArcherShootsBeforeReachingItsTarget() {
        short[][] shots = (short[][]) Emu.get(battle, "projectiles");
        Emu.serially(() -> {
            only(2, 5);
            place(2, 100, 90, 1);
            place(5, 450, 90, 0);
            Emu.set(battle, "actionStateB", 2);
            Emu.set(battle, "actionStateD", 1);
            for (short[] shot : shots) shot[0] = 1;
        });
        frames(20);
        assertTrue("no arrow from the archer at x " + units[2][0],
                Arrays.stream(shots).anyMatch(shot -> shot[0] == 0 && shot[2] == 0));
    }

    @Test
    public void c_soldiersOfAFallenGeneralRetreat() {
        Emu.serially(() -> {
            only(2, 3);
            place(2, 100, 90, 0);
            place(3, 100, 150, 0);
            Emu.set(battle, "actionStateB", 1);
            units[0][2] = 0; // the player general falls
        });
        Emu.waitFor("the retreat order", () -> (Integer) Emu.get(battle, "actionStateB") == 3, 3000);
        assertEquals(1, units[2][6]);
        assertEquals(1, units[3][6]);
    }

    /** Every soldier row but these lies dead. */
    private static void only(int... rows) {
        for (int k = 2; k < units.length; k++) units[k][4] = 3;
        for (int row : rows) units[row][4] = 0;
    }

    /** A fresh soldier: 100 hp, speed 4, facing the enemy, no target, counters at 0. */
    private static void place(int row, int x, int y, int state) {
        int[] unit = units[row];
        unit[0] = x;
        unit[1] = y;
        unit[2] = 100;
        unit[4] = state;
        unit[5] = 4;
        unit[6] = unit[3] == 2 ? 0 : 1;
        unit[7] = 0;
        unit[8] = -1;
        unit[9] = 0;
        unit[10] = 0;
    }

    private static void frames(int count) {
        int start = (Integer) Emu.get(battle, "tickCounter");
        Emu.waitFor(count + " frames", () -> (Integer) Emu.get(battle, "tickCounter") >= start + count, 20000);
    }
}
