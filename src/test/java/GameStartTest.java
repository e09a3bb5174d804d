import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class GameStartTest {
    @Test
    public void logosThenSoundPromptThenMainMenu() {
        Emu.start();
        assertEquals(240, Emu.canvas().getWidth());
        assertEquals(320, Emu.canvas().getHeight());
        Emu.waitFor("the sound prompt", () -> Emu.state() == 10 && Emu.phase() == 777 && MainCanvas.inputEnabled, 30000);
        Emu.press(Emu.SOFT_RIGHT);
        Emu.waitScreen(11);
        assertFalse(MainCanvas.soundOn);
    }
}
