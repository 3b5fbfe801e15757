/*
 * Opens and leaves the high score table, then checks ranking against the stored scores. It then
 * ends a game with 20000 and enters a name that must take first place, push the others down and
 * survive a reload from the record store.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class HighScoreTest
{
    /**
     * Waits until the menu kept under this id is the one shown.
     */
    private static void waitShown(String what, int menuId)
    {
        GameDriver.waitFor(what, () -> GameDriver.engine().currentScreen == GameDriver.engine().screenStack.getActor(menuId), 5000);
    }

    @Test
    public void theTableShowsAndAQualifyingTotalAsksForTheNameAndEntersItInItsPlace() throws Exception
    {
        GameDriver.start();
        GameDriver.toMainMenu(false);
        MainMenuScreen m = MainMenuScreen.instance;
        CityMap map = CityMap.current;
        GameDriver.press(GameDriver.DOWN);
        GameDriver.press(GameDriver.FIRE);
        waitShown("the table", m.highScoreMenuId);
        GameDriver.press(GameDriver.SOFT_RIGHT);
        waitShown("the main menu", m.mainMenuId);

        assertEquals(-1, map.getRankForScore());
        map.setScoreIfHigher(3, 1, 2000); // equal to the last score: no place
        assertEquals(-1, map.getRankForScore());
        assertEquals(-1, map.addHighScore("NO"));
        // 2000 already stored plus 18000 makes the 20000 total that ranks first.
        map.setScoreIfHigher(2, 1, 18000); // 20000 in total: first place
        assertEquals(0, map.getRankForScore());

        LevelScreen.instance.onAction(700, null); // the game's end: "new high score", enter your name
        GameDriver.waitFor("the menus built again", () -> m.state == 114 && !m.loading, 5000);
        waitShown("the name entry", m.nameEntryMenuId);
        GameDriver.press(GameDriver.UP);
        GameDriver.press(GameDriver.RIGHT);
        GameDriver.press(GameDriver.UP);
        GameDriver.press(GameDriver.SOFT_LEFT); // 240
        waitShown("the table", m.highScoreMenuId);
        // The new entry took place 0 and the previous leader moved to place 1; the last of the
        // five places now holds 4000.
        assertEquals("BB", map.highNames[0]);
        assertEquals(20000, map.highScores[0]);
        assertEquals("XYZ", map.highNames[1]);
        assertEquals(10000, map.highScores[1]);
        assertEquals(4000, map.highScores[4]);

        // Spoiling the name in memory and then reloading shows the entry came from the save;
        // loadGame keeps the same CityMap object.
        map.highNames[0] = "?";
        GameScreen.loadGame(); // the entry was saved
        assertEquals("BB", map.highNames[0]);
        assertSame(map, CityMap.current);
    }
}
