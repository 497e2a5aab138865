/*
 * Builds the About tray menu entry, labelled from the message bundle, with its listener bound
 * through the app properties.
 */
package com.elreno.project.msign.next.app.menus;

import com.elreno.project.msign.next.app.listeners.TrayListenerType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * It's the About PopUp menu item logic
 */
public class AboutPopUpMenuItem extends GeneralPopUpMenu {

    private static final Logger LOGGER = LoggerFactory.getLogger(AboutPopUpMenuItem.class);

    public AboutPopUpMenuItem() {
        LOGGER.info("Load AboutPopUpMenuItem");
        // Must be set before loadListener, which looks up the listener class by this type.
        this.trayListenerType = TrayListenerType.ABOUT_LISTENER;
        setText(resourceBundle.getString("tray.menu.about"));
        loadListener();
    }
}
