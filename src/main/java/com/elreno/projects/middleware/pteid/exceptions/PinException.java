/*
 * Checked exception under PteidSuperException. Each constructor forwards its message, error code
 * and cause unchanged. Overloads without errorCode leave getErrorCode returning an empty string.
 */
package com.elreno.projects.middleware.pteid.exceptions;

public class PinException extends PteidSuperException {

	private static final long serialVersionUID = 4436563989608726968L;

	public PinException() {
		super();
	}

	public PinException(final String mistake) {
		super(mistake);
	}

	public PinException(final String mistake, final String errorCode) {
		super(mistake, errorCode);
	}

	public PinException(final String mistake, final Exception e) {
		super(mistake, e);
	}

	public PinException(final String mistake, final String errorCode,
			final Exception e) {
		super(mistake, errorCode, e);
	}

}
