package icecube.tools.ant;

import java.util.StringTokenizer;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;

/**
 * <p>A task to append a prefix and a suffix to each of a set of tokens.</p>
 *
 */
public class ExtendTokens extends Task
{
    private String delimiters = " \t\n\r\f";

    private boolean dropnulls = false;

    private String prefix = "";

    private String property;

    private String separator;

    private String suffix = "";

    private String source = "";

    /**
     * @see org.apache.tools.ant.Task#execute()
     */
    public void execute()
        throws BuildException
    {
        // Property attribute is required
        if (null == property) {
            throw new BuildException("property attribute is required", getLocation());
        }

        // This is the string that we will build
        StringBuffer result = new StringBuffer();

        // Step through each token
        StringTokenizer tokens = new StringTokenizer(source, delimiters, true);
        boolean previousWasDelimiter = true;
        while (tokens.hasMoreTokens()) {
            String token = tokens.nextToken();
            boolean isDelimitor = -1 != delimiters.indexOf(token);

            // Decide what to do
            if (isDelimitor) {
                // Skip this line if we dont wnat an adjacent pair of delimiters
                if ( ! (previousWasDelimiter && dropnulls)) {
                    // Copy over the delimiter at the end
                    if (null != separator) {
                        result.append(separator);
                    }
                    else {
                        result.append(token);
                    }
                }
                previousWasDelimiter = true;
            }
            else {
                // Insert the extension into the output
                result.append(prefix);
                result.append(token);
                result.append(suffix);
                previousWasDelimiter = false;
            }
        } // for each token
        
        getProject().setProperty(property, result.toString());

    } // execute


    /**
     * <p>Pick up first list of optional delimiters.</p>
     * 
     * @param delimiters string of delimiter characters
     */
    public void setDelimiters(String delimiters)
    {
        this.delimiters = delimiters;

    } // setDelimiters


    /**
     * <p>Pick up value of the "dropnulls" attribute.</p>
     * 
     * @param dropnulls whether to drop nulls tokens
     */
    public void setDropnulls(boolean dropnulls)
    {
        this.dropnulls = dropnulls;

    } // setDropnulls


    /**
     * <p>Pick up prefix.</p>
     * 
     * @param prefix prefix string
     */
    public void setPrefix(String prefix)
    {
        this.prefix = prefix;

    } // setPrefix


    /**
     * <p>Pick up property name to set.</p>
     * 
     * @param property property name
     */
    public void setProperty(String property)
    {
        this.property = property;

    } // setProperty


    /**
     * <p>Pick up single character separator.</p>
     * 
     * @param separator single character separator
     */
    public void setSeparator(String separator)
    {
        // Require just one character
        if (1 != separator.length()) {
            throw new BuildException("separator must be a single character", getLocation());
        }

        this.separator = separator;

    } // setSeparator


    /**
     * <p>Pick up suffix.</p>
     * 
     * @param suffix the suffix string
     */
    public void setSuffix(String suffix)
    {
        this.suffix = suffix;

    } // setSuffix


    /**
     * <p>Pick up source list of tokens.</p>
     * 
     * @param source list of tokens
     */
    public void setSource(String source)
    {
        this.source = source;

    } // setSource


} // ExtendTokens
