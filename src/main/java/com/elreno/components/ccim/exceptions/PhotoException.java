/*
 * Checked exception declared along the photo path: by getPersonalData when a photo is requested,
 * and by getPhoto, which strips the CBEFF wrapper.
 */
package com.elreno.components.ccim.exceptions;

@SuppressWarnings("javadoc")
public class PhotoException extends Exception {

    private static final long serialVersionUID = -5649450216653972751L;

    public PhotoException() {
	super();
    }

    public PhotoException(String erro) {
	super(erro);
    }

    public PhotoException(Throwable t) {
	super(t);
    }

    public PhotoException(String message, Throwable t) {
	super(message, t);
    }
}
