package icecube.tools.ant;

import java.io.File;
import java.util.Enumeration;
import java.util.Properties;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;

/**
 * <p>A task that scans a project tree for tools the scanned projects depend on.</p>
 *
 */
public class Ice3Tools extends Task
{
    private String toolList;

    private String property;

    private String delimiters = " \t\n\r\f";

    private String separator = new String(" ");
    
    /** Utility used to support multiple operations */
    private Ice3Utilities ice3utilities = new Ice3Utilities();
    
    /**
     * @see org.apache.tools.ant.Task#execute()
     */
    public void execute()
        throws BuildException
    {
        // -------------------------
        // Verify the task arguments
        // -------------------------

        // Must indicate the property name
        if (null == property) {
            throw new BuildException("property attribute is required", getLocation());
        }

        // -----------------------------
        // Set the property to be return
        // -----------------------------
        toolList = null;
        getProject().setProperty(property, getToolList());

    } // execute


    /**
     * <p>Find the list of tools depended on by the projects in the current project fileset
     * and aggregate them into a single list of tools usd by this project tree.</p>
     * 
     * @return list of nonduplicate tools used but the scanned projects
     */
    private String getToolList()
    {
        // Only need to do this one time
        if (null != toolList) {
            return toolList;
        }
        
        // Initialize our local result variable
        toolList = new String();
        
        // Find every project in this tree and prepare to scan it
        Enumeration files = ice3utilities.getFiles(getProject().getBaseDir());
        
        // Step through each file looking for tools
        while (files.hasMoreElements()) {
            File file = (File)files.nextElement();
            Properties props = ice3utilities.getProjectProperties(file.getParent());
            if (null != props) {
                toolList =
                    Ice3Utilities.addNonDuplicates(
                        toolList,
                        props.getProperty(Ice3Utilities.PROJECT_USES_TOOLS_PROP),
                        delimiters,
                        separator);
                
            }
        } // for each file path

        // We will return this value
        return toolList;
        
    } 


    /**
     * <p>Pick up the optional token delimiters.</p>
     * 
     * @param delimiters string of second run delimiter characters
     */
    public void setDelimiters(String delimiters)
    {
        this.delimiters = delimiters;

    } // setDelimiters


    /**
     * <p>Pick up the property to be set.</p>
     * 
     * @param property a property name
     */
    public void setProperty(String property)
    {
        this.property = property;

    } // setProperty


    /**
     * <p>Pick up the optional separator.</p>
     *
     * @param separator the output separator string
     */
    public void setSeparator(String separator)
    {
        this.separator = separator;

    } // setSeparator


} // Ice3Tools
