/*
 * Tray action that opens the log file under the user's home directory with the desktop's default
 * program for that file. When opening fails with an IOException, it shows a localized dialog.
 */
package com.elreno.project.msign.next.app.listeners;

import java.awt.Desktop;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.nio.file.Paths;
import java.util.ResourceBundle;

import javax.swing.JOptionPane;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OpenMNextLogTrayListener implements ActionListener {
    private final static Logger LOGGER = LoggerFactory.getLogger(OpenMNextLogTrayListener.class);

    private static final String PATH_TO_LOG = "/.mNextLog/logging.log";

    protected final ResourceBundle resourceBundle;

    public OpenMNextLogTrayListener() {
        this.resourceBundle = ResourceBundle.getBundle("bundles.msign");
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        String userHome = System.getProperty("user.home");
        try {
            // Paths.get joins the home directory and the log path, so on Unix /home/u gives
            // /home/u/.mNextLog/logging.log.
            Desktop.getDesktop().open(Paths.get(userHome, PATH_TO_LOG).toFile());
        } catch (IOException error) {
            // The error is logged with its stack trace before the modal dialog blocks until it is
            // closed.
            LOGGER.warn("General IOException exception occurred. "
                    + "Can't open log file Error - {}", error.getMessage(), error);

            JOptionPane.showMessageDialog(null,
                    resourceBundle.getString("dialog.cant.open.log.file"),
                    "",
                    JOptionPane.PLAIN_MESSAGE);
        }

    }

}
