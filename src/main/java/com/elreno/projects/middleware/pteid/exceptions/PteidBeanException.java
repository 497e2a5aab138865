/*
 * Checked exception under PteidSuperException whose five constructors pass through unchanged. The
 * message, cause and optional error code are kept by the superclass, which stores an empty code
 * when none is given.
 */
package com.elreno.projects.middleware.pteid.exceptions;

public class PteidBeanException extends PteidSuperException {

	private static final long serialVersionUID = -466295847212840050L;

	public PteidBeanException() {
		super();
	}

	public PteidBeanException(final String mistake) {
		super(mistake);
	}

	public PteidBeanException(final String mistake, final String errorCode) {
		super(mistake, errorCode);
	}

	public PteidBeanException(final String mistake, final Exception e) {
		super(mistake, e);
	}

	public PteidBeanException(final String mistake, final String errorCode,
			final Exception e) {
		super(mistake, errorCode, e);
	}

}
