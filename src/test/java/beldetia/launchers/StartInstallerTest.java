package beldetia.launchers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Runs on Linux, where installers are "<short>-linux[_with_jre].sh" started through sh. */
public class StartInstallerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final File codeBase = new File(StartInstaller.getCodeBaseDir());
    private final List<File> installers = new ArrayList<File>();
    private final String home = System.getProperty("user.home");

    /** Writes an installer into the code base folder, the class folder while tests run. */
    private File installer(String name, String script) throws Exception {
        File file = new File(codeBase, name);
        Files.writeString(file.toPath(), script);
        installers.add(file);
        return (file);
    }

    /** The launcher logs under user.home, so it is the test's own folder. */
    @Before
    public void useTemporaryHome() {
        System.setProperty("user.home", tmp.getRoot().getPath());
    }

    @After
    public void removeInstallersAndRestoreHome() {
        for (File file : installers) file.delete();
        System.setProperty("user.home", home);
    }

    /** The installer runs apart from the test, so its file is awaited for up to ten seconds. */
    private static String awaitContent(File file, String content) throws Exception {
        for (int i = 0; i < 100; i++) {
            if (file.exists() && Files.readString(file.toPath()).equals(content))
                break;
            Thread.sleep(100);
        }
        return (file.exists() ? Files.readString(file.toPath()) : null);
    }

    /** Started as a user starts it, the installer goes on printing after the launcher has ended. */
    @Test
    public void startsInstallerThroughShAndItOutlivesTheLauncher() throws Exception {
        File script = installer("outlive-linux.sh",
                "echo start > marker\nsleep 1\necho \"installing\"\necho done >> marker\n");
        Process launcher = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                "-Duser.home=" + tmp.getRoot(), "-cp", codeBase.getPath(),
                "beldetia.launchers.StartInstaller", "outlive", "Outlive App")
                .directory(tmp.getRoot()).redirectErrorStream(true)
                .redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        assertEquals(0, launcher.waitFor());
        File log = new File(tmp.getRoot(), ".beldetia/startinstaller.err");
        assertEquals("[Debug]: sh " + script.getPath() + "\n", Files.readString(log.toPath()));
        assertEquals("start\ndone\n", awaitContent(new File(tmp.getRoot(), "marker"), "start\ndone\n"));
    }

    @Test
    public void fallsBackToWithJreInstallerAndStartsNothingWithoutOne() throws Exception {
        File ran = new File(tmp.getRoot(), "ran");
        File script = installer("fallback-linux_with_jre.sh", "echo with_jre > '" + ran + "'\n");
        new StartInstaller("fallback", "Fallback App");
        assertEquals("with_jre\n", awaitContent(ran, "with_jre\n"));
        File log = new File(Logger.getCxnDir(), "startinstaller.err");
        assertEquals("[Debug]: sh " + script.getPath() + "\n", Files.readString(log.toPath()));
        log.delete();
        new StartInstaller("missing", "Missing App");
        assertFalse(log.exists());
    }

    /**
     * Loaded from a jar, the code base is the jar's folder, its "%20" decoded to a space, and the
     * installer there starts though its path holds that space.
     */
    @Test
    public void jarInFolderWithSpaceStartsTheInstallerBesideIt() throws Exception {
        File folder = tmp.newFolder("code base");
        File jar = new File(folder, "launchers.jar");
        try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar))) {
            for (String name : new String[] {"StartInstaller", "RunCommand", "Logger"}) {
                String entry = "beldetia/launchers/" + name + ".class";
                out.putNextEntry(new JarEntry(entry));
                out.write(Files.readAllBytes(new File(codeBase, entry).toPath()));
            }
        }
        File ran = new File(tmp.getRoot(), "ran");
        Files.writeString(new File(folder, "spaced-linux.sh").toPath(),
                "echo ran > '" + ran + "'\n");
        try (URLClassLoader loader = new URLClassLoader(new URL[] {jar.toURI().toURL()},
                ClassLoader.getPlatformClassLoader())) {
            Class<?> loaded = loader.loadClass("beldetia.launchers.StartInstaller");
            assertEquals(folder.getCanonicalPath(), loaded.getMethod("getCodeBaseDir").invoke(null));
            loaded.getConstructor(String.class, String.class).newInstance("spaced", "Spaced App");
            assertEquals("ran\n", awaitContent(ran, "ran\n"));
        }
    }
}
