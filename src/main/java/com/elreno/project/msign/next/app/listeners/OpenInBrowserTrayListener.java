/*
 * Base tray action that opens a page of the local web server in the default browser. It reads the
 * port from AppProperties on each click, so it uses the port the server reported at startup.
 * Subclasses pass only the page name.
 */
package com.elreno.project.msign.next.app.listeners;

import com.elreno.project.msign.next.core.util.AppProperties;

import java.awt.Desktop;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URI;
import java.util.ResourceBundle;

import javax.swing.JOptionPane;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OpenInBrowserTrayListener implements ActionListener {
    private final static Logger LOGGER = LoggerFactory.getLogger(OpenInBrowserTrayListener.class);

    private final static String LOCALHOST = "http://localhost:%d/%s";

    private final String pageName;

    protected final ResourceBundle resourceBundle;

    public OpenInBrowserTrayListener(final String pageName) {
        this.pageName = pageName;
        this.resourceBundle = ResourceBundle.getBundle("bundles.msign");
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        final int port = AppProperties.getAppProperties().getLocalPort();

        final String endpoint = String.format(LOCALHOST, port, pageName);
        try {
            Desktop desktop = Desktop.isDesktopSupported() ? Desktop.getDesktop() : null;

            // A missing desktop or missing browse support is thrown into the catch, so it ends in
            // the same dialog as a failed browse.
            if (desktop == null || !desktop.isSupported(Desktop.Action.BROWSE)) {
                throw new NullPointerException();
            }
            LOGGER.info("Opening mNext {} in browser", pageName);

            desktop.browse(new URI(endpoint));

        } catch (final Exception error) {
            LOGGER.warn("Can't opent mNext {} in browser", pageName);
            // The message key is built from the page name, for example
            // dialog.cant.open.about.html.in.browser.
            JOptionPane.showMessageDialog(null, resourceBundle.getString(String.format("dialog.cant.open.%s.in.browser", pageName)),
                    "",
                    JOptionPane.PLAIN_MESSAGE);
        }
    }

}
