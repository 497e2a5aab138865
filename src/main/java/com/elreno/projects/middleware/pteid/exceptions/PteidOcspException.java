/*
 * Checked exception under PteidSuperException with five constructors that forward unchanged. A
 * code is kept only when passed; otherwise getErrorCode yields an empty string.
 */
package com.elreno.projects.middleware.pteid.exceptions;

public class PteidOcspException extends PteidSuperException {

	private static final long serialVersionUID = 1L;

	public PteidOcspException() {
		super();
	}

	public PteidOcspException(String mistake) {
		super(mistake);
	}

	public PteidOcspException(String mistake, String errorCode) {
		super(mistake, errorCode);
	}

	public PteidOcspException(String mistake, Exception e) {
		super(mistake, e);
	}

	public PteidOcspException(String mistake, String errorCode, Exception e) {
		super(mistake, errorCode, e);
	}

}
