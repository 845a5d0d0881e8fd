/*
 * Checks the Ice3Migrate1 Ant task, which reads the older project.dependencies and
 * test.dependencies properties. It splits each one into a list of library jars and a list of tool
 * jars, held in four newer properties. The test seeds both old properties on the task's own
 * project, runs execute once and compares all four results as exact strings.
 */
package icecube.tools.ant.test;

import icecube.tools.ant.Ice3Migrate1;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

import org.apache.tools.ant.Project;

public class Ice3Migrate1Test extends TestCase {

    private final static String OLD_PROJECT_PROPERTY =
        "project.dependencies";

    private final static String OLD_TEST_PROPERTY =
        "test.dependencies";

    private final static String PROJECT_LIBS_PROPERTY =
        "project.uses.libs";

    private final static String PROJECT_TOOLS_PROPERTY =
        "project.uses.tools";

    private final static String TEST_LIBS_PROPERTY =
        "project.test.uses.libs";

    private final static String TEST_TOOLS_PROPERTY =
        "project.test.uses.tools";

    private Ice3Migrate1 testObject;

    private Ice3Migrate1Test() {
        super(null);
    }

    public Ice3Migrate1Test(String name) {
        super(name);
    }

    protected void setUp() {
        testObject = new Ice3Migrate1();
        testObject.setProject(new Project());
    }

    protected void tearDown() {
        testObject = null;
    }

    public void testTransalation() {

        Project project = testObject.getProject();

        // Entries under ../tools/lib/ count as tools and lose that prefix. This list therefore
        // yields the libs "faye-jas.jar icecube-faye.jar" and the tools "jaxb-api.jar log4j.jar",
        // each keeping the input order.
        project.setProperty(OLD_PROJECT_PROPERTY,
                            "faye-jas.jar " +
                            "icecube-faye.jar " +
                            "../tools/lib/jaxb-api.jar " +
                            "../tools/lib/log4j.jar");

        // The test list is split the same way but written to the project.test.uses properties,
        // which keeps it apart from the main project's lists.
        project.setProperty(OLD_TEST_PROPERTY,
                            "faye-jas-test.jar " +
                            "icecube-faye-test.jar " +
                            "../tools/lib/junit.jar");


        testObject.execute();

        assertEquals("faye-jas.jar icecube-faye.jar",
                     project.getProperty(PROJECT_LIBS_PROPERTY));
        assertEquals("jaxb-api.jar log4j.jar",
                     project.getProperty(PROJECT_TOOLS_PROPERTY));

        assertEquals("faye-jas-test.jar icecube-faye-test.jar",
                     project.getProperty(TEST_LIBS_PROPERTY));
        assertEquals("junit.jar", project.getProperty(TEST_TOOLS_PROPERTY));
    }

    public static Test suite() {
        return new TestSuite(Ice3Migrate1Test.class);
    }

    public static void main(String[] args) {
        TestRunner.run(suite());
    }

}
