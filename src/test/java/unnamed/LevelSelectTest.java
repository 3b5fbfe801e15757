/*
 * Walks the play menus of a fresh game: Play opens the chapter list directly, locked chapters and
 * levels show their own message and lead back, and the right soft key climbs back up. Once a level
 * is unlocked, Play offers continue or new game. A confirmed new game locks that level again, and
 * choosing the first level starts it at chapter 0, level 0.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;


import org.junit.Test;

public class LevelSelectTest
{
    /** Shows the menu MainMenuScreen keeps under this (private or public) id field. */
    private static void assertShown(String idField) throws Exception
    {
        // The id fields are shorts read by reflection, so private ones work too; the field name is
        // the failure message.
        int id = (Short) GameDriver.field(MainMenuScreen.instance, idField);
        assertSame(idField, GameDriver.engine().screenStack.getActor(id), GameDriver.engine().currentScreen);
    }

    @Test
    public void playListsChaptersAndLevelsRefusesLockedOnesAndStartsAnOpenLevel() throws Exception
    {
        GameDriver.start();
        GameDriver.toMainMenu(false);
        GameDriver.press(GameDriver.FIRE); // Play: a first game goes straight to the chapters
        assertShown("chapterListMenuId");
        assertTrue(CityMap.current.gameStarted);
        GameDriver.press(GameDriver.DOWN);
        GameDriver.press(GameDriver.FIRE); // "~ Chapter 2"
        assertShown("chapterLockedMenuId");
        GameDriver.press(GameDriver.SOFT_LEFT);
        assertShown("chapterListMenuId");
        GameDriver.press(GameDriver.UP);
        GameDriver.press(GameDriver.FIRE); // Chapter 1
        assertShown("levelListMenuId");
        GameDriver.press(GameDriver.DOWN);
        GameDriver.press(GameDriver.FIRE); // "~ Rush hour"
        assertShown("levelLockedMenuId");
        GameDriver.press(GameDriver.SOFT_LEFT);
        assertShown("levelListMenuId");
        GameDriver.press(GameDriver.SOFT_RIGHT);
        assertShown("chapterListMenuId");
        GameDriver.press(GameDriver.SOFT_RIGHT);
        assertShown("mainMenuId");

        // a game under way: Play asks continue or new game; new game asks first
        CityMap.current.unlockNext(0, 0);
        // With a level unlocked the game counts as under way, so Play now shows the play menu.
        GameDriver.press(GameDriver.FIRE);
        assertShown("playMenuId");
        GameDriver.press(GameDriver.DOWN);
        GameDriver.press(GameDriver.FIRE);
        assertShown("newGameQuestionMenuId");
        GameDriver.press(GameDriver.SOFT_RIGHT);
        assertShown("mainMenuId");
        GameDriver.press(GameDriver.FIRE);
        GameDriver.press(GameDriver.UP);
        GameDriver.press(GameDriver.FIRE); // Continue
        assertShown("chapterListMenuId");
        GameDriver.press(GameDriver.SOFT_RIGHT);
        GameDriver.press(GameDriver.FIRE);
        GameDriver.press(GameDriver.DOWN);
        GameDriver.press(GameDriver.FIRE);
        GameDriver.press(GameDriver.SOFT_LEFT); // yes, a new game (201): the level won is locked again
        assertShown("chapterListMenuId");
        GameDriver.press(GameDriver.FIRE);
        GameDriver.press(GameDriver.DOWN);
        GameDriver.press(GameDriver.FIRE);
        // The level unlocked earlier is locked again after the new game.
        assertShown("levelLockedMenuId");
        GameDriver.press(GameDriver.SOFT_LEFT);
        GameDriver.press(GameDriver.UP);
        GameDriver.press(GameDriver.FIRE); // Downtown starts
        // The level screen replaces the menus on a later frame, so the test waits for it.
        GameDriver.waitFor("the level", () -> GameScreen.instance.subScreen == LevelScreen.instance, 2000);
        assertEquals(0, CityMap.current.chapter);
        assertEquals(0, CityMap.current.levelInChapter);
    }
}
