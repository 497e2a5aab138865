package com.elreno.components.smartcard;

/**
 * Checked exception of this package's card wrappers; the wrapped library exception stays as the
 * cause, so its message can still be decoded.
 */
public class CardException extends Exception {

    private static final long serialVersionUID = 1L;

    public CardException(String message) {
        super(message);
    }

    /**
     * The detail message becomes cause.toString(), or null when the cause is null.
     */
    public CardException(Throwable cause) {
        super(cause);
    }

}
