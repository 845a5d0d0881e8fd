/*
 * Does the JBoss server's part for the Launcher service, and no more: JBoss
 * itself is not rebuilt.  It registers a Launcher on the JDK's platform
 * MBeanServer, sets its attributes through JMX, and drives its lifecycle
 * the way JBoss's ServiceController does.
 *
 * java -cp "target/classes:target/lib/*" examples/LauncherService.java <class> "<command line>"
 */
import icecube.tools.jboss.Launcher;

import java.lang.management.ManagementFactory;

import javax.management.Attribute;
import javax.management.MBeanServer;
import javax.management.ObjectName;

public class LauncherService
{
    public static void main(String[] args)
        throws Exception
    {
        MBeanServer server = ManagementFactory.getPlatformMBeanServer();
        ObjectName name = new ObjectName("icecube.tools:service=Launcher");
        server.registerMBean(new Launcher(), name);

        server.setAttribute(name, new Attribute("Application", args[0]));
        server.setAttribute(name, new Attribute("CommandLine", args[1]));
        server.setAttribute(name, new Attribute("LaunchedAtStart", Boolean.TRUE));

        String[] signature = {String.class.getName()};
        server.invoke(name, "jbossInternalLifecycle", new Object[] {"create"}, signature);
        server.invoke(name, "jbossInternalLifecycle", new Object[] {"start"}, signature);
    }
}
