/*
 * Checks the ExtendTokens Ant task, which splits a source string into tokens and writes them back
 * into a project property. It can add a prefix or suffix to each token or drop empty tokens. Each
 * test configures a fresh task bound to a new Project, runs execute and compares the property with
 * an exact string.
 */
package icecube.tools.ant.test;

import icecube.tools.ant.ExtendTokens;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;

public class ExtendTokensTest extends TestCase {

    private static final String PROPERTY_NAME =
        "prefixed.tokens";

    private ExtendTokens testObject;

    private ExtendTokensTest() {
        super(null);
    }

    public ExtendTokensTest(String name) {
        super(name);
    }

    protected void setUp() {
        testObject = new ExtendTokens();
        testObject.setProject(new Project());
    }

    protected void tearDown() {
        testObject = null;
    }

    public void testDropnulls() {

        testObject.setDropnulls(true);
        testObject.setSeparator(" ");
        // The expected result drops the leading blanks, collapses runs of spaces and loses the
        // newline and carriage return around "even". It still ends with one space, so that
        // trailing space is part of what the assertion fixes.
        testObject.setSource(" junk more-junk    and  \neven\r more junk  ");
        testObject.setProperty(PROPERTY_NAME);

        testObject.execute();

        String result = testObject.getProject()
            .getProperty(PROPERTY_NAME);

        assertEquals("junk more-junk and even more junk ", result);
    }

    public void testPrefix() {

        // No separator is set here, so the expected value depends on the default splitting the two
        // names at the single space and joining them with one space again.
        testObject.setPrefix("../tools/lib/");

        testObject.setSource("log4j.jar junit.jar");
        testObject.setProperty(PROPERTY_NAME);

        testObject.execute();

        String result = testObject.getProject()
            .getProperty(PROPERTY_NAME);

        assertEquals("../tools/lib/log4j.jar ../tools/lib/junit.jar", result);
    }

    public void testSuffix() {

        testObject.setSuffix(".test");

        testObject.setSource("icecube.icebucket icecube.icebukcet.logging");
        testObject.setProperty(PROPERTY_NAME);

        testObject.execute();

        String result = testObject.getProject()
            .getProperty(PROPERTY_NAME);

        assertEquals("icecube.icebucket.test icecube.icebukcet.logging.test",
                     result);
    }

    public void testLongSeparator() {
        try {
            // The check happens in setSeparator itself, before any execute, so the setter alone
            // must throw.
            testObject.setSeparator(", ");
            fail("Two characters accepted as separator");
        }
        catch (BuildException expected) {
        }
    }

    public static Test suite() {
        return new TestSuite(ExtendTokensTest.class);
    }

    public static void main(String[] args) {
        TestRunner.run(suite());
    }

}
