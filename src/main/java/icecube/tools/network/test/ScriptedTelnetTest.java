package icecube.tools.network.test;

import icecube.tools.network.ScriptedTelnet;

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
     * Placeholder test, checks nothing
     */
    public void testSomething() {
    }

    /**
     * Constructs the Test suite
     *
     * @return the test suite
     */
    public static Test suite() {
        return new TestSuite(icecube.tools.network.test.ScriptedTelnetTest.class);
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
