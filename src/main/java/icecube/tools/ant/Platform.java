/*
 * An Ant task that stores a platform name in the user property named by its required property
 * attribute. The name is the JVM's os.name and os.arch joined by a hyphen, with any Windows name
 * replaced by cygwin and all spaces removed. An existing user property of that name is left as it
 * is.
 */
package icecube.tools.ant;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.Task;

public class Platform extends Task {

    private static final String WINDOWS_PREFIX = "Window";
    private static final String CYGWIN_OS_NAME = "cygwin";

    private String property;

    public void setProperty(String name)
    {
        property = name;
    }

    public void execute() throws BuildException {

        if (null == property) {
            throw new BuildException("property attribute is required",
                                     getLocation());
        }

        // Returning early keeps a value that is already set, such as one given with -D on the
        // command line.
        if (null != getProject().getUserProperty(property)) {
            return;
        }

        Project project = getProject();

        String OsName = project.getProperty("os.name");

        if (OsName.startsWith(WINDOWS_PREFIX)) {
            OsName = CYGWIN_OS_NAME;
        }

        StringBuffer platform =
            new StringBuffer(OsName + "-" + project.getProperty("os.arch"));

        //remove whitespace from combined name
        int finished = platform.length();
        int index = 0;
        // Deleting at the current index without advancing, while shrinking finished, also removes
        // runs of spaces; for example "Mac OS X-x86_64" becomes "MacOSX-x86_64".
        while(finished != index){
            if(' ' == platform.charAt(index)){
                platform.deleteCharAt(index);
                finished--;
            }else{
                index++;
            }
        }

        project.setUserProperty(property, platform.toString());
    }
     
}
