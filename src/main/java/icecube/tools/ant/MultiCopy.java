package icecube.tools.ant;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.taskdefs.Copy;
import org.apache.tools.ant.types.FilterSet;

public class MultiCopy
    extends Copy
{

    private String files;

    private String regex;

    private String token;


    protected void doFileOperations()
    {
        if (null == files) {
            throw new BuildException(
                            "A files list must be supplied in a " +
                            "\"files\" attribute.", getLocation());
        }

        StringTokenizer allValues = new StringTokenizer(files);
        while (allValues.hasMoreElements()) {

            String value = allValues.nextToken();

            // keep the original copy maps
            Hashtable originals = new Hashtable(fileCopyMap);

            Enumeration e = originals.keys();
            while(e.hasMoreElements()) {

                String fromFile = (String)e.nextElement();
                String[] toFiles = (String[])originals.get(fromFile);
                String[] newToFiles = new String[toFiles.length];
                for (int i=0; i<toFiles.length; ++i) {
                    String toFile = toFiles[i].replaceAll(regex, value);
                    newToFiles[i] = toFile;
                }

                // set up the copy map to the new destination(s)
                fileCopyMap.put(fromFile, newToFiles);
            }

            // set up a filter set mapping from token to value
            FilterSet tmpSet = new FilterSet();
            tmpSet.addFilter(token, value);

            // add the filter set
            getFilterSets().add(tmpSet);

            // do the actual work, every file once
            super.doFileOperations();

            // reset the original copy maps
            fileCopyMap.putAll(originals);

            // remove the temporary filter set
            getFilterSets().remove(tmpSet);

        }
    }


    public void setFiles(String files)
    {
        this.files = files;
    }

    public void setRegex(String regex)
    {
        this.regex = regex;
    }

    public void setToken(String token)
    {
        this.token = token;
    }
}
