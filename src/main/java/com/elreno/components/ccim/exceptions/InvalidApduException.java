/*
 * Checked exception that getAddressData and performSignature throw when PIN verification or a
 * signing step returns an unexpected status, with the failing step in the message.
 */
package com.elreno.components.ccim.exceptions;

@SuppressWarnings("javadoc")
public class InvalidApduException extends Exception {

    private static final long serialVersionUID = -4691922664469336282L;

    public InvalidApduException() {
	super();
    }

    public InvalidApduException(String erro) {
	super(erro);
    }

    public InvalidApduException(Throwable erro) {
	super(erro);
    }

    public InvalidApduException(String message, Throwable erro) {
	super(message, erro);
    }
}
