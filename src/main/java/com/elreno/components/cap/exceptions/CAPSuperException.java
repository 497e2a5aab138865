package com.elreno.components.cap.exceptions;

/**
 * Main exception catcher class for the CAP support component.<br />
 * Other exceptions are derived from this.
 *
 */
public class CAPSuperException extends Exception {
	
	
    private static final long serialVersionUID = -5191481659049446966L;
    
    /**
	 * Auxiliar for the error code.
	 */
	private final String errorCode;

	/**
	 * Default Constructor.
	 */
	public CAPSuperException() {
		super();
		// errorCode is final and set in every constructor, so getErrorCode never returns null
		// unless a caller passes null.
		this.errorCode = "";
	}
	
	/**
	 * @param mistake
	 * 		Message string.
	 */
	public CAPSuperException(final String mistake) {
		super(mistake);
		this.errorCode = "";
	}
	
	/**
	 * @param mistake
	 * 		Message string.
	 * @param errorCode
	 * 		Error code.
	 */
	public CAPSuperException(final String mistake, final String errorCode) {
		super(mistake);
		// Callers pass the composed prefix, class, method and result code, which IdentifyCAP
		// forwards unchanged when it wraps this exception.
		this.errorCode = errorCode;
	}
	
	/**
	 * @param mistake
	 * 		Message string.
	 * @param e
	 * 		exception cause.
	 */
	public CAPSuperException(final String mistake, final Exception e) {
		super(mistake, e);
		this.errorCode = "";
	}
	
	/**
	 * @param mistake
	 * 		Message string.
	 * @param errorCode
	 * 		Error code.
	 * @param e
	 * 		Exception cause.
	 */
	public CAPSuperException(
			final String mistake,
			final String errorCode,
			final Exception e) {
		super(mistake, e);
		this.errorCode = errorCode;
	}
	
	/**
	 * @return
	 * 		Error code string.
	 */
	public final String getErrorCode() {
		return errorCode;
	}

}
