package com.elreno.components.scardinspector.utils;

import com.elreno.components.scardinspector.CardInterface;
import com.elreno.components.scardinspector.exceptions.CardTerminalUtilsException;
import com.elreno.components.scardinspector.exceptions.ConfiguratorPropsClassException;
import com.elreno.components.scardinspector.exceptions.GenericCardException;
import com.elreno.components.scardinspector.identify.ConfiguratorPropsClass;
import com.elreno.components.scardinspector.identify.IdentifyCards;
import com.elreno.components.smartcard.CardException;
import com.elreno.components.smartcard.CardTerminal;
import com.elreno.components.smartcard.TerminalFactory;

import java.util.List;

import org.apache.commons.codec.DecoderException;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Card Terminal Utils class.
 * 
 * 
 */
public final class CardTerminalUtils {

    private static final Log LOG = LogFactory.getLog(CardTerminalUtils.class);

    private CardTerminalUtils() {
    }

    /**
     * Lists the installed card terminals.
     * 
     * @return the list of installed terminals
     * @throws CardTerminalUtilsException
     *             if the terminals cannot be listed
     */
    public static List<CardTerminal> listTerminals()
            throws CardTerminalUtilsException {
        TerminalFactory factory = TerminalFactory.getDefault();
        List<CardTerminal> listTerminals = null;
        try {
            LOG.info("List Terminals installed");
            // A CardException while listing is wrapped in CardTerminalUtilsException, so callers
            // see a single exception type.
            listTerminals = factory.terminals().list();
            for (int i = 0; i < listTerminals.size(); i++) {
                CardTerminal terminal = listTerminals.get(i);
                LOG.info("Terminal Position=" + i + " - " + terminal.toString());
            }
        } catch (CardException e) {
            LOG.error("Cannot list terminals", e);
            throw new CardTerminalUtilsException(
                    "Error The terminal responded with an error", e);
        }
        return listTerminals;
    }

    /**
     * Detects the card that is present in the first terminal holding a card.
     * The card specific implementation class is resolved from the configuration.
     * 
     * @param listTerminals
     *            the provided terminals
     * @param matcher
     *            the matcher used to identify the card
     * @return CardID with ID, Channel and Terminal information
     * @throws CardTerminalUtilsException
     *             an exception is thrown in an error situation
     */
    public static CardInterface detectCard(final List<CardTerminal> listTerminals, String matcher)
            throws CardTerminalUtilsException {
        CardInterface cardID = null;
        // A null list gives null rather than an exception. A list in which no terminal holds a
        // card also gives null.
        if (listTerminals == null) {
            return null;
        }
        try {
            LOG.debug("Get specific(card) implementation class from config.properties file");
            ConfiguratorPropsClass configurator = ConfiguratorPropsClass
                    .getInstance();
            LOG.debug("Try identify card in CardTerminals");
            // Only the first terminal that holds a card is identified; any card in a later
            // terminal is ignored.
            for (CardTerminal curr : listTerminals) {
                if (curr.isCardPresent()) {
                    cardID = IdentifyCards.identify(configurator, curr, matcher);
                    break;
                }
            }
            return cardID;
        } catch (ConfiguratorPropsClassException e) {
            LOG.error(e.getMessage(), e);
            throw new CardTerminalUtilsException(e.getMessage(), e);
        } catch (CardException e) {
            LOG.error(e.getMessage(), e);
            throw new CardTerminalUtilsException(e.getMessage(), e);
        } catch (DecoderException e) {
            LOG.error(e.getMessage(), e);
            throw new CardTerminalUtilsException(e.getMessage(), e);
        } catch (GenericCardException e) {
            LOG.error(e.getMessage(), e);
            throw new CardTerminalUtilsException(e.getMessage(), e);
        }
    }
}
