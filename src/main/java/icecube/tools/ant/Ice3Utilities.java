package icecube.tools.ant;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Properties;
import java.util.StringTokenizer;

import org.apache.tools.ant.DirectoryScanner;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.taskdefs.XmlProperty;

/**
 * <p>A task to hold utility methods used by multiple Ice3 Ant tasks.</p>
 *
 */
public class Ice3Utilities
{
    // Properties filename constants
    
    /** Project property file for IceCube 1.0 and IceCube 2.0 projects */
    final static String PROJECT_PROPERTIES = "project.properties";

    /** Project XML file for IceCube 3.0 projects */
    final static String PROJECT_XML = "project.xml";

    /** Makefile file for IceCube projects */
    final static String PROJECT_MAKEFILE = "project.mk";

    // Property constants
    
    /** Project property used to retreive the project name */
    final static String PROJECT_NAME_PROP = "project.name";

    /** Project property used to retrieve the libraries used by the project */
    final static String PROJECT_USES_LIBS_PROP = "project.uses.libs";

    /** Project property used to retrieve the tools used by the project */
    final static String PROJECT_USES_TOOLS_PROP = "project.uses.tools";

    /** Project property used to retrieve the libraries used by the tests */
    final static String TEST_USES_LIBS_PROP = "project.test.uses.libs";

    /** Project property used to retrieve the tools used by the tests */
    final static String TEST_USES_TOOLS_PROP = "project.test.uses.tools";

    /** Package property used to retrieve the packages (aka JARs) build by the project */
    final static String PACKAGES_PROP = "project.packages";

    // Generlal constants

    /** Provides shorter access to the null string */
    static final String NULL_STRING = "";

    /** Default delimiter string for tokenizers is blank space */
    static final String DEFAULT_DELIMITERS = " \t\n\r\f";

    // ==========================

    /** File patterns that mark a project directory */
    private static final String [] PROJECT_INDICATORS =
        {"*/" + PROJECT_PROPERTIES, "*/" + PROJECT_XML, "*/" + PROJECT_MAKEFILE };

    /** Properties file for each scanned project */
    private HashMap projectProperties = new HashMap();

    /** Scanner of the directory for builds */
    DirectoryScanner scanner;

    // ==========================
    
    /**
     * <p>Used when there is data to be passed to another program for processing.  This class
     * provides a wrapper around an array that provides an efficient implementation of a file
     * enumeration interface.</p>
     */
    private class FileEnumeration implements Enumeration
    {
        /** Array of file handles from the scan */
        private File [] files;

        /** Cursor into the element array */
        private int cursor ;

        /**
         * <p>Construct the FileEnumeration object with the file system data returned
         * from a scanner.</p>
         * 
         * @param filenames existing input files
         */
        private FileEnumeration(final String [] filenames)
        {
            // This is the user specified directory
            int finished = filenames.length;
            // A null entry in filenames stays null here and is handed back as null by nextElement.
            files = new File[finished];
 
            // Now that we know how many files, we can allocate the array
            for (int index = 0; finished != index; index++) {
                // Files may be null if the input contained nothing
                if (null != filenames[index]) {
                    files[index] = new File(filenames[index]);
                }
            }

            // No files have been retrieved
            cursor = 0;

        } // FileEnumeration constructor
 
 
        /**
         * <p>Test whether or not this object has any more elements.</p>
         * 
         * @return <code>true</code> when this object has more elements and <code>false</code> when it no longer has any
         */
        public boolean hasMoreElements()
        {
            // True until every slot, null ones included, has been returned.
            return files.length != cursor;
 
        } // hasMoreElements
 
 
        /**
         * <p>Retrieve the next element in the iterator.</p>
         * 
         * @return the next object in the object
         */
        public Object nextElement()
        {
            // There is no bounds check here, so a call after the last element throws
            // ArrayIndexOutOfBoundsException; check hasMoreElements first.
            File result = files[cursor];
               
            // This may point to the point one off the last item in the array.
            cursor++;
 
            // We may return an end-of-list anomaly indicator
            return result;
 
        } // nextElement
    }
    
    // ==========================

    /**
     * <p>Retrieve an enumeration of all of the project files in the specified path.</p>
     * 
     * @param baseDir the root directory from which the enumeration of files is desired
     * 
     * @return an enumeration containing the desired files
     */
    public Enumeration getFiles(File baseDir)
    {
        // Use a file enumeration wrapper
        return new FileEnumeration(getScanner(baseDir).getIncludedFiles());

    } // getFiles
    

