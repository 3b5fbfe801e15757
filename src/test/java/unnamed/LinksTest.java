/*
 * Sets the link in the descriptor and picks More games twice. First the emulator only records the
 * request, and the game stays on the main menu. Then a proxy answers platformRequest with true,
 * and the MIDlet must end.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.lang.reflect.Proxy;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;

import com.gamelion.hancock.HancockMIDlet;

public class LinksTest
{
    @Test
    public void moreGamesHandsTheLinkToThePlatformAndExitsWhereThePlatformNeedsThat() throws Exception
    {
        GameDriver.start("Link-URL: http://links.example/more");
        GameDriver.toMainMenu(false);
        GameDriver.press(GameDriver.DOWN, 2);
        GameDriver.press(GameDriver.FIRE); // More games (250)
        // The emulator reports the request through the Message listener GameDriver added, so
        // messages holds exactly this one line.
        assertEquals("[MIDlet requests that the device handle the following URL: http://links.example/more]",
                GameDriver.messages.toString());
        // MicroEmulator serves it with the MIDlet running: the game goes on
        GameDriver.sleep(300);
        assertSame(HancockMIDlet.midlet, MIDletBridge.getCurrentMIDlet());
        assertEquals(114, MainMenuScreen.instance.state);

        // a device that must close the MIDlet first (platformRequest true): the game exits
        MicroEmulator emulator = MIDletBridge.getMicroEmulator();
        // The proxy answers true for platformRequest and forwards every other call to the real
        // emulator.
        MIDletBridge.setMicroEmulator((MicroEmulator) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] { MicroEmulator.class },
                (proxy, method, args) -> method.getName().equals("platformRequest") ? Boolean.TRUE : method.invoke(emulator, args)));
        // The cursor is still on More games, so FIRE requests the link again.
        GameDriver.press(GameDriver.FIRE);
        GameDriver.waitFor("the MIDlet's end", () -> MIDletBridge.getCurrentMIDlet() != HancockMIDlet.midlet, 2000);
    }
}
