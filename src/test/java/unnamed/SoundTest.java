package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import org.junit.Test;

public class SoundTest
{
    /** The sound setting in the record store: the second int of record 0. */
    private static int savedAudioMode() throws Exception
    {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(GameCanvas.loadRecord(0)));
        in.readInt();
        return in.readInt();
    }

    @Test
    public void yesPlaysTheMenuMusicTheToggleSwitchesItAndTheChoiceComesBack() throws Exception
    {
        GameDriver.start();
        GameDriver.toMainMenu(true);
        GameScreen audio = GameScreen.audioScreen;
        GameDriver.waitFor("the menu music", PauseTest::musicPlaying, 2000);
        assertEquals(1, audio.audioMode);
        assertEquals(1, savedAudioMode());

        GameDriver.press(GameDriver.DOWN, 2);
        GameDriver.press(GameDriver.FIRE); // Options: the sound toggle has the focus
        GameDriver.press(GameDriver.RIGHT); // "Sound: Off"
        assertFalse(PauseTest.musicPlaying());
        assertEquals(0, audio.audioMode);
        assertEquals(0, savedAudioMode());
        // off stays off: a queued track does not start
        audio.playMusic();
        audio.soundPlayer.queue(0);
        GameDriver.sleep(300);
        assertFalse(PauseTest.musicPlaying());

        // a restart reads the setting back, and the toggle shows it
        audio.audioMode = 1;
        assertFalse(GameScreen.loadGame());
        assertEquals(0, audio.audioMode);
        assertEquals(0, GameDriver.field(CityMap.current.createSoundChoice(), "selection"));

        GameDriver.press(GameDriver.RIGHT); // "Sound: On"
        GameDriver.waitFor("the menu music", PauseTest::musicPlaying, 2000);
        assertEquals(1, savedAudioMode());
        assertTrue(GameScreen.canvas.audioEnabled);
    }
}
