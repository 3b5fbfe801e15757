/*
 * Names one frame: a gob set (bank) and the frame index in it.
 */
package unnamed;

public final class GobId
{
    public short set;
    public int index;

    public GobId(short set, int index)
    {
        this.set = set;
        this.index = index;
    }

    public String toString() { return new StringBuffer().append(set).append(':').append(index).toString(); }
}
