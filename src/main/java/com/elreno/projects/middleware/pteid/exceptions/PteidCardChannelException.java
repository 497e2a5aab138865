/*
 * Checked exception under PteidSuperException. It defines only constructors, each forwarding to
 * its superclass counterpart. getErrorCode returns the supplied code, or an empty string for the
 * overloads that take no errorCode.
 */
package com.elreno.projects.middleware.pteid.exceptions;

public class PteidCardChannelException extends PteidSuperException {

	private static final long serialVersionUID = -2083677893373317394L;

	public PteidCardChannelException() {
		super();
	}

	public PteidCardChannelException(final String mistake) {
		super(mistake);
	}

	public PteidCardChannelException(final String mistake, final String errorCode) {
		super(mistake, errorCode);
	}

	public PteidCardChannelException(final String mistake, final Exception e) {
		super(mistake, e);
	}

	public PteidCardChannelException(final String mistake, final String errorCode,
			final Exception e) {
		super(mistake, errorCode, e);
	}

}
