/*
 * Checked exception raised by IdentifyCAP; each constructor only forwards its arguments to
 * CAPSuperException.
 */
package com.elreno.components.cap.exceptions;

/**
 * Main exception catcher class for the CAP support component.
 *
 */
public class CAPException extends CAPSuperException {
	
    private static final long serialVersionUID = -6726030991622555807L;

	public CAPException() {
		super();
	}
	
	public CAPException(final String mistake) {
		super(mistake);
	}
	
	public CAPException(final String mistake, final String errorCode) {
		super(mistake, errorCode);
	}
	 
	
	/**
	 * Forms taking no error code leave getErrorCode returning an empty string.
	 */
	public CAPException(final String mistake, final Exception e) {
		super(mistake, e);
	}
	
	public CAPException(
			final String mistake,
			final String errorCode,
			final Exception e) {
		super(mistake, errorCode, e);
	}
}
