package icecube.tools.network.test;

import icecube.tools.network.ScriptedReadWrite;

import java.io.IOException;
import java.io.StreamTokenizer;
import java.net.URL;
import java.nio.ByteBuffer;
import java.util.Arrays;

import junit.framework.Assert;
import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

/**
 * Test the ScriptedReadWrite class
 *
 */
public class ScriptedReadWriteTest extends TestCase{
    private ScriptedReadWrite testObject;

    /**
     * Prevent default construction
     */
    private ScriptedReadWriteTest()
    {
        this(null);
    }

    /**
     * Builds a ScriptedReadWrite test
     *
     * @param name the test in this class to run
     */
    public ScriptedReadWriteTest(String name)
    {
        super(name);
    }

    /**
     * Gets the URL for the given script
     *
     * @param script the script to create the URL
     *
     * @return the URL as a String
     */
    private String getScriptURL(String script) {
        URL myurl = getClass().getClassLoader().getResource(script);

        return myurl.toString();
    }

    /**
     * Sets the test object to null
     */
    protected void tearDown(){
        testObject = null;
    }

    /**
     * Tests detection of unexpected read data
     *
     */
    public void testBadRead() {
        String[] reads = {"one"};
        // Only reads are set up, so any wait, write or flush in this script would reach a null
        // array.
        testObject = new VerifiableReadWrite(null, reads, null, null,
                                             null);

        try {
            testObject.executeScript(ScriptedReadWrite.openScriptReader(
                                         getScriptURL("testBadRead.exp")));
            // Reached only if the script runs to its end; the IllegalStateException is the
            // expected result.
            fail("Did not detect bad read");
        }
        catch (IllegalStateException ignorable) {
        }
        catch (IOException ignorable) {
            fail("Threw an IOException");
        }
    }

    /**
     * Tests verifying read data
     *
     */
    public void testReads() {
        String[] args = {"Hello", "World"};
        // These reads are handed out in order, one per readData call; "four\r" keeps its carriage
        // return.
        String[] reads = {"one", "two 'three'", "four\r", "Hello World"};
        testObject = new VerifiableReadWrite(args, reads, null, null,
                                             null);

        try {
            testObject.executeScript(ScriptedReadWrite.openScriptReader(
                                         getScriptURL("testReads.exp")));
        }
        catch (IOException ignorable) {
            fail("Threw an IOException");
        }
    }

    /**
     * Tests verifying correct wait data
     *
     */
    public void testWaits() {
        String[] args = {"Hello", "World"};
        // The script must make exactly one wait, with an amount of 3.
        int[] waits = {3};
        testObject = new VerifiableReadWrite(args, null, null, waits,
                                             null);

        try {
            testObject.executeScript(ScriptedReadWrite.openScriptReader(
                                          getScriptURL("testWaits.exp")));
        }
        catch (IOException ignorable) {
            fail("Threw an IOException");
        }
    }

    /**
     * Tests verifying correct write data
     *
     */
    public void testWrites() {
        String[] args = {"Hello", "World"};
        String[] writes = {"one", "two 'three'", "four\r", "Hello World"};
        // Zero-sized flushes leave readIndex where it is; there is one entry for each flush the
        // script may make.
        int[] flushes = {0, 0, 0, 0};
        testObject = new VerifiableReadWrite(args, null, writes, null, 
                                             flushes);

        try {
            testObject.executeScript(ScriptedReadWrite.openScriptReader(
                                         getScriptURL("testWrites.exp")));
        }
        catch (IOException ignorable) {
            fail("Threw an IOException");
        }
    }

    /**
     * Constructs the Test suite
     *
     * @return the test suite
     */
    public static Test suite() {
        return new TestSuite(ScriptedReadWriteTest.class);
    }

    /**
     * Executes the set of tests for this class
     *
     * @param args the command line arguments
     */
    public static void main(String[] args) {
        TestRunner.run(suite());
    }

    private static class VerifiableReadWrite extends ScriptedReadWrite {
        String[] reads;
        int readIndex;
        String[] writes;
        int writeIndex;
        int[] waits;
        int waitIndex;
        int[] flushes;
        int flushIndex;

        /**
         * Creates an instance of VerifiableReadWrite
         *
         * @param args command line arguments
         * @param reads the expected reads
         * @param writes the expected writes
         * @param waits the expected waits
         * @param flushes the flush sizes
         */
        public VerifiableReadWrite(String[] args,
                                   String[] reads, String[] writes, 
                                   int[] waits, int[] flushes) {
            super(args);
            this.reads = reads;
            this.writes = writes;
            this.waits = waits;
            this.flushes = flushes;
        }

        /**
         * Returns the next stored read, positioned at its end
         *
         * @return the buffer holding the next read
         */
        protected ByteBuffer readData() throws IOException {
            // wrap leaves the position at 0; moving it to the end makes the buffer look freshly
            // filled, so a caller must flip it before reading.
            ByteBuffer result = ByteBuffer.wrap(reads[readIndex].getBytes());
            // The character count is used as the byte count, so stored reads must use single-byte
            // characters.
            result.position(reads[readIndex].length());

            // A read beyond the stored ones throws ArrayIndexOutOfBoundsException.
            readIndex++;
            return result;
        }

        /**
         * Verifies the wait amount
         *
         * @param tokenizer the tokenizer that will generate the input
         */
        public void executeWait(StreamTokenizer tokenizer) throws IOException {
            int length = 0;
            int token = tokenizer.nextToken();
            // A wait with nothing after it on the line is checked as an amount of 0.
            if (StreamTokenizer.TT_EOL != token)
                {
                    if (StreamTokenizer.TT_NUMBER != token) {
                        // A word token must parse as an integer, else NumberFormatException.
                        length = Integer.parseInt(tokenizer.sval);
                    }
                    else {
                        // nval is a double, so the cast drops any fraction: 3.7 becomes 3.
                        length = (int)tokenizer.nval;
                    }
                }

            Assert.assertEquals(waits[waitIndex], length);
            waitIndex++;
        }

        /**
         * Advances the read index by the next flush size
         */
        protected void flushReads() {
            // Skips that many stored reads, as if they had been discarded.
            readIndex += flushes[flushIndex];
            flushIndex++;
        }

        /**
         * Compares the written data to the stored write data
         *
         * @param data the data to verify
         */
        protected void writeData(byte[] data) throws IOException {
            // Compares bytes in the platform's default charset, so order and exact content,
            // including "\r", both matter.
            Assert.assertTrue(Arrays.equals(writes[writeIndex].getBytes(), data));
            writeIndex++;
        }
    }
}
