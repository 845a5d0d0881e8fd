/*
 * Runs an expect-style script line by line against a peer reached through readData, writeData and
 * flushReads, which subclasses supply. A line led by expect reads bytes until they equal the rest
 * of the line, send discards pending input then writes the rest of the line, sleep pauses some
 * seconds, and any other leading word skips the line. Text after expect or send may hold [lrange
 * $argv i j], replaced by constructor arguments i to j.
 */
package icecube.tools.network;

import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StreamTokenizer;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.ByteBuffer;

public abstract class ScriptedReadWrite {

    private static final String ENCODING_PROPERTY_KEY = "file.encoding";

    private static final String READ_CMD = "expect";

    private static final String WRITE_CMD = "send";

    private static final String WAIT_CMD = "sleep";

    private static final String SUBSTITUTION_LEADER = "[lrange $argv ";

    private static final String SUBSTITUTION_TRAILER = "]";

    private String[] args;

    public ScriptedReadWrite(String[] args) {
        this.args = args;
    }

    private void executeRead(StreamTokenizer tokenizer)
        throws IOException, IllegalStateException
    {

        byte[] data = getStringDataForRead(tokenizer);

        int index = 0;
        ByteBuffer buffer = null;

        while (data.length != index) {

            buffer = readData();
            buffer.flip();

            // readData may bring no new bytes, as from a non-blocking channel with nothing
            // pending; one more read is tried, and if still empty the outer loop asks again.
            int limit = buffer.remaining();
            if (0 == limit) {
                buffer = readData();
                buffer.flip();

                limit = buffer.remaining();
            }

            // don't compare past the end of the expected data
            if (data.length - index < limit) limit = data.length - index;

            // Bytes past the expected text are left in the buffer for the next readData: expecting
            // OK when OK\r\n has arrived compares two bytes and keeps the line end.
            for (int cnt = 0; limit != cnt; cnt++) {

                byte buf = buffer.get();

                if(data[index] != buf) {
                    throw new IllegalStateException("Match failed at " +
                                                    "position " + index +
                                                    " in:\n" +
                                                    new String(data) + "\n");
                }

                index++;
            }
        }
    }

    public void executeScript(Reader reader)
        throws IOException, IllegalStateException
    {

        // Default tokenizer rules apply: single and double quotes delimit strings, an unquoted '/'
        // starts a comment and blanks separate tokens; with end of line significant, each command
        // stops at its line break.
        StreamTokenizer tokenizer = new StreamTokenizer(reader);
        tokenizer.eolIsSignificant(true);

        int value;
        while (-1 != (value = tokenizer.nextToken())) {

            switch(value) {
            case StreamTokenizer.TT_WORD:
                if (tokenizer.sval.equals(READ_CMD)) {
                    executeRead(tokenizer);
                } else if (tokenizer.sval.equals(WRITE_CMD)) {
                    executeWrite(tokenizer);
                } else if (tokenizer.sval.equals(WAIT_CMD)) {
                    executeWait(tokenizer);
                } else {
                    nextLine(tokenizer);
                }
                break;
            default:
                break;
            }
        }
    }

    protected void executeWait(StreamTokenizer tokenizer)
        throws IOException
    {

        // A bare sleep returns at once. A quoted delay such as "5" is parsed from its text and a
        // number token is truncated, so sleep 1.5 waits one second.
        int value = tokenizer.nextToken();
        if (StreamTokenizer.TT_EOL == value) {
            return;
        }

        int delay;
        if (StreamTokenizer.TT_NUMBER != value) {
            delay = Integer.parseInt(tokenizer.sval);
        } else {
            delay = (int)tokenizer.nval;
        }

        // convert to milliseconds
        try {
            Thread.sleep(delay * 1000);
        } catch (InterruptedException intx) {
            // don't do anything
        }
    }

    private void executeWrite(StreamTokenizer tokenizer)
        throws IOException
    {

        // Building the text first consumes the line; flushing then drops bytes received earlier,
        // so the next expect sees only the reply to this write.
        byte[] data = getStringDataForWrite(tokenizer);
        flushReads();

        writeData(data);
    }

    protected abstract void flushReads()
        throws IOException;

    protected String[] getArgs() {
        return args;
    }

