/*
 * Checked exception under PteidSuperException. Its five constructors forward message, error code
 * and cause straight to the superclass. The code stays empty when not supplied.
 */
package com.elreno.projects.middleware.pteid.exceptions;

public class SODExceptions extends PteidSuperException {

	private static final long serialVersionUID = 7285348478688943449L;

	public SODExceptions() {
		super();
	}

	public SODExceptions(final String mistake) {
		super(mistake);
	}

	public SODExceptions(final String mistake, final String errorCode) {
		super(mistake, errorCode);
	}

	public SODExceptions(final String mistake, final Exception e) {
		super(mistake, e);
	}

	public SODExceptions(final String mistake, final String errorCode,
			final Exception e) {
		super(mistake, errorCode, e);
	}

}
