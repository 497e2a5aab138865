package com.elreno.project.msign.next.core.exception;

/**
 * Checked exception thrown when the logout from a device's provider fails.
 */
public class LogoutException extends Exception {

    /**
     * The provider's error is kept as the cause, so its stack trace is not lost.
     */
    public LogoutException(String message, Throwable cause) {
        super(message, cause);
    }
}
