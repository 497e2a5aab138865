package com.elreno.project.cc.common.sod.exceptions;

/**
 * <p>
 * Exception indicating that an exception has occurred on SOD parsing
 * operations.
 * </p>
 */
public class SODException extends Exception {

    /**
     * serialVersionUID.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Empty Constructor.
     * 
     */
    public SODException() {
    }

    /**
     * Exception constructor with message and Throwable.
     * 
     * @param message
     *            message
     * @param ex
     *            cause
     */
    public SODException(final String message, final Throwable ex) {
        // Keeps the cause so the original library or parsing failure stays visible in the stack
        // trace.
        super(message, ex);
    }

    /**
     * Exception constructor with message parameter.
     * 
     * @param message
     *            message
     */
    public SODException(final String message) {
        // Used where input is rejected before any library call, so there is no cause to attach.
        super(message);
    }

    /**
     * Exception constructor with Throwable parameter.
     * 
     * @param ex
     *            cause
     */
    public SODException(final Throwable ex) {
        // Takes its message from the cause.
        super(ex);
    }


}
