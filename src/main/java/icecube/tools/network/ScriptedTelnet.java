/*
 * Runs an expect-style script over a telnet connection. main checks that the script's first line
 * starts with the spawn-telnet header and connects a socket channel to the host and port in
 * args[1] and args[2], then sets it non-blocking. It then passes the remaining arguments and the
 * channel to the ScriptedChannels base. run executes a generated option-negotiation script, then
 * the user script, and closes the channel. Once echoing is expected, each written line is
 * remembered with its line endings normalised and put in front of the next expected data, so the
 * server's echo is matched together with its reply.
 */
package icecube.tools.network;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StreamTokenizer;
import java.io.StringReader;
import java.net.InetSocketAddress;
import java.nio.channels.SocketChannel;

public class ScriptedTelnet extends ScriptedChannels {

    /**
     * These byte sequences are turned into strings with the single-byte encoding from getEncoding,
     * so each byte stays one character inside the generated script.
     */
    private static final byte[] WILL_ECHO =
        new byte[] { (byte)0xff, (byte)0xfb, 0x01 };
    private static final byte[] DO_ECHO =
        new byte[] { (byte)0xff, (byte)0xfd, 0x01 };

    private static final byte[] WILL_SUPPRESS_GO_AHEAD =
        new byte[] { (byte)0xff, (byte)0xfb, 0x03 };
    private static final byte[] DO_SUPPRESS_GO_AHEAD =
        new byte[] { (byte)0xff, (byte)0xfd, 0x03 };

    private static final byte CR_BYTE = 13;

    private static final byte LF_BYTE = 10;

    private static final String TELNET_HEADER = "eval spawn telnet";

    private SocketChannel telnetChannel;

    private Reader scriptReader;

    private boolean echoExpected;

    private byte[] echoLine;

    private ScriptedTelnet(String[] args, SocketChannel socketChannel,
                           Reader reader)
    {
        super(args, socketChannel, socketChannel);

        telnetChannel = socketChannel;
        scriptReader = reader;
    }

    private void run()
        throws IOException
    {

        // negotiate echo and suppress-go-ahead options
        String telnetInit = "expect \"" +
            (new String(WILL_ECHO, getEncoding())) +
            (new String(WILL_SUPPRESS_GO_AHEAD, getEncoding())) + "\"\n" +
            "send \"" +
            (new String(DO_ECHO, getEncoding())) + "\"\n" +
            "send \"" +
            (new String(DO_SUPPRESS_GO_AHEAD, getEncoding())) +"\"\n";
        StringReader telnetReader = new StringReader(telnetInit);
        executeScript(telnetReader);

        // note that we are about to start the echos
        echoExpected = true;

        // echoExpected is set only after the negotiation script has run, so the negotiation sends
        // are not expected back as echoes.
        executeScript(scriptReader);

        try {
            telnetChannel.close();
        } catch (IOException ioex) {
            System.err.println("Could not close telnet session.");
            System.exit(-1);
        }
    }

    /**
     * Inserts an LF after every CR that is not already followed by one, and returns the input
     * array itself when nothing is needed. For example, {'a', CR, 'b', CR} gives pad 2 and becomes
     * {'a', CR, LF, 'b', CR, LF}.
     */
    private byte[] fixEndOfLine(byte[] bytes){
        if (null == bytes) {
            return null;
        }

        // find out how much we have to pad
        int finished = bytes.length;
        boolean possiblePad = false;
        int pad = 0;
        for (int index = 0; finished != index; index++) {

            if (possiblePad && LF_BYTE != bytes[index]){
                pad++;
            }

            possiblePad = false;

            if (CR_BYTE == bytes[index]) {
                possiblePad = true;
            }
        }

        // A CR in the last position has no following byte for the loop to check, so it also needs
        // a pad.
        if (possiblePad) {
            pad++;
        }

        if (0 == pad) {
            return bytes;
        }

        byte[] padded = new byte[bytes.length + pad];
        int cursor = padded.length;
        // Fills from the end backwards. padded[cursor] holds the byte already placed after the
        // current one, so an LF is added only when that byte is not an LF.
        for (int index = finished - 1; 0 != cursor; index--) {
            if (CR_BYTE == bytes[index] && (padded.length == cursor ||
                                            LF_BYTE != padded[cursor]))
            {
                padded[--cursor] = LF_BYTE;
            }

            padded[--cursor] = bytes[index];
        }

        return padded;
    }

    /**
     * ISO-8859-1 maps each byte value 0-255 to one char and back unchanged.
     */
    protected String getEncoding() {
        return "ISO-8859-1";
    }

    protected byte[] getStringDataForRead(StreamTokenizer tokenizer)
        throws IOException
    {
        byte[] toBeRead = fixEndOfLine(getSubstitutedString(tokenizer,
                                                            getArgs()).getBytes(getEncoding()));

        // Prepending the last written line makes the expected data the echo of what was sent,
        // followed by the reply.
        if (null == echoLine) {
            return toBeRead;
        }

        byte[] result = new byte[echoLine.length + toBeRead.length];
        System.arraycopy(echoLine, 0, result, 0, echoLine.length);
        System.arraycopy(toBeRead, 0, result, echoLine.length, toBeRead.length);

        return result;
    }

    protected void writeData(byte[] data) throws IOException {
        super.writeData(data);

        // Clearing first means a write made before echoing starts leaves no old echo behind.
        echoLine = null;
        if (echoExpected) {
            echoLine = fixEndOfLine(data);
        }
    }

    public static void main(String[] args)
        throws IOException
    {

        InputStreamReader reader = openScriptReader(args[0]);
        if (null == reader) {
            System.err.println("Could not access script.");
            System.exit(-1);
        }

        BufferedReader scriptReader = new BufferedReader(reader);
        try {
            // Only the header line is read here; the script itself is executed from the second
            // line on.
            String first = scriptReader.readLine();

            if (null == first || !first.startsWith(TELNET_HEADER)) {
                System.err.println("Not a telnet script.");
                System.exit(-1);
            }
        } catch (IOException ioex) {
            System.err.println("Can not read script.");
            System.exit(-1);
        }

        InetSocketAddress telnetAddress =
            new InetSocketAddress(args[1], Integer.parseInt(args[2]));

        SocketChannel telnetChannel = SocketChannel.open();
        telnetChannel.connect(telnetAddress);
        telnetChannel.configureBlocking(false);

        // Dropping the script path makes the host the first argument the base sees, followed by
        // the port.
        String[] shiftedArgs = new String[args.length - 1];
        System.arraycopy(args, 1, shiftedArgs, 0, shiftedArgs.length);

        ScriptedTelnet scriptedTelnet =
            new ScriptedTelnet(shiftedArgs, telnetChannel, scriptReader);
        scriptedTelnet.run();
    }
}
