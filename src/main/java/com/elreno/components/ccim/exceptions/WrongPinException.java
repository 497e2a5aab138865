/*
 * Checked exception that getAddressData and performSignature throw when the card answers PIN
 * verification with SW1 0x63, which they report as a wrong PIN.
 */
package com.elreno.components.ccim.exceptions;

@SuppressWarnings("javadoc")
public class WrongPinException extends Exception {

    private static final long serialVersionUID = -4484094510722961066L;

    public WrongPinException() {
	super();
    }

    public WrongPinException(String erro) {
	super(erro);
    }

    public WrongPinException(String message, Throwable erro) {
	super(message, erro);
    }

    public WrongPinException(Throwable erro) {
	super(erro);
    }
}
