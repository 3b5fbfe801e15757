/*
 * The MIDlet that starts the game: it reads the settings of the JAD into the statics the screens
 * read, builds the canvas and the root screen, and hands the platform's pause, resume and destroy
 * over to the canvas's commands.
 */
package com.gamelion.hancock;

import javax.microedition.midlet.MIDlet;

import unnamed.CityMap;
import unnamed.GameCanvas;
import unnamed.FlyGameCanvas;

public final class HancockMIDlet extends MIDlet
{
    public static HancockMIDlet midlet;
    public static String appName;
    public static String distributor;
    public static String languageName;
    public static String linkUrl;
    public static String accountName;
    public static String demoUrl;
    public static boolean extendedMenu;
    public static boolean timeLimited;
    public static int timeLimitSeconds;

    private GameCanvas canvas;

    public final String getVersion() { return property("MIDlet-Version"); }

    private String property(String key)
    {
        String value = getAppProperty(key);
        return value == null ? "" : value.trim();
    }

    protected final void startApp()
    {
        if (canvas != null)
        {
            synchronized (canvas.lock) { if (canvas.paused) { canvas.handleCommand(5); } }
            return;
        }
        midlet = this;
        appName = property("MIDlet-Name");
        distributor = property("Distributor");
        languageName = property("Language");
        linkUrl = property("Link-URL");
        accountName = property("Account-Name");
        demoUrl = property("Demo-URL");
        extendedMenu = property("Extended-Menu").equals("true");
        timeLimited = property("Time-Limited").equals("true");
        timeLimitSeconds = GameCanvas.parseIntOr(property("Time-Limit-Seconds"), 0);

        canvas = new FlyGameCanvas(this);
        new CityMap(canvas);
        canvas.handleCommand(0);
        // the first tick runs here: the loop thread that start() begins waits for it
        synchronized (canvas.lock) { canvas.start(); }
    }

    // one command 1 a pause: the canvas's hideNotify may have sent it already
    protected final void pauseApp()
    {
        synchronized (canvas.lock) { if (!canvas.paused) { canvas.handleCommand(1); } }
    }

    protected final void destroyApp(boolean unconditional)
    {
        synchronized (canvas.lock) { canvas.handleCommand(3); }
    }
}
