package icecube.tools.ant.test;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;

import org.apache.tools.ant.Project;

/**
 * <p>Writes small trees in a temporary directory, which is not the working
 * directory, and sets up the Ant project that runs the tasks in them.</p>
 *
 */
public class ProjectTree
{
    private ProjectTree()
    {
        // only the static methods are used
    }

    /**
     * <p>Create a new, empty, temporary directory.</p>
     *
     * @return the directory
     */
    public static File create()
        throws IOException
    {
        return Files.createTempDirectory("icecube").toFile();
    }

    /**
     * <p>Set up a project, as Ant does, whose basedir is the specified directory.</p>
     *
     * @param baseDir the project's base directory
     *
     * @return the project
     */
    public static Project project(File baseDir)
    {
        Project project = new Project();
        project.init();
        project.setBaseDir(baseDir);
        return project;
    }

    /**
     * <p>Write a file, and the directories that it needs, below a directory.</p>
     *
     * @param dir the directory
     * @param name the file's path relative to the directory
     * @param text the file's content
     */
    public static void write(File dir, String name, String text)
        throws IOException
    {
        File file = new File(dir, name);
        file.getParentFile().mkdirs();
        FileWriter writer = new FileWriter(file);
        writer.write(text);
        writer.close();
    }
}
