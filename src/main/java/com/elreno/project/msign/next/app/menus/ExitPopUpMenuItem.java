/*
 * Builds the Exit tray menu entry, labelled from the message bundle, with its listener bound
 * through the app properties.
 */
package com.elreno.project.msign.next.app.menus;

import com.elreno.project.msign.next.app.listeners.TrayListenerType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * It's the Exit PopUp menu item logic
 */
public class ExitPopUpMenuItem extends GeneralPopUpMenu {

    private static final Logger LOGGER = LoggerFactory.getLogger(ExitPopUpMenuItem.class);

    public ExitPopUpMenuItem() {
        LOGGER.info("Load ExitPopUpMenu");
        // Set before loadListener, which looks up the listener class by this type.
        this.trayListenerType = TrayListenerType.EXIT_LISTENER;
        setText(resourceBundle.getString("tray.menu.exit"));
        loadListener();
    }
}
