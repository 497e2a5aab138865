/*
 * Wraps a javax.smartcardio.Card connection. Each method forwards to the wrapped card and wraps
 * any ATR or channel it returns in this package's types. Each platform CardException is rethrown
 * as this package's CardException built from it.
 */
package com.elreno.components.smartcard;

public class Card {

    private javax.smartcardio.Card adaptee;

    protected Card(javax.smartcardio.Card adaptee) {
        this.adaptee = adaptee;
    }

    public ATR getATR() {
        // Each call builds a new ATR wrapper, so compare results with equals, not ==.
        return new ATR(adaptee.getATR());
    }

    public String getProtocol() {
        return adaptee.getProtocol();
    }

    public CardChannel getBasicChannel() {
        // A new CardChannel wrapper is made per call around the card's basic channel, channel 0.
        return new CardChannel(adaptee.getBasicChannel());
    }

    public CardChannel openLogicalChannel() throws CardException {
        try {
            return new CardChannel(adaptee.openLogicalChannel());
        } catch (javax.smartcardio.CardException e) {
            throw new CardException(e);
        }
    }

    public void beginExclusive() throws CardException {
        try {
            adaptee.beginExclusive();
        } catch (javax.smartcardio.CardException e) {
            throw new CardException(e);
        }
    }

    /**
     * The platform only allows this after beginExclusive has given the calling thread exclusive
     * access.
     */
    public void endExclusive() throws CardException {
        try {
            adaptee.endExclusive();
        } catch (javax.smartcardio.CardException e) {
            throw new CardException(e);
        }
    }

    public byte[] transmitControlCommand(int controlCode, byte[] command) throws CardException {
        try {
            return adaptee.transmitControlCommand(controlCode, command);
        } catch (javax.smartcardio.CardException e) {
            throw new CardException(e);
        }
    }

    /**
     * Passing reset as true asks for the card to be reset on disconnect. Afterwards, calls that
     * talk to the card through this object or its channels fail.
     */
    public void disconnect(boolean reset) throws CardException {
        try {
            adaptee.disconnect(reset);
        } catch (javax.smartcardio.CardException e) {
            throw new CardException(e);
        }
    }

}
