/*
 * Tray menu action that logs the click and then lets OpenInBrowserTrayListener open about.html,
 * the same page the local web server is given as its static start page.
 */
package com.elreno.project.msign.next.app.listeners;

import java.awt.event.ActionEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AboutTrayListener extends OpenInBrowserTrayListener {
    private final static Logger LOGGER = LoggerFactory.getLogger(AboutTrayListener.class);

    private static final String PAGE_NAME = "about.html";

    public AboutTrayListener() {
        super(PAGE_NAME);
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        LOGGER.info("Open About page");
        super.actionPerformed(e);
    }

}
