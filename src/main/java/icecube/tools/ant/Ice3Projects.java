package icecube.tools.ant;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.ListIterator;
import java.util.Properties;
import java.util.StringTokenizer;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;

/**
 * <p>A task to return a list of projects in the build order, in that projects that are
 * depended on prior to projects that depend on the those projects.  Note, that there is no
 * specified order between unrelated projects aside from a very strong assurance that it will
 * be somewhere between the completion of dependencies and the starts of dependent projects.
 * This property may be used for the default order in a recursive build or it can be used to
 * intentionally assist with the proper ordering of a build.</p>
 *
 */
public class Ice3Projects extends Task
{
    // Organize all of the constants together

    // Features constants

    /** Prefix used to indicate the dependencies in project.mk */
    private static final String DEPENDENCIES_MKVAR = "USES_PROJECTS";

    /** Indicator in project.mk that the dependency line continues */
    private static final String MAKEFILE_CONTINUATION = "\\";

    /** Package file suffix indicates it is a library or JAR */
    private static final String JAR_SUFFIX = ".jar";

    // This should always look to be 4, but it is cleaner this way.
    private static final int JAR_SUFFIX_LENGTH = JAR_SUFFIX.length();

    // Generlal constants

    /** Provides shorter access to the null string */
    private static final String EMPTY_STRING = "";

    /** Default separator between input tokens and in the JAR list is a space */
    private static final String DEPENDENCY_SEP = " ";

    /** Basic ant parameter: name of the property to set */
    private String property;

    /** Basic ant parameter: string of optional dependency path delimiters */
    private String delimiters = " \t\n\r\f";

    /** Basic ant parameter: optional output separator (ex: " " to return a list) */
    private String separator = new String(" ");

    /** Map for looking up projects by name */
    private HashMap rankings = new HashMap();

    /** String used by getProjectOrder to cache the result */
    private String projectOrdering;

    /** Utility used to support multiple operations */
    private Ice3Utilities ice3utilities = new Ice3Utilities();
    
    // ==========================

    /**
     * <p>A small class used to store the ranking data on a project.</p>
     */
    private class ProjectRanking
    {
        /** Project name */
        String name;

        /**
         * The directory of the project.  This is derived from <code>project.xml</code>,
         * <code>project.properties</code>, or <code>project.mk</code> in that order and
         * represents the prefix path to the JAR file. 
         */
        String directory;

        /**
         * The value is assigned a different value for each pass through the file.  Then
         * strict equality is used to compare against this value in the <code>otherRankings</code>
         * list.
         */
        Object rank;

        /** Project dependencies (may be destroyed during processing) */
        String dependencies;

        /** List of project records that this projects depends on */
        ArrayList otherRankings;

        /**
         * <p>Create the ranking record for a project.</p>
         */
        public ProjectRanking(String projectName, String projectDirectory, String projectDependencies)
        {
            // rank and otherRankings stay null until getProjectOrder fills them; dependencies
            // becomes null once the project is ranked.
            name = projectName;
            directory = projectDirectory;
            dependencies = projectDependencies;
        }

    } // ProjectRanking class


    /**
     * <p>Additional project to the project maintained by this puzzle. This method is public for
     * the purposes of testing and is not normally accessed by clients of the this task.</p>
     * 
     * @param projectName the name of the project to be added
     * @param projectDirectory the path prefix to be prepended to the JAR file
     * @param projectUsesLibs whitespace seprated list of libraries used by the project
     */
    public void addProjectDependencies(
        String projectName,
        String projectDirectory,
        String projectUsesLibs)
    {
        // Do nothing if there is no project specified
        if ((null == projectName) || (0 == projectName.length())) {
            // A properties source without a project name contributes nothing.
            return;
        }

        // -----------------------------------------------------------------
        // If there is no dependency, then create a new project with no one
        // -----------------------------------------------------------------
        if ( ! rankings.containsKey(projectName)) {
            // If no project dependencies is assigned, then define one as the empty string
            if (null == projectUsesLibs) {
                // An empty string, not null, because null dependencies marks a project as already
                // ranked; a project with no dependencies is ranked in the first pass.
                ProjectRanking newProject =
                    new ProjectRanking(projectName, projectDirectory, EMPTY_STRING);
                rankings.put(projectName, newProject);
            }

            // Otherwise, we ave a new project with an assigned dependency
            else {
                ProjectRanking newProject =
                    new ProjectRanking(projectName, projectDirectory, projectUsesLibs);
                // Only the first call for a name sets the directory; later calls for that name
                // keep it and only append dependencies.
                rankings.put(projectName, newProject);
            }
        }

        // -------------------------------------------------------------
        // Otherwise, we have to add the jars to the existing dependency
        // -------------------------------------------------------------
        else {
            // Only a non-empty dependency list is added
            if (null != projectUsesLibs && 0 != projectUsesLibs.length()) {
                // Just concatenate this to the existing project dependency
                ProjectRanking existingProject = (ProjectRanking)rankings.get(projectName);

                // Concatenate the new dependency to the end of the old
                existingProject.dependencies =
                    new StringBuffer()
                        .append(existingProject.dependencies)
                        .append(DEPENDENCY_SEP)
                        .append(projectUsesLibs)
                        .toString();
            }
        }

    } // addProjectDependencies

