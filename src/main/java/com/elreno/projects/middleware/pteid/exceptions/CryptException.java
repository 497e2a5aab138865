/*
 * Checked exception under PteidSuperException, with constructors that forward directly to the
 * superclass. The error code is set only through the errorCode overloads and otherwise stays an
 * empty string.
 */
package com.elreno.projects.middleware.pteid.exceptions;

public class CryptException extends PteidSuperException {

	private static final long serialVersionUID = 369786805384749917L;

	public CryptException() {
		super();
	}

	public CryptException(final String mistake) {
		super(mistake);
	}

	public CryptException(final String mistake, final String errorCode) {
		super(mistake, errorCode);
	}

	public CryptException(final String mistake, final Exception e) {
		super(mistake, e);
	}

	public CryptException(final String mistake, final String errorCode,
			final Exception e) {
		super(mistake, errorCode, e);
	}

}
