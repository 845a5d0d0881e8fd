/*
 * Runs another class's public static main(String[]) on a new thread, either at JBoss service start
 * when launchedAtStart is set or whenever launch() is called. The command line is split into an
 * argument array by parseCommandLine, the class is loaded through this class's own loader and main
 * is looked up before the thread starts, so a missing class or method reaches the caller, not the
 * thread. When main returns, a line naming the class and its arguments is logged.
 */
package icecube.tools.jboss;

import java.io.IOException;
import java.io.Reader;
import java.io.StreamTokenizer;
import java.io.StringReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Vector;

import org.jboss.system.ServiceMBeanSupport;

/**
 *  MBean that runs a class's main method on a separate thread.
 */
public class Launcher
    extends ServiceMBeanSupport
    implements LauncherMBean {

    private static final String MAIN_NAME = "main";

    // suffix stripped from numeric tokens that hold a whole number
    private static final String END_OF_INT = ".0";

    // name of the class whose main is invoked
    private String application;

    // command line passed to main
    private String commandLine;

    // am I launched when I start?
    private boolean launchedAtStart;

    // 
    // implementation of LauncherMBean
    // 

    /**
     * @see LauncherMBean
     */
    public String getApplication() {
        return application;
    }

    /**
     * @see LauncherMBean
     */
    public String getCommandLine() {
        return commandLine;
    }

    /**
     * Whether the application is launched when the service starts.
     */
    public boolean isLaunchedAtStart() {
        return launchedAtStart;
    }

    /**
     * A null command line gives main an empty argument array.
     */
    public void launch() throws ClassNotFoundException, NoSuchMethodException{
        launch(application, commandLine);
    }

    private void launch(String application, String commandLine)
        throws ClassNotFoundException, NoSuchMethodException{

        // load the application class
        Class clazz =
            this.getClass().getClassLoader().loadClass(application);

        String[] arguments = parseCommandLine(commandLine);

        // The joined text serves only the completion message; main receives the array itself.
        StringBuffer parsedArguments = new StringBuffer();
        int finished = arguments.length;
        for(int arg = 0; finished != arg; arg++){
            if (0 != arg) {
                parsedArguments.append(" ");
            }
            parsedArguments.append(arguments[arg]);
        }

        Class[] parameters = new Class[]{arguments.getClass()};
        final Method mainMethod = clazz.getMethod(MAIN_NAME, parameters);

        // Wrapping the array makes invoke pass it as main's single parameter instead of spreading
        // its elements.
        final Object[] objects = new Object[]{arguments};

        final String announce =
            "Finished execution of: "+
            application+ " "+ parsedArguments.toString();

        Thread thread = new Thread(){
                public void run(){
                    // The completion line is logged only on a normal return; anything main throws
                    // arrives wrapped in InvocationTargetException and is printed to standard
                    // error.
                    try{
                        // run the application's main
                        mainMethod.invoke(null, objects);

                        // report completion
                        log.info(announce);

                    }catch(IllegalAccessException e){
                        e.printStackTrace();
                    }catch(IllegalArgumentException e){
                        e.printStackTrace();
                    }catch(InvocationTargetException e){
                        e.printStackTrace();
                    }
                }
            };

        // launch on a separate thread
        thread.start();
    }

    /**
     * Splits on blanks, with single or double quotes grouping text: a 'b c' 8080 gives the three
     * arguments a, b c and 8080.
     */
    private static String[] parseCommandLine(String commandLine){

        String[] split = null;

        List list = new Vector();

        Reader reader = new StringReader(null == commandLine ? "" : commandLine);
        StreamTokenizer tokenizer = new StreamTokenizer(reader);

        // only blanks and quotes split arguments, numbers start with a digit
        tokenizer.ordinaryChars('-', '/');
        // Every printable non-blank ASCII character becomes a word character, but digits keep
        // their number type, so a token starting with a digit is still read as a number; the
        // ordinaryChars call above stops '-' and '.' from starting one.
        tokenizer.wordChars('!', '~');
        tokenizer.quoteChar('"');
        tokenizer.quoteChar('\'');
        try{
            String token = null;
            int tokenValue;
            while(-1 != (tokenValue = tokenizer.nextToken())){

                if(StreamTokenizer.TT_NUMBER == tokenValue){

                    // Numbers arrive as doubles, so 8080 reads back as 8080.0 and the trailing .0
                    // is cut below, while 1.5 stays 1.5.
                    Number number = new Double(tokenizer.nval);

                    token = number.toString();

                    int offset = token.length() - END_OF_INT.length();
                    if(0 <= offset && token.startsWith(END_OF_INT, offset)){
                        token = token.substring(0, offset);
                    }

                }else{

                    token = tokenizer.sval;
                }

                // Characters the tokenizer leaves ordinary yield no string and are dropped.
                if (null != token) {
                    list.add(token);
                }
            }

            int finished = list.size();
            split = new String[finished];
            for (int index = 0; finished != index; index++) {
                split[index] = (String)list.get(index);
            }
        }catch(IOException e){
            e.printStackTrace();
        }

        return split;
    }

    /**
     * @see LauncherMBean
     */
    public void setApplication(String application) {
        this.application = application;
    }

    /**
     * @see LauncherMBean
     */
    public void setCommandLine(String commandLine) {
        this.commandLine = commandLine;
    }

    /**
     * Sets whether the application is launched when the service starts.
     */
    public void setLaunchedAtStart(boolean launchedAtStart) {
        this.launchedAtStart = launchedAtStart;
    }

    protected void startService()
        throws Exception {

        if(launchedAtStart){
            launch();
        }

    }

    /**
     * Takes the class name and the whole command line as two arguments, so a multi-word command
     * line must be quoted in the shell; the started thread is not a daemon, so it keeps the JVM
     * alive until that main ends.
     */
    public static void main(String[] args)
        throws NoSuchMethodException, ClassNotFoundException {

        Launcher me = new Launcher();

        me.launch(args[0], args[1]);

    }
}
