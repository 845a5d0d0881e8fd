package icecube.tools.ant;

import java.io.File;
import java.util.StringTokenizer;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.taskdefs.Ant;

/**
 * <p>Run a build file in a set of directories.</p>
 *
 */
public class MultiAnt extends Ant
{
    private String dirs;

    
    /**
     * @see org.apache.tools.ant.Task#execute()
     */
    public void execute()
        throws BuildException
    {
        if (dirs == null) {
            throw new BuildException(
                "A directory list must be supplied in a \"dirs\" attribute.",
                getLocation());
        }

        StringTokenizer allValues = new StringTokenizer(dirs);
        
        while (allValues.hasMoreElements()) {
            final File dir =
                new File(getProject().getBaseDir(), allValues.nextToken());
            
            setDir(dir);
            
            super.execute();
        }

    } // execute
    
    
    /**
     * <p>Pick up the list of subdirectories in which the build is to be run.</p>
     * 
     * @param dirs the directories to be built
     */
    public void setDirs(String dirs)
    {
        this.dirs = dirs;
        
    } // setDirs
    
} // MultiAnt
