/*
 * Checks that leaving from the main menu saves the timed game and ends the MIDlet. With the timer
 * off, saveIfTimerEnabled leaves record 0 unchanged. After Exit and yes, the MIDlet is gone,
 * record 0 holds chapter 2 and the frame loop thread has finished.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import org.junit.Test;
import org.microemu.MIDletBridge;

import com.gamelion.hancock.HancockMIDlet;

public class ExitTest
{
    /** CityMap.chapter as saved: after the 2 ints and a boolean of the settings, and gameStarted. */
    private static int savedLevel()
    {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(GameCanvas.loadRecord(0)));
        // The record starts with two ints and two booleans, 10 bytes, so the short after them is
        // the chapter.
        try { in.skipBytes(10); return in.readShort(); }
        catch (java.io.IOException e) { throw new AssertionError(e); }
    }

    @Test
    public void yesToTheQuitQuestionSavesATimedGameAndEndsTheMIDlet() throws Exception
    {
        GameDriver.start();
        GameDriver.toMainMenu(false);
        GameScreen root = GameScreen.instance;
        // the save on exit is the timed game's: without the timer nothing is written
        byte[] saved = GameCanvas.loadRecord(0);
        // Chapter 2 is set before the exit so that the record read afterwards shows what the exit
        // saved.
        CityMap.current.chapter = 2;
        root.timerEnabled = false;
        root.saveIfTimerEnabled();
        assertArrayEquals(saved, GameCanvas.loadRecord(0));
        root.timerEnabled = true;

        GameDriver.press(GameDriver.UP);
        GameDriver.press(GameDriver.FIRE); // Exit: the question
        assertSame(HancockMIDlet.midlet, MIDletBridge.getCurrentMIDlet());
        GameDriver.press(GameDriver.SOFT_LEFT); // yes (7)
        GameDriver.waitFor("the MIDlet's end", () -> MIDletBridge.getCurrentMIDlet() != HancockMIDlet.midlet, 2000);
        assertEquals(2, savedLevel());
        // The private loop thread is read by reflection, and join waits up to 1 s for run to
        // return.
        Thread loop = (Thread) GameDriver.field(GameScreen.canvas, "thread");
        loop.join(1000);
        assertFalse("the frame loop has stopped", loop.isAlive());
    }
}
