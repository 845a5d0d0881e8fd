package icecube.tools.jboss.test;

import icecube.icebucket.logging.LoggingConsumer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Mock application that logs its arguments
 *
 */
public class MockApp {
    private MockApp()
    {
        // prevents instantiation, only main is used.
    }

    /**
     * Logs each of the arguments
     *
     * @param args the arguments to log
     */
    public static void main(String[] args) {
        LoggingConsumer.installDefault();
        Log systemlogger = LogFactory
            .getLog("icecube.icebucket.jboss.test.MockApp");

        for(int index = 0, argCount = args.length; argCount != index; index++)
        {
            systemlogger.info("Arg number " + index + " is: " + args[index]);
        }
    }
}
