/*
 * Checked exception under PteidSuperException. All five constructors pass straight through to the
 * superclass. Only the two taking errorCode set a code; the rest leave it as an empty string.
 */
package com.elreno.projects.middleware.pteid.exceptions;

public class CardDataException extends PteidSuperException {

	private static final long serialVersionUID = 5802765192564397270L;

	public CardDataException() {
		super();
	}

	public CardDataException(final String mistake) {
		super(mistake);
	}

	public CardDataException(final String mistake, final String errorCode) {
		super(mistake, errorCode);
	}

	public CardDataException(final String mistake, final Exception e) {
		super(mistake, e);
	}

	public CardDataException(final String mistake, final String errorCode,
			final Exception e) {
		super(mistake, errorCode, e);
	}

}