    /**
     * <p>Retrieve the properties used by IceCube for the specified directory.</p>
     * 
     * @param dir the directory to search for project properties
     * 
     * @return the IceCube project properites
     */
    Properties getProjectProperties(String dir)
    {
        // Pull the properties from the cache
        if (projectProperties.containsKey(dir)) {
            // The cached value may be null; containsKey tells a directory with no properties apart
            // from one not yet read, so it is not tested again.
            return (Properties) projectProperties.get(dir);
        }

        // If there are not cached, then we have to read and parse the properties
        // in the directory, which is relative to the scanned one.
        String path = new File(scanner.getBasedir(), dir).getPath();
        // Needs the scanner from getScanner or getFiles, because dir is relative to its base
        // directory.
        Properties result = xmlProperties(path);
        // project.xml wins; project.properties is read only when the directory has no project.xml.
        if (null == result) {
            result = oldProperties(path);
        }

        // Insert the properties into the cache
        projectProperties.put(dir, result);
        // Null results are cached as well.
        return result;

    } // getProjectProperties


    /**
     * <p>Retrieve a directory scanner appropriate for IceCube projects.</p>
     * 
     * @param baseDir the root directory from which the files are desired
     * 
     * @return a scanner for the specified directory
     */
    DirectoryScanner getScanner(File baseDir)
    {
        // Cheap test to see if we can reuse the last one
        if (null != scanner && scanner.getBasedir().equals(baseDir)) {
            // Reuse depends on File.equals of the paths, so the same directory spelled differently
            // is scanned again, and files created since the last scan are not seen.
            return scanner; 
        }

        // The cached properties are of the last scanned directory
        projectProperties.clear();

        // Its clunky, but one scanner is easy enough...
        scanner = new DirectoryScanner();
        // The property cache was cleared above because its keys are relative to the previous base
        // directory.
        scanner.setBasedir(baseDir);
        // Ant's "*" matches one path segment, so only marker files exactly one directory below the
        // base are found.
        scanner.setIncludes(PROJECT_INDICATORS);
        scanner.scan();

        // Hold on to our result
        return scanner;
        
    } // getScanner
    

    /**
     * <p>Parse the Ice 3.0 <code>project.xml</code> file in the specified directory.</p>
     * 
     * @param dir the directory from which the file is to be parsed
     * 
     * @return a properties object containing the parsed information
     */
    private Properties xmlProperties(String dir)
    {
        // Parse this as a ICE 3.0 project.xml file if it exists. Otherwise, just quit.
        File file = new File(dir, PROJECT_XML);
        if (!file.exists()) {
            return null;
        }

        // Use Ant to parse the XML properties file into a helper project
        Project helperProject = new Project();
        // A separate Project keeps the parsed values out of the calling build's properties.
        XmlProperty xmlProperty = new XmlProperty();
        xmlProperty.setProject(helperProject);
        xmlProperty.init();
        xmlProperty.setFile(file);
        // XML attributes become dotted properties, e.g. <project name="x"> yields project.name=x,
        // the key read as PROJECT_NAME_PROP.
        xmlProperty.setCollapseAttributes(true);
        xmlProperty.execute();

        // Helps to assign the properties to the return value
        Properties result = new Properties();
        result.putAll(helperProject.getProperties());

        return result;

    } // xmlProperties


    /**
     * <p>Parse the older style <code>project.properties</code> file used in IceCube 1.0 and 2.0
     * projects.</p>
     * 
     * @param dir the directory from which the file is to be parsed
     * 
     * @return a properties object containing the parsed information
     */
    private Properties oldProperties(String dir)
    {
        // Parse the old project.properties file if it exists. Otherwise, just quit.
        File file = new File(dir, PROJECT_PROPERTIES);
        if (!file.exists()) {
            return null;
        }

        // Place the content of the properties file into this object
        Properties result = new Properties();

        // Access the file that will hold the input.
        FileInputStream input = null;

        try {
            // Parse the old projects.properties file
            input = new FileInputStream(file);
            result.load(input);
            
            // Convert the prior file to a 3.0 version
            Ice3Migrate1 migrate = new Ice3Migrate1(result);
            migrate.execute();
        }
        catch (IOException e) {
            // A read failure gives null, the same as a missing file, and getProjectProperties
            // caches that null.
            result = null;
        }

        // Clean up but absorb any cleanup exceptions in case we have gotten this far
        finally {
            if (null != input) {
                try {
                    input.close();
                }
                catch (IOException eCleanup) {
                    // Do nothing
                }
            }
        }

        return result;

    } // oldProperties

