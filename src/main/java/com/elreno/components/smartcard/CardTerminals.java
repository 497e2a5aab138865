package com.elreno.components.smartcard;

import com.google.common.base.Function;
import com.google.common.collect.Lists;

import java.util.List;

/**
 * Wraps the library terminal set; every terminal handed out is wrapped in this package's
 * CardTerminal.
 */
public class CardTerminals {


    private javax.smartcardio.CardTerminals adaptee;

    protected CardTerminals(javax.smartcardio.CardTerminals adaptee) {
        this.adaptee = adaptee;
    }

    /**
     * Return a List of all known terminals. Note that this List may be empty if there are no card terminals available.
     *
     * @return a List of all known CardTerminal objects. The list may be empty if there are no terminals available.
     * @throws CardException if a PC/SC error occurred.
     */
    public List<CardTerminal> list() throws CardException {
        try {
            List<javax.smartcardio.CardTerminal> list = adaptee.list();
            // Lists.transform gives a lazy view, so each get or iteration builds a new
            // CardTerminal wrapper. The view cannot take added elements.
            return Lists.transform(list, new Function<javax.smartcardio.CardTerminal, CardTerminal>() {
                @Override
                public CardTerminal apply(javax.smartcardio.CardTerminal input) {
                    return new CardTerminal(input);
                }
            });
        } catch (javax.smartcardio.CardException e) {
            throw new CardException(e);
        }
    }

    /**
     * Return a List of all card terminals matching the supplied state condition. Note that the returned List may be
     * empty if no terminals match the condition.
     *
     * @param state supported state condition, must be one of the constants ALL, CARD_PRESENT, CARD_ABSENT defined
     *              in the nested class State.
     * @return a List of all known CardTerminal objects that match the state condition. The list may be empty of there
     * are no terminals that meet the condition.
     * @throws NullPointerException     if state is null
     * @throws IllegalArgumentException if state is not one of the supported states
     * @throws CardException            if a PC/SC error occurred.
     */
    public List<CardTerminal> list(final State state) throws CardException {
        try {
            // States are mapped by constant name, so a null state throws NullPointerException
            // here. A name missing from the library enum throws IllegalArgumentException from
            // valueOf.
            List<javax.smartcardio.CardTerminal> list = adaptee.list(javax.smartcardio.CardTerminals.State.valueOf(state.name()));
            return Lists.transform(list, new Function<javax.smartcardio.CardTerminal, CardTerminal>() {
                @Override
                public CardTerminal apply(javax.smartcardio.CardTerminal input) {
                    return new CardTerminal(input);
                }
            });
        } catch (javax.smartcardio.CardException e) {
            throw new CardException(e);
        }
    }

    /**
     * Lookup by name is not supported; always returns null.
     *
     * @param name the name of the CardTerminal to return
     * @return null
     */
    public CardTerminal getTerminal(String name) {
        return null;
    }

    /**
     * Wait until there is a change in the set of available card terminals. If a change has already occurred since the
     * last time this method or the list() method has been called, the method returns immediately. Note that this
     * method does not send any APDUs to the card and therefore does not reset the card's idle timer.
     * <p>
     * Applications that need to wait for a card to be inserted should generally use the {@link
     * CardTerminal#waitForCardPresent CardTerminal.waitForCardPresent()} method instead.
     *
     * @throws CardException if a PC/SC error occurred
     */
    public void waitForChange() throws CardException {
        try {
            // Blocks with no timeout until the library reports a change in the terminal set.
            adaptee.waitForChange();
        } catch (javax.smartcardio.CardException e) {
            throw new CardException(e);
        }
    }

    /**
     * Wait until there is a change in the set of available card terminals or the timeout expires. If a change has
     * already occured since the last time this method or the list() method has been called, the method returns
     * immediately. Note that this method does not send any APDUs to the card and therefore does not reset the card's
     * idle timer.
     * <p>
     * Applications that need to wait for a card to be inserted should generally use the {@link
     * CardTerminal#waitForCardPresent CardTerminal.waitForCardPresent()} method instead.
     *
     * @param timeout the maximum time to wait in millisecond. A value of zero will cause the method to block until
     *                a change occurs.
     * @return true if a change occured, false if no change occured before the timeout expired.
     * @throws IllegalArgumentException if timeout is negative
     * @throws CardException            if a PC/SC error occurred.
     */
    public boolean waitForChange(long timeout) throws CardException {
        try {
            return adaptee.waitForChange(timeout);
        } catch (javax.smartcardio.CardException e) {
            throw new CardException(e);
        }
    }

    /**
     * An enum for the supported terminal states. Each constant has the same name as the state it represents.
     */
    public enum State {
        /**
         * The names must match javax.smartcardio.CardTerminals.State exactly, because list maps
         * them with valueOf.
         */
        ALL, CARD_PRESENT, CARD_ABSENT, CARD_INSERTION, CARD_REMOVAL
    }
}
