/*
 * Checked exception type; like the sibling CAP exceptions it only forwards message, error code and
 * cause to CAPSuperException, so callers can catch them all through that base class.
 */
package com.elreno.components.cap.exceptions;

/**
 * Main exception catcher class for the CAP support component connection.
 *
 */
public class CAPconnectionException extends CAPSuperException {
    
	private static final long serialVersionUID = 6735852901141049619L;

	public CAPconnectionException() {
		super();
	}
	
	public CAPconnectionException(final String mistake) {
		super(mistake);
	}
	
	public CAPconnectionException(
			final String mistake,
			final String errorCode) {
		super(mistake, errorCode);
	}
	
	/**
	 * The cause is kept for getCause, while the error code stays empty.
	 */
	public CAPconnectionException(
			final String mistake,
			final Exception e) {
		super(mistake, e);
	}
	
	public CAPconnectionException(
			final String mistake,
			final String errorCode,
			final Exception e) {
		super(mistake, errorCode, e);
	}
}
