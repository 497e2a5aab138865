/*
 * Checked exception type whose constructors add no state and forward each argument set to the
 * same-shaped CAPSuperException constructor.
 */
package com.elreno.components.cap.exceptions;

/**
 * Main exception catcher class for the CAP support component card channel.
 *
 */
public class CAPchannelException extends CAPSuperException {
    
	private static final long serialVersionUID = -2602824278233037265L;

	public CAPchannelException() {
		super();
	}
	
	public CAPchannelException(final String mistake) {
		super(mistake);
	}
	
	/**
	 * Besides the three-argument form, this is the only way to make getErrorCode return something
	 * other than an empty string.
	 */
	public CAPchannelException(
			final String mistake,
			final String errorCode) {
		super(mistake, errorCode);
	}
	 
	public CAPchannelException(final String mistake, final Exception e) {
		super(mistake, e);
	}
	
	public CAPchannelException(
			final String mistake,
			final String errorCode,
			final Exception e) {
		super(mistake, errorCode, e);
	}

}
