package com.elreno.project.msign.next.common.device.device;

import javax.security.auth.login.FailedLoginException;

/**
 *  An exception to indicate that a PIN failure occurred.
 */
public class FailedPINException extends FailedLoginException {

    /**
     * This count is stored but has no accessor in this class.
     */
    short triesLeft;

    /**
     * Constructs a FailedPINException and specifies the number of tries left.
     */
    public FailedPINException(short triesLeft) {
        super();
        this.triesLeft = triesLeft;
    }

    /**
     * Constructs a FailedPINException with the specified detail and specifies the number of tries left.
     */
    public FailedPINException(String msg, short triesLeft) {
        super(msg);
        this.triesLeft = triesLeft;
    }
}
