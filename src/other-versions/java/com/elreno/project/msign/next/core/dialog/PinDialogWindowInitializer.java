/*
 * Lazily creates one shared instance that starts the JavaFX runtime for the PIN dialog on a
 * background thread and holds a PinDialogWindow object for callers.
 */
package com.elreno.project.msign.next.core.dialog;

import javafx.application.Application;

/**
 * <b>PinDialogWindowInitializer</b>
 * Simple {@code Singleton} that launches the {@link PinDialogWindow} JavaFX application.
 */
public class PinDialogWindowInitializer {

    private static PinDialogWindowInitializer pinDialogWindowInitializer;
    private PinDialogWindow pinDialogWindow = new PinDialogWindow();

    public static synchronized PinDialogWindowInitializer PinDialogWindowInitializer() {
        if (pinDialogWindowInitializer == null) {
            pinDialogWindowInitializer = new PinDialogWindowInitializer();
        }
        return pinDialogWindowInitializer;
    }

    private PinDialogWindowInitializer() {
    }

    public void init() {
        // Application.launch blocks until the JavaFX application exits and may be called only once
        // per JVM, so it runs on its own thread, and a second init call would fail on that thread.
        final Thread javaFXThread = new Thread(new Runnable() {
            @Override
            public void run() {
                Application.launch(PinDialogWindow.class);
            }
        });
        // The daemon flag lets the JVM exit even while the launch thread is still running.
        javaFXThread.setDaemon(true);
        javaFXThread.start();
    }

    public PinDialogWindow getPinDialogWindow() {
        return this.pinDialogWindow;
    }

}
