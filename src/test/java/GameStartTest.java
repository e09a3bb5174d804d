/*
 * Boots the headless game once, checks its 240x320 canvas, then walks from the sound prompt to the
 * main menu and starts a game as ruler 2.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class GameStartTest {
    @Test
    public void logosThenSoundPromptThenMainMenuThenNewGame() {
        Emu.start();
        assertEquals(240, Emu.canvas().getWidth());
        assertEquals(320, Emu.canvas().getHeight());
        Emu.toMenu();
        // toMenu answers the sound prompt with the right soft key, which leaves sound off.
        assertFalse(MainCanvas.soundOn);
        Emu.newGame(2);
        assertEquals(2, SelectScene.selectedFaction);
    }
}
