import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.awt.image.BufferedImage;

import javax.microedition.lcdui.Image;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.J2SEMutableImage;

/** Issue 6: a map move as ruler 1 (Wu), then the troop and equip screens, in one game. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MoveEquipTroopsTest {
    /** The screen as the phone shows it. */
    private static int pixel(int x, int y) {
        EmulatorContext context = (EmulatorContext) Emu.get(DeviceFactory.getDevice().getDeviceDisplay(), "context");
        DisplayComponent display = context.getDisplayComponent();
        return ((BufferedImage) ((J2SEMutableImage) display.getDisplayImage()).getImage()).getRGB(x, y) & 0xFFFFFF;
    }

    /** From the city menu, level 1 section 1, to one of its level-2 entries and through the confirm box. */
    private static void openFromMenu(int section, int entry, int state) {
        Emu.press(Emu.DOWN, section - 1);
        Emu.press(Emu.FIRE);
        Emu.press(Emu.DOWN, entry - 1);
        Emu.press(Emu.FIRE);
        Emu.waitScreen(state);
    }

    @Test
    public void a_mapMoveOfTwoGeneralsMovesTwoInTheCounts() {
        Emu.toMenu();
        Emu.newGame(1);
        assertEquals(15, CityInfo.getWuJiangNum2(4));
        assertEquals(3, CityInfo.getWuJiangNum2(3));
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
        Emu.press(Emu.DOWN, 3);
        Emu.waitScreen(15);
        assertEquals(13, CityInfo.getWuJiangNum2(4));
        assertEquals(5, CityInfo.getWuJiangNum2(3));
    }

    @Test
    public void b_troopListLeavesOutMovedGeneralsAndCity43IsCentred() {
        CityInfo.addToPlayerCities(43, 1);
        Emu.press(Emu.LEFT); // back to the level-1 menu
        openFromMenu(2, 1, 22);
        CityRecruitScreen troops = Emu.screen("recruitPage");
        Emu.press(Emu.DOWN); // city 3, which took in the locked generals 36 and 44
        assertArrayEquals(new String[] {"188", "208", "222"}, (String[]) Emu.get(troops, "generalList"));
        Emu.press(Emu.UP, 2); // wraps to the last city, 43 (下邳)
        assertEquals(-222, Emu.get(troops, "offsetX"));
        assertEquals(90 - 168, Emu.get(troops, "offsetY"));
        Emu.press(Emu.SOFT_LEFT);
        Emu.waitScreen(15);
    }

    @Test
    public void c_equipListDrawsEachItemsOwnLevel() {
        ItemCatalog.acquire(27);
        ItemCatalog.acquire(27);
        ItemCatalog.acquire(27); // level 3
        ItemCatalog.acquire(28); // level 1
        Emu.press(Emu.LEFT);
        Emu.press(Emu.UP);
        openFromMenu(1, 5, 18);
        int[] digits = new int[50 * 8];
        for (int i = 0; i < digits.length; i++) digits[i] = 0x0000FF | (i % 50 / 5 + 1) << 16; // digit d: 0x(d+1)00FF
        Emu.set(Emu.screen("roster"), "ImageNumber", Image.createRGBImage(digits, 50, 8, false));
        Emu.press(Emu.DOWN); // to item 28, then back up to 27
        Emu.press(Emu.UP);
        assertEquals(0x0400FF, pixel(57, 32)); // row of item 27: digit 3
        assertNotEquals(0x00FF, pixel(57, 52) & 0xFFFF); // row of item 28: no digit
    }
}
