/*
 * Tray menu action that logs and then ends the whole JVM with status 0, which also stops the web
 * server thread started at launch.
 */
package com.elreno.project.msign.next.app.listeners;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ExitTrayListener implements ActionListener {
    private final static Logger LOGGER = LoggerFactory.getLogger(ExitTrayListener.class);

    @Override
    public void actionPerformed(final ActionEvent e) {
        LOGGER.info("Exit");
        System.exit(0);
    }
}
