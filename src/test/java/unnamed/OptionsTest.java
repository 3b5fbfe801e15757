/*
 * Checks that the About screen shows the name and version given as application attributes at
 * start-up, and that message formatting fills numbered parameters.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;


import org.junit.BeforeClass;
import org.junit.Test;

public class OptionsTest
{
    @BeforeClass
    public static void toTheMainMenu() throws Exception
    {
        // These attribute lines are the source of the About text checked below.
        GameDriver.start("MIDlet-Name: Sky Hero", "MIDlet-Version: 2.3.4");
        GameDriver.toMainMenu(false);
    }

    @Test
    public void aboutShowsTheNameAndVersionOfTheSettingsAndLeadsBack() throws Exception
    {
        MainMenuScreen m = MainMenuScreen.instance;
        MenuSystem engine = GameDriver.engine();
        GameDriver.press(GameDriver.UP, 2); // Play -> Exit -> About
        GameDriver.press(GameDriver.FIRE); // 166
        assertSame(engine.screenStack.getActor(m.aboutMenuId), engine.currentScreen);
        String shown = "";
        // Joins every widget's text with a bar, so the failure message shows the whole screen.
        for (int i = 0; i < engine.currentScreen.widgets.size(); i++)
        {
            shown += GameDriver.field(engine.currentScreen.widgets.elementAt(i), "text") + "|";
        }
        assertTrue(shown, shown.contains("Sky Hero\nVersion 2.3.4\n"));
        GameDriver.press(GameDriver.SOFT_RIGHT); // 168
        assertSame(engine.screenStack.getActor(m.mainMenuId), engine.currentScreen);
    }

    @Test
    public void aMessageTakesItsParametersByNumberAndABlankForAMissingOne()
    {
        // Parameters are placed by number, not by order, so the second one, 3, appears first. A
        // missing parameter becomes a blank, and message 21 with no parameters still comes out
        // whole.
        assertEquals("Chapter 3 - level 2\ncomplete!", GameScreen.formatMessage(new String[] { "2", "3" }, 105));
        assertEquals("X\nVersion  \n\nA flying game.", GameScreen.formatMessage(new String[] { "X" }, 68));
        assertEquals("Play", GameScreen.formatMessage(new String[0], 21));
    }
}
