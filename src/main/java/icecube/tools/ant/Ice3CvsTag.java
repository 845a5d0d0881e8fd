package icecube.tools.ant;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.Task;

/**
 * <p>A task to retrieve the current CVS tag and assign it to a specified property.</p>
 *
 */
public class Ice3CvsTag extends Task
{
    /**
     * Resolved against the project base directory, not the current working directory.
     */
    private final static String CVS_TAG_FILE = "CVS/Tag";

    private final static String UNKNOWN_TAG = "Unknown";

    private String property;

    /**
     * <p>Pick up the property name that the CVS tag should be assigned to.</p>
     * 
     * @param property a property name
     */
    public void setProperty(String property)
    {

        this.property = property;

    } // setProperty


    /**
     * @see org.apache.tools.ant.Task#execute()
     */
    public void execute()
        throws BuildException
    {
        // Must have the property attribute
        if (property == null) {
            throw new BuildException("property attribute is required", getLocation());
        }

        // Leave the property alone if it is already set
        if (null != getProject().getUserProperty(property)) {
            // A value given by the user, e.g. on the command line, wins and the tag file is not
            // read.
            return;
        }

        // Retrieve the current tag
        Project project = getProject();
        // Stays "Unknown" when the tag file is missing or cannot be read.
        String tag = UNKNOWN_TAG;

        try {
            // Read from the tag file
            File file = new File(project.getBaseDir(), CVS_TAG_FILE);
            FileReader fileReader = new FileReader(file);
            BufferedReader inBuffer = new BufferedReader(fileReader);
            // Only the first line is used; its first character is a type marker, so a line
            // "Trel-1" yields the tag "rel-1".
            String tmp = inBuffer.readLine();
            inBuffer.close();

            // Skip the first character
            tag = tmp.substring(1);
        }
        catch (FileNotFoundException e1) {
            // Default to "unknown" by doing nothing...
        }
        catch (IOException e2) {
            // Default to "unknown" by doing nothing...
        }

        // Assign the property
        project.setUserProperty(property, tag);

    } // execute


} // Ice3CvsTag
