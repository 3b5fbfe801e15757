/*
 * A building template (entity 0x71). Its data bytes give the footprint, the decorative parts and
 * the links (floors, climb points and landing pads) that Building and FlyGameLayer read.
 * Positions are pixels from the building's base-left corner with y upward, stored as fixed point.
 */
package unnamed;

import java.io.IOException;
import java.util.Vector;

public final class ActorTemplate extends Actor
{
    /**
     * Visible Actors with a gob; the position is where the gob is drawn.
     */
    public Vector parts = new Vector(4);
    /**
     * Actors with moveMode 0 (floor), 1 (climb) or 2 (pad); the position is the top-left corner,
     * width and height are pixels.
     */
    public Vector links = new Vector(4);

    public ActorTemplate() { entityType = 0x71; }

    /**
     * short w, short h, byte nParts, nParts x (byte gobSet, byte gobIndex, short x, short y),
     * byte nLinks, nLinks x (short x, short y, short w, short h, byte moveMode, byte collidable).
     */
    public final void readFromBytes(byte[] data)
    {
        ByteReader reader = new ByteReader(data);
        try
        {
            setSize(reader.readShort(), reader.readShort());
            for (int i = reader.readByte(); i > 0; i--)
            {
                Actor part = new Actor(new GobId(reader.readByte(), reader.readByte()));
                part.setPositionScaled(reader.readShort(), reader.readShort());
                parts.addElement(part);
            }
            for (int i = reader.readByte(); i > 0; i--)
            {
                Actor link = new Actor();
                link.setPositionScaled(reader.readShort(), reader.readShort());
                link.setSize(reader.readShort(), reader.readShort());
                link.moveMode = reader.readByte();
                link.collidable = reader.readByte() != 0;
                links.addElement(link);
            }
        }
        catch (IOException e) { }
        finally { reader.close(); }
    }
}
