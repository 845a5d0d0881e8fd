/*
 * Checks the Ice3Projects Ant task, which orders projects so that each comes after the projects
 * whose jars it uses. One test feeds dependencies straight into addProjectDependencies and reads
 * getProjectOrder without binding any Ant project. The other writes small project directories to
 * disk, binds the task to a Project built for that tree and reads the order from a property after
 * execute.
 */
package icecube.tools.ant.test;

import icecube.tools.ant.Ice3Projects;

import java.io.File;
import java.io.IOException;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

import org.apache.tools.ant.Project;

public class Ice3ProjectsTest extends TestCase {

    private Ice3Projects testObject;

    private Ice3ProjectsTest() {
        super(null);
    }

    public Ice3ProjectsTest(String name) {
        super(name);
    }

    protected void setUp() {
        testObject = new Ice3Projects();
    }

    protected void tearDown() {
        testObject = null;
    }

    public void testDependencyResolutions() {

        // The first argument is the name that jar names are matched against, and the second is
        // what appears in the order, so faye-jas shows up as faye-jas-dir. Jars such as jas.jar or
        // junit.jar name no registered project and do not appear in the expected order.
        testObject.addProjectDependencies
            ("faye-jas", "faye-jas-dir",
             "faye.jar " +
             "faye-test.jar " +
             "jas.jar " +
             "hep.jar " +
             "junit.jar"
            );
        // icebucket is registered twice, first with a null list and later with jars, yet the
        // expected order names it only once.
        testObject.addProjectDependencies
            ("icebucket", "icebucket", null);
        testObject.addProjectDependencies
            ("icecube-jas",
             "icecube-jas",
             "faye.jar " +
             "faye-jas.jar " +
             "hep.jar " +
             "icecube-faye.jar " +
             "jas.jar " +
             "log4j.jar " +
             "junit.jar"
            );
        testObject.addProjectDependencies
            ("icecube-faye",
             "icecube-faye",
             "icebucket.jar " +
             "faye.jar " +
             "faye-test.jar " +
             "jaxb-api.jar " +
             "jaxb-libs.jar " +
             "jaxb-ri.jar " +
             "sax.jar " +
             "dom.jar " +
             "log4j.jar " +
             "junit.jar"
            );
        testObject.addProjectDependencies
            ("faye",
             "faye",
             "icebucket.jar " +
             "log4j.jar " +
             "junit.jar"
            );
        testObject.addProjectDependencies
            ("icebucket",
             "icebucket",
             "log4j.jar " +
             "junit.jar"
            );

        // Tracing the inputs: faye uses icebucket.jar, and faye-jas uses faye.jar. icecube-faye
        // uses icebucket.jar and faye.jar, and icecube-jas uses faye-jas.jar and icecube-faye.jar,
        // which gives the asserted chain.
        String result = testObject.getProjectOrder();
        assertEquals("icebucket " +
                     "faye " +
                     "faye-jas-dir " +
                     "icecube-faye " +
                     "icecube-jas",
                     result);
    }

    public void testExecute() throws IOException {

        File dir = ProjectTree.create();
        ProjectTree.write(dir, "a/project.xml", "<project name=\"a\"/>\n");
        ProjectTree.write(dir, "b/project.properties",
                          "project=b\n" +
                          "project.dependencies=a.jar ../tools/lib/log4j.jar\n");
        // Project d names b.jar only inside its test section, so placing d after b means test
        // dependencies count toward the order.
        ProjectTree.write(dir, "d/project.xml",
                          "<project name=\"d\">\n" +
                          "  <test><uses libs=\"b.jar junit.jar\"/></test>\n" +
                          "</project>\n");
        ProjectTree.write(dir, "c/project.xml", "<project name=\"c\"/>\n");
        // c's project.xml lists no uses, so c following d depends on reading USES_PROJECTS from
        // project.mk, including the name d on the backslash-continued line.
        ProjectTree.write(dir, "c/project.mk",
                          "NAME = c\n" +
                          "USES_PROJECTS = a \\\n" +
                          "    d\n");

        Project project = ProjectTree.project(dir);
        testObject.setProject(project);
        testObject.setProperty("projects");
        testObject.execute();

        assertEquals("a b d c", project.getProperty("projects"));
    }

    public static Test suite() {
        return new TestSuite(Ice3ProjectsTest.class);
    }

    public static void main(String[] args) {
        TestRunner.run(suite());
    }

}
