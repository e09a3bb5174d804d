import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Typed text as a search report shows it, as ruler 1 (孫權). */
public class TypewriterTest {
    @Test
    public void searchReportTypesAtTheDelayItAskedFor() {
        Emu.toMenu();
        Emu.newGame(1);
        // City menu entry 2 (search), the third city (4), its first general.
        GameScreen menu = Emu.screen("mainGame");
        Emu.press(Emu.FIRE);
        Emu.press(Emu.DOWN);
        assertEquals(2, menu.cityCursor);
        Emu.press(Emu.FIRE);
        Emu.waitScreen(16);
        GeneralSearchScreen s = Emu.screen("searchPage");
        Emu.press(Emu.DOWN, 2);
        Emu.press(Emu.FIRE);
        Emu.waitFor("the generals", () -> s.cur_page == 2 && Emu.phase() == 0 && MainCanvas.inputEnabled);
        Emu.rolls(0); // roll 1: nothing found
        Emu.press(Emu.FIRE);
        Emu.waitFor("the report", () -> s.cur_page >= 3 && Emu.phase() >= 555, 20000);
        String text = String.join("", (String[]) Emu.get(GameUi.class, "wrappedLines"));
        assertTrue(text, text.endsWith("：什麼都沒找到......"));
        // The report asks for delay 2: one character every third frame.
        assertEquals(2, Emu.get(GameUi.class, "charDelay"));
    }
}
