/*
 * Checked exception under PteidSuperException with five pass-through constructors. The error code
 * is stored only when passed explicitly; otherwise it is empty.
 */
package com.elreno.projects.middleware.pteid.exceptions;

public class PTAPIException extends PteidSuperException {

	private static final long serialVersionUID = 1L;

	public PTAPIException() {
		super();
	}

	public PTAPIException(String mistake) {
		super(mistake);
	}

	public PTAPIException(String mistake, String errorCode) {
		super(mistake, errorCode);
	}

	public PTAPIException(String mistake, Exception e) {
		super(mistake, e);
	}

	public PTAPIException(String mistake, String errorCode, Exception e) {
		super(mistake, errorCode, e);
	}
}
