package icecube.tools.network.test;

import icecube.tools.network.ScriptedChannels;

import java.io.IOException;
import java.net.URL;
import java.nio.channels.Pipe;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

/**
 * Test the icecube.tools.network.ScriptedChannels class
 *
 */
public class ScriptedChannelsTest extends TestCase{
    private ScriptedChannels testObject;

    /**
     * Prevent default construction
     */
    private ScriptedChannelsTest()
    {
        this(null);
    }

    /**
     * Builds a ScriptedChannelsTest for the given test name
     *
     * @param name the test in this class to run
     */
    public ScriptedChannelsTest(String name)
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
        // getResource gives null when the script is not on the class path, so the next line throws
        // a NullPointerException, which the IOException handlers do not catch.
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
     * Runs the flushing script over a non-blocking pipe.
     */
    public void testFlushing() {
        try {
            Pipe oPipe = Pipe.open();
            Pipe.SourceChannel oSource = oPipe.source();

            // With the source non-blocking, a read with nothing in the pipe returns at once
            // instead of waiting for the sink.
            oSource.configureBlocking(false);

            // The sink is the output, so whatever the script sends comes back through the source
            // it reads from.
            testObject = new ScriptedChannels(new String[]{}, oSource,
                                              oPipe.sink());

            testObject.executeScript(ScriptedChannels.openScriptReader(
                                         getScriptURL("testFlushing.exp")));
        } 
        catch (IOException exception) {
            // Any IOException from opening the pipe or running the script fails the test with its
            // text.
            fail("IOException thrown\n" + exception.toString());
        }
    }

    /**
     * Runs the single line script over a non-blocking pipe.
     *
     */
    public void testSingleLine() {
        try {
            Pipe oPipe = Pipe.open();
            Pipe.SourceChannel oSource = oPipe.source();

            oSource.configureBlocking(false);

            testObject = new ScriptedChannels(new String[]{}, oSource,
                                              oPipe.sink());

            testObject.executeScript(ScriptedChannels.openScriptReader(
                                         getScriptURL("singleLine.exp")));
        } 
        catch (IOException exception) {
            fail("IOException thrown\n" + exception.toString());
        }
    }

    /**
     * Constructs the Test suite
     *
     * @return the test suite
     */
    public static Test suite() {
        return new TestSuite(ScriptedChannelsTest.class);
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
