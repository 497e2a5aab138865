/*
 * Checked exception under PteidSuperException. It adds no state and no behaviour. The five
 * constructors forward message, error code and cause as given, with the code empty when not
 * supplied.
 */
package com.elreno.projects.middleware.pteid.exceptions;

public class CriptoException extends PteidSuperException {

	private static final long serialVersionUID = 4436563989608726968L;

	public CriptoException() {
		super();
	}

	public CriptoException(final String mistake) {
		super(mistake);
	}

	public CriptoException(final String mistake, final String errorCode) {
		super(mistake, errorCode);
	}

	public CriptoException(final String mistake, final Exception e) {
		super(mistake, e);
	}

	public CriptoException(final String mistake, final String errorCode,
			final Exception e) {
		super(mistake, errorCode, e);
	}

}
