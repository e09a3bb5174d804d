import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.function.Supplier;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Issue 7: ending the turn on the city screen as 孫權, whose cities are 長沙 to 交趾 (2-10) and
 * 赤壁 (62). The random event's rolls are fixed once the AI factions have moved (phase 667).
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class EndTurnTest {
    static final String ME = "孫權";

    @BeforeClass
    public static void boot() {
        Emu.toMenu();
        Emu.newGame(1);
    }

    static GameScreen game() { return Emu.screen("mainGame"); }

    static int field(String name) { return (Integer) Emu.get(game(), name); }

    static String king(int city) { return CityInfo.getKingName(city); }

    /** The third city-menu item ends the turn; the rolls are made once the AI has moved. */
    static void endTurn(Supplier<int[]> rolls) {
        while (game().menuSection != 3) Emu.press(Emu.DOWN);
        Emu.press(Emu.FIRE);
        Emu.waitFor("the AI turn", () -> Emu.phase() == 667);
        Emu.rolls(rolls.get());
    }

    /** The event's rolls, then 曹操's 北平, which borders no city of mine, for every attack try. */
    static int[] quiet(int... event) {
        int[] all = Arrays.copyOf(event, event.length + 21);
        Arrays.fill(all, event.length + 1, all.length,
                Arrays.asList(CityInfo.getCityIdsByKing("曹操")).indexOf("11"));
        return all;
    }

    /** Waits for the event's text (phase 444) or for the turn to end without one. */
    static boolean eventShown() {
        Emu.waitFor("the event", () -> Emu.phase() == 444 || Emu.phase() == 0 && MainCanvas.inputEnabled, 20000);
        return Emu.phase() == 444;
    }

    @Test
    public void a_event3EnemyRaidTakesTheGoldOfMyNamedCity() {
        int[] gold = new int[71];
        endTurn(() -> {
            for (int c = 1; c <= 70; c++) gold[c] = CityInfo.getGoldNum(c);
            return quiet(0, 2, 0, 0, 0, 399);
        });
        assertTrue("the event is shown", eventShown());
        int raider = field("eventCityId"), mine = field("secondaryCityId");
        assertNotEquals(ME, king(raider));
        assertEquals(ME, king(mine));
        assertEquals(499, field("goldAmount"));
        assertEquals(gold[mine] - 499, CityInfo.getGoldNum(mine));
        Emu.waitScreen(15);
    }

    @Test
    public void b_event9RetriesAnotherCityWhenTheFirstHasNoFreeGeneral() {
        int[][] first = new int[1][];
        endTurn(() -> {
            // The first enemy city's free generals are all held elsewhere this turn.
            first[0] = GeneralCatalog.getAvailableIdsByGroup(1);
            for (int id : first[0]) GeneralCatalog.setLord(id, "是");
            return quiet(0, 8, 0, 0, 1, 0, 0);
        });
        try {
            assertTrue("the event is shown", eventShown());
            int general = field("eventGeneralId");
            assertEquals("11", ((String[]) GeneralCatalog.generals.elementAt(general - 1))[9]);
        } finally {
            for (int id : first[0]) GeneralCatalog.setLord(id, "否");
        }
        Emu.waitScreen(15);
    }

    @Test
    public void c_event22ThiefTakesAnItemIOwn() {
        ItemCatalog.clearOwned();
        ItemCatalog.acquire(5);
        ItemCatalog.acquire(7);
        endTurn(() -> quiet(0, 21, 0, 0, 1));
        assertTrue("the event is shown", eventShown());
        assertEquals(7, field("soldierLoss"));
        assertEquals(0, ItemCatalog.getLevel(7));
        assertEquals(1, ItemCatalog.getLevel(5));
        Emu.waitScreen(15);
    }

    @Test
    public void d_event23ShowsThePeopleItTook() {
        endTurn(() -> quiet(0, 22, 0, 399));
        assertTrue("the event is shown", eventShown());
        assertEquals(499, field("populationLoss"));
        StringBuilder text = new StringBuilder(); // the event's lines, as the screen draws them
        game().paintEventText(new Graphics() {
            public void setColor(int rgb) {}
            public void setColor(int r, int g, int b) {}
            public void setFont(Font font) {}
            public void fillRect(int x, int y, int w, int h) {}
            public void drawImage(Image image, int x, int y, int anchor) {}
            public void drawString(String s, int x, int y, int anchor) { text.append(s); }
        });
        assertTrue(text.toString(), text.toString().endsWith("鬼，人口減少499人。"));
        Emu.waitScreen(15);
    }

    @Test
    public void d_event26RaidsAnEnemyCityNotMyOwn() {
        endTurn(() -> {
            // 赤壁's place among the ruled cities left once 長沙 to 交趾 are taken out.
            int k = 0;
            for (int c = 1; c < 62; c++) if (!"0".equals(king(c)) && (c == 1 || c > 10)) k++;
            return quiet(0, 25, 0, 0, k, 0, 0);
        });
        assertTrue("the event is shown", eventShown());
        assertNotEquals(ME, king(field("secondaryCityId")));
        Emu.waitScreen(15);
    }

    @Test
    public void e_endOfTurnAdvancesTheSeasonAndAnAttackReachesTheDefence() {
        GameScreen.season = 12;
        GameScreen.slotCount = 2;
        int year = GameScreen.year;
        // No event; 曹操 attacks from 江夏, which borders my 赤壁.
        endTurn(() -> new int[] {20, 0, Arrays.asList(CityInfo.getCityIdsByKing("曹操")).indexOf("1")});
        assertEquals(3, GameScreen.season);
        assertEquals(year + 1, GameScreen.year);
        assertEquals(6, GameScreen.slotCount);
        Emu.waitScreen(24);
    }
}
