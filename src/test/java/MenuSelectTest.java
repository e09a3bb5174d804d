import static org.junit.Assert.assertEquals;

import java.awt.image.BufferedImage;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.EmulatorContext;
import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.J2SEMutableImage;

/** The main menu (state 11), then the ruler select screen (state 12) after its intro. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuSelectTest {
    @BeforeClass
    public static void boot() {
        Emu.toMenu();
    }

    /** A pixel of the screen as the phone shows it. */
    private static int pixel(int x, int y) {
        EmulatorContext context = (EmulatorContext) Emu.get(DeviceFactory.getDevice().getDeviceDisplay(), "context");
        J2SEMutableImage screen = (J2SEMutableImage) context.getDisplayComponent().getDisplayImage();
        return ((BufferedImage) screen.getImage()).getRGB(x, y) & 0xFFFFFF;
    }

    /** A w x h image whose pixel at column x has the colour colour.apply(x). */
    private static Image image(int w, int h, java.util.function.IntUnaryOperator colour) {
        int[] rgb = new int[w * h];
        for (int i = 0; i < rgb.length; i++) rgb[i] = colour.applyAsInt(i % w);
        return Image.createRGBImage(rgb, w, h, false);
    }

    @Test
    public void a_mainMenuArrowSitsOnTheFifthItem() {
        Image[] arrows = (Image[]) Emu.get(GameUi.class, "arrowImages");
        Image[] saved = arrows.clone();
        java.util.Arrays.fill(arrows, image(4, 4, x -> 0xFF00FF)); // a 4x4 arrow
        try {
            MenuScreen menu = Emu.screen("menu2");
            Emu.waitFor("the items slid in", () -> (Integer) Emu.get(menu, "frameCounter") == 8);
            Emu.press(Emu.UP); // wraps to item 5, whose text starts at y 143 + 4 * 21
            assertEquals(5, menu.currentItem);
            assertEquals(0xFF00FF, pixel(91, 144 + 4 * 21));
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
        GameUi.number = image(50, 8, x -> 0x0000FF | (x / 5 + 1) << 16);
        Emu.press(Emu.DOWN); // 曹操, a frame or two with that font
        assertEquals(0x0700FF, pixel(191, 265)); // 60: the 6 at x 190
        assertEquals(0x0100FF, pixel(197, 265)); // and the 0 at x 196
    }
}
