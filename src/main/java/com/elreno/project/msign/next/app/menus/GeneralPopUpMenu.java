/*
 * Shared base for tray menu items. Each subclass constructor sets trayListenerType and the item
 * text, then calls loadListener. loadListener resolves a listener class name through
 * AppProperties, creates an instance by reflection and installs it as the item's callback. The
 * bundle field is filled before any subclass constructor body runs, so subclasses can read labels
 * from it.
 */
package com.elreno.project.msign.next.app.menus;

import com.elreno.project.msign.next.app.exception.TrayMenuListenerLoadException;
import com.elreno.project.msign.next.app.listeners.TrayListenerType;
import com.elreno.project.msign.next.core.util.AppProperties;

import dorkbox.systemTray.MenuItem;

import java.awt.event.ActionListener;
import java.lang.reflect.InvocationTargetException;
import java.util.ResourceBundle;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * It's the PopUp menu item generic logic, all menu must extends this class
 */
public abstract class GeneralPopUpMenu extends MenuItem {

    private static final Logger LOGGER = LoggerFactory.getLogger(GeneralPopUpMenu.class);

    /**
     * Message properties
     */
    protected ResourceBundle resourceBundle = ResourceBundle.getBundle("bundles.msign");

    /**
     * Tray listener type
     * */
    protected TrayListenerType trayListenerType;

    /**
     * Load listener class configured in the app properties
     * */
    protected void loadListener() {
        // The type's class name is the key into the app properties, so a null trayListenerType
        // here throws NullPointerException.
        String listenerClazzName = AppProperties.getAppProperties().getMenuListener(this.trayListenerType.getListenerClazzName());
        LOGGER.info("Start loadDevices listener {}", listenerClazzName);
        try {
            Class<? extends ActionListener> trayListenerClazz = (Class<? extends ActionListener>) Class.forName(listenerClazzName);
            // Needs a public no-argument constructor, or NoSuchMethodException is wrapped below.
            ActionListener trayListener = trayListenerClazz.getConstructor().newInstance();
            setCallback(trayListener);
            LOGGER.info("Listener {} was loadDevices with success", listenerClazzName);
        } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException | InvocationTargetException | InstantiationException e) {
            // Any reflective failure makes the subclass constructor fail, so no menu item is
            // built.
            throw new TrayMenuListenerLoadException(e);
        }
    }
}
