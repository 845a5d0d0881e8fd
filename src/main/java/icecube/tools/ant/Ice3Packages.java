package icecube.tools.ant;

import java.io.File;
import java.util.Enumeration;
import java.util.Properties;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;

/**
 * <p>A task that scans a project tree for the packages the scanned projects build.</p>
 *
 */
public class Ice3Packages extends Task
{
    private String packageList;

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
        packageList = null;
        getProject().setProperty(property, getPackageList());

    } // execute


    /**
     * <p>Find the list of packages built by the projects in the current project fileset
     * and aggregate them into a single list of packages for this project tree.</p>
     * 
     * @return list of nonduplicate packages of the scanned projects
     */
    private String getPackageList()
    {
        // Only need to do this one time
        if (null != packageList) {
            return packageList;
        }
        
        // Initialize our local result variable
        packageList = new String();
        
        // Find every project in this tree and prepare to scan it
        Enumeration files = ice3utilities.getFiles(getProject().getBaseDir());
        
        // Step through each file looking for packages
        while (files.hasMoreElements()) {
            File file = (File)files.nextElement();
            Properties props = ice3utilities.getProjectProperties(file.getParent());
            if (null != props) {
                packageList =
                    Ice3Utilities.addNonDuplicates(
                        packageList,
                        props.getProperty(Ice3Utilities.PACKAGES_PROP),
                        delimiters,
                        separator);
                
            }
        } // for each file path

        // We will return this value
        return packageList;
        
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
     * @param separator the ouput separator string
     */
    public void setSeparator(String separator)
    {
        this.separator = separator;

    } // setSeparator


} // Ice3Packages
