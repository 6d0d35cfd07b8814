/*
 * Checks that Logger replaces its file's content with each new message, creating missing parent
 * folders, and falls back to an error dialog when the file cannot be written.
 */
package beldetia.launchers;

import static org.junit.Assert.assertEquals;

import java.awt.HeadlessException;
import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class LoggerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void keepsOnlyTheLatestMessageInFoldersItMakes() throws Exception {
        File file = new File(tmp.getRoot(), "a/b/log.err");
        Logger logger = new Logger(file.getPath());
        logger.errMsg("first");
        logger.errMsg("second");
        // Two calls leave only the second message, with a newline added.
        assertEquals("second\n", Files.readString(file.toPath()));
    }

    /** The tests run headless, where the error dialog throws instead of waiting for a click. */
    @Test(expected = HeadlessException.class)
    public void showsErrorDialogWhenItCannotWrite() {
        // The temporary root is a folder, so writing it as the log file fails.
        new Logger(tmp.getRoot().getPath()).errMsg("lost");
    }
}
