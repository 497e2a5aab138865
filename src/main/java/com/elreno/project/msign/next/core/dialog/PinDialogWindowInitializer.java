package com.elreno.project.msign.next.core.dialog;

import javafx.application.Application;

public class PinDialogWindowInitializer {

    private static PinDialogWindowInitializer pinDialogWindowInitializer;

    private PinDialogWindow pinDialogWindow;

    private PinDialogWindowInitializer() {
        // The window object is created directly here; its start method only runs once init
        // launches the JavaFX application.
        pinDialogWindow = new PinDialogWindow();
    }

    /**
     * Create a singleton for this class
     * @return the single instance
     */
    public static synchronized PinDialogWindowInitializer PinDialogWindowInitializer()   {
        // Synchronized, so concurrent first calls still create only one instance.
        if (pinDialogWindowInitializer == null) {
            // If there is no instance available, create new one
            pinDialogWindowInitializer = new PinDialogWindowInitializer();
        }

        return pinDialogWindowInitializer;
    }

    /**
     * Launch the JavaFX application for the PinDialog in a daemon thread
     */
    public void init() {
        // Application.launch blocks until the JavaFX runtime exits, so it needs its own thread; it
        // may only be called once per JVM, so init must not run twice.
        final Thread javaFXThread = new Thread(new Runnable() {
            @Override
            public void run() {
                Application.launch(PinDialogWindow.class);
            }
        });
        // Daemon, so the JavaFX launch thread does not keep the JVM alive on exit.
        javaFXThread.setDaemon(true);
        javaFXThread.start();
    }

    /**
     * Get PinDialogWindow object
     * @return PinDialogWindow
     */
    public PinDialogWindow getPinDialogWindow() {
        return pinDialogWindow;
    }
}
