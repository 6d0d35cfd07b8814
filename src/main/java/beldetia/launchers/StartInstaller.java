/*
 * Finds a platform-specific installer beside the jar or class directory that holds this class and
 * starts it without waiting, or on macOS only tells the user which file to launch. The static
 * block picks the platform and file extension from "os.name". The constructor builds the file
 * name, tries a "_with_jre" variant on windows and linux, and passes the command to RunCommand.
 * getCodeBaseDir supplies the directory from the class's own resource URL.
 */
package beldetia.launchers;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLDecoder;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

public class StartInstaller {
    /**
     * Set once by the static block and read by the constructor; any OS name not starting with
     * "windows" or "mac os x" counts as linux.
     */
    private static String PLATFORM;
    private static String EXE_TYPE;

    static {
        String osName = System.getProperty("os.name").toLowerCase();
        if (osName.startsWith("windows")) {
            PLATFORM = "windows";
            EXE_TYPE = "exe";
        } else if (osName.startsWith("mac os x")) {
            PLATFORM = "macos";
            EXE_TYPE = "dmg";
        } else {
            PLATFORM = "linux";
            EXE_TYPE = "sh";
        }
    }

    public StartInstaller(String sname, String lname)
            throws IOException {

        Logger logger = null;
        File file = null;

        // Errors go to home\beldetia\startinstaller.err on windows, otherwise
        // home/.beldetia/startinstaller.err; Logger creates missing parent folders.
        if (PLATFORM.equals("windows"))
            logger = new Logger(System.getProperty("user.home") + File.separator + "beldetia"
                    + File.separator + "startinstaller.err");
        else
            logger = new Logger(System.getProperty("user.home") + "/.beldetia/startinstaller.err");

        // Example: sname "app" on linux gives "app-linux.sh", and the fallback below gives
        // "app-linux_with_jre.sh".
        String filename = sname + "-" + PLATFORM + "." + EXE_TYPE;
        String codeBaseDir = getCodeBaseDir();
        if (codeBaseDir == null) {
            throw new IOException("Cannot determine base dir.");
        }
        String path = codeBaseDir + File.separator + filename;
        file = new File(path);
        if (PLATFORM.equals("windows") && !file.exists()) {
            filename = sname + "-" + PLATFORM + "_with_jre." + EXE_TYPE;
            path = codeBaseDir + File.separator + filename;
            file = new File(path);
        }
        if (PLATFORM.equals("linux") && !file.exists()) {
            filename = sname + "-" + PLATFORM + "_with_jre." + EXE_TYPE;
            path = codeBaseDir + File.separator + filename;
            file = new File(path);
        }
        // When neither name exists, nothing runs and nothing is logged or shown.
        if (file.exists()) {
            // The sh command is the linux default; windows runs the exe directly.
            String[] cmd = {"sh", file.getAbsolutePath()};
            if (PLATFORM.equals("windows")) {
                cmd = new String[] {file.getAbsolutePath()};
            } else if (PLATFORM.equals("macos")) {
                cmd = new String[] {"sh", codeBaseDir + "/autoinstall4macosx.sh" + filename,
                        lname + " Installer"};
            }
            // With wait false the installer takes over the standard streams and keeps running
            // after this launcher exits; the returned flag is ignored.
            if (!PLATFORM.equals("macos"))
                RunCommand.command(cmd, logger, false);
            else {
                // The dialog's hidden owner frame is disposed, or it keeps the program running.
                JFrame frame = new JFrame();
                JOptionPane.showMessageDialog(frame,
                        "If you would like to install " + lname +
                                " please launch \n" + file.getAbsolutePath(),
                        lname,
                        JOptionPane.WARNING_MESSAGE);
                frame.dispose();
            }
        }
    }

    public static void main(String[] args) {
        if (args.length < 2) {
            System.err.println("StartInstaller <shortname> <fullname>");
            System.exit(1);
        }
        String shortname = args[0];
        String longname = args[1];
        try {
            new StartInstaller(shortname, longname);
        } catch (IOException e) {
            System.err.println(e.getMessage());
        }
    }

	/*
	 * get the directory the running class was loaded from
	 */
    public static String getCodeBaseDir() {
        final String classResource = "/beldetia/launchers/StartInstaller.class";
        URL url = StartInstaller.class.getResource(classResource);
        if (url == null)
            return null;
        String path = url.getPath();
        // Example: a jar URL path "file:/opt/app/lib.jar!/beldetia/launchers/StartInstaller.class"
        // becomes "file:/opt/app/lib.jar!", then "/opt/app/lib.jar!", and below "/opt/app/".
        String jarFilePath = path.substring(0, path.lastIndexOf(classResource));
        if (jarFilePath.startsWith("file:")) {
            jarFilePath = jarFilePath.substring("file:".length());
        }
        if (jarFilePath.endsWith("!")) {
            jarFilePath = jarFilePath.substring(0, jarFilePath.length() - 1);
            jarFilePath = jarFilePath.substring(0, jarFilePath.lastIndexOf("/")
                    + 1);
        }
        // Decodes escapes such as "%20" so paths with spaces resolve; a "+" stays a plus.
        jarFilePath = URLDecoder.decode(jarFilePath.replace("+", "%2B"));
        File file = new File(jarFilePath);
        try {
            // Canonicalizing resolves relative parts and drops the trailing slash, so callers
            // append File.separator themselves.
            return file.getCanonicalPath();
        } catch (IOException e) {
            System.err.println("Incorrect code base syntax:" + jarFilePath);
            return null;
        }
    }
}
