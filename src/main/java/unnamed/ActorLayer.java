/*
 * Draws a list of actors relative to a camera and skips actors whose bounds fall outside the view.
 * In wrapping mode the layer keeps its own horizontal offset. That offset follows camera motion
 * scaled down by shift and is kept within one wrap width. The actor list is then drawn three
 * times: at the offset, and one wrap width to each side, so the row repeats without gaps.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class ActorLayer extends Layer
{
	public Vector actors;

	/**
	 * Camera x at the end of the previous paint. Wrapping uses the difference to advance offsetX,
	 * so the first wrapped frame counts the whole camera position as motion.
	 */
	public int lastX;
	public int offsetX;
	public byte shift = 0;
	public boolean wrapping = false;
	public short wrapWidth = 0;
	
	public boolean clipToView = true;	

	public ActorLayer()
	{
		actors = new Vector(6);
	}
	
	public final void shiftActors(int deltaX)
	{
        int size = actors.size();
		for (int i = 0; i < size; i++)
		{
            Actor actor = (Actor) actors.elementAt(i);
            actor.posX += deltaX;
		}
	}

	public final void addActor(Actor actor) { actors.addElement(actor); }
    
    public final void removeActor(Actor actor) 
    { new StringBuffer("SIMPLE LAYER removed actor ID: ").append(actor.layer).toString();
    	actors.removeElement(actor);
    }
    
    public final void clear() { actors.removeAllElements(); }


    public final void paint(Graphics graphics, GameCanvas game)
	{
		if (!enabled) { return; } // Hidden

		if (!wrapping) { offsetX = camera.posX; }
		else
		{
			// The camera x change is divided by 2^shift; for example, shift 1 moves the layer half
			// as far as the camera.
			offsetX += (camera.posX - lastX) >> shift;
			  // wrapWidth is in pixels but offsetX is 16.16 fixed point, so it is converted first;
			  // for example, wrapWidth 240 with offsetX at 241.0 leaves offsetX at 1.0.
			  int wrap = MathUtil.fromInt(wrapWidth);
			  if (offsetX >= wrap) { offsetX -= wrap; }
			  else if (offsetX <= -wrap) { offsetX += wrap; }
		}

		paintActors(graphics, game, 0);

		if (wrapping)
		{
			// Unlike offsetX, these offsets are whole pixels, added after the fixed-point position
			// is converted.
			paintActors(graphics, game, -wrapWidth);
			paintActors(graphics, game, wrapWidth);
		}

		lastX = camera.posX;
	}

	private void paintActors(Graphics graphics, GameCanvas game, int offset)
	{
		int left = 0;
		int top = 0;
		int right = (left + camera.width);
		int bottom = (top + camera.height);
		for (int i = 0; i < actors.size(); i++)
		{
			Actor actor;
			if ((actor = (Actor) actors.elementAt(i)) == null || !actor.visible) { continue; }

				  int ax = MathUtil.toInt(actor.posX - offsetX);
				  // World y grows upward, so it is flipped against the screen height.
				  int ay = Constants.height - MathUtil.toInt(actor.posY - camera.posY);
				  int x = ax + offset;
			short shiftX = 0;
			short shiftY = 0;
			// Only paint mode 0 adds the gob's offset to the bounds test; the actor is still drawn
			// at the unshifted x, ay.
			if (actor.paintMode == 0)
			{
				  Dimensions gob;
				if ((gob = GameScreen.gobScreen.getGob(actor.gobId)) != null)
				{
					shiftX = gob.offsetX;
					shiftY = gob.offsetY;
				}
				else { new StringBuffer("(1) gob is NULL ??, actor: ").append(actor).toString(); }
			}
				  int x1 = x + shiftX;
				  int y1 = ay + shiftY;
				  int x2 = x1 + actor.width;
				  int y2 = y1 + actor.height;
			// Whether the actor's bounds intersect the view
			actor.onScreen = (left <= x2 && right >= x1 && top <= y2 && bottom >= y1);
			if (actor.onScreen || !clipToView) { actor.paint(graphics, game, x, ay); }
		}
	}
}
