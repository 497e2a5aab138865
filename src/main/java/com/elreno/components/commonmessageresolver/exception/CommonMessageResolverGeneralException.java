package com.elreno.components.commonmessageresolver.exception;

/**
 * Class CommonMessageResolverGeneralException.
 * Default implementation of an exception.
 */
public class CommonMessageResolverGeneralException extends Exception {

    /**
     * Instantiates a new common message resolver general exception.
     * Class default constructor.
     */
    public CommonMessageResolverGeneralException() {
    }

    /**
     * Instantiates a new common message resolver general exception.
     * Class constructor based on message specification.
     * @param message The detailed message
     */
    public CommonMessageResolverGeneralException(String message) {
        // Every subclass in this package builds its text through this constructor.
        super(message);
    }

    /**
     * Instantiates a new common message resolver general exception.
     * Class constructor based on message and throwable cause of exception.
     * @param message   The detailed message
     * @param cause     The Throwable that was the cause of the exception
     */
    public CommonMessageResolverGeneralException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * Instantiates a new common message resolver general exception.
     * @param cause the cause (which is saved for later retrieval by the
     *              Throwable.getCause() method). (A null value is permitted, 
     *              and indicates that the cause is nonexistent or unknown.)
     */
    public CommonMessageResolverGeneralException(Throwable cause) {
        // The message becomes the cause's toString, or null when the cause is null.
        super(cause);
    }

    /**
     * Instantiates a new common message resolver general exception.
     * @param message           The detailed message
     * @param cause             The Throwable that was the cause of the exception
     * @param enableSuppression whether or not suppression is enabled or disabled
     * @param writableStackTrace whether or not the stack trace should be
                                 writable
     */
    public CommonMessageResolverGeneralException(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace) {
        // Exposes Throwable's suppression and stack-trace switches.
        super(message, cause, enableSuppression, writableStackTrace);
    }
}
