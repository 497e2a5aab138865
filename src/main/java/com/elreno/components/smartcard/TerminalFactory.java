/*
 * Serves as the entry point of the wrapper layer. Static methods obtain a
 * javax.smartcardio.TerminalFactory, either the default or one chosen by type, params and optional
 * provider, and wrap it. terminals() then hands out the CardTerminals wrapper, from which
 * terminals, cards and channels are reached. Lookup exceptions from the platform pass through
 * unchanged, not converted to this package's CardException.
 */
package com.elreno.components.smartcard;

import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Provider;

public class TerminalFactory {
	private final javax.smartcardio.TerminalFactory adaptee;

    protected TerminalFactory(javax.smartcardio.TerminalFactory adaptee) {
		this.adaptee = adaptee;
	}

	public static String getDefaultType() {
		return javax.smartcardio.TerminalFactory.getDefaultType();
	}

	public static TerminalFactory getDefault() {
		return new TerminalFactory(javax.smartcardio.TerminalFactory.getDefault());
	}

	public static TerminalFactory getInstance(String type, Object params) throws NoSuchAlgorithmException {
		// The params object is passed unchanged, and what it must hold depends on the requested
		// type.
		return new TerminalFactory(javax.smartcardio.TerminalFactory.getInstance(type, params));
	}

	public static TerminalFactory getInstance(String type, Object params, String provider) throws NoSuchAlgorithmException, NoSuchProviderException {
		return new TerminalFactory(javax.smartcardio.TerminalFactory.getInstance(type, params, provider));
	}

	public static TerminalFactory getInstance(String type, Object params, Provider provider) throws NoSuchAlgorithmException {
		return new TerminalFactory(javax.smartcardio.TerminalFactory.getInstance(type, params, provider));
	}

	public Provider getProvider() {
		return adaptee.getProvider();
	}

	public String getType() {
		return adaptee.getType();
	}

	public CardTerminals terminals() {
		// Each call wraps the factory's terminals in a new CardTerminals object.
		return new CardTerminals(adaptee.terminals());
	}

	@Override
	public String toString() {
		return adaptee.toString();
	}
}
