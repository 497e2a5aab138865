package com.elreno.components.smartcard;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Wraps one library terminal, logs each call at debug level and rethrows checked exceptions as
 * this package's CardException.
 */
public class CardTerminal {
    private static final Log LOGGER = LogFactory.getLog(CardTerminal.class);

    private javax.smartcardio.CardTerminal adaptee;

    /**
     * Instances are created inside this package, from the terminal lists returned by
     * CardTerminals.
     */
    protected CardTerminal(javax.smartcardio.CardTerminal adaptee) {
        this.adaptee = adaptee;
    }

    /**
     * Returns the name of this CardTerminal. The name is a unique identifier for this terminal within the list of
     * terminals and can be used it in other parts of the API.
     *
     * @return the name of this CardTerminal
     */
    public String getName() {
        LOGGER.debug("> getName");
        return adaptee.getName();
    }

    /**
     * Establish a connection with the card.
     *
     * @param protocol the protocol to use ("T=0", "T=1", or "T=CL") or
     *                 "*"
     * @return a Card object representing the connection with the card
     * @throws NullPointerException     if protocol is null
     * @throws IllegalArgumentException if protocol does not follow the specified format
     * @throws CardException            if no card is present or a connection could not be established
     */
    public Card connect(String protocol) throws CardException {
        LOGGER.debug("> connect");
        try {
            Card card = new Card(adaptee.connect(protocol));
            // getProtocol is called and the message formatted even when debug logging is off,
            // because the arguments are evaluated before debug is called.
            LOGGER.debug(String.format(">> activeProtocol [%s]", card.getProtocol()));
            return card;
        } catch (javax.smartcardio.CardException e) {
            throw new CardException(e);
        }
    }

    /**
     * Return the current card status. See {@link #waitForCardPresent
     * waitForCardPresent()} for more details.
     *
     * @return whether a card is present in this terminal or not.
     * @throws CardException if the status could not be determined
     */
    public boolean isCardPresent() throws CardException {
        LOGGER.debug("> isCardPresent");
        try {
            boolean present = adaptee.isCardPresent();
            // The result is logged here, unlike the wait methods, which log only on entry.
            LOGGER.debug(String.format(">> isCardPresent [%b]", present));
            return present;
        } catch (javax.smartcardio.CardException e) {
            throw new CardException(e);
        }
    }

    /**
     * Wait unit a card is present in this terminal or the timeout expires. If
     * a card is already present, the method returns immediately. Return true if
     * a card is present, otherwise false in case of a timeout.
     *
     * @param timeout the maximum time to wait in millisecond. A value of
     *                zero will cause the method to block until a card is present.
     * @return true if a card is present, false if a card didn't appear before
     * the timeout expired
     * @throws IllegalArgumentException if timeout is negative
     * @throws CardException            if the status could not be determined
     */
    public boolean waitForCardPresent(long timeout) throws CardException {
        LOGGER.debug("> waitForCardPresent");
        try {
            // A timeout of zero blocks with no upper bound, so do not call this from a thread that
            // must stay responsive.
            return adaptee.waitForCardPresent(timeout);
        } catch (javax.smartcardio.CardException e) {
            throw new CardException(e);
        }
    }

    /**
     * Wait unit a card is absent in this terminal or the timeout expires. If
     * a card is already absent, the method returns immediately. Return true if
     * a card is absent, otherwise false in case of a timeout.
     *
     * @param timeout the maximum time to wait in millisecond. A value of
     *                zero will cause the method to block until a card is absent.
     * @return true if a card is absent, false if the card wasn't removed before
     * the timeout expired
     * @throws IllegalArgumentException if timeout is negative
     * @throws CardException            if the status could not be determined
     */
    public boolean waitForCardAbsent(long timeout) throws CardException {
        LOGGER.debug("> waitForCardAbsent");
        try {
            return adaptee.waitForCardAbsent(timeout);
        } catch (javax.smartcardio.CardException e) {
            throw new CardException(e);
        }
    }

    @Override
    public String toString() {
        // Returns the same value as getName but skips its debug log entry.
        return adaptee.getName();
    }

}
