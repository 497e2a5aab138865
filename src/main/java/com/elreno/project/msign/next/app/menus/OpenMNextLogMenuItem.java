/*
 * Builds the tray menu entry labelled by tray.menu.get.log, with the listener that the app
 * properties map to OPEN_MNEXT_LOG_LISTENER.
 */
package com.elreno.project.msign.next.app.menus;

import com.elreno.project.msign.next.app.listeners.TrayListenerType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * It's the OpenMNextLogMenuItem menu item logic
 */
public class OpenMNextLogMenuItem extends GeneralPopUpMenu {

    private static final Logger LOGGER = LoggerFactory.getLogger(OpenMNextLogMenuItem.class);

    public OpenMNextLogMenuItem() {
        LOGGER.info("Load GetMNextLogMenuItem");
        // Must come before loadListener, which reads this type.
        this.trayListenerType = TrayListenerType.OPEN_MNEXT_LOG_LISTENER;
        setText(resourceBundle.getString("tray.menu.get.log"));
        loadListener();
    }
}
