package icecube.tools.jboss;

import org.jboss.system.ServiceMBean;

/**
 * Launcher service management interface.
 *
 */
public interface LauncherMBean extends ServiceMBean {

    /**
     * Returns whether the application is launched when the service starts.
     */
    boolean isLaunchedAtStart();

    /**
     * The name of the class with main to be invoked.
     */
    String getApplication();

    /**
     * Returns the command line
     */
    String getCommandLine();

    /**
     * Invokes main of the application on a separate thread.
     */
    void launch() throws ClassNotFoundException, NoSuchMethodException;

    /**
     * The name of the class with main to be invoked.
     */
    void setApplication(String application);

    /**
     * Sets the command line passed to the application's main.
     */
    void setCommandLine(String commandLine);

    /**
     * Sets whether the application is launched when the service starts.
     */
    void setLaunchedAtStart(boolean launchedAtStart);
}
