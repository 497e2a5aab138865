/*
 * Wraps a platform javax.smartcardio.ATR and forwards byte access, text form, equality and hashing
 * to it.
 */
package com.elreno.components.smartcard;

import java.io.Serializable;

public class ATR implements Serializable {

	private static final long serialVersionUID = 1L;

	private javax.smartcardio.ATR adaptee;

	protected ATR(javax.smartcardio.ATR adaptee) {
		this.adaptee = adaptee;
	}

	public ATR(byte[] atr) {
		adaptee = new javax.smartcardio.ATR(atr);
	}

	public byte[] getBytes() {
		return adaptee.getBytes();
	}

	public byte[] getHistoricalBytes() {
		return adaptee.getHistoricalBytes();
	}

	@Override
	public String toString() {
		return adaptee.toString();
	}

	@Override
	public boolean equals(Object obj) {
		if (obj instanceof ATR) {
			return adaptee.equals(((ATR) obj).adaptee);
		}
		// Any other object goes straight to the wrapped ATR's own equals, so a raw
		// javax.smartcardio.ATR with the same bytes also compares equal.
		return adaptee.equals(obj);
	}

	@Override
	public int hashCode() {
		return adaptee.hashCode();
	}
}
