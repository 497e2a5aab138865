/*
 * Checked exception that getAddressData throws when the card answers the address PIN verification
 * with SW1 0x69, before any address data is read.
 */
package com.elreno.components.ccim.exceptions;

@SuppressWarnings("javadoc")
public class AddressPinBlockedException extends Exception {

    private static final long serialVersionUID = -4484094510722961066L;

    public AddressPinBlockedException() {
	super();
    }

    public AddressPinBlockedException(String erro) {
	super(erro);
    }

    public AddressPinBlockedException(String message, Throwable erro) {
	super(message, erro);
    }

    public AddressPinBlockedException(Throwable erro) {
	super(erro);
    }
}
