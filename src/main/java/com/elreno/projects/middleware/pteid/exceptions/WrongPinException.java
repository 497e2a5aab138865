/*
 * Checked exception under PteidSuperException. All five constructors delegate unchanged to the
 * matching superclass constructor. The error code is recorded only by the errorCode overloads and
 * is otherwise an empty string.
 */
package com.elreno.projects.middleware.pteid.exceptions;

public class WrongPinException extends PteidSuperException {

	private static final long serialVersionUID = 3309432814320584627L;

	public WrongPinException() {
		super();
	}

	public WrongPinException(final String mistake) {
		super(mistake);
	}

	public WrongPinException(final String mistake, final String errorCode) {
		super(mistake, errorCode);
	}

	public WrongPinException(final String mistake, final Exception e) {
		super(mistake, e);
	}

	public WrongPinException(final String mistake, final String errorCode,
			final Exception e) {
		super(mistake, errorCode, e);
	}

}
