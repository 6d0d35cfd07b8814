package beldetia.launchers;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class RunCommand {

    public static boolean debug = true;

    /**
     * Runs a Windows Script Host script in batch mode. The path is quoted so spaces in it survive.
     */
    public static boolean runScript(String arg, Logger logger) {
        return command("cscript.exe //B \"" + arg + "\"", logger);
    }

    public static boolean command(String arg, Logger logger) {
        return command(arg, logger, true);
    }

    /** Splits the command line at each run of whitespace. */
    public static boolean command(String arg, Logger logger, boolean wait) {
        return (command(arg.trim().split("\\s+"), logger, wait));
    }

    /**
     * Runs the argument list as given, so one argument may hold spaces. Returns true once the
     * process starts, even if it later fails, and false on I/O failure or interruption. With wait,
     * it reads the process's standard output as it comes, waits for the exit, then echoes that
     * output, decoded in the default charset; its standard error goes to the launcher's own.
     * Without wait, the process takes all the launcher's standard streams, so it outlives the
     * launcher.
     */
    public static boolean command(String[] argv, Logger logger, boolean wait) {
        String arg = String.join(" ", argv);
        try {
            // With debug on, every command line is logged before it runs.
            if (debug)
                logger.errMsg("[Debug]: " + arg);
            ProcessBuilder builder = new ProcessBuilder(argv)
                    .redirectError(ProcessBuilder.Redirect.INHERIT);
            Process process = wait ? builder.start() : builder.inheritIO().start();
            if (wait) {
                InputStream istr = process.getInputStream();
                int c = -1;
                ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                while ((c = istr.read()) != -1) buffer.write(c);
                istr.close();
                process.waitFor();
                System.out.println(buffer.toString());
            }
            return (true);
        } catch (IOException e) {
            logger.errMsg("Runtime error: " + arg);
        } catch (InterruptedException e) {
            logger.errMsg("Command is halt: " + arg);
        }
        return (false);
    }

    public static void main(String argv[]) {
        if (argv.length < 1) {
            System.err.println("no argument");
            System.exit(1);
        }
        StringBuffer command = new StringBuffer();
        // Arguments are joined with single spaces, leaving a trailing one. Quoting that grouped an
        // argument is lost.
        for (int i = 0; i < argv.length; i++) command.append(argv[i] + " ");
        Logger logger = new Logger("error.log");
        command(command.toString(), logger);
    }
}
