/*
 * Big-endian reader over a byte array, for the chunk parser.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

/**
 * Each read advances one shared cursor through the array; reading past its end throws an
 * IOException, which ActorTemplate.readFromBytes catches before it closes the reader.
 */
public final class ByteReader
{
    private DataInputStream input;

    public ByteReader(byte[] data) { input = new DataInputStream(new ByteArrayInputStream(data)); }

    public short readShort() throws IOException { return input.readShort(); }

    public int readInt() throws IOException { return input.readInt(); }

    public byte readByte() throws IOException { return input.readByte(); }

    /**
     * Two bytes, UTF-16 big-endian.
     */
    public char readChar() throws IOException { return input.readChar(); }

    /**
     * available() counts the unread bytes of the array, so zero means every byte was read; a
     * failure also counts as the end.
     */
    public boolean atEnd()
    {
        try { return input.available() == 0; }
        catch (IOException e) { return true; }
    }

    public void close()
    {
        try { input.close(); }
        catch (IOException e) { }
    }
}
