/*
 * Checks that level progress, scores and settings written to record 0 come back after restart(),
 * which wipes the in-memory arrays and reloads. The tests share the CityMap and the record store.
 * With NAME_ASCENDING the level test runs first, from the main menu, and the short-record test
 * overwrites record 0 before everySavedField writes it anew.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING) // the level first, from the main menu
public class ProgressTest
{
    private static CityMap map;

    @BeforeClass
    public static void toTheMainMenu() throws Exception
    {
        GameDriver.start();
        GameDriver.toMainMenu(false);
        map = CityMap.current;
    }

    private static boolean[][] won() throws Exception { return (boolean[][]) GameDriver.field(map, "won"); }

    private static boolean[][] opened() throws Exception { return (boolean[][]) GameDriver.field(map, "opened"); }

    /** What a restart does: the progress in memory is lost, then read from the record store. */
    private static void restart() throws Exception
    {
        // The arrays are cleared in place, so any earlier reference to a row sees false until the
        // reload refills it.
        for (boolean[] row : won()) { java.util.Arrays.fill(row, false); }
        for (boolean[] row : opened()) { java.util.Arrays.fill(row, false); }
        int[][] scores = (int[][]) GameDriver.field(map, "cellScores");
        for (int[] row : scores) { java.util.Arrays.fill(row, 0); }
        // loadGame returns false when a save was read; a record too short to read makes it return
        // true.
        assertFalse(GameScreen.loadGame());
    }

    @Test
    public void aWonLevelUnlocksTheNextAndKeepsItsScoreAfterARestart() throws Exception
    {
        PauseTest.toLevel();
        LevelScreen.instance.inputEnabled = true; // the game's own key 1: this level won
        java.lang.reflect.Field score = LevelScreen.class.getDeclaredField("score");
        score.setAccessible(true);
        // The score is set by reflection, so the saved value is a known 1234.
        score.setInt(LevelScreen.instance, 1234);
        GameDriver.press('1');
        GameDriver.waitFor("the result", () -> LevelScreen.instance.state == 101, 2000);
        restart();
        assertTrue(won()[0][0]);
        assertTrue(opened()[0][1]);
        // The score survives the restart, so winning the level saved it.
        assertEquals(1234, map.getScore(0, 0));
    }

    @Test
    public void everySavedFieldComesBackInItsPlace() throws Exception
    {
        GameScreen s = GameScreen.saveScreen;
        s.language = 3;
        s.audioMode = 1;
        s.languageSet = true;
        map.gameStarted = true;
        map.chapter = 2;
        opened()[1][1] = true;
        won()[2][0] = true;
        map.setScoreIfHigher(2, 1, 77); // saves
        map.highScores[4] = 55;
        map.highNames[4] = "ZED";
        s.saveGame();
        // Copies are taken because restart clears these same arrays in place before reloading
        // them.
        String[] names = map.highNames.clone();
        boolean[][] v = opened(), u = won();
        boolean[] v1 = v[1].clone(), u2 = u[2].clone();
        s.language = 0;
        s.audioMode = 0;
        s.languageSet = false;
        map.gameStarted = false;
        map.chapter = 0;
        map.highScores[4] = 0;
        map.highNames[4] = "";
        restart();
        assertEquals(3, s.language);
        assertEquals(1, s.audioMode);
        assertTrue(s.languageSet && map.gameStarted);
        assertEquals(2, map.chapter);
        assertArrayEquals(v1, opened()[1]);
        assertArrayEquals(u2, won()[2]);
        assertEquals(77, map.getScore(2, 1));
        assertEquals(55, map.highScores[4]);
        assertArrayEquals(names, map.highNames);
    }

    @Test
    public void bestScoreIsKeptAndTheLastLevelOfAChapterOpensTheNextChapter() throws Exception
    {
        map.setScoreIfHigher(1, 0, 500);
        // The lower 300 does not replace the 500.
        map.setScoreIfHigher(1, 0, 300);
        // Level 1 is the last of chapter 0, so unlocking after it opens chapter 1's first level.
        map.unlockNext(0, 1);
        restart();
        assertEquals(500, map.getScore(1, 0));
        assertTrue(won()[0][1] && opened()[1][0]);
        map.unlockNext(2, 1); // the last level: nothing after it
        assertTrue(map.isFinalWon());
    }

    @Test
    public void cutShortRecordIsReportedAsNoSave() throws Exception
    {
        // Five zero bytes are too few to read as a full save.
        GameCanvas.saveRecord(0, new byte[] { 0, 0, 0, 0, 0 });
        assertTrue(GameScreen.loadGame());
    }
}
