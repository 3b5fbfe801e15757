/*
 * Drives the running game's main menu with simulated keys and checks, by identity, which
 * registered screen is shown after each key. A second test builds a bare Menu whose listener
 * records the action ids it receives. The first test depends on the focus staying where it was
 * across submenus, because each step starts where the last one left it.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

public class MainMenuTest
{
    @BeforeClass
    public static void toTheMainMenu() throws Exception
    {
        GameDriver.start();
        GameDriver.toMainMenu(false);
    }

    /**
     * Looks the screen up by its stack id and compares it by identity with the one shown.
     */
    private static void assertShown(int menuId)
    {
        assertSame(GameDriver.engine().screenStack.getActor(menuId), GameDriver.engine().currentScreen);
    }

    @Test
    public void theFocusMovesAndEachEntryReachesItsScreenAndComesBack()
    {
        MainMenuScreen m = MainMenuScreen.instance;
        MenuSystem engine = GameDriver.engine();
        GameDriver.press(GameDriver.UP); // wraps from Play to Exit
        GameDriver.press(GameDriver.FIRE);
        assertShown(m.quitQuestionMenuId);
        GameDriver.press(GameDriver.SOFT_RIGHT);
        assertShown(m.mainMenuId);
        // On the main menu the right soft key opens the quit question again, and the next press
        // closes it with Exit still focused.
        GameDriver.press(GameDriver.SOFT_RIGHT);
        assertShown(m.quitQuestionMenuId);
        GameDriver.press(GameDriver.SOFT_RIGHT);

        GameDriver.press(GameDriver.DOWN, 2); // Exit -> Play -> High scores
        GameDriver.press(GameDriver.FIRE);
        assertShown(m.highScoreMenuId);
        GameDriver.press(GameDriver.SOFT_RIGHT);
        assertShown(m.mainMenuId);
        // Back from a submenu, the focus is still on that submenu's entry, so one DOWN reaches the
        // next entry.
        GameDriver.press(GameDriver.DOWN);
        GameDriver.press(GameDriver.FIRE);
        assertShown(m.optionsMenuId);
        GameDriver.press(GameDriver.SOFT_RIGHT);
        assertShown(m.mainMenuId);
        GameDriver.press(GameDriver.DOWN);
        GameDriver.press(GameDriver.FIRE);
        assertEquals(800, engine.currentScreen.rightKey); // a help page
        GameDriver.press(GameDriver.SOFT_RIGHT);
        assertShown(m.mainMenuId);
        GameDriver.press(GameDriver.DOWN);
        GameDriver.press(GameDriver.FIRE);
        assertShown(m.aboutMenuId);
        GameDriver.press(GameDriver.SOFT_RIGHT);
        assertShown(m.mainMenuId);
    }

    @Test
    public void aMenuTurnsKeysIntoItsActionsAndWrapsTheFocus()
    {
        final Vector sent = new Vector();
        Menu menu = new Menu((id, data) -> sent.addElement(new Integer(id)));
        Dialog first = Dialog.createText("a");
        Dialog second = Dialog.createText("b");
        menu.addActionWidget(first);
        menu.addActionWidget(second);
        menu.setLeftAction(11, null);
        menu.setRightAction(12, null);
        menu.setLeftArrowAction((short) 13, null);
        menu.setRightArrowAction((short) 14, null);
        // Read against the expected list: 27 and 8 send the left action, 29 and 4 the right, 2 the
        // left arrow and 5 the right arrow.
        int[] keys = { 27, 8, 29, 4, 2, 5 };
        for (int i = 0; i < keys.length; i++) { menu.dispatchKey(keys[i]); }
        assertEquals("[11, 11, 12, 12, 13, 14]", sent.toString());

        sent.removeAllElements();
        // While blocked, keys 8 and 4 send nothing. Once a select action exists and the right side
        // is free, key 4 sends 15 rather than 12.
        menu.leftBlocked = true;
        menu.rightBlocked = true;
        menu.dispatchKey(8);
        menu.dispatchKey(4);
        menu.setSelectAction(15, null);
        menu.rightBlocked = false;
        menu.dispatchKey(4);
        assertEquals("[15]", sent.toString());

        menu.dispatchKey(1);
        assertEquals(1, menu.focusIndex);
        assertEquals(true, second.selected);
        assertEquals(false, first.selected);
        menu.dispatchKey(6);
        assertEquals(0, menu.focusIndex);
        assertEquals(true, first.selected);
    }
}
