package com.elreno.components.ccim.common.exception;

/**
 * This exception occurs when an invalid APDU 
 * response is received.
 */
public class InvalidApduResponseException extends Exception {

    private static final long serialVersionUID = 1766348149508405342L;

    public InvalidApduResponseException(String message) {
        super(message);
    }

    /**
     * Keeps the underlying cause for the invalid response.
     */
    public InvalidApduResponseException(String message, Throwable th) {
        super(message, th);
    }
}
