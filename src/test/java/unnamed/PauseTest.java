package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;


import javax.microedition.media.Player;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class PauseTest
{
    /** A MIDI player made by Manager.createPlayer was started (no sound card here: it stays silent). */
    static boolean musicPlaying()
    {
        try
        {
            Player p = (Player) GameDriver.field(GameScreen.audioScreen.soundPlayer, "currentPlayer");
            return p != null && p.getState() == Player.STARTED && p.getContentType().equals("audio/midi");
        }
        catch (Exception e) { throw new AssertionError(e); }
    }

    /** From the main menu: Play, chapter 1, its first level, then through the intro to the flight. */
    static void toLevel()
    {
        GameDriver.press(GameDriver.FIRE, 3);
        GameDriver.waitFor("the level's intro", () -> LevelScreen.instance.state == 104, 5000);
        for (int i = 0; i < 5 && LevelScreen.instance.state != 100; i++) { GameDriver.press(GameDriver.SOFT_LEFT); }
        assertEquals(100, LevelScreen.instance.state);
    }

    @Test
    public void pauseShowsPauseAndAKeyResumesWhereTheGameWasWithTheMusic() throws Exception
    {
        // paused while loading: "PAUSE", "press any key to continue"; the loading waits
        new Thread(() -> { try { GameDriver.start(); } catch (Exception e) { throw new AssertionError(e); } }).start();
        GameDriver.waitFor("the loading", () -> GameScreen.instance != null && GameScreen.instance.state == 13, 10000);
        GameScreen.canvas.hideNotify();
        GameDriver.sleep(500);
        GameScreen root = GameScreen.instance;
        assertTrue(root.busy && root.loading && root.state == 13);
        assertNull(GameDriver.engine().overlay); // renderScreen draws the two texts
        assertEquals("PAUSE press any key to continue", root.getPauseText() + " " + root.getContinueText());
        GameScreen.canvas.showNotify();
        GameDriver.press('5');
        assertFalse(root.busy);
        GameDriver.waitFor("the menu screen", () -> root.subScreen == MainMenuScreen.instance, 5000);
        GameDriver.toMainMenu(true);

        // the platform pauses (hideNotify and pauseApp: one pause) and resumes; Continue resumes
        Menu menu = GameDriver.engine().currentScreen;
        GameDriver.waitFor("the music", PauseTest::musicPlaying, 2000);
        GameScreen.canvas.hideNotify();
        MIDletBridge.getMIDletAccess().pauseApp();
        assertTrue(root.busy && root.musicBeforePause && !musicPlaying());
        assertSame(root.pauseMenu, GameDriver.engine().overlay);
        MIDletBridge.getMIDletAccess().startApp();
        GameDriver.sleep(300);
        assertTrue(root.busy);
        GameDriver.press(GameDriver.SOFT_LEFT);
        assertFalse(root.busy);
        assertSame(menu, GameDriver.engine().currentScreen);
        assertEquals(114, MainMenuScreen.instance.state);
        assertTrue(musicPlaying());

        // in a level the menu key pauses: the clock stops; Continue flies on with the music
        toLevel();
        GameDriver.press(GameDriver.SOFT_RIGHT);
        assertTrue(root.busy);
        int left = root.countdownMs;
        GameDriver.sleep(500);
        assertEquals(left, root.countdownMs);
        GameDriver.press(GameDriver.SOFT_LEFT);
        assertFalse(root.busy);
        assertEquals(100, LevelScreen.instance.state);
        GameDriver.waitFor("the clock", () -> root.countdownMs < left, 1000);
        assertTrue(musicPlaying());
    }
}
