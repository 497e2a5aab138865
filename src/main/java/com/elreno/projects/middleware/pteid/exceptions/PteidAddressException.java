/*
 * Checked exception under PteidSuperException. It carries no extra fields, and each of its five
 * constructors forwards to the matching superclass constructor. The error code stays empty unless
 * errorCode is supplied.
 */
package com.elreno.projects.middleware.pteid.exceptions;

public class PteidAddressException extends PteidSuperException {

	private static final long serialVersionUID = -466295847212840050L;

	public PteidAddressException() {
		super();
	}

	public PteidAddressException(final String mistake) {
		super(mistake);
	}

	public PteidAddressException(final String mistake, final String errorCode) {
		super(mistake, errorCode);
	}

	public PteidAddressException(final String mistake, final Exception e) {
		super(mistake, e);
	}

	public PteidAddressException(final String mistake, final String errorCode,
			final Exception e) {
		super(mistake, errorCode, e);
	}

}
