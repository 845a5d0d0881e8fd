/*
 * Checks the CharacterReplace Ant task, which copies a source string into a named project property
 * with each occurrence of one character swapped for another. Each test gets a fresh task bound to
 * a new Project in setUp. The error test expects a BuildException when the property is missing or
 * when old is longer than one character.
 */
package icecube.tools.ant.test;

import icecube.tools.ant.CharacterReplace;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;

public class CharacterReplaceTest extends TestCase {

    private static final String PROPERTY_NAME =
        "replaced.characters";

    private CharacterReplace testObject;

    private CharacterReplaceTest() {
        super(null);
    }

    public CharacterReplaceTest(String name) {
        super(name);
    }

    protected void setUp() {
        testObject = new CharacterReplace();
        testObject.setProject(new Project());
    }

    protected void tearDown() {
        testObject = null;
    }

    public void testTransalation() {

        testObject.setOld(".");
        testObject.setNew("/");

        // Every dot is replaced, not just the first: the four dots here become four slashes in the
        // expected result.
        testObject.setSource("icecube.daq.dom.messaging");
        testObject.setProperty(PROPERTY_NAME);

        testObject.execute();

        String result = testObject.getProject()
            .getProperty(PROPERTY_NAME);

        assertEquals("icecube/daq/dom/messaging", result);
    }

    public void testErrors() {

        testObject.setOld(".");
        testObject.setNew("/");
        testObject.setSource("icecube.daq");
        try {
            testObject.execute();
            fail("Missing property accepted");
        }
        catch (BuildException expected) {
        }

        // The property is set before the two-character old value, so the second failure can only
        // come from that value and not from the missing property.
        testObject.setProperty(PROPERTY_NAME);
        testObject.setOld("..");
        try {
            testObject.execute();
            fail("Two characters accepted as old");
        }
        catch (BuildException expected) {
        }
    }

    public static Test suite() {
        return new TestSuite(CharacterReplaceTest.class);
    }

    public static void main(String[] args) {
        TestRunner.run(suite());
    }

}
