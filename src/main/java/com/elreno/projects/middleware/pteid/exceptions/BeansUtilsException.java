/*
 * Checked exception under PteidSuperException. Each of its five constructors forwards its
 * arguments unchanged to the matching superclass constructor. The error code therefore stays empty
 * unless an errorCode overload is used.
 */
package com.elreno.projects.middleware.pteid.exceptions;

public class BeansUtilsException extends PteidSuperException {

	private static final long serialVersionUID = 8412987203032124754L;

	public BeansUtilsException() {
		super();
	}

	public BeansUtilsException(final String mistake) {
		super(mistake);
	}

	public BeansUtilsException(final String mistake, final String errorCode) {
		super(mistake, errorCode);
	}

	public BeansUtilsException(final String mistake, final Exception e) {
		super(mistake, e);
	}

	public BeansUtilsException(final String mistake, final String errorCode,
			final Exception e) {
		super(mistake, errorCode, e);
	}

}
