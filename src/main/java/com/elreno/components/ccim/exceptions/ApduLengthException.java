/*
 * Checked exception that exchangeApdus throws when the card's reply is shorter than the two status
 * bytes; readBinary rewraps it as InvalidApduResponseException.
 */
package com.elreno.components.ccim.exceptions;

@SuppressWarnings("javadoc")
public class ApduLengthException extends Exception {

    private static final long serialVersionUID = 5294794699976221030L;

    public ApduLengthException() {
	super();
    }

    public ApduLengthException(String erro) {
	super(erro);
    }

    public ApduLengthException(Throwable erro) {
	super(erro);
    }

    public ApduLengthException(String message, Throwable erro) {
	super(message, erro);
    }
}
