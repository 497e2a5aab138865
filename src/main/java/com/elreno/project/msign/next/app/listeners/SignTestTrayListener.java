/*
 * Tray menu action that logs the click and then lets OpenInBrowserTrayListener open sign_test.html
 * on the local server. If that fails, the dialog key is
 * dialog.cant.open.sign_test.html.in.browser.
 */
package com.elreno.project.msign.next.app.listeners;

import java.awt.event.ActionEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SignTestTrayListener extends OpenInBrowserTrayListener {
    private final static Logger LOGGER = LoggerFactory.getLogger(SignTestTrayListener.class);

    private static final String PAGE_NAME = "sign_test.html";

    public SignTestTrayListener() {
        super(PAGE_NAME);
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        LOGGER.info("Open sign test");
        super.actionPerformed(e);
    }

}
