/*
 * Checked exception under PteidSuperException. Each of its five constructors forwards to the
 * matching superclass constructor. Callers that omit errorCode get an empty string back from
 * getErrorCode.
 */
package com.elreno.projects.middleware.pteid.exceptions;

public class CitizenDataException extends PteidSuperException {

	private static final long serialVersionUID = -5294232845897511217L;

	public CitizenDataException() {
		super();
	}

	public CitizenDataException(final String mistake) {
		super(mistake);
	}

	public CitizenDataException(final String mistake, final String errorCode) {
		super(mistake, errorCode);
	}

	public CitizenDataException(final String mistake, final Exception e) {
		super(mistake, e);
	}

	public CitizenDataException(final String mistake, final String errorCode,
			final Exception e) {
		super(mistake, errorCode, e);
	}

}
