/*
 * Wraps a javax.smartcardio.CardChannel and sends APDUs through it. It converts between this
 * package's CommandAPDU and ResponseAPDU and the platform types, and rethrows platform
 * CardExceptions as this package's CardException.
 */
package com.elreno.components.smartcard;

import java.nio.ByteBuffer;

public class CardChannel {

	private javax.smartcardio.CardChannel adaptee;

	protected CardChannel(javax.smartcardio.CardChannel adaptee) {
		this.adaptee = adaptee;
	}

	public Card getCard() {
		return new Card(adaptee.getCard());
	}

	public int getChannelNumber() {
		return adaptee.getChannelNumber();
	}

	public ResponseAPDU transmit(CommandAPDU command) throws CardException {
		try {
			// The command is rebuilt from its full encoded bytes into a platform CommandAPDU, and
			// the platform reply is wrapped in a new ResponseAPDU.
			return new ResponseAPDU(adaptee.transmit(new javax.smartcardio.CommandAPDU(command.getBytes())));
		} catch (javax.smartcardio.CardException ce) {
			throw new CardException(ce);
		}
	}

	public int transmit(ByteBuffer command, ByteBuffer response) throws CardException {
		try {
			// The buffer form passes straight through without wrapping and returns the length of
			// the response written into response.
			return adaptee.transmit(command, response);
		} catch (javax.smartcardio.CardException e) {
			throw new CardException(e);
		}
	}

	public void close() throws CardException {
		try {
			adaptee.close();
		} catch (javax.smartcardio.CardException e) {
			throw new CardException(e);
		}
	}
}
