package com.elreno.projects.middleware.pteid.managers;

import com.elreno.components.smartcard.CardChannel;

/**
 * Base class of all the managers (high level classes that use the API and
 * implementation classes) that can use directly the card channel (or reader).
 */
public class Managers {

	/**
	 * Final, so a manager is bound to one channel for its whole life.
	 */
	private final CardChannel cardChannel;

	/**
	 * Default constructur. Instantiates the class but does not set the card
	 * channel (or reader).
	 */
	public Managers() {
		// Leaves the channel null, so subclasses using getCardChannel() would pass null to the
		// card utilities.
		this.cardChannel = null;
	}

	/**
	 * Constructor that receives the implementation of the card channel (or
	 * reader).
	 * 
	 * @param cardChannel
	 *            Implementation of the card channel (or reader) to be used in
	 *            the operations
	 */
	public Managers(CardChannel cardChannel) {
		this.cardChannel = cardChannel;
	}

	// Getter do CardChannel
	public final CardChannel getCardChannel() {

		return cardChannel;
	}
}
