/*
 * Starts with the descriptor's language set to Portuguese and checks that it becomes the first
 * choice. It then picks German at the first question and Spanish from the options, checking text
 * 21 and the saved language each time. It also checks that the back key keeps the language and
 * that a choice made from the options passes a loading frame.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import org.junit.Test;

public class LanguageTest
{
    private static int savedLanguage() throws Exception
    {
        // The language index is the first int of the save record.
        return new DataInputStream(new ByteArrayInputStream(GameCanvas.loadRecord(0))).readInt();
    }

    @Test
    public void theSettingPicksTheFirstLanguageAndEachChoiceChangesTheTextsAndIsSaved() throws Exception
    {
        GameDriver.start("Language: Portuguese");
        MainMenuScreen menus = MainMenuScreen.instance;
        GameDriver.waitFor("the language question", () -> menus.state == 112, 10000);
        assertEquals(5, GameScreen.saveScreen.language);
        assertEquals("Jogar", GameScreen.canvas.getText(21));

        // Two steps down from English reach Deutsch, index 3.
        GameDriver.press(GameDriver.DOWN, 2); // English, Français, Deutsch
        GameDriver.press(GameDriver.FIRE);
        GameDriver.waitFor("German", () -> GameScreen.saveScreen.language == 3, 3000);
        GameDriver.press(GameDriver.SOFT_RIGHT);
        GameDriver.waitFor("the main menu", () -> menus.state == 114, 5000);
        assertEquals("Spielen", GameScreen.canvas.getText(21));
        assertEquals(3, savedLanguage());

        // main menu -> Options -> Language (75) -> Español
        MenuSystem engine = GameDriver.engine();
        GameDriver.press(GameDriver.DOWN, 2);
        GameDriver.press(GameDriver.FIRE);
        assertSame(engine.screenStack.getActor(menus.optionsMenuId), engine.currentScreen);
        GameDriver.press(GameDriver.DOWN);
        GameDriver.press(GameDriver.FIRE);
        Menu languages = engine.currentScreen;
        // Four steps down the list reach Español, index 4.
        GameDriver.press(GameDriver.DOWN, 4);
        GameDriver.press(GameDriver.FIRE);
        GameDriver.waitFor("the options again", () -> engine.currentScreen == engine.screenStack.getActor(menus.optionsMenuId), 3000);
        assertEquals(4, GameScreen.saveScreen.language);
        assertEquals("Jugar", GameScreen.canvas.getText(21));
        assertEquals(4, savedLanguage());

        // the back key (10) of the language list leads to the options, the language kept
        GameDriver.press(GameDriver.DOWN);
        GameDriver.press(GameDriver.FIRE);
        assertEquals(languages.leftIcon, engine.currentScreen.leftIcon);
        GameDriver.press(GameDriver.SOFT_RIGHT);
        assertSame(engine.screenStack.getActor(menus.optionsMenuId), engine.currentScreen);
        assertEquals(4, GameScreen.saveScreen.language);

        // a choice from the options shows the loading screen for a frame before the menus are built again
        synchronized (GameScreen.canvas.lock)
        {
            // Entry 0 is English, which the wait below expects.
            menus.onAction(131, Integer.valueOf(0)); // what an entry of the list posts
            menus.tick();
            assertEquals(1, engine.eventCounter);
        }
        GameDriver.waitFor("the options in English", () -> GameScreen.saveScreen.language == 0
                && engine.currentScreen == engine.screenStack.getActor(menus.optionsMenuId), 3000);
    }
}
