/*
 * Plays through level results: a won level opens the next one, a lost one is retried, and the last
 * level of a chapter opens the next chapter. NAME_ASCENDING makes the second test continue in
 * level 102, where the first one ends. Level ids combine chapter and level, so 101 is chapter 1,
 * level 1.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ResultTest
{
    private static boolean open(int chapter, int level) throws Exception
    {
        return ((boolean[][]) GameDriver.field(CityMap.current, "opened"))[chapter][level];
    }

    private static boolean won(int chapter, int level) throws Exception
    {
        return ((boolean[][]) GameDriver.field(CityMap.current, "won"))[chapter][level];
    }

    private static void waitForLevel(int levelId) throws Exception
    {
        // The check runs in a lambda, so a reflection exception is rethrown as an AssertionError.
        // The 20 s limit covers the switch into the level.
        GameDriver.waitFor("level " + levelId, () -> {
            try
            {
                return GameScreen.instance.subScreen == LevelScreen.instance && LevelScreen.instance.state == 104
                        && (Integer) GameDriver.field(LevelScreen.instance, "levelId") == levelId;
            }
            catch (Exception e) { throw new AssertionError(e); }
        }, 20000);
    }

    private static void assertResultShown()
    {
        assertSame("the result screen", GameDriver.engine().screenStack.getActor(LevelScreen.instance.resultHandle),
                GameDriver.engine().currentScreen);
    }

    @Test
    public void aWonLevelShowsTheResultAndOpensTheNextLevelALostOneIsRetried() throws Exception
    {
        GameDriver.start();
        GameDriver.toMainMenu(false);
        GameDriver.press(GameDriver.FIRE, 3); // Play, chapter 1, level 1
        waitForLevel(101);
        GameDriver.press(GameDriver.SOFT_LEFT, 3); // the chapter's text, the level's name, the trial notice
        LevelScreen l = LevelScreen.instance;
        assertEquals(100, l.state);
        assertFalse(open(0, 1));
        GameDriver.hold(GameDriver.UP, 300);
        l.applyItemEffect(30); // a target: +10, 1000 points
        // kills shows up as Hits on the result screen.
        l.kills = 2;
        // Ends the level without flying to the finish, so the result is shown at once.
        l.onGoalReached(); // the finish: 10 >= -50
        assertEquals(101, l.state);
        assertResultShown();
        String stats = null;
        // Keeps the last widget text that starts with Bonus.
        for (Object w : GameDriver.engine().currentScreen.widgets)
        {
            String text = (String) GameDriver.field(w, "text");
            if (text.startsWith("Bonus")) { stats = text; }
        }
        assertEquals("Bonus: 0\nScore: 1000\nTotal: 1000\nHits: 2", stats);
        assertTrue("won", won(0, 0));
        assertTrue("level 2 is open", open(0, 1));
        assertEquals(1000, CityMap.current.getScore(0, 0));

        GameDriver.press(GameDriver.SOFT_LEFT); // next level
        waitForLevel(102);
        // The stack size inside level 102 before it is lost, for comparison after the retry.
        int menus = GameDriver.engine().screenStack.actorCount;
        assertEquals(1, CityMap.current.levelInChapter);
        GameDriver.press(GameDriver.SOFT_LEFT, 2);
        assertEquals(100, LevelScreen.instance.state);
        // Without any item the meter stays at its starting value, below level 2's threshold.
        LevelScreen.instance.onGoalReached(); // 0 < 20
        assertEquals(102, LevelScreen.instance.state);
        assertResultShown();
        assertFalse(won(0, 1));
        GameDriver.press(GameDriver.SOFT_LEFT); // retry
        waitForLevel(102);
        // Equal counts show that leaving and re-entering the level removed its menus rather than
        // stacking a second set.
        assertEquals("the level's menus leave with it", menus, GameDriver.engine().screenStack.actorCount);
        assertFalse(open(1, 0));
    }

    @Test
    public void theThresholdDecidesAndTheChaptersLastLevelOpensTheNextChapter() throws Exception
    {
        waitForLevel(102);
        LevelScreen l = LevelScreen.instance;
        Field meter = LevelScreen.class.getDeclaredField("meter");
        meter.setAccessible(true);
        // One fixed-point step below 20 still loses, and exactly 20 wins, so the threshold
        // includes its own value.
        meter.setInt(l, (20 << 16) - 1); // 19.99 is under 20
        l.onGoalReached();
        assertEquals(102, l.state);
        meter.setInt(l, 20 << 16);
        l.onGoalReached();
        assertEquals(101, l.state);
        // Winning chapter 1's last level opens chapter 2's first level.
        assertTrue(won(0, 1));
        assertTrue("chapter 2 is open", open(1, 0));
        GameDriver.press(GameDriver.SOFT_LEFT); // the chapter's closing text
        GameDriver.press(GameDriver.SOFT_LEFT); // then on to chapter 2
        waitForLevel(201);
        assertEquals(1, CityMap.current.chapter);
        // chapter and levelInChapter count from 0, so chapter 2's first level reads as 1, 0.
        assertEquals(0, CityMap.current.levelInChapter);

        CityMap.current.unlockNext(2, 1); // the last level opens nothing more
        assertTrue(won(2, 1));
    }
}
