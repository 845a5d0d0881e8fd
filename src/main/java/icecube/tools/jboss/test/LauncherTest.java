/*
 * Drives the Launcher MBean on the platform MBeanServer the way JBoss would, with MockApp as the
 * application, and checks what gets logged. setUp registers a new Launcher under a test-specific
 * name and sets Application and CommandLine; start() then sets LaunchedAtStart and invokes the
 * create and start lifecycle steps in that order. An appender on the root log4j logger collects
 * every rendered message, and the tests poll that list for the finish message before asserting on
 * the per-argument messages.
 */
package icecube.tools.jboss.test;

import icecube.tools.jboss.Launcher;

import java.lang.management.ManagementFactory;
import java.util.List;
import java.util.Vector;

import javax.management.Attribute;
import javax.management.MBeanServer;
import javax.management.ObjectName;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;

/**
 * Test the Launcher service through its MBean, as JBoss drives it
 *
 */
public class LauncherTest extends TestCase {

    /**
     * The quoted "two words" is expected back as a single argument, printed without its quotes.
     */
    private static final String FINISHED =
        "Finished execution of: " + MockApp.class.getName() +
        " alpha 42 2.5 two words";

    private MBeanServer server;

    private ObjectName name;

    /**
     * Vector's methods are synchronized, so appends from whichever thread logs and contains()
     * calls from the polling test thread do not interleave.
     */
    private List messages = new Vector();

    private AppenderSkeleton appender = new AppenderSkeleton() {
            protected void append(LoggingEvent event) {
                messages.add(event.getRenderedMessage());
            }

            public void close() {
            }

            public boolean requiresLayout() {
                return false;
            }
        };

    public LauncherTest(String name) {
        super(name);
    }

    protected void setUp() throws Exception {
        Logger.getRootLogger().addAppender(appender);

        server = ManagementFactory.getPlatformMBeanServer();
        // The test name in the ObjectName keeps each test's registration on the shared platform
        // server distinct; tearDown unregisters it.
        name = new ObjectName("icecube.tools:service=Launcher,test=" + getName());
        server.registerMBean(new Launcher(), name);

        server.setAttribute(name, new Attribute("Application",
                                                MockApp.class.getName()));
        server.setAttribute(name, new Attribute("CommandLine",
                                                "alpha 42 2.5 \"two words\""));
    }

    protected void tearDown() throws Exception {
        server.unregisterMBean(name);
        Logger.getRootLogger().removeAppender(appender);
    }

    /**
     * Starts the service as JBoss's ServiceController does
     *
     * @param launchedAtStart whether the application is launched at start
     */
    private void start(boolean launchedAtStart) throws Exception {
        server.setAttribute(name, new Attribute("LaunchedAtStart",
                                                Boolean.valueOf(launchedAtStart)));

        // invoke picks the operation by its parameter types given as class names;
        // jbossInternalLifecycle takes one String.
        String[] signature = {String.class.getName()};
        server.invoke(name, "jbossInternalLifecycle", new Object[] {"create"},
                      signature);
        server.invoke(name, "jbossInternalLifecycle", new Object[] {"start"},
                      signature);
    }

    /**
     * Waits a while for the launched application to finish
     *
     * @param finished the message logged when it has finished
     */
    private void waitForFinish(String finished) throws InterruptedException {
        // Polls every 50 ms for at most 100 tries, about 5 seconds, and returns quietly on timeout
        // so the caller's assertion reports the failure.
        for (int tries = 0; 100 != tries && !messages.contains(finished); tries++) {
            Thread.sleep(50);
        }
    }

    public void testLaunchedAtStart() throws Exception {
        start(true);
        waitForFinish(FINISHED);

        assertTrue(messages.contains("Arg number 0 is: alpha"));
        assertTrue(messages.contains("Arg number 1 is: 42"));
        assertTrue(messages.contains("Arg number 2 is: 2.5"));
        assertTrue(messages.contains("Arg number 3 is: two words"));
        assertTrue(messages.contains(FINISHED));
    }

    public void testLaunchOperation() throws Exception {
        start(false);
        // With LaunchedAtStart false, nothing should have run after half a second.
        Thread.sleep(500);
        assertFalse(messages.contains("Arg number 0 is: alpha"));

        // launch takes no parameters, so both the argument array and the signature are null.
        server.invoke(name, "launch", null, null);
        waitForFinish(FINISHED);
        assertTrue(messages.contains(FINISHED));
    }

    public void testOptionsAndPaths() throws Exception {
        // Option flags and relative paths are expected to reach the application unchanged.
        server.setAttribute(name, new Attribute("CommandLine",
                                                "-v ../conf/x.xml 42"));
        start(true);

        String finished = "Finished execution of: " +
            MockApp.class.getName() + " -v ../conf/x.xml 42";
        waitForFinish(finished);
        assertTrue(messages.contains(finished));
    }

    public static Test suite() {
        return new TestSuite(LauncherTest.class);
    }

    public static void main(String[] args) {
        TestRunner.run(suite());
    }

}
