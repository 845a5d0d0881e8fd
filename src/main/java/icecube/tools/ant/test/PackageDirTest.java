/*
 * Checks the PackageDir Ant task, which turns a dotted Java package name into a slash-separated
 * directory path stored in a project property. The test binds the task to a new Project, runs
 * execute and reads the property back.
 */
package icecube.tools.ant.test;

import icecube.tools.ant.PackageDir;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

import org.apache.tools.ant.Project;

public class PackageDirTest extends TestCase {

    private static final String PROPERTY_NAME =
        "package_dir";

    private PackageDir testObject;

    private PackageDirTest() {
        super(null);
    }

    public PackageDirTest(String name) {
        super(name);
    }

    protected void setUp() {
        testObject = new PackageDir();
        testObject.setProject(new Project());
    }

    protected void tearDown() {
        testObject = null;
    }

    public void testTransalation() {

        testObject.setPackage("icecube.daq.dom.messaging");
        testObject.setProperty(PROPERTY_NAME);

        testObject.execute();

        String result = testObject.getProject()
            .getProperty(PROPERTY_NAME);

        // Each of the three dots becomes a slash, with no leading or trailing separator added.
        assertEquals("icecube/daq/dom/messaging", result);
    }

    public static Test suite() {
        return new TestSuite(PackageDirTest.class);
    }

    public static void main(String[] args) {
        TestRunner.run(suite());
    }

}
