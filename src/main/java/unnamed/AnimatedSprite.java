/*
 * Holds the ids of a frame set and asks the shared canvas to load and draw it. setScreen must be
 * called before any instance is built, because the constructor already loads through that canvas.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class AnimatedSprite
{
	private static GameCanvas screen;
	private Dimensions[] frames;
	public short setId;
	public short column;
	public short frameId;
	public short row;

	public static void setScreen(GameCanvas game) { screen = game; }

    public AnimatedSprite(short setId, short frameId, short row, short column)
    {
        this.setId = setId;
        this.frameId = frameId;
        this.row = row;
        this.column = column;
        screen.startAnim(setId, row, column);
    }

	public final void releaseFrames()
	{
		if (frames != null) { frames = null; }
	}

	public final void reload() { screen.startAnim(setId, row, column); }

	public final boolean isActive(int deltaMs) { return screen.advanceAnim(setId, deltaMs); }

	public final void draw(Graphics g, int x, int y, int flip)
	{
		// Without its own frames, it draws the shared frames looked up by frameId.
		if (frames == null)
		{
			screen.drawFrames(g, GameScreen.gobScreen.getGobSet(frameId), setId, x, y, flip);
		}
		else
		{
			screen.drawFrames(g, frames, setId, x, y, flip);
		}
	}

}
