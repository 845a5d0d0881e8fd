/*
 * Checks the Platform Ant task, which builds a platform name from the project's os.name and
 * os.arch properties and stores it in a named property. The constructor builds the task and its
 * Project instead of setUp. This works because JUnit creates a new test instance for each test
 * method, so each test starts from MacOS X on ppc.
 */
package icecube.tools.ant.test;

import icecube.tools.ant.Platform;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

import org.apache.tools.ant.Project;

public class PlatformTest extends TestCase {

    private static final String PROPERTY_NAME =
        "platform";

    private Platform testObject;

    private PlatformTest() {
        super(null);
        testObject = new Platform();
        Project project = new Project();
        project.setProperty("os.name", "MacOS X");
        project.setProperty("os.arch", "ppc");
        testObject.setProject(project);
    }

    public PlatformTest(String name) {
        super(name);
        testObject = new Platform();
        Project project = new Project();
        project.setProperty("os.name", "MacOS X");
        project.setProperty("os.arch", "ppc");
        testObject.setProject(project);
    }

    protected void tearDown() {
        testObject = null;
    }

    public void testPlatform() {

        testObject.setProperty(PROPERTY_NAME);

        testObject.execute();

        String result = testObject.getProject()
            .getProperty(PROPERTY_NAME);

        // The space in the operating system name is removed, and the architecture is joined on
        // with a hyphen.
        assertEquals("MacOSX-ppc", result);
    }

    public void testWindows() {

        Project project = testObject.getProject();
        project.setProperty("os.name", "Windows XP");
        project.setProperty("os.arch", "x86");
        testObject.setProperty(PROPERTY_NAME);

        testObject.execute();
        // Windows XP is reported as cygwin rather than as a name derived from os.name.
        assertEquals("cygwin-x86", project.getProperty(PROPERTY_NAME));

        // a property already set by the user is left alone
        project.setProperty("os.name", "Linux");
        testObject.execute();
        // The second run keeps the value from the first, even though os.name has since changed to
        // Linux.
        assertEquals("cygwin-x86", project.getProperty(PROPERTY_NAME));
    }

    public static Test suite() {
        return new TestSuite(PlatformTest.class);
    }

    public static void main(String[] args) {
        TestRunner.run(suite());
    }

}
