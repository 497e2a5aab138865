/*
 * Checked exception under PteidSuperException. Its constructors forward directly, storing an error
 * code only when one is passed and otherwise leaving it empty.
 */
package com.elreno.projects.middleware.pteid.exceptions;

public class PhotoException extends PteidSuperException {

	private static final long serialVersionUID = 1L;

	public PhotoException() {
		super();
	}

	public PhotoException(String mistake) {
		super(mistake);
	}

	public PhotoException(String mistake, String errorCode) {
		super(mistake, errorCode);
	}

	public PhotoException(String mistake, Exception e) {
		super(mistake, e);
	}

	public PhotoException(String mistake, String errorCode, Exception e) {
		super(mistake, errorCode, e);
	}

}
