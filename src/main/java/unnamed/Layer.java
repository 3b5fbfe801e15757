/*
 * Base of the scene layers. Component gives every layer the shared camera actor, paints the layers
 * in index order and adds, removes and clears actors through them.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class Layer
{
    public Actor camera;
    public boolean enabled = true;

    public abstract void paint(Graphics graphics, GameCanvas canvas);

    public abstract void addActor(Actor actor);

    public abstract void removeActor(Actor actor);

    public abstract void clear();
}
