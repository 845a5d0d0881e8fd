package icecube.tools.ant;

/**
 * <p>A task that transforms a package name into the directory path that
 * holds it, e.g. "icecube.daq.x" into "icecube/daq/x".</p>
 *
 */
public class PackageDir extends CharacterReplace
{
    /**
     * <p>Replace the package separators with directory separators.</p>
     */
    public PackageDir()
    {
        setOld(".");
        setNew("/");

    } // PackageDir constructor


    /**
     * <p>Pick up the package name to transform.</p>
     * 
     * @param packageName the dotted package name
     */
    public void setPackage(String packageName)
    {
        setSource(packageName);

    } // setPackage


} // PackageDir
