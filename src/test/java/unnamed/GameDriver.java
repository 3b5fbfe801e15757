package unnamed;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.app.ui.Message;

/**
 * Starts the MIDlet in MicroEmulator without a window, as a user would on the 240x320 device,
 * and presses its keys. Each test class runs in a JVM of its own (see the pom).
 */
final class GameDriver
{
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;
    /** What MicroEmulator was told: a link handed to the platform shows up here. */
    static final List<String> messages = new Vector<String>();

    private GameDriver() { }

    /** Starts the game with the shipped settings, each "Key: value" given here replacing its line. */
    static void start(String... settings) throws Exception
    {
        List<String> lines = Files.readAllLines(new File("src/main/resources/game.jad").toPath(), StandardCharsets.UTF_8);
        for (String setting : settings)
        {
            String key = setting.substring(0, setting.indexOf(':') + 1);
            lines.removeIf(line -> line.startsWith(key));
            lines.add(setting);
        }
        File jad = File.createTempFile("game", ".jad");
        jad.deleteOnExit();
        try (FileWriter out = new FileWriter(jad))
        {
            for (String line : lines) { out.write(line + "\n"); }
        }
        Message.addListener((level, title, text, error) -> messages.add(text));
        Headless.main(new String[] { "--device", "org/microemu/device/large/device.xml", "--appclassloader", "system",
                "--propertiesjad", jad.getPath(), "com.gamelion.hancock.HancockMIDlet" });
        waitFor("the menu screen", () -> MainMenuScreen.instance != null && GameScreen.instance.subScreen == MainMenuScreen.instance, 20000);
    }

    /** From a first start to the main menu: the title screens, English, and sound on or off. */
    static void toMainMenu(boolean sound)
    {
        waitFor("the language question", () -> MainMenuScreen.instance.state == 112, 10000);
        press(FIRE);
        press(sound ? SOFT_LEFT : SOFT_RIGHT);
        waitFor("the main menu", () -> MainMenuScreen.instance.state == 114, 5000);
    }

    /** A field of the game's, private ones too. */
    static Object field(Object o, String name) throws Exception
    {
        for (Class<?> c = o.getClass(); ; c = c.getSuperclass())
        {
            try { Field f = c.getDeclaredField(name); f.setAccessible(true); return f.get(o); }
            catch (NoSuchFieldException e) { if (c.getSuperclass() == null) { throw e; } }
        }
    }

    static MenuSystem engine() { return GameScreen.engine; }

    static DisplayAccess display() { return MIDletBridge.getMIDletAccess().getDisplayAccess(); }

    /** Presses and releases a key, leaving the game a few frames for each. */
    static void press(int key)
    {
        DisplayAccess display = display(); // the key may end the MIDlet before it is released
        display.keyPressed(key);
        sleep(150);
        display.keyReleased(key);
        sleep(150);
    }

    static void press(int key, int times)
    {
        for (int i = 0; i < times; i++) { press(key); }
    }

    static void hold(int key, long millis)
    {
        DisplayAccess display = display();
        display.keyPressed(key);
        sleep(millis);
        display.keyReleased(key);
        sleep(100);
    }

    /** Waits until the condition holds between two of the game's frames (never halfway through one). */
    static void waitFor(String what, BooleanSupplier condition, long millis)
    {
        long end = System.currentTimeMillis() + millis;
        while (!betweenFrames(condition))
        {
            if (System.currentTimeMillis() > end) { throw new AssertionError("timed out waiting for " + what); }
            sleep(50);
        }
    }

    private static boolean betweenFrames(BooleanSupplier condition)
    {
        if (GameScreen.canvas == null) { return condition.getAsBoolean(); }
        synchronized (GameScreen.canvas.lock) { return condition.getAsBoolean(); }
    }

    static void sleep(long millis)
    {
        try { Thread.sleep(millis); }
        catch (InterruptedException e) { Thread.currentThread().interrupt(); }
    }
}
