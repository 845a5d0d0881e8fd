package icecube.tools.network.test;

import icecube.tools.network.SocketTap;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

/**
 * Test the icecube.tools.network.SocketTap program
 *
 */
public class SocketTapTest extends TestCase{

    /**
     * Builds a SocketTap test
     *
     * @param name the test in this class to run
     */
    public SocketTapTest(String name)
    {
        super(name);
    }

    /**
     * Reads the given number of bytes
     *
     * @param in the stream to read
     * @param count the number of bytes
     *
     * @return the bytes as a String
     */
    private static String read(InputStream in, int count) throws IOException {
        StringBuffer result = new StringBuffer();
        for (int cnt = 0; count != cnt; cnt++) {
            result.append((char)in.read());
        }
        return result.toString();
    }

    /**
     * Relays a connection both ways and prints each byte with its direction
     */
    public void testRelay() throws Exception {
        // Port 0 picks a free port; backlog 1 is enough for the single tap connection.
        final ServerSocket destination =
            new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        // Opened and closed only to learn a free port the tap can listen on.
        ServerSocket free =
            new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        final int port = free.getLocalPort();
        free.close();

        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Captures what the tap prints; auto-flush makes each line visible at once, and finally
        // restores System.out even if an assertion fails.
        System.setOut(new PrintStream(printed, true));
        try {
            Thread tap = new Thread() {
                    public void run() {
                        try {
                            SocketTap.main(new String[] {
                                Integer.toString(port),
                                destination.getInetAddress().getHostAddress(),
                                Integer.toString(destination.getLocalPort())});
                        }
                        catch (Exception ignored) {
                            // the tap runs until the test ends
                        }
                    }
                };
            // The tap never returns, so a daemon thread keeps it from holding the JVM open.
            tap.setDaemon(true);
            tap.start();

            Socket client = null;
            // Retries until the tap is listening: up to 101 attempts 50 ms apart, then rethrows
            // the last failure.
            for (int tries = 0; null == client; tries++) {
                try {
                    client = new Socket(InetAddress.getLoopbackAddress(), port);
                }
                catch (IOException notYet) {
                    if (100 == tries) {
                        throw notYet;
                    }
                    Thread.sleep(50);
                }
            }
            // Blocks until the tap, after accepting the client, connects on to the destination.
            Socket device = destination.accept();

            client.getOutputStream().write("hi".getBytes());
            assertEquals("hi", read(device.getInputStream(), 2));
            device.getOutputStream().write("ok".getBytes());
            assertEquals("ok", read(client.getInputStream(), 2));
        }
        finally {
            System.setOut(out);
        }

        String lines = printed.toString();
        // 104 and 105 are 'h' and 'i'; "Sent" is client to destination, "Rcvd" the reverse.
        assertTrue(lines, -1 != lines.indexOf("Byte Sent is: 104 (h)"));
        assertTrue(lines, -1 != lines.indexOf("Byte Sent is: 105 (i)"));
        assertTrue(lines, -1 != lines.indexOf("Byte Rcvd is: 111 (o)"));
        assertTrue(lines, -1 != lines.indexOf("Byte Rcvd is: 107 (k)"));
    }

    /**
     * Constructs the Test suite
     *
     * @return the test suite
     */
    public static Test suite() {
        return new TestSuite(SocketTapTest.class);
    }

    /**
     * Executes the set of tests for this class
     *
     * @param args the command line arguments
     */
    public static void main(String[] args) {
        TestRunner.run(suite());
    }
}
