/*
 * Checks that MultiAnt runs the build file in each directory named by its space-separated dirs
 * attribute, and that it fails when the attribute is missing. setUp gives each test a new
 * temporary tree, a project based there, and a task initialised as Ant would before setting
 * attributes.
 */
package icecube.tools.ant.test;

import icecube.tools.ant.MultiAnt;

import java.io.File;
import java.io.IOException;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

import org.apache.tools.ant.BuildException;

public class MultiAntTest extends TestCase {

    /**
     * The default target touches a file named mark, relative to the basedir of the build that runs
     * it.
     */
    private static final String BUILD =
        "<project default=\"mark\">\n" +
        "  <target name=\"mark\"><touch file=\"mark\"/></target>\n" +
        "</project>\n";

    private MultiAnt testObject;

    private File dir;

    private MultiAntTest() {
        super(null);
    }

    public MultiAntTest(String name) {
        super(name);
    }

    protected void setUp() throws IOException {
        dir = ProjectTree.create();
        testObject = new MultiAnt();
        testObject.setProject(ProjectTree.project(dir));
        testObject.init();
    }

    protected void tearDown() {
        testObject = null;
    }

    public void testBuilds() throws IOException {

        ProjectTree.write(dir, "one/build.xml", BUILD);
        ProjectTree.write(dir, "two/build.xml", BUILD);

        testObject.setDirs("one two");
        testObject.execute();

        // Marks inside one and two, not in the top directory, show that each build ran with its
        // own directory as basedir.
        assertTrue(new File(dir, "one/mark").exists());
        assertTrue(new File(dir, "two/mark").exists());
    }

    public void testNoDirs() {
        try {
            testObject.execute();
            fail("No dirs attribute accepted");
        }
        catch (BuildException expected) {
        }
    }

    public static Test suite() {
        return new TestSuite(MultiAntTest.class);
    }

    public static void main(String[] args) {
        TestRunner.run(suite());
    }

}