    // ==========================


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
        if (property == null) {
            // Checked before scanning, so a missing attribute reads no files.
            throw new BuildException("property attribute is required", getLocation());
        }

        // --------------------------------------------------------------
        // Load the project rankings from project.xml, project.properties
        // or project.mk
        // --------------------------------------------------------------
        setupProjects();

        // -----------------------------
        // Set the property to be return
        // -----------------------------
        getProject().setProperty(property, getProjectOrder());

    } // execute


    /**
     * <p>Prepare projects using all of the project parsing methods.</p>
     */
    private void setupProjects()
    {
        // Clear the cached ordering for multiple recursive ant tasks
        projectOrdering = null;

        // Find every project in this tree and prepare to scan it
        Enumeration files = ice3utilities.getFiles(getProject().getBaseDir());

        // Step through each file looking for dependencies
        while (files.hasMoreElements()) {
            // Retrive the fully qualified file name with the suffix
            File file = (File)files.nextElement();

            // Retrieve and set the name
            String filename = file.getName();

            // Retrieve the properties for this project and insert the dependencies parsed through
            // that source.
            Properties props = ice3utilities.getProjectProperties(file.getParent());

            // Do nothing if there are no project properties associated with this file
            if (null == props) {
                // The name comes from project.xml or project.properties, so a directory holding
                // only project.mk yields null here and is skipped.
                continue;
            }

            // Retrieve the project name
            String projectName = props.getProperty(Ice3Utilities.PROJECT_NAME_PROP);

            // Use old and new XML properties files to perform the ranking
            if (Ice3Utilities.PROJECT_XML.equals(filename)
                || Ice3Utilities.PROJECT_PROPERTIES.equals(filename))
            {
                // Retrieve the project libraries dependicties first
                addProjectDependencies(
                    projectName,
                    file.getParent(),
                    props.getProperty(Ice3Utilities.PROJECT_USES_LIBS_PROP));

                // Retrieve the test libraries dependicties second
                addProjectDependencies(
                    projectName,
                    file.getParent(),
                    props.getProperty(Ice3Utilities.TEST_USES_LIBS_PROP));
            }

            // Retrieve old project information
            else if (Ice3Utilities.PROJECT_MAKEFILE.equals(filename)) {
                // Declared outside the try so the finally block can close it when reading fails
                // part way.
                FileReader input = null;

                // On an IOException the error is printed and nothing from this file is added,
                // because the add happens only after reading ends.
                try {
                    // Scan this file
                    boolean done = false;
                    boolean usingLines = false;
                    StringBuffer dependencies = new StringBuffer();

                    // Access the file, which is relative to the scanned directory, for reading.
                    input = new FileReader(new File(getProject().getBaseDir(), file.getPath()));
                    // Scanner paths are relative to the base directory, hence the join above.
                    BufferedReader reader = new BufferedReader(input);
    
                    // Read lines until the dependency list is complete or the file ends
                    String line = EMPTY_STRING;
                    // Only the first USES_PROJECTS assignment and its continuation lines are read;
                    // done stops the loop after the first line without a trailing backslash.
                    while ( ! done && null != line) {
                        line = reader.readLine();
    
                        // Stop at the end of the file
                        if (null == line) {
                            break;
                        }

                        // Trim this line for easier parsing
                        line = line.trim();
    
                        // Test whether we are lookng for the dependencies line and have not found it
                        if ( ! usingLines && line.startsWith(DEPENDENCIES_MKVAR)) {
                            // Remove the dependency makefile variable
                            int start = line.indexOf('=') + 1;
    
                            // Without an assignment there is nothing to scan
                            if (0 == start) {
                                // Scan nothing
                                done = true;
                            }
    
                            // Just copy over the remainder
                            else {
                                // Keeps the text after the first '=', e.g. "USES_PROJECTS = a b \"
                                // becomes "a b \"; the ":=" and "+=" forms also leave just the
                                // list.
                                line = line.substring(start).trim();
                                // This same line then falls into the block below in this pass, so
                                // the first list line is handled like any continuation line.
                                usingLines = true;
                            }
                        }
    
                        // The first time through, we treat this like the previous line
                        if (usingLines) {
                            // The default is the full line
                            int lengthToCopy = line.length();
    
                            // Remove the trailing continuation character from the line.
                            if (line.endsWith(MAKEFILE_CONTINUATION)) {
                                // Drops only the backslash. For example, "a b \" followed by "c"
                                // collects "a b  c "; the extra blanks are delimiters and are
                                // skipped later.
                                lengthToCopy--;
                            }
    
                            // This is the last line of the dependency list
                            else {
                                // A line without a backslash, including an empty one, ends the
                                // list.
                                done = true;
                            }
    
                            // Copy over the next part of the line, with the blank that make reads
                            // in place of a continuation
                            dependencies.append(line.substring(0, lengthToCopy)).append(DEPENDENCY_SEP);
                        }
                    } // look for the "USES_PROJECTS" statement
          
                    // Insert the collected dependencies into the list of rated projects
                    if (usingLines) {
                        // Without an assignment, usingLines stays false and project.mk adds
                        // nothing.
                        addProjectDependencies(
                            projectName,
                            file.getParent(),
                            dependencies.toString());
                    }
                }
                catch (IOException e) {
                    // If there is a problem, then scan a lesser number of dependencies
                    System.out.println(e.toString());
                }
                 
                // If the input channel could not be asssigned, then ignore any
                // problems encountered cleaning it up
                finally {
                    // Only close the channel if it is assigned
                    if (null != input) {
                        // A close failure is ignored; the dependencies were already recorded.
                        try {
                            input.close();
                        }
                        catch (IOException eCleanup) {
                            // do nothing
                        }
                    }
                }
            }
        } // while there are additional projects
    
    } // setupProjects


    /**
     * <p>Build up a list of projects in the order that they need to be passed to the jar task.</p>
     * 
     * @return a list of projects in the order that they need to be passed to the jar task.
     */
    public String getProjectOrder()
    {
        // Reuse the cached ordering
        if (null != projectOrdering) {
            // Only setupProjects clears this cache, so projects added directly through
            // addProjectDependencies after a call do not change the result.
            return projectOrdering;
        }

        // A zero length list is quite easy
        if (0 == rankings.size()) {
            projectOrdering = EMPTY_STRING;
            return projectOrdering;
        }

        // -----------------------------------------------------------
        // Fill in each project's order list with the ranking objects
        // that it depends on.  After this block, the dependencies
        // attribute cannot be trusted.
        // -----------------------------------------------------------

        // This is the collection of all projects
        Collection values = rankings.values();
        Iterator projects = values.iterator();

        // Make a first pass throught the projects that cleans up each one
        while (projects.hasNext()) {
            ProjectRanking currentProject = (ProjectRanking)projects.next();

            // Empty out the prior iteration rankings
            currentProject.rank = null;
            // Links are rebuilt from the dependency strings on each call.
            currentProject.otherRankings = new ArrayList();
        }

        // Make a second pass throught the projects that assigns all dependent project pointers
        projects = values.iterator();
        while (projects.hasNext()) {
            // Delimiters come back as tokens because of the true flag, and the check below drops
            // them.
            ProjectRanking currentProject = (ProjectRanking)projects.next();

            // Now, get to the work of adding all of the rankings that this project depends on
            StringTokenizer dependencies =
                new StringTokenizer(currentProject.dependencies, delimiters, true);

            // Step throughe each dependent project and insert it into the order
            while (dependencies.hasMoreTokens()) {
                String dependentProject = dependencies.nextToken();

                // Calculate if this is a delimitor
                boolean isDelimitor = -1 != delimiters.indexOf(dependentProject);
                
                // We want to ignore all delimiters
                if (!isDelimitor) {
                    // Trim off the .jar extension
                    if (dependentProject.endsWith(JAR_SUFFIX)) {
                        // "foo.jar" becomes "foo" so that JAR names match project names; "foo" is
                        // left as is.
                        dependentProject =
                            dependentProject.substring(
                                0,
                                dependentProject.length() - JAR_SUFFIX_LENGTH);
                    }

                    // Retrieve this project from the hash
                    ProjectRanking dependency = (ProjectRanking)rankings.get(dependentProject);
                    
                    // Add this project to the list of projects we depend on
                    if (null != dependency) {
                        // Names with no project in this tree are dropped, so outside libraries
                        // never block ranking. A name listed twice is added twice, and both copies
                        // are removed in the same later pass.
                        currentProject.otherRankings.add(dependency);
                    }
                }
            }
        }

        // ----------------------------------------------------------------
        // Perform the retrieval of the project list. Assign the rank
        // of this pass to each constructed ProjectRanking object.
        // ----------------------------------------------------------------
        StringBuffer result = new StringBuffer();

        // Seed our scanning with a "guaranteed to be unique" previous object
        Object previousRank = new Object();

        // Pretend that really we are just beginning our work
        boolean stillWorking = true;
        // Each pass is one level of the order. The loop ends after a pass ranks nothing, so
        // projects in a cycle, or depending on one, or naming themselves, are left out of the
        // result.
        while (stillWorking) {
            // Make this true if we ever find something to add
            stillWorking = false;

            // This object is supposed to represent the rank of the current pass through
            Object currentRank = new Object();

            // We will start at the beginning of the collection of projects
            projects = values.iterator();
            // HashMap iteration order decides the order of projects ranked in the same pass, and
            // that order is unspecified.
            while (projects.hasNext()) {
                ProjectRanking currentProject = (ProjectRanking)projects.next();

                // Don't reenter a project to the ranking
                if (null == currentProject.dependencies) {
                    // Null dependencies marks a project ranked in an earlier pass.
                    continue;
                }
                    
                // It is easier to just go through each item always with no restrictions
                ListIterator dependencies = currentProject.otherRankings.listIterator();

                // Remove the project dependencies in this project that had a dependency
                // ranked in the previous list
                while (dependencies.hasNext()) {
                    ProjectRanking otherProject = (ProjectRanking)dependencies.next();

                    // We can remove a dependency if its rank is just behind the current rank
                    if (previousRank == otherProject.rank) {
                       // Only dependencies ranked in the previous pass are removed, and
                       // previousRank starts as a fresh object that matches nothing. A project
                       // therefore never shares a pass with something it depends on. Every
                       // unranked project is visited in each pass, so each dependency is removed
                       // exactly one pass after it is ranked.
                       dependencies.remove();
                    }
                } // while there are more project dependencies to process

                // Now, we see if we can add this project to this rank because there
                // are no unranked projects on which it depends.  We can rank this project
                // if all of the projects on which it depends have previously been ranked.
                if (0 == currentProject.otherRankings.size() && null != currentProject.dependencies) {
                    // We can now rank this project
                    currentProject.rank = currentRank;

                    // This simple assignment shows that no other project need consider the
                    // current project as a preceding project
                    currentProject.dependencies = null;

                    // This project can be added to the list
                    if (0 != result.length()) {
                        // The separator goes only between entries, never before the first or after
                        // the last.
                        result.append(separator);
                    }
                    
                    // Assign the directory as the ordering result value
                    result.append(currentProject.directory);

                    // We will go through this loop again looking for more to do
                    stillWorking = true;
                }
            }

            // Onto the next rank...
            previousRank = currentRank;
        }

        // For example, with a (no dependencies), b ("a.jar") and c ("a b"), the passes rank a,
        // then b, then c, giving "dirA dirB dirC" with the default separator.
        projectOrdering = result.toString();
        return projectOrdering;

    } // getProjectOrder


    /**
     * <p>Pick up the optional token delimiters.</p>
     * 
     * @param delimiters string of second run delimiter characters
     */
    public void setDelimiters(String delimiters)
    {
        // These delimiters also decide which single-character tokens are skipped as separators.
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


} // Ice3Projects
