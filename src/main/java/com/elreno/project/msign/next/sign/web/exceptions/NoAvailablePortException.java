package com.elreno.project.msign.next.sign.web.exceptions;

/**
 * If there is no available port for run server this exception was trown.
 */
public class NoAvailablePortException extends StartServerException {

    /**
     * Carries a fixed message, so callers catching StartServerException can't tell it apart by
     * cause.
     */
    public NoAvailablePortException() {
        super("No ports are available");
    }
}
