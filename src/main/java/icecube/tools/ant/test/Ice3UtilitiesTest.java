package icecube.tools.ant.test;

import icecube.tools.ant.Ice3Utilities;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

public class Ice3UtilitiesTest extends TestCase {

    private Ice3Utilities testObject;

    private Ice3UtilitiesTest() {
        this(null);
    }

    public Ice3UtilitiesTest(String name) {
        super(name);
    }

    protected void tearDown() {
        testObject = null;
    }

    public void testAddNonDuplicates() {

        String result;

        result = Ice3Utilities.addNonDuplicates("one two four",
                                                "two three four five");
        assertEquals("one two four three five", result);
    }

    public static Test suite() {
        return new TestSuite(Ice3UtilitiesTest.class);
    }

    public static void main(String[] args) {
        TestRunner.run(suite());
    }

}
