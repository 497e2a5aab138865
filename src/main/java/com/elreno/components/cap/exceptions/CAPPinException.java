/*
 * Checked exception type; each constructor passes its arguments unchanged to the matching
 * CAPSuperException constructor, so message, cause and error code behave exactly as there.
 */
package com.elreno.components.cap.exceptions;

/**
 * Main exception catcher class for the CAP support component pin handler.
 *
 */
public class CAPPinException extends CAPSuperException {
    
	private static final long serialVersionUID = -8732210098945158951L;

	/**
	 * The no-argument form leaves the message and cause null and the error code empty.
	 */
	public CAPPinException() {
		super();
	}
	
	public CAPPinException(final String mistake) {
		super(mistake);
	}
	
	public CAPPinException(
			final String mistake,
			final String errorCode) {
		super(mistake, errorCode);
	}
	 
	public CAPPinException(final String mistake, final Exception e) {
		super(mistake, e);
	}
	
	public CAPPinException(
			final String mistake,
			final String errorCode,
			final Exception e) {
		super(mistake, errorCode, e);
	}
	
}
