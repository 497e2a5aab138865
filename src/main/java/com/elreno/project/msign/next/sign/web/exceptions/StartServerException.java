package com.elreno.project.msign.next.sign.web.exceptions;

/**
 * This exception was trown if any error happened during starting server.
 */
public class StartServerException extends RuntimeException {

    /**
     * Keeps the underlying failure as the cause so the stack trace survives.
     */
    public StartServerException(String error, Throwable cause) {
        super(error, cause);
    }

    /**
     * Used when there is no underlying exception, as in NoAvailablePortException.
     */
    public StartServerException(String error){
        super(error);
    }
}
