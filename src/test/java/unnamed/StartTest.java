/*
 * Drives the game from launch through two title screens, the language and sound questions, to the
 * main menu, waiting on MainMenuScreen's state between key presses. It then paints the loading bar
 * at half progress into an offscreen image and checks the colour of one pixel.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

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
        // The FIRE press on the language question must replace the current screen; SOFT_RIGHT then
        // answers the sound question.
        assertTrue("the sound question follows", GameDriver.engine().currentScreen != question);
        GameDriver.press(GameDriver.SOFT_RIGHT);
        GameDriver.waitFor("the main menu", () -> menus.state == 114, 5000);
        assertSame(GameDriver.engine().screenStack.getActor(menus.mainMenuId), GameDriver.engine().currentScreen);
        assertEquals(0, GameScreen.instance.state);

        // half loaded, the loading bar shows from its own left edge
        Image image = Image.createImage(240, 320);
        Dimensions bar = GameScreen.gobScreen.getGob(30, 10);
        // The loader is painted while holding the canvas lock; progress 1 of 2 is the half-loaded
        // case.
        synchronized (GameScreen.canvas.lock) { GameScreen.instance.paintLoader(image.getGraphics(), GameScreen.canvas, 1, 2); }
        int[] pixel = new int[1];
        // The bar is centred on x 120 and y 180 and shifted by its offsets, so the sample lands
        // just inside its left end; for a 40-pixel-wide bar with offsetX 0, x is 120 - 20 + 0 + 1
        // = 101.
        image.getRGB(pixel, 0, 1, 120 - bar.width / 2 + bar.offsetX + 1, 180 - bar.height / 2 + 1 + bar.offsetY + 1, 1, 1);
        // The alpha byte is masked off on both sides, so only the RGB bits are compared.
        assertEquals(bar.rgb & 0xffffff, pixel[0] & 0xffffff);
    }
}
