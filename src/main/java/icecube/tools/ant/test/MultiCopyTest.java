/*
 * Checks that MultiCopy copies each template once for every name in its files attribute, putting
 * the name in place of TMPL in the mapped file name and of @NAME@ in the content. setUp writes two
 * templates in a temporary tmpl directory and configures the task with an output directory, a
 * fileset and a glob mapper, so each test only sets the files or leaves them unset.
 */
package icecube.tools.ant.test;

import icecube.tools.ant.MultiCopy;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.types.FileSet;
import org.apache.tools.ant.util.GlobPatternMapper;

public class MultiCopyTest extends TestCase {

    private MultiCopy testObject;

    private File dir;

    private MultiCopyTest() {
        super(null);
    }

    public MultiCopyTest(String name) {
        super(name);
    }

    protected void setUp() throws IOException {
        dir = ProjectTree.create();
        ProjectTree.write(dir, "tmpl/greeting.txt", "Hello @NAME@");
        ProjectTree.write(dir, "tmpl/farewell.txt", "Bye @NAME@");

        testObject = new MultiCopy();
        testObject.setProject(ProjectTree.project(dir));
        testObject.setTodir(new File(dir, "out"));
        testObject.setRegex("TMPL");
        testObject.setToken("NAME");

        FileSet fileSet = new FileSet();
        fileSet.setDir(new File(dir, "tmpl"));
        testObject.addFileset(fileSet);

        // Maps greeting.txt to greeting-TMPL.txt, so the name alpha then yields
        // greeting-alpha.txt.
        GlobPatternMapper mapper = new GlobPatternMapper();
        mapper.setFrom("*.txt");
        mapper.setTo("*-TMPL.txt");
        testObject.add(mapper);
    }

    protected void tearDown() {
        testObject = null;
    }

    private String read(String name) throws IOException {
        return new String(Files.readAllBytes(new File(dir, "out/" + name).toPath()));
    }

    public void testCopies() throws IOException {

        testObject.setFiles("alpha beta");
        testObject.execute();

        // File.list returns names in no fixed order, so they are sorted before comparing; two
        // templates times two names gives four files.
        String[] names = new File(dir, "out").list();
        Arrays.sort(names);
        assertEquals("[farewell-alpha.txt, farewell-beta.txt, " +
                     "greeting-alpha.txt, greeting-beta.txt]",
                     Arrays.asList(names).toString());
        assertEquals("Hello alpha", read("greeting-alpha.txt"));
        assertEquals("Hello beta", read("greeting-beta.txt"));
        assertEquals("Bye alpha", read("farewell-alpha.txt"));
        assertEquals("Bye beta", read("farewell-beta.txt"));
    }

    /**
     * Without a files attribute the task is expected to throw a BuildException rather than copy
     * nothing.
     */
    public void testNoFiles() {
        try {
            testObject.execute();
            fail("No files attribute accepted");
        }
        catch (BuildException expected) {
        }
    }

    public static Test suite() {
        return new TestSuite(MultiCopyTest.class);
    }

    public static void main(String[] args) {
        TestRunner.run(suite());
    }

}
