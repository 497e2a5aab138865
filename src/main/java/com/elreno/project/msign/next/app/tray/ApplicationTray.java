package com.elreno.project.msign.next.app.tray;

import com.elreno.project.msign.next.app.markers.ClassMarkerEnum;
import com.elreno.project.msign.next.app.menus.AboutPopUpMenuItem;
import com.elreno.project.msign.next.app.menus.ExitPopUpMenuItem;
import com.elreno.project.msign.next.app.menus.OpenMNextLogMenuItem;
import com.elreno.project.msign.next.core.dialog.PinDialogWindow;
import com.elreno.project.msign.next.core.util.AppProperties;

import dorkbox.systemTray.Menu;
import dorkbox.systemTray.SystemTray;

import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * It's the entry point for system tray functions
 * */
public class ApplicationTray {

    private static final Logger LOGGER = LoggerFactory.getLogger(ApplicationTray.class);

    private static ApplicationTray applicationTray;

    /**
     * Singleton, use getApplicationTray
     * */
    private ApplicationTray() {}

    /**
     * Get ApplicationTray instance
     * @return the single ApplicationTray instance
     */
    public static ApplicationTray getApplicationTray() {
        // Lazy initialisation is not synchronised, so concurrent first calls could each create an
        // instance.
        if(applicationTray == null) {
            LOGGER.info("Init tray");
            applicationTray = new ApplicationTray();
        }
        return applicationTray;
    }

    /**
     * It's init a tray
     */
    public void initTray() {
        // The tray is built on its own thread, so initTray returns before the menu exists.
        Thread trayThread = new Thread(new Tray());
        trayThread.start();
    }

    /**
     * It's the app tray class
     */
    private class Tray implements Runnable{

        private SystemTray systemTray;

        @Override
        public void run() {
            LOGGER.info("Init tray menu");
            try {
                // JavaFX must run its GTK loop first, or SystemTray starts one of its own that then
                // takes JavaFX's calls
                PinDialogWindow.STARTED.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
            // GTK2 must be forced and SWT told not to use GTK3 before SystemTray.get is called;
            // both settings only affect the first initialisation.
            SystemTray.FORCE_GTK2 = true;
            System.setProperty("SWT_GTK3", "0");
            this.systemTray = SystemTray.get();
            // A null result means no tray is supported, so the app runs without tray menus.
            if (systemTray == null) {
                LOGGER.warn("Unable to load SystemTray!");
                return;
            }
            systemTray.setImage(AppProperties.getAppProperties().getIcon());
            initPopUpMenu();
        }

        /**
         * Init Pop Up menu
         */
        private void initPopUpMenu() {
            LOGGER.info("Load Pop Up menu");
            final Menu mainMenu = systemTray.getMenu();
            for(ClassMarkerEnum classMarkerEnum : ClassMarkerEnum.values() ) {
                try {
                    // The marker class is only probed for presence; its menu is added only when
                    // the class is on the classpath.
                    Class.forName(classMarkerEnum.getClassName());
                    if(!Objects.isNull(classMarkerEnum.getPopUpMenu())){
                        mainMenu.add(classMarkerEnum.getPopUpMenu());
                    }
                }catch (ClassNotFoundException ce) {
                    // marker class not on the classpath, skip its menu
                }
            }

            // These fixed items always come after any marker menus, in this order, with Exit last.
            mainMenu.add(new OpenMNextLogMenuItem());
            mainMenu.add(new AboutPopUpMenuItem());
            mainMenu.add(new ExitPopUpMenuItem());
        }
    }
}
