import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The main menu (state 11), then the ruler select screen (state 12) after its intro. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuSelectTest {
    @BeforeClass
    public static void boot() {
        Emu.toMenu();
    }

    @Test
    public void a_mainMenuArrowSitsOnTheFifthItem() {
        Image[] arrows = (Image[]) Emu.get(GameUi.class, "arrowImages");
        Image[] saved = arrows.clone();
        java.util.Arrays.fill(arrows, Emu.image(4, 4, x -> 0xFF00FF)); // a 4x4 arrow
        try {
            MenuScreen menu = Emu.screen("menuScreen");
            Emu.waitFor("the items slid in", () -> (Integer) Emu.get(menu, "frameCounter") == 8);
            Emu.press(Emu.UP); // wraps to item 5, whose text starts at y 143 + 4 * 21
            assertEquals(5, menu.currentItem);
            assertEquals(0xFF00FF, Emu.pixel(91, 144 + 4 * 21));
        } finally {
            System.arraycopy(saved, 0, arrows, 0, 4);
            Emu.press(Emu.DOWN);
        }
    }

    @Test
    public void b_rulerSelectDrawsTheTopRightStat() {
        Emu.press(Emu.DOWN);
        Emu.press(Emu.FIRE);
        Emu.waitScreen(12);
        Emu.press(Emu.FIRE); // ends the scrolling intro
        // Digit d of the number font becomes colour 0x(d+1)00FF.
        GameUi.number = Emu.image(50, 8, x -> 0x0000FF | (x / 5 + 1) << 16);
        Emu.press(Emu.DOWN); // 曹操, a frame or two with that font
        assertEquals(0x0700FF, Emu.pixel(191, 265)); // 60: the 6 at x 190
        assertEquals(0x0100FF, Emu.pixel(197, 265)); // and the 0 at x 196
    }
}
