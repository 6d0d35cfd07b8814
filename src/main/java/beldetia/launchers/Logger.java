package beldetia.launchers;

import java.io.File;
import java.io.FileWriter;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

public class Logger {
    private File logfile = null;

    /**
     * Creates any missing parent directories so later writes can open the file. A bare filename
     * has no parent and resolves against the working directory.
     */
    public Logger(String filename) {
        logfile = new File(filename);
        File parent = logfile.getParentFile();
        if (parent != null && !(parent.exists()))
            parent.mkdirs();
    }

    /**
     * Each call reopens the file without append, so it holds only the latest message. If writing
     * fails, the message appears in an error dialog instead.
     */
    public void errMsg(String msg) {
        try {
            FileWriter writer = new FileWriter(logfile);
            writer.write(msg + "\n");
            writer.close();
        } catch (Exception e) {
            // The dialog's hidden owner frame is disposed, or it keeps the program running.
            JFrame frame = new JFrame();
            JOptionPane.showMessageDialog(frame, msg,
                    "Error " + logfile,
                    JOptionPane.ERROR_MESSAGE);
            frame.dispose();
        }
    }

    public static File getCxnDir() {
        File cxnDir = null;
        String home = System.getProperty("user.home");

        // A "/" separator gets the hidden ".beldetia" folder under home; other systems get
        // "beldetia".
        if (File.separator.equals("/"))
            cxnDir = new File(home + File.separator + ".beldetia");
        else
            cxnDir = new File(home + File.separator + "beldetia");

        return (cxnDir);
    }
}