    /**
     * <p> Accumulates a set of strings delimited by the default delimiter into a string.  The
     * accumulation is the same as the input string with the exception that newly utilized strings
     * are added to the result from left to right and all duplicate values are eliminated.</p>
     *
     * @param originals string of tokens collected so far
     * @param additions string of tokens to be appended to the end of the string buffer
     *
     * @return buffer containing the original list combined with the nonduplicates of the additions
     */
    public static String addNonDuplicates(String originals, String additions)
    {
        // Uses whitespace delimiters and joins with a single space.
        return addNonDuplicates(originals, additions, DEFAULT_DELIMITERS, " ");
        
    } // addNonDuplicates


    /**
     * <p> Accumulates a set of strings delimited by the default delimiter into a string.  The
     * accumulation is the same as the input string with the exception that newly utilized strings
     * are added to the result from left to right and all duplicate values are eliminated.</p>
     *
     * @param originals string of tokens collected so far
     * @param additions string of tokens to be appended to the end of the string buffer
     * @param delimiters list of characters to be interpreted as token delimiters
     * @param separator character used to separate the elements of the result
     *
     * @return buffer containing the original list combined with the nonduplicates of the additions
     */
    public static String addNonDuplicates(
        String originals,
        String additions,
        String delimiters,
        String separator)
    {
        // Treat a missing list as empty
        if (null == originals) {
            originals = new String();
        }
        
        // Nothing to add
        if (null == additions) {
            // Null additions return originals unchanged, which is the empty string when originals
            // was null.
            return originals;
        }
        
        // Build up the string of unduplicated additions
        StringBuffer additionalString = new StringBuffer();

        // Step through all of the additions
        boolean isFirstAddition = 0 == originals.length();
        // Delimiters come back as tokens and are skipped by the check below.
        StringTokenizer tokens = new StringTokenizer(additions, delimiters, true);
        while (tokens.hasMoreTokens()) {
            String addition = tokens.nextToken();
            // Duplicates are checked against originals plus the additions kept so far, so repeats
            // inside additions are dropped too.
            boolean isDelimitor = -1 != delimiters.indexOf(addition);

            // Add this only if it is not already present as a whole token, nor added before
            if (!isDelimitor
                && !hasToken(originals + separator + additionalString, addition, delimiters + separator))
            {
                // Delimit all of the additions
                if (isFirstAddition) {
                    // Only an addition to empty originals gets no leading separator. For example,
                    // ("a b", "b c a d") gives "a b c d", and ("", "x x y") gives "x y".
                    additionalString.append(NULL_STRING);
                    isFirstAddition = false;
                }
                else {
                    additionalString.append(separator);
                }

                // Place the desired characters in the result
                additionalString.append(addition);
            }
        }

        // Return the unmodified input if they could not be joined
        if (0 == additionalString.length()) {
            // When nothing is new, originals are returned with their spacing as is.
            return originals;
        }
        
        // Return the concatenation of the input string and the non-duplicates
        return new StringBuffer().append(originals).append(additionalString.toString()).toString();
        
    } // addNonDuplicates


    /**
     * <p>Test whether a list of tokens holds the specified token as a whole.</p>
     *
     * @param list string of tokens
     * @param token the token to look for
     * @param delimiters list of characters to be interpreted as token delimiters
     *
     * @return <code>true</code> when one of the tokens of the list is the specified token
     */
    private static boolean hasToken(String list, String token, String delimiters)
    {
        // Separator characters are added to the delimiters by the caller, so joined lists still
        // split when the separator is not whitespace.
        StringTokenizer tokens = new StringTokenizer(list, delimiters);
        while (tokens.hasMoreTokens()) {
            // Only a whole-token match counts, so "ab" does not match "abc".
            if (token.equals(tokens.nextToken())) {
                return true;
            }
        }

        return false;

    } // hasToken


} // Ice3Utilities
