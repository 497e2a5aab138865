/*
 * Checked exception under PteidSuperException. It adds nothing beyond five pass-through
 * constructors. Message, error code and cause reach the superclass untouched, and getErrorCode
 * returns an empty string when no code was given.
 */
package com.elreno.projects.middleware.pteid.exceptions;

public class InvalidVerificationException extends PteidSuperException {

	private static final long serialVersionUID = 7285348478688943449L;

	public InvalidVerificationException() {
		super();
	}

	public InvalidVerificationException(final String mistake) {
		super(mistake);
	}

	public InvalidVerificationException(final String mistake,
			final String errorCode) {
		super(mistake, errorCode);
	}

	public InvalidVerificationException(final String mistake, final Exception e) {
		super(mistake, e);
	}

	public InvalidVerificationException(final String mistake,
			final String errorCode, final Exception e) {
		super(mistake, errorCode, e);
	}

}
