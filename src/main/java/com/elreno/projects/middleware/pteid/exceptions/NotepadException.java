/*
 * Checked exception under PteidSuperException. Its five constructors forward unchanged to the
 * matching superclass constructor. The error code remains empty unless an overload taking
 * errorCode is used.
 */
package com.elreno.projects.middleware.pteid.exceptions;

public class NotepadException extends PteidSuperException {

	private static final long serialVersionUID = 6480704472567671190L;

	public NotepadException() {
		super();
	}

	public NotepadException(final String mistake) {
		super(mistake);
	}

	public NotepadException(final String mistake, final String errorCode) {
		super(mistake, errorCode);
	}

	public NotepadException(final String mistake, final Exception e) {
		super(mistake, e);
	}

	public NotepadException(final String mistake, final String errorCode,
			final Exception e) {
		super(mistake, errorCode, e);
	}

}
