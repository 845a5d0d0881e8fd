/*
 * Checks the Ice3CvsTag task in a temporary project tree: without a CVS/Tag file it should set its
 * property to "Unknown", and with one it should take the tag from the file. Each check runs a new
 * task through tag(), which reads the property back from the project.
 */
package icecube.tools.ant.test;

import icecube.tools.ant.Ice3CvsTag;

import java.io.File;
import java.io.IOException;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

import org.apache.tools.ant.Project;

public class Ice3CvsTagTest extends TestCase {

    private static final String PROPERTY_NAME =
        "cvs.tag";

    private Ice3CvsTagTest() {
        super(null);
    }

    public Ice3CvsTagTest(String name) {
        super(name);
    }

    private static String tag(Project project) {
        Ice3CvsTag testObject = new Ice3CvsTag();
        testObject.setProject(project);
        testObject.setProperty(PROPERTY_NAME);
        testObject.execute();
        return project.getProperty(PROPERTY_NAME);
    }

    public void testTag() throws IOException {

        File dir = ProjectTree.create();
        Project project = ProjectTree.project(dir);
        assertEquals("Unknown", tag(project));

        // The leading T and the second line are expected to be dropped, leaving release-3_0 below.
        ProjectTree.write(dir, "CVS/Tag", "Trelease-3_0\nsecond line\n");

        // a property already set is left alone
        assertEquals("Unknown", tag(project));

        // A fresh project has no cvs.tag set yet, so the task sets it from the file.
        assertEquals("release-3_0", tag(ProjectTree.project(dir)));
    }

    public static Test suite() {
        return new TestSuite(Ice3CvsTagTest.class);
    }

    public static void main(String[] args) {
        TestRunner.run(suite());
    }

}
