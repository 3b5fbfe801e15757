/*
 * Opens Help from the main menu, turns the five pages both ways across the wrap, and leaves by the
 * right soft key back to the main menu.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class HelpTest
{
    /** The page shown: each help page carries the next page's number on its RIGHT key (72). */
    private static int page()
    {
        Menu help = GameDriver.engine().currentScreen;
        assertEquals(72, help.rightArrowKey);
        // (next + 4) % 5 is the page shown: next 1 gives 0, next 0 gives 4. From page 0, LEFT
        // gives 4, and two RIGHTs go 4, 0, 1.
        return (((Integer) ((Object[]) help.rightArrowData)[0]).intValue() + 4) % 5;
    }

    @Test
    public void theArrowsTurnTheHelpPagesRoundAndTheSoftKeyLeadsBack() throws Exception
    {
        GameDriver.start();
        GameDriver.toMainMenu(false);
        MenuSystem engine = GameDriver.engine();
        GameDriver.press(GameDriver.DOWN, 3);
        GameDriver.press(GameDriver.FIRE); // Help (172)
        assertEquals(0, page());
        GameDriver.press(GameDriver.LEFT);
        assertEquals(4, page());
        GameDriver.press(GameDriver.RIGHT, 2);
        assertEquals(1, page());
        GameDriver.press(GameDriver.SOFT_RIGHT); // 800
        assertSame(engine.screenStack.getActor(MainMenuScreen.instance.mainMenuId), engine.currentScreen);
        assertEquals(114, MainMenuScreen.instance.state);
    }
}
