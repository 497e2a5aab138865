/*
 * Builds the tray menu entry labelled by tray.menu.sign.test, with the listener that the app
 * properties map to TEST_SIGN_LISTENER.
 */
package com.elreno.project.msign.next.app.menus;

import com.elreno.project.msign.next.app.listeners.TrayListenerType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * It's the Test PopUp menu item logic
 */
public class SignTestPopUpMenuItem extends GeneralPopUpMenu {

    private static final Logger LOGGER = LoggerFactory.getLogger(SignTestPopUpMenuItem.class);

    public SignTestPopUpMenuItem() {
        LOGGER.info("Load OpenTestPopUpMenuItem");
        // Must come before loadListener, which reads this type.
        this.trayListenerType = TrayListenerType.TEST_SIGN_LISTENER;
        setText(resourceBundle.getString("tray.menu.sign.test"));
        loadListener();
    }
}
