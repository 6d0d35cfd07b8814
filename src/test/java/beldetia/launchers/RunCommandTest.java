/*
 * Runs RunCommand against real processes while System.out is redirected into a buffer, and checks
 * what it echoes and what it logs. Each test gets a fresh Logger on error.log in its own temporary
 * folder. The setup and teardown methods swap standard output before each test and restore it
 * after.
 */
package beldetia.launchers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class RunCommandTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    /**
     * Kept so the teardown method can put back the real standard output.
     */
    private final PrintStream stdout = System.out;
    private File logFile;
    private Logger logger;

    @Before
    public void captureOutput() {
        // Autoflush makes each println reach the buffer before the assertions read it.
        System.setOut(new PrintStream(out, true));
        logFile = new File(tmp.getRoot(), "error.log");
        logger = new Logger(logFile.getPath());
    }

    @After
    public void restoreOutput() {
        System.setOut(stdout);
    }

    /** More output than a pipe holds is echoed whole, and the line is logged first. */
    @Test(timeout = 30000)
    public void echoesLargeOutputAndLogsDebugLine() throws Exception {
        assertTrue(RunCommand.command("seq 1 200000", logger));
        StringBuilder expected = new StringBuilder();
        for (int i = 1; i <= 200000; i++) expected.append(i).append('\n');
        // The echoed text is followed by one extra line separator.
        assertEquals(expected + System.lineSeparator(), out.toString());
        // The debug line alone is in the log, so a successful run logs nothing else.
        assertEquals("[Debug]: seq 1 200000\n", Files.readString(logFile.toPath()));
    }

    /** Output that is not ASCII is echoed as the characters it encodes; the build sets UTF-8. */
    @Test
    public void echoesOutputDecodedInTheDefaultCharset() throws Exception {
        // The octal escapes are the two UTF-8 bytes of é.
        assertTrue(RunCommand.command("printf h\\303\\251llo", logger));
        assertEquals("h\u00e9llo" + System.lineSeparator(), out.toString());
    }

    /** Run as a user runs it, a command writing more to standard error than a pipe holds ends. */
    @Test(timeout = 30000)
    public void commandWritingMuchToStandardErrorEnds() throws Exception {
        File script = tmp.newFile("err.sh");
        Files.writeString(script.toPath(), "seq 1 200000 >&2\necho done\n");
        // RunCommand's main runs in a separate JVM on the test classes, so it sees the script's
        // output as a user would.
        Process run = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
                StartInstaller.getCodeBaseDir(), "beldetia.launchers.RunCommand", "sh",
                script.getPath())
                .directory(tmp.getRoot()).redirectError(ProcessBuilder.Redirect.DISCARD).start();
        // The script's own line, then the trailing newline RunCommand adds.
        assertEquals("done\n\n", new String(run.getInputStream().readAllBytes()));
        assertEquals(0, run.waitFor());
    }

    @Test
    public void lineThatCannotStartReturnsFalseAndIsLogged() throws Exception {
        // A program that cannot be found makes command return false.
        assertFalse(RunCommand.command("no-such-program-here --now", logger));
        assertEquals("Runtime error: no-such-program-here --now\n",
                Files.readString(logFile.toPath()));
    }

    /** Reaches stubs/cscript.exe, which the build puts on PATH. */
    @Test
    public void runScriptHandsTheScriptToCscript() throws Exception {
        File script = tmp.newFile("my script.vbs");
        assertTrue(RunCommand.runScript(script.getPath(), logger));
        // The assertion message prints the captured output if the path is missing.
        assertTrue(out.toString(), out.toString().contains(" " + script.getPath() + " "));
    }
}
