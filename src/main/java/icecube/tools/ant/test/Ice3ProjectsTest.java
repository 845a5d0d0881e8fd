package icecube.tools.ant.test;

import icecube.tools.ant.Ice3Projects;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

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

        testObject.addProjectDependencies
            ("faye-jas", "faye-jas-dir",
             "faye.jar " +
             "faye-test.jar " +
             "jas.jar " +
             "hep.jar " +
             "junit.jar"
            );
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

        String result = testObject.getProjectOrder();
        assertEquals("icebucket " +
                     "faye " +
                     "faye-jas-dir " +
                     "icecube-faye " +
                     "icecube-jas",
                     result);
    }

    public static Test suite() {
        return new TestSuite(Ice3ProjectsTest.class);
    }

    public static void main(String[] args) {
        TestRunner.run(suite());
    }

}
