/*
 * Checks the trial time limit: a game started with a 3-second limit counts down during a level,
 * then shows a time-up message that suspends the engine and ignores keys. The countdown is then
 * started again without refilling it, and onTimeUp rebuilds the message both with and without a
 * demo link. Finally the buy key is pressed, and the test expects the platform to receive the link
 * and the MIDlet to end. Calls into game objects are made while holding the canvas lock.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;

import com.gamelion.hancock.HancockMIDlet;

public class TrialTest
{
    /** The texts of the screen shown. */
    private static String shown() throws Exception
    {
        String all = "";
        // Each widget's text is read reflectively and joined with "|" separators. A substring
        // check can therefore match text within one widget, including the newline between the
        // message's two lines.
        for (Object w : GameDriver.engine().currentScreen.widgets) { all += GameDriver.field(w, "text") + "|"; }
        return all;
    }

    @Test
    public void atZeroTheTimeUpMessageStopsPlayStaysAndBuyOpensTheDemoLink() throws Exception
    {
        GameDriver.start("Time-Limit-Seconds: 3", "Demo-URL: http://shop.example/buy");
        GameDriver.toMainMenu(false);
        GameScreen root = GameScreen.instance;
        // The 3-second limit from the start properties becomes 3000 in countdownMs.
        assertEquals(3000, root.countdownMs);
        PauseTest.toLevel();
        // This first waits only for the clock to drop below 3000, which shows the countdown runs
        // during the level.
        GameDriver.waitFor("the clock", () -> root.countdownMs < 3000, 1000);
        GameDriver.waitFor("the time-up", () -> LevelScreen.instance.state == 110, 4000);
        assertEquals(0, root.countdownMs);
        assertTrue(shown(), shown().contains("Time is up!\nBuy the full game?"));

        // play has stopped and no key passes the message
        Menu timeUp = GameDriver.engine().currentScreen;
        GameDriver.press(GameDriver.SOFT_RIGHT);
        GameDriver.press(GameDriver.DOWN);
        GameDriver.press('0');
        assertSame(timeUp, GameDriver.engine().currentScreen);
        assertEquals(110, LevelScreen.instance.state);
        assertTrue(GameDriver.engine().suspended);

        // a relaunch with a save: the clock is not refilled and the message stays up
        synchronized (GameScreen.canvas.lock)
        {
            // startCountdown(false) is called with the clock already at 0. Its result must leave
            // active true and must not refill the clock, so the message stays up.
            root.active = root.startCountdown(false);
            CityMap.current.initScreen();
        }
        GameDriver.sleep(500);
        assertTrue(root.active);
        assertTrue(shown(), shown().contains("Time is up!"));
        assertTrue(GameDriver.engine().suspended);

        // without a demo link: no buy key
        HancockMIDlet.demoUrl = "";
        // With demoUrl empty, onTimeUp rebuilds the message without a buy key. That is why
        // SOFT_LEFT below leaves GameDriver.messages empty.
        synchronized (GameScreen.canvas.lock) { root.onTimeUp(); }
        assertTrue(shown(), shown().contains("Time is up!\nThanks for playing!"));
        GameDriver.press(GameDriver.SOFT_LEFT);
        assertTrue(GameDriver.messages.isEmpty());
        HancockMIDlet.demoUrl = "http://shop.example/buy";
        // The link is restored and the message rebuilt, so the next SOFT_LEFT acts as buy.
        synchronized (GameScreen.canvas.lock) { root.onTimeUp(); }

        // buy: "please wait", the link goes to the platform, the game ends
        GameDriver.press(GameDriver.SOFT_LEFT);
        GameDriver.waitFor("the MIDlet's end", () -> MIDletBridge.getCurrentMIDlet() != HancockMIDlet.midlet, 2000);
        assertTrue(GameDriver.messages.toString(), GameDriver.messages.contains(
                "MIDlet requests that the device handle the following URL: http://shop.example/buy"));
    }
}
