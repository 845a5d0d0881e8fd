package icecube.tools.network.test;

import icecube.tools.network.ScriptedTelnet;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

/**
 * Test icecube.tools.network.ScriptedTelnet class
 *
 */
public class ScriptedTelnetTest extends TestCase{
    private ScriptedTelnet testObject;

    /**
     * Prevent default construction
     */
    private ScriptedTelnetTest()
    {
        this(null);
    }

    /**
     * Builds a ScriptedTelnet test
     *
     * @param name the test in this class to run
     */
    public ScriptedTelnetTest(String name)
    {
        super(name);
    }

    /**
     * Sets the test object to null
     */
    protected void tearDown(){
        testObject = null;
    }

    /**
     * Runs ScriptedTelnet as its users start it, against the stand-in device
     *
     * @param device the device
     * @param script the script's lines after its first one
     */
    private void runScript(Device device, String script) throws Exception {
        File file = File.createTempFile("telnet", ".exp");
        file.deleteOnExit();
        Files.write(file.toPath(),
                    ("eval spawn telnet [lrange $argv 0 1]\n" + script).getBytes());

        ScriptedTelnet.main(new String[] {
            file.getPath(), device.server.getInetAddress().getHostAddress(),
            Integer.toString(device.server.getLocalPort()), "operator"});
    }

    /**
     * Negotiates, substitutes the arguments and expects the device's echos
     */
    public void testSession() throws Exception {
        Device device = new Device();
        runScript(device,
                  "expect \"> \"\n" +
                  "send \"login [lrange $argv 2 2]\\r\"\n" +
                  "expect \"ok login operator\"\n" +
                  "send \"quit\\r\"\n");
        device.join(5000);

        assertEquals("\u00ff\u00fd\u0001\u00ff\u00fd\u0003login operator\rquit\r",
                     device.received.toString("ISO-8859-1"));
    }

    /**
     * Stops when the device sends something else than is expected
     */
    public void testWrongExpect() throws Exception {
        try {
            runScript(new Device(), "expect \"Password: \"\n");
            fail("Did not detect the wrong expect");
        }
        catch (IllegalStateException expected) {
        }
    }

    /**
     * Constructs the Test suite
     *
     * @return the test suite
     */
    public static Test suite() {
        return new TestSuite(ScriptedTelnetTest.class);
    }

    /**
     * Executes the set of tests for this class
     *
     * @param args the command line arguments
     */
    public static void main(String[] args) {
        TestRunner.run(suite());
    }

    /**
     * Stand-in for a telnet device on a free loopback port: it offers echo
     * and suppress-go-ahead, takes their acceptance, prompts, then echoes
     * each line it gets and answers it.
     */
    private static class Device extends Thread {
        ServerSocket server =
            new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        ByteArrayOutputStream received = new ByteArrayOutputStream();

        Device() throws IOException {
            setDaemon(true);
            start();
        }

        public void run() {
            try (Socket socket = server.accept()) {
                server.close();
                InputStream in = socket.getInputStream();
                OutputStream out = socket.getOutputStream();

                out.write(new byte[] {(byte)0xff, (byte)0xfb, 0x01,
                                      (byte)0xff, (byte)0xfb, 0x03});
                for (int cnt = 0; 6 != cnt; cnt++) {
                    received.write(in.read());
                }
                out.write("> ".getBytes());

                StringBuffer line = new StringBuffer();
                int value;
                while (-1 != (value = in.read())) {
                    received.write(value);
                    if ('\r' == value) {
                        out.write((line + "\r\nok " + line + "\r\n> ").getBytes());
                        line.setLength(0);
                    } else {
                        line.append((char)value);
                    }
                }
            }
            catch (IOException closed) {
                // the session is over
            }
        }
    }
}
