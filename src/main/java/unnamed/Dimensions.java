/*
 * One frame (gob) of a gob set. The frame is a width x height rectangle whose top-left corner lies
 * at (x + offsetX, y + offsetY) from the point it is drawn at (screen coordinates, y down). Its
 * hit box lies extraLeft, extraTop inside that rectangle and is hitWidth x hitHeight. Flip bits
 * follow the MIDP transforms: 2 mirrors horizontally and 1 vertically; Actor.collides toggles the
 * vertical bit so that the box comes out right in world coordinates, where y grows upward.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public final class Dimensions
{
    public short width;
    public short height;
    public short offsetX;
    public short offsetY;
    public short extraLeft;
    public short extraTop;
    public short hitWidth;
    public short hitHeight;
    public short boxHeight;
    /**
     * Fill colour; a negative value draws nothing.
     */
    public int rgb;

    /**
     * Reads a gob set: short count, then per frame eight shorts (width, height, offsetX, offsetY,
     * extraLeft, extraTop, hitWidth, hitHeight) and an int colour.
     */
    public static Dimensions[] read(DataInputStream input) throws IOException
    {
        Dimensions[] set = new Dimensions[input.readShort()];
        for (int i = 0; i < set.length; i++)
        {
            Dimensions gob = set[i] = new Dimensions();
            gob.width = input.readShort();
            gob.height = input.readShort();
            gob.offsetX = input.readShort();
            gob.offsetY = input.readShort();
            gob.extraLeft = input.readShort();
            gob.extraTop = input.readShort();
            gob.hitWidth = input.readShort();
            gob.hitHeight = input.readShort();
            gob.boxHeight = gob.hitHeight;
            gob.rgb = input.readInt();
        }
        return set;
    }

    public final void draw(Graphics g, int x, int y, int flip)
    {
        if (rgb < 0) { return; }
        int color = g.getColor();
        g.setColor(rgb);
        g.fillRect(left(x, flip, 0, width), top(y, flip, 0, height), width, height);
        g.setColor(color);
    }

    /**
     * Whether the hit boxes of this frame at (x1, y1) and other at (x2, y2) touch.
     */
    public final boolean overlaps(int x1, int y1, int flip1, Dimensions other, int x2, int y2, int flip2)
    {
        int left1 = left(x1, flip1, extraLeft, hitWidth);
        int top1 = top(y1, flip1, extraTop, hitHeight);
        int left2 = other.left(x2, flip2, other.extraLeft, other.hitWidth);
        int top2 = other.top(y2, flip2, other.extraTop, other.hitHeight);
        return left1 <= left2 + other.hitWidth && left2 <= left1 + hitWidth && top1 <= top2 + other.hitHeight && top2 <= top1 + hitHeight;
    }

    private int left(int x, int flip, int inset, int size) { return (flip & 2) != 0 ? x - offsetX - inset - size : x + offsetX + inset; }

    private int top(int y, int flip, int inset, int size) { return (flip & 1) != 0 ? y - offsetY - inset - size : y + offsetY + inset; }
}
