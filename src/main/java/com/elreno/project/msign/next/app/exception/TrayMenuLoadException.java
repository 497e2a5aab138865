/*
 * Unchecked exception that carries the cause that stopped the tray menu from loading.
 */
package com.elreno.project.msign.next.app.exception;

public class TrayMenuLoadException extends RuntimeException {

    public TrayMenuLoadException(Throwable cause) {
        super("Error during loading tray menu", cause);
    }
}
