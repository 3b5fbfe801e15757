/*
 * Canvas that links platform commands to the game's audio and pause handling. It draws the game
 * inside a full-screen clip and nudges text vertically by anchor before drawing.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public final class FlyGameCanvas extends GameCanvas
{
    public FlyGameCanvas(MIDlet midlet)
    {
        super(midlet);
        // Registers itself before anything loads sprites, because AnimatedSprite's constructor
        // loads frames through the stored canvas.
        Constants.setCanvas(this);
        AnimatedSprite.setScreen(this);
    }

    public final void handleCommand(int command)
    {
        if (command == 0) { GameScreen.audioScreen.initSound(); }
        else if (command == 1)
        {
            GameScreen.audioScreen.musicBeforePause = GameScreen.audioScreen.resumeMusic;
            GameScreen.audioScreen.resumeMusic = false;
            // The earlier resumeMusic flag is kept in musicBeforePause before it is cleared; then the
            // pause menu opens and queued sounds are flushed.
            GameScreen.instance.openPauseMenu();
            GameScreen.audioScreen.flushSounds();
        }
        else if (command == 2) { GameScreen.audioScreen.playMusic(); }
        else if (command == 5)
        {
            GameScreen.audioScreen.resumeMusic = true;
            // Audio resumes right away only when the game is not busy; otherwise resumeMusic
            // simply stays set.
            if (!GameScreen.instance.busy) { GameScreen.audioScreen.resumeAudio(); }
        }
        else if (command == 3){	 GameScreen.instance.saveIfTimerEnabled(); }

        // Every command, whether handled above or not, also reaches the base class.
        super.handleCommand(command);
    }

    public final void start()
    {
        showCanvas();
        GameScreen.instance.tick();
    }

  public final void paint(Graphics graphics) {
    graphics.setClip(0, 0, Constants.width, Constants.height);
    GameScreen.instance.paint(graphics);
  }

    public final void drawText(Graphics graphics, char[] text, int offset, int length, int x, int y, int anchor)
    {
        // Each anchor type gets a fixed vertical nudge; VCENTER is replaced with TOP, and the
        // text is raised 8 pixels.
        if ((anchor & Graphics.BASELINE) != 0) { y++; }
        else if ((anchor & Graphics.TOP) != 0) { y -= 4; }
        else if ((anchor & Graphics.BOTTOM) != 0) { y += 3; }
        else if ((anchor & Graphics.VCENTER) != 0)
        {
            anchor = (anchor & ~Graphics.VCENTER) | Graphics.TOP;
            y -= 8;
        }
        super.drawText(graphics, text, offset, length, x, y, anchor);
    }
}
