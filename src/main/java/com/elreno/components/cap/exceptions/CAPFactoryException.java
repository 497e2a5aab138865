/*
 * Checked exception CAPFactory throws when the configured CAP class cannot be loaded or
 * instantiated; constructors just forward to CAPSuperException.
 */
package com.elreno.components.cap.exceptions;

/**
 * Main exception catcher class for the CAP support component factory.
 *
 */
public class CAPFactoryException extends CAPSuperException {
	
    private static final long serialVersionUID = -8537211495691807842L;

	public CAPFactoryException() {
		super();
	}
	
	public CAPFactoryException(final String mistake) {
		super(mistake);
	}
	
	public CAPFactoryException(final String mistake, final String errorCode) {
		super(mistake, errorCode);
	}
	 
	
	public CAPFactoryException(final String mistake, final Exception e) {
		super(mistake, e);
	}
	
	/**
	 * CAPFactory uses this form; the code's last part, R_00, R_10 or R_20, tells instantiation,
	 * access and class-lookup failures apart.
	 */
	public CAPFactoryException(
			final String mistake,
			final String errorCode,
			final Exception e) {
		super(mistake, errorCode, e);
	}
	

}
