import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.util.Arrays;

import javax.microedition.lcdui.Canvas;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Issue 6, one game as ruler 1 (孫權): city 43 on the ruler map, a map move 4 → 3, a war-map
 * occupation 4 → 43, then the troop and equip screens.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MoveEquipTroopsTest {
    /** From the city menu at level 1, section 1: a section, one of its entries, the confirm box. */
    private static void openFromMenu(int section, int entry, int state) {
        Emu.press(Emu.DOWN, section - 1);
        Emu.press(Emu.FIRE);
        Emu.press(Emu.DOWN, entry - 1);
        Emu.press(Emu.FIRE);
        Emu.waitScreen(state);
    }

    @Test
    public void a_rulerMapDrawsCity43AtItsPlace() {
        Emu.toMenu();
        Emu.press(Emu.DOWN);
        Emu.press(Emu.FIRE);
        Emu.waitScreen(12);
        Emu.press(Emu.FIRE); // ends the scrolling intro
        SelectScene scene = Emu.screen("storyPage");
        Emu.set(scene, "cityBlank", Emu.image(4, 4, x -> 0xFF00FF)); // the neutral cities' marker
        Emu.set(scene, "mapFrameRight", Emu.image(1, 1, x -> 0)); // the placeholder frame is opaque
        Emu.display().keyPressed(Canvas.KEY_NUM2); // held: scrolls the map up to its top
        Emu.waitFor("the map's top", () -> (Integer) Emu.get(scene, "offsetY") == 0);
        Emu.display().keyReleased(Canvas.KEY_NUM2);
        Emu.sleep(300);
        assertEquals(-222, Emu.get(scene, "offsetX"));
        assertEquals(0xFF00FF, Emu.pixel(394 - 222, 168)); // 下邳 at {394,168}
        Emu.press(Emu.SOFT_LEFT);
        Emu.waitScreen(11);
    }

    @Test
    public void b_mapMoveOfTwoGeneralsMovesTwoInTheCounts() {
        Emu.newGame(1);
        assertEquals(15, CityInfo.getWuJiangNum(4));
        assertEquals(3, CityInfo.getWuJiangNum(3));
        openFromMenu(1, 1, 17);
        Emu.press(Emu.DOWN, 2); // start city 4 (the list is 2, 3, 4, ...)
        Emu.press(Emu.FIRE);
        Emu.waitScreen(17);
        Emu.press(Emu.FIRE); // general 36
        Emu.waitScreen(17);
        Emu.press(Emu.FIRE); // general 44
        Emu.waitScreen(17);
        Emu.press(Emu.RIGHT); // to the destination list
        Emu.press(Emu.DOWN); // city 3
        Emu.press(Emu.FIRE);
        Emu.waitScreen(17);
        Emu.press(Emu.FIRE); // 確認
        Emu.waitScreen(17);
        Emu.press(Emu.DOWN, 3); // through the result pages back to the city menu
        Emu.waitScreen(15);
        assertEquals(13, CityInfo.getWuJiangNum(4));
        assertEquals(5, CityInfo.getWuJiangNum(3));
    }

    @Test
    public void c_warMapOccupationWithTwoGeneralsMovesTwoInTheCounts() {
        Emu.press(Emu.LEFT);
        openFromMenu(2, 2, 23);
        Emu.sleep(300); // confirm reads lists that the first drawn frame fills
        Emu.press(Emu.FIRE); // start city
        Emu.press(Emu.DOWN, 2); // city 4
        Emu.press(Emu.FIRE);
        Emu.press(Emu.DOWN); // how many generals
        Emu.press(Emu.FIRE);
        Emu.press(Emu.DOWN); // 2
        Emu.press(Emu.FIRE);
        Emu.press(Emu.DOWN, 2); // target
        Emu.press(Emu.FIRE);
        Emu.press(Emu.FIRE); // 下邳 (43), city 4's first neighbour, has no defenders
        Emu.waitScreen(15);
        assertEquals("[2, 3, 4, 5, 6, 7, 8, 9, 10, 62, 43]", Arrays.toString(CityInfo.getPlayerCityIds()));
        assertEquals(11, CityInfo.getWuJiangNum(4));
        assertEquals(2, CityInfo.getWuJiangNum(43));
    }

    @Test
    public void d_troopListLeavesOutMovedGeneralsAndCentresCity43() {
        Emu.press(Emu.UP); // 2nd entry of the general menu
        Emu.press(Emu.FIRE);
        Emu.waitScreen(22);
        CityRecruitScreen troops = Emu.screen("recruitPage");
        Emu.press(Emu.DOWN); // city 3, which took in the locked generals 36 and 44
        assertArrayEquals(new String[] {"188", "208", "222"}, (String[]) Emu.get(troops, "generalList"));
        Emu.press(Emu.UP, 2); // wraps to the last city, 43
        assertEquals(-222, Emu.get(troops, "offsetX"));
        assertEquals(90 - 168, Emu.get(troops, "offsetY"));
        Emu.press(Emu.SOFT_LEFT);
        Emu.waitScreen(15);
    }

    @Test
    public void d_troopWindowFitsEachCitysGeneralList() {
        Emu.press(Emu.FIRE); // the troop screen again
        Emu.waitScreen(22);
        CityRecruitScreen troops = Emu.screen("recruitPage");
        // City 2 (8 free generals), scrolled to its last general; then city 3 (3), then city 2.
        int[][] visits = {{0, 7}, {1, 0}, {-1, 0}};
        String[] windows = {"1-8", "0-3", "0-7"};
        for (int i = 0; i < visits.length; i++) {
            Emu.press(visits[i][0] < 0 ? Emu.UP : Emu.DOWN, Math.abs(visits[i][0]));
            Emu.press(Emu.FIRE);
            Emu.waitFor("the general list", () -> (Integer) Emu.get(troops, "screenState") == 2);
            Emu.sleep(300); // the list's first frame fits the window to a short list
            Emu.press(Emu.DOWN, visits[i][1]);
            assertEquals(windows[i], Emu.get(troops, "generalScrollStart") + "-" + Emu.get(troops, "generalScrollEnd"));
            Emu.press(Emu.LEFT); // back to the city list
        }
        Emu.press(Emu.SOFT_LEFT);
        Emu.waitScreen(15);
    }

    @Test
    public void da_generalMenuBoxFramesItsSecondEntry() {
        Emu.press(Emu.DOWN); // 2nd entry of the general menu, 20 px below the 1st as its arrow
        assertEquals(0xFF0000, Emu.pixel(100, 46 + 20 + 16)); // the red box's outer lower edge
        Emu.press(Emu.UP);
    }

    @Test
    public void e_equipListDrawsEachItemsOwnLevel() {
        ItemCatalog.acquire(27);
        ItemCatalog.acquire(27);
        ItemCatalog.acquire(27); // level 3
        ItemCatalog.acquire(28); // level 1
        Emu.press(Emu.LEFT);
        Emu.press(Emu.UP);
        openFromMenu(1, 5, 18);
        // Digit d of the number font becomes colour 0x(d+1)00FF.
        Emu.set(Emu.screen("roster"), "ImageNumber", Emu.image(50, 8, x -> 0x0000FF | (x / 5 + 1) << 16));
        Emu.press(Emu.DOWN); // a frame or two with that font
        Emu.press(Emu.UP);
        assertEquals(0x0400FF, Emu.pixel(57, 32)); // row of item 27: digit 3
        assertNotEquals(0x00FF, Emu.pixel(57, 52) & 0xFFFF); // row of item 28: no digit
    }
}
