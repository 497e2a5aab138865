/*
 * Unchecked exception that carries the cause of a failed tray menu listener load.
 */
package com.elreno.project.msign.next.app.exception;

public class TrayMenuListenerLoadException extends RuntimeException {

    public TrayMenuListenerLoadException(Throwable cause) {
        super("Error during loading tray menu's listener", cause);
    }
}
