/*
 * Checks that answering yes to the reset question in Options clears the saved progress and scores,
 * and that answering no leaves the save unchanged. saved() reads record 0 straight from the store
 * and renders it as a string, so each check sees what was written rather than what is in memory.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import org.junit.Test;

public class ResetTest
{
    /** The saved progress: opened and won levels, level scores, then the table's first entry. */
    private static String saved() throws Exception
    {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(GameCanvas.loadRecord(0)));
        // Skips the leading fields: two ints, two booleans and a short.
        in.readInt();
        in.readInt();
        in.readBoolean();
        in.readBoolean();
        in.readShort();
        StringBuffer s = new StringBuffer();
        // Twelve flags, then eight level scores, then the top table entry's score and name.
        for (int i = 0; i < 12; i++) { s.append(in.readBoolean() ? '1' : '0'); }
        for (int i = 0; i < 8; i++) { s.append(' ').append(in.readInt()); }
        return s.append(' ').append(in.readInt()).append(' ').append(in.readUTF()).toString();
    }

    @Test
    public void yesLocksEveryLevelButTheFirstAndClearsTheScoresAndSavesIt() throws Exception
    {
        GameDriver.start();
        GameDriver.toMainMenu(false);
        MainMenuScreen m = MainMenuScreen.instance;
        MenuSystem engine = GameDriver.engine();
        CityMap.current.unlockNext(0, 0);
        CityMap.current.unlockNext(0, 1);
        CityMap.current.setScoreIfHigher(1, 0, 15000);
        CityMap.current.addHighScore("AA");
        // The score 15000 appears once among the level scores and again as the top entry under AA.
        String progress = "011000110000 0 0 15000 0 0 0 0 0 15000 AA";
        assertEquals(progress, saved());

        GameDriver.press(GameDriver.DOWN, 2);
        GameDriver.press(GameDriver.FIRE);
        GameDriver.press(GameDriver.DOWN, 3);
        GameDriver.press(GameDriver.FIRE); // Reset progress (73)
        Menu question = engine.currentScreen;
        assertEquals(74, question.leftKey);
        GameDriver.press(GameDriver.SOFT_RIGHT); // no
        assertSame(engine.screenStack.getActor(m.optionsMenuId), engine.currentScreen);
        assertEquals(progress, saved());
        // The focus is still on the reset entry after no, so FIRE asks again.
        GameDriver.press(GameDriver.FIRE);
        GameDriver.press(GameDriver.SOFT_LEFT); // yes (74)
        assertSame(engine.screenStack.getActor(m.optionsMenuId), engine.currentScreen);
        assertEquals("100000000000 0 0 0 0 0 0 0 0 10000 XYZ", saved());
        assertEquals(0, CityMap.getTotalScore());
    }
}