    /**
     * Both byte conversions use the JVM's file.encoding charset.
     */
    protected String getEncoding() {
        return System.getProperty(ENCODING_PROPERTY_KEY);
    }

    protected byte[] getStringDataForRead(StreamTokenizer tokenizer)
        throws IOException
    {
        return getSubstitutedString(tokenizer, args).getBytes(getEncoding());
    }

    protected byte[] getStringDataForWrite(StreamTokenizer tokenizer)
        throws IOException
    {
        return getSubstitutedString(tokenizer, args).getBytes(getEncoding());
    }

    /**
     * Skips past the next line end or to end of input; if the current token already is the line
     * end, nothing more is read.
     */
    protected void nextLine(StreamTokenizer tokenizer)
        throws IOException
    {
        int value = tokenizer.ttype;
        if (StreamTokenizer.TT_EOL != value) {
            while (-1 != (value = tokenizer.nextToken()) &&
                   StreamTokenizer.TT_EOL != value);
        }
    }

    protected abstract ByteBuffer readData()
        throws IOException;

    protected abstract void writeData(byte[] data)
        throws IOException;

    /**
     * Tokens are joined with no separator, so spaces need quotes: send hello world writes
     * helloworld. An integral number is written without a fraction, 42 rather than 42.0, and an
     * ordinary character such as $ is added as itself.
     */
    public static String getSubstitutedString(StreamTokenizer tokenizer,
                                              String[] args)
        throws IOException
    {
        StringBuffer buffer = new StringBuffer();

        int value;
        while (-1 != (value = tokenizer.nextToken()) &&
               StreamTokenizer.TT_EOL != value)
        {
            if (StreamTokenizer.TT_NUMBER == value) {
                Double number = new Double(tokenizer.nval);
                if (number.longValue() == tokenizer.nval) {
                    buffer.append(number.longValue());
                } else {
                    buffer.append(number.toString());
                }
            } else if (null == tokenizer.sval) {
                buffer.append((char)value);
            } else {
                buffer.append(tokenizer.sval);
            }
        }

        // currently you can not put nested substitutions into the argv
        // substitution block

        int lastIndex = buffer.indexOf(SUBSTITUTION_LEADER);
        while (-1 != lastIndex) {

            // With args a, b, c the block [lrange $argv 0 1] gives start 0 and end 1 + 1 = 2, so
            // the loop joins args 0 and 1 into a b; both indices are inclusive. As unquoted blanks
            // are dropped, the leader's spaces can only come from quoted text.
            int subsBeginIndex = lastIndex + SUBSTITUTION_LEADER.length();

            int subsSepIndex = buffer.indexOf(" ", subsBeginIndex);
            int subsEndIndex = buffer.indexOf(SUBSTITUTION_TRAILER,
                                              subsBeginIndex);

            int argIndex1 =
                Integer.parseInt(buffer.substring(subsBeginIndex,
                                                  subsSepIndex));
            int argIndex2 =
                Integer.parseInt(buffer.substring(subsSepIndex + 1,
                                                  subsEndIndex)) + 1;

            StringBuffer argBuffer = new StringBuffer();
            for (int cnt = argIndex1; argIndex2 != cnt; cnt++) {
                if (cnt != argIndex1) {
                    argBuffer.append(" ");
                }

                argBuffer.append(args[cnt]);
            }

            // delete the portion between the leader and trailer
            buffer.delete(lastIndex, subsEndIndex + 1);

            // replace with the substitution
            buffer.insert(lastIndex, argBuffer.toString());

            lastIndex = buffer.indexOf(SUBSTITUTION_LEADER);
        }

        return buffer.toString();
    }

    /**
     * Tries the name as a file path, then as a URL if no file is found, returning null when
     * neither opens; both readers decode with the platform default charset.
     */
    public static InputStreamReader openScriptReader(String script) {

        InputStreamReader reader;
        try {
            reader = new FileReader(script);
        } catch (FileNotFoundException fnfx) {
            try {
                URL url = new URL(script);

                reader = new InputStreamReader(url.openStream());
            } catch (MalformedURLException murlx) {
                murlx.printStackTrace();
                return null;
            } catch (IOException ioex) {
                ioex.printStackTrace();
                return null;
            }
        }

        return reader;
    }
}
