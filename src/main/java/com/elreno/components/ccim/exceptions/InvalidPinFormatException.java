/*
 * Checked exception declared by getAddressData and performSignature, the two methods that turn a
 * caller's PIN string into a verification command for the card.
 */
package com.elreno.components.ccim.exceptions;

@SuppressWarnings("javadoc")
public class InvalidPinFormatException extends Exception {

    private static final long serialVersionUID = 3621673485369033078L;

    public InvalidPinFormatException() {
	super();
    }

    public InvalidPinFormatException(String erro) {
	super(erro);
    }

    public InvalidPinFormatException(String message, Throwable erro) {
	super(message, erro);
    }

    public InvalidPinFormatException(Throwable erro) {
	super(erro);
    }
}
