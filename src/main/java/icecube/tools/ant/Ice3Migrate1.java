package icecube.tools.ant;

import java.util.Properties;
import java.util.StringTokenizer;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;

/**
 * <p>Utility task that transforms the project.properties file used by IceCube 1.0 and IceCube 2.0
 * into the format used by IceCube 3.0.</p>
 *
 */
public class Ice3Migrate1 extends Task
{
    private static final String TOOLS_LIB = "../tools/lib/";
    private static final int TOOLS_LIB_LENGTH = TOOLS_LIB.length();

    private static final String OLD_PROJECT_NAME_PROP = "project";
    private static final String NEW_PROJECT_NAME_PROP = "project.name";

    private static final String OLD_DEFAULT_PACKAGE_PROP = "default_package";
    private static final String NEW_DEFAULT_PACKAGE_PROP = "project.packages.default";

    private Properties properties;

    /**
     * <p>Use this constructor when it is desired to access the properties
     * file directly in the Ant task.</p>
     * @param props the loaded properties
     */
    public Ice3Migrate1(Properties props)
    {
        properties = props;
        
    } // Ice3Migrate1 constructor


    /**
     * <p>Use the constructor when migrating properties in the build tree.</p>
     */
    public Ice3Migrate1()
    {
        // Don't need to do anything
        
    } // Ice3Migrate1 constructor


    /**
     * @see org.apache.tools.ant.Task#execute()
     */
    public void execute()
        throws BuildException
    {
        // Retrieve old values and place under new names 
        transformProperty(OLD_PROJECT_NAME_PROP, NEW_PROJECT_NAME_PROP);

        // Retrieve old values and place under new names 
        transformProperty(OLD_DEFAULT_PACKAGE_PROP, NEW_DEFAULT_PACKAGE_PROP);

        // Retrieve old values and place under new names 
        transformDependencies(
            "project.dependencies",
            "project.uses.libs",
            "project.uses.tools");

        // Retrieve old values and place under new names 
        transformDependencies(
            "test.dependencies",
            "project.test.uses.libs",
            "project.test.uses.tools");

    } // execute


    /**
     * <p>Retrieve a property from the project whether or not on file or direct access.</p>
     * 
     * @param propertyName name of the property to access
     * 
     * @return value of the desired property
     */
    private String getProperty(String propertyName)
    {
        // Are we operating on the property file directly?
        if (null != properties) {
            return properties.getProperty(propertyName);
        }

        return getProject().getProperty(propertyName);

    } // getProperty


    /**
     * <p>Convert a list of dependencies into the form used in IceCube 3.0.</p>
     * 
     * <p>In IceCube 1.0, dependencies are listed as one or more project names.  If the project
     * is a tool, then all of the project names begin with "../tools/lib."  Otherwise, the
     * dependency is treated as a library of anonymous origin.</p>
     * 
     * @param oldProperty property used in IceCube 1.0 and 2.0
     * @param libraryProperty property to indicate the IceCube 3.0 library dependencies
     * @param toolProperty property to indicate the IceCube 3.0 tool dependencies
     */
    private void transformDependencies(
        String oldProperty,
        String libraryProperty,
        String toolProperty)
    {
        // Don't do anything if the property as already been transformed
        if (null != getProperty(libraryProperty) || null != getProperty(toolProperty)) {
            return;
        }

        // Place the list of libraries and tools in this string buffers
        StringBuffer usesLibs = new StringBuffer();
        StringBuffer usesTools = new StringBuffer();

        // Retrieve the list of project dependencies used by IceCube 1.0 and 2.0
        String projectDependencies = getProperty(oldProperty);

        // If the project dependencies exit, then step through them and covert them
        if (null != projectDependencies) {
            // The delimiters are spaces, tabs, and newlines
            StringTokenizer dependencies = new StringTokenizer(projectDependencies);

            // Step through each dependency and classify it
            while (dependencies.hasMoreTokens()) {
                String dependency = dependencies.nextToken();

                // Is this a tool used by this project?
                if (dependency.startsWith(TOOLS_LIB)) {
                    // Separate the list with a space
                    if (0 != usesTools.length()) {
                        usesTools.append(" ");
                    }

                    // Trim off the path (this is actually the "old" project name)
                    // Missing proper abstraction, we know that every tool is
                    // expressed as a project.
                    usesTools.append(dependency.substring(TOOLS_LIB_LENGTH));
                }

                // If is not a tool, then it is assumed to be a library
                else {
                    // Separate the list with a space
                    if (0 != usesLibs.length()) {
                        usesLibs.append(" ");
                    }

                    usesLibs.append(dependency);
                }
            } // for each dependency in the project
        }

        // Assign the newly assembled project dependency
        if (null != properties) {
            properties.setProperty(libraryProperty, usesLibs.toString());
            properties.setProperty(toolProperty, usesTools.toString());
        }
        else {
            getProject().setProperty(libraryProperty, usesLibs.toString());
            getProject().setProperty(toolProperty, usesTools.toString());
        }

    } // transformDependencies


    /**
     * <p>Move the value of a property to be under a different name.</p>
     * 
     * @param oldProperty name of the property to retrieve the value from
     * @param newProperty name of the property to be set
     */
    private void transformProperty(String oldProperty, String newProperty)
    {
        // Don't do anything if this property is already set.
        if (null != getProperty(newProperty)) {
            return;
        }

        // See if the old property is set.  If it is not set, then there
        // is nothing for us to do.
        String valueOfOld = getProperty(oldProperty);
        if (null == valueOfOld) {
            return;
        }

        // Migrate the property
        if (null != properties) {
            properties.setProperty(newProperty, valueOfOld);
        }
        else {
            getProject().setProperty(newProperty, valueOfOld);
        }

    } // transformProperty


} // Ice3Migrate1
