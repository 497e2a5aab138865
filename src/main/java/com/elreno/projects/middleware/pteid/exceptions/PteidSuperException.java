/*
 * Checked base exception that carries an error code string alongside the usual message and
 * optional cause. Every exception class in this package extends it. The code is fixed at
 * construction and read back through getErrorCode.
 */
package com.elreno.projects.middleware.pteid.exceptions;

public class PteidSuperException extends Exception {

	private static final long serialVersionUID = 7589551159751515184L;

	/**
	 * The three constructors without an errorCode parameter set this to "" instead of leaving it
	 * null. A null passed explicitly as errorCode is still stored as null.
	 */
	private final String errorCode;

	public PteidSuperException() {
		super();
		this.errorCode = "";
	}

	public PteidSuperException(final String mistake) {
		super(mistake);
		this.errorCode = "";
	}

	public PteidSuperException(final String mistake, final String errorCode) {
		super(mistake);
		this.errorCode = errorCode;
	}

	public PteidSuperException(final String mistake, final Exception e) {
		super(mistake, e);
		this.errorCode = "";
	}

	public PteidSuperException(final String mistake, final String errorCode,
			final Exception e) {
		super(mistake, e);
		this.errorCode = errorCode;
	}

	public final String getErrorCode() {
		return this.errorCode;
	}

}
