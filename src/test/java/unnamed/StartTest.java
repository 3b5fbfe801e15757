package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest
{
    @Test
    public void loadsThenShowsTheTitlesTheQuestionsAndTheMainMenu() throws Exception
    {
        GameDriver.start();
        MainMenuScreen menus = MainMenuScreen.instance;
        GameDriver.waitFor("the first title screen", () -> menus.state == 110, 10000);
        GameDriver.press(GameDriver.FIRE);
        GameDriver.waitFor("the second title screen", () -> menus.state == 111, 2000);
        GameDriver.press(GameDriver.FIRE);
        GameDriver.waitFor("the language question", () -> menus.state == 112, 2000);
        Menu question = GameDriver.engine().currentScreen;
        assertNotNull(question);
        GameDriver.press(GameDriver.FIRE);
        assertTrue("the sound question follows", GameDriver.engine().currentScreen != question);
        GameDriver.press(GameDriver.SOFT_RIGHT);
        GameDriver.waitFor("the main menu", () -> menus.state == 114, 5000);
        assertSame(GameDriver.engine().screenStack.getActor(menus.levelId), GameDriver.engine().currentScreen);
        assertEquals(0, GameScreen.instance.state);
    }
}
