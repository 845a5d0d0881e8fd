/*
 * Backs the scripted expect and send commands with NIO channels, holding received bytes in one
 * 1024-byte direct buffer. Between calls the unconsumed input lies from position to limit, so
 * limit 0 means empty.
 */
package icecube.tools.network;

import java.io.EOFException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.ReadableByteChannel;
import java.nio.channels.WritableByteChannel;

public class ScriptedChannels extends ScriptedReadWrite {

    private ReadableByteChannel readChannel;

    private WritableByteChannel writeChannel;

    private ByteBuffer buffer = ByteBuffer.allocateDirect(1024);

    public ScriptedChannels(String[] args, ReadableByteChannel readChannel,
                            WritableByteChannel writeChannel)
    {
        super(args);

        this.readChannel = readChannel;
        this.writeChannel = writeChannel;

        // nothing has been read yet
        buffer.limit(0);
    }

    /**
     * Drops pending input by reading until a read returns 0 or end of stream, waiting 100 ms after
     * each non-empty read so stragglers arrive; wait needs the monitor, hence synchronized.
     */
    protected synchronized void flushReads() throws IOException {
        buffer.clear();
        int cnt;
        for (cnt = readChannel.read(buffer); 0 < cnt;
             cnt = readChannel.read(buffer))
        {
            try {
                wait(100);
            } catch (InterruptedException intx) {
                // do nothing
            }

            buffer.clear();
        }

        // nothing is left to read
        buffer.limit(0);
    }

    protected ByteBuffer readData() throws IOException {
        // keep what was read but not yet expected
        buffer.compact();
        // End of stream is an error only if no bytes are held, so leftovers can still be matched.
        if (-1 == readChannel.read(buffer) && 0 == buffer.position()) {
            throw new EOFException("End of stream");
        }

        return buffer;
    }

    protected void writeData(byte[] data)
        throws IOException
    {
        writeChannel.write(ByteBuffer.wrap(data));
    }
}
