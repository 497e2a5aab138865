/*
 * Checked exception under PteidSuperException. Its constructors mirror the superclass one for one,
 * forwarding message, error code and cause unchanged. Overloads without errorCode yield an empty
 * code.
 */
package com.elreno.projects.middleware.pteid.exceptions;

public class CertificatesException extends PteidSuperException {

	private static final long serialVersionUID = -8593866927262271548L;

	public CertificatesException() {
		super();
	}

	public CertificatesException(final String mistake) {
		super(mistake);
	}

	public CertificatesException(final String mistake, final String errorCode) {
		super(mistake, errorCode);
	}

	public CertificatesException(final String mistake, final Exception e) {
		super(mistake, e);
	}

	public CertificatesException(final String mistake, final String errorCode,
			final Exception e) {
		super(mistake, errorCode, e);
	}

}
