/*
 * Checks Ice3Utilities.addNonDuplicates and three tasks that gather library, tool and package jar
 * names from the projects under a directory tree. The scanning test writes one project.xml and one
 * project.properties, then runs Ice3Libs, Ice3Tools and Ice3Packages against the same Project. It
 * compares each property after sorting, since the test does not fix the order in which projects
 * are visited.
 */
package icecube.tools.ant.test;

import icecube.tools.ant.Ice3Libs;
import icecube.tools.ant.Ice3Packages;
import icecube.tools.ant.Ice3Tools;
import icecube.tools.ant.Ice3Utilities;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

import org.apache.tools.ant.Project;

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

        // The first list keeps its order, and only unseen tokens from the second are appended in
        // their own order: two and four are dropped, while three and five are added.
        result = Ice3Utilities.addNonDuplicates("one two four",
                                                "two three four five");
        assertEquals("one two four three five", result);
    }

    /**
     * Splits on single spaces, sorts the tokens and prints them as a list, so the assertions
     * ignore token order. In this sort faye-jas.jar comes before faye.jar because '-' sorts below
     * '.'.
     */
    private static String sorted(String list) {
        String[] tokens = list.split(" ");
        Arrays.sort(tokens);
        return Arrays.asList(tokens).toString();
    }

    public void testScanningTasks() throws IOException {

        // whichever project is scanned first, the other one adds a name
        // that is part of a name already found
        File dir = ProjectTree.create();
        ProjectTree.write(dir, "a/project.xml",
                          "<project name=\"a\" packages=\"icecube-faye.jar jas.jar\">\n" +
                          "  <uses libs=\"faye-jas.jar log4j.jar bucket.jar\" tools=\"junit.jar\"/>\n" +
                          "</project>\n");
        ProjectTree.write(dir, "b/project.properties",
                          "project=b\n" +
                          "project.dependencies=jas.jar icebucket.jar " +
                          "../tools/lib/junit.jar ../tools/lib/ant.jar\n" +
                          "project.packages=faye.jar faye-jas.jar\n");
        Project project = ProjectTree.project(dir);

        Ice3Libs libs = new Ice3Libs();
        libs.setProject(project);
        libs.setProperty("libs");
        libs.execute();
        // Names are compared as whole tokens, so bucket.jar and icebucket.jar both survive, as do
        // jas.jar and faye-jas.jar. The ../tools/lib/ entries from b are left out of the
        // libraries.
        assertEquals("[bucket.jar, faye-jas.jar, icebucket.jar, jas.jar, log4j.jar]",
                     sorted(project.getProperty("libs")));

        Ice3Tools tools = new Ice3Tools();
        tools.setProject(project);
        tools.setProperty("tools");
        tools.execute();
        // junit.jar is named by both projects, once as a tool attribute and once under
        // ../tools/lib/, yet it appears only once.
        assertEquals("[ant.jar, junit.jar]", sorted(project.getProperty("tools")));

        Ice3Packages packages = new Ice3Packages();
        packages.setProject(project);
        packages.setProperty("packages");
        packages.execute();
        assertEquals("[faye-jas.jar, faye.jar, icecube-faye.jar, jas.jar]",
                     sorted(project.getProperty("packages")));
    }

    public static Test suite() {
        return new TestSuite(Ice3UtilitiesTest.class);
    }

    public static void main(String[] args) {
        TestRunner.run(suite());
    }

}
