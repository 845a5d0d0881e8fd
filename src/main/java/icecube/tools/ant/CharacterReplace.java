package icecube.tools.ant;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;

/**
 * <p>A simple task that transforms a string by replacing all instances
 * of a particular character with another character.</p>
 *
 */
public class CharacterReplace extends Task
{
    /**
     * Attributes arrive as strings and are only checked in execute, so a bad value fails the build
     * when the task runs, not when it is configured.
     */
    private String oldChar;

    private String newChar;

    private String source;

    private String property;

    /**
     * @see org.apache.tools.ant.Task#execute()
     */
    public void execute()
        throws BuildException
    {
        // All the attributes are required
        if (null == property) {
            throw new BuildException("property attribute is required", getLocation());
        }
        if (null == source) {
            throw new BuildException("source attribute is required", getLocation());
        }

        // The old and new characters must be strings of length one
        if (null == oldChar || 1 != oldChar.length()) {
            // Length is counted in UTF-16 units, so an empty string fails here, and so does a
            // character outside the Basic Multilingual Plane, which takes two units.
            throw new BuildException("old must be single character", getLocation());
        }
        if (null == newChar || 1 != newChar.length()) {
            // Every occurrence is replaced, e.g. source "a.b.c" with old "." and new "/" sets the
            // property to "a/b/c".
            throw new BuildException("new must be single character", getLocation());
        }

        // Seems we can do the real work now
        getProject().setProperty(property, source.replace(oldChar.charAt(0), newChar.charAt(0)));

    } // execute


    /**
     * <p>Pick up the new character to replace the original with.</p>
     * 
     * @param newChar the replacement character
     */
    public void setNew(String newChar)
    {
        this.newChar = newChar;

    } // setNew


    /**
     * <p>Pick up the old character to replace.</p>
     * 
     * @param oldChar the character to replace
     */
    public void setOld(String oldChar)
    {
        this.oldChar = oldChar;

    } // setOld


    /**
     * <p>Pick up the source string.</p>
     * 
     * @param source the source string
     */
    public void setSource(String source)
    {
        this.source = source;

    } // setSource


    /**
     * <p>Pick up the property name where the new value should be stored.</p>
     * 
     * @param property the property name
     */
    public void setProperty(String property)
    {
        this.property = property;

    } // setProperty


} // CharacterReplace
