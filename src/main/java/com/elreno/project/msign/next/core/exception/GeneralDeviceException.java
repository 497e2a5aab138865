/*
 * Unchecked base for the device exceptions because it extends RuntimeException. Every constructor
 * passes straight to RuntimeException, including the form that can turn off suppression and stack
 * trace capture.
 */
package com.elreno.project.msign.next.core.exception;

/**
 * Exceptions triggered due to PKI devices
 */
public class GeneralDeviceException extends RuntimeException {


    public GeneralDeviceException() {
    }

    public GeneralDeviceException(String message) {
        super(message);
    }

    public GeneralDeviceException(String message, Throwable cause) {
        super(message, cause);
    }

    public GeneralDeviceException(Throwable cause) {
        super(cause);
    }

    public GeneralDeviceException(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace) {
        super(message, cause, enableSuppression, writableStackTrace);
    }
}
