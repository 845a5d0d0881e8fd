/*
 * Stand-in for icecube.icebucket.logging.LoggingConsumer, a class of
 * IceCube's icebucket library that no registry serves.  Only the member
 * that this project calls is here: installDefault() gives the logging a
 * default console output by handing on to log4j's basic configuration.
 */
package icecube.icebucket.logging;

import org.apache.log4j.BasicConfigurator;

public class LoggingConsumer
{
    /** Set once the default output has been installed */
    private static boolean installed;

    private LoggingConsumer()
    {
        // only the static method is used
    }

    /**
     * <p>Install a default console output for the logging, once.</p>
     */
    public static synchronized void installDefault()
    {
        if (!installed) {
            BasicConfigurator.configure();
            installed = true;
        }
    }
}
