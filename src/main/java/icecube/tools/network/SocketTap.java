/*
 * Relays one TCP connection at a time through a single-threaded selector loop and prints every
 * byte that passes. Given only a local port, bytes from the accepted client are printed and
 * dropped; given a host and port too, each accepted client gets its own connection there and bytes
 * are forwarded both ways. A second client is closed while one is connected, and end of stream on
 * either side closes both so the next client can be taken.
 */
package icecube.tools.network;

import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.util.Iterator;

// usage:
//  To pipe traffic to standard out: SocketTap <my_port>
//  To mediate between two points: SocketTap <my_port> <host> <host_port>
//
public class SocketTap {

    private static final int ARG_MIN = 1;

    private static final int ARG_MAX = 3;

    private static final String USAGE_STRING =
        "SockettApp local_port [host dest_port]";

    private static final String INBOUND = "Rcvd";

    private static final String OUTBOUND = "Sent";

    private static final int MAX_CONNECTS = 1;

    private static final int BUFFER_SIZE = 1024;

    private static final String EMPTY_STRING = "";

    private static final byte MIN_LETTER = 0x20;

    private static final byte MAX_LETTER = 0x7e;

    private InetSocketAddress destAddress;

    private Selector selector;

    private ByteBuffer buffer = ByteBuffer.allocateDirect(BUFFER_SIZE);

    private SocketChannel localChannel;

    private SocketChannel destChannel;

    private SocketTap() {
        // prevent construction
    }

    private SocketTap(InetSocketAddress localAddress)
        throws Exception
    {
        this(localAddress, null);
    }

    private SocketTap(InetSocketAddress localAddress,
                      InetSocketAddress destAddress)
        throws Exception
    {
        this.destAddress = destAddress;

        ServerSocketChannel server = ServerSocketChannel.open();
        // Requests a backlog of one; the server must be non-blocking before it can be registered
        // with the selector.
        server.socket().bind(localAddress, MAX_CONNECTS);
        server.configureBlocking(false);

        selector = Selector.open();

        server.register(selector, SelectionKey.OP_ACCEPT);
    }

    private void acceptChannel(SelectionKey key)
        throws Exception
    {
        ServerSocketChannel serverChannel =
            (ServerSocketChannel)key.channel();

        // On a non-blocking server accept returns null when no connection is pending.
        SocketChannel newChannel = serverChannel.accept();
        if (null != newChannel) {
            if (null == localChannel) {
                localChannel = newChannel;
                localChannel.configureBlocking(false);
                localChannel.register(selector, SelectionKey.OP_READ);

                if (null != destAddress) {
                    // Connecting while still blocking makes the connection complete before the
                    // channel turns non-blocking, which registration with the selector requires.
                    destChannel = SocketChannel.open();
                    destChannel.connect(destAddress);
                    destChannel.configureBlocking(false);
                    destChannel.register(selector, SelectionKey.OP_READ);
                }

                System.out.println("Accepted connection from: " +
                                   localChannel.socket().getRemoteSocketAddress());

                if (null != destChannel) {
                    System.out.println("Made connection to: " +
                                       destChannel.socket().getRemoteSocketAddress());
                }
            } else {
                newChannel.close();
            }
        }
    }

    private void readChannel(SelectionKey key)
        throws Exception
    {
        SocketChannel readChannel = (SocketChannel)key.channel();
        // Client bytes go to the destination labelled Sent and destination bytes go to the client
        // labelled Rcvd; in single-port mode destChannel is null, so client bytes are only
        // printed.
        SocketChannel writeChannel = destChannel;

        String direction = OUTBOUND;
        if (localChannel != readChannel) {
            writeChannel = localChannel;
            direction = INBOUND;
        }

        buffer.clear();

        int count;
        // Reads until the non-blocking channel gives 0, meaning nothing more for now, or -1 at end
        // of stream, up to 1024 bytes a pass.
        while (0 < (count = readChannel.read(buffer))) {
            buffer.flip();

            int finished = buffer.limit();
            for (int index = 0; finished != index; index++) {

                // Absolute get keeps the position at 0 so the write below still sends every byte.
                // Bytes are signed: 0x41 prints 65 (A), while 0x80 and above print negative with
                // no character.
                byte value = buffer.get(index);
                String letter = EMPTY_STRING;
                if (MIN_LETTER <= value && MAX_LETTER >= value) {
                    letter = " (" + (char)value + ")";
                }

                System.out.println("Byte " + direction + " is: " +
                                   value + letter);
            }

            // write to the destination if it exists
            if (null != writeChannel) {
                // A non-blocking write may send only part of the buffer, so it repeats until none
                // remains.
                while (buffer.hasRemaining()) {
                    writeChannel.write(buffer);
                }
            }

            buffer.clear();
        }

        if (0 > count) {

            // connection is probably severed
            readChannel.close();

            // close the other side of the connection
            if (localChannel == readChannel) {
                if (null != destChannel) {
                    destChannel.close();
                }
            } else {
                localChannel.close();
            }

            // With both fields cleared, acceptChannel takes the next client.
            localChannel = destChannel = null;

            System.out.println("Connection closed.");
        }
    }

    public void start()
        throws Exception
    {
        while (true) {

            int number = selector.select();
            if (0 != number) {
                Iterator iterator = selector.selectedKeys().iterator();
                while (iterator.hasNext()) {
                    SelectionKey key = (SelectionKey)iterator.next();

                    // a key is cancelled when the other side of its connection closes
                    if (key.isValid() && key.isAcceptable()) {
                        acceptChannel(key);
                    }

                    if (key.isValid() && key.isReadable()) {
                        readChannel(key);
                    }

                    // The selector never removes keys from its selected set, so each handled key
                    // is removed here or it would be handled again next pass.
                    iterator.remove();
                }
            }
        }
    }

    public static void main(String[] args)
        throws Exception
    {
        // Only one or three arguments are accepted; two would give a host with no port.
        if (ARG_MIN > args.length || ARG_MAX < args.length || 2 == args.length) {
            System.err.println(USAGE_STRING);
            System.exit(-1);
        }

        InetSocketAddress localAddress =
            new InetSocketAddress(Integer.parseInt(args[0]));

        SocketTap application = null;
        if (1 == args.length) {
            application = new SocketTap(localAddress);
        } else {
            InetSocketAddress destAddress =
                new InetSocketAddress(args[1], Integer.parseInt(args[2]));

            application = new SocketTap(localAddress, destAddress);
        }

        application.start();
    }

}
