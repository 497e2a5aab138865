/*
 * Implements the card library's CommunicationHandler on top of javax.smartcardio. init picks a
 * terminal, connects to its card and opens the basic channel; after that, transmit sends raw APDUs
 * and getICCTransmissionProtocol reports the protocol negotiated at connect. The card and channel
 * fields are the shared state, so init must succeed before either of those calls, and close
 * disconnects the card without resetting it. Selection failures and smartcardio errors surface as
 * CardCommunicationException, whose code separates a missing reader, a missing card and other card
 * errors.
 */
package com.elreno.project.msign.next.security.handler;

import com.elreno.components.ccim.common.dto.ICCTransmissionProtocol;
import com.elreno.components.ccim.common.handler.CommunicationHandler;
import com.elreno.project.msign.next.security.exception.CardCommunicationException;

import java.util.List;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.smartcardio.Card;
import javax.smartcardio.CardChannel;
import javax.smartcardio.CardException;
import javax.smartcardio.CardTerminal;
import javax.smartcardio.CommandAPDU;
import javax.smartcardio.ResponseAPDU;
import javax.smartcardio.TerminalFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Smart Card Reader management handler.
 */
public class CardCommunicationManagerHandler implements CommunicationHandler {

    private static final Logger LOGGER = LoggerFactory.getLogger(CardCommunicationManagerHandler.class);

    /**
     * Compared with the cause message of a smartcardio CardException in the catch of init to
     * choose the exception code.
     */
    private static final String NO_SMART_CARD_READERS_CARD_EXCEPTION_MESSAGE = "SCARD_E_NO_READERS_AVAILABLE";

    private static final String NO_SMART_CARD_EXCEPTION_MESSAGE = "SCARD_W_REMOVED_CARD";

    /**
     * Set only by a successful init; until then getICCTransmissionProtocol would hit a
     * NullPointerException.
     */
    private Card card = null;

    private CardChannel cardChannel = null;

    /**
     * Constructor
     */
    public CardCommunicationManagerHandler() {

    }

    /**
     * Connects to the smart card in the reader whose name matches the given regex or,
     * without a regex, in the only reader or the first reader with a card present.
     * @throws CardCommunicationException if no reader or card is found or the connection fails
     */
    public void init(final Pattern smartCardReaderNameRegex) throws CardCommunicationException {
        LOGGER.info("Starting SmartCard Communication Manager");

        try
        {
            // Cleared first so that a failed re-initialization does not leave the previous channel
            // usable by transmit.
            cardChannel = null;

            CardTerminal terminal = null;
            LOGGER.info("Get terminals");
            final TerminalFactory factory = TerminalFactory.getDefault();
            final List<CardTerminal> terminals = factory.terminals().list();
            LOGGER.info("Terminals: {}", terminals);

            // An empty list becomes SMART_CARD_READER_NOT_FOUND. A list() failure whose cause
            // message is SCARD_E_NO_READERS_AVAILABLE is mapped to the same code in the catch
            // below.
            if (Objects.isNull(terminals) || terminals.isEmpty())
            {
                throw new CardCommunicationException(CardCommunicationException.ExceptionCode.SMART_CARD_READER_NOT_FOUND, "No Smart card readers found");
            }

            if (smartCardReaderNameRegex != null)
            {
                LOGGER.debug("Search for the terminal that matches the regex.");

                // The regex must match the whole reader name, because matches is used and not
                // find. For example, "Reader.*" matches "Reader A 00" but "A 00" does not. The
                // first matching reader is taken even if it holds no card.
                for (CardTerminal terminalAux : terminals) {
                    if (terminalAux != null)
                    {
                        final Matcher matcher = smartCardReaderNameRegex.matcher(terminalAux.getName());

                        if (matcher.matches())
                        {
                            terminal = terminalAux;
                            break;
                        }
                    }
                }
            }
            else
            {

                LOGGER.debug("Tries to discovery the smart card");
                // With several readers, the first one reporting a card present is taken. A single
                // reader is used even when it is empty, which leaves a missing card to surface
                // from connect.
                if (terminals.size() > 1) {
                    LOGGER.debug("Trying to find it");
                    terminal = searchTerminalInUse(terminals);

                    if(terminal == null) {
                        throw new CardCommunicationException(CardCommunicationException.ExceptionCode.SMART_CARD_NOT_FOUND, "Smart card not found");
                    }
                } else {
                    terminal = terminals.get(0);
                    LOGGER.debug("Get the first terminal [{}]", terminal.getName());
                }
            }

            // terminal can still be null here when a regex matched no reader.
            if (terminal == null)
            {
                throw new CardCommunicationException(CardCommunicationException.ExceptionCode.SMART_CARD_READER_NOT_FOUND, "Smart card reader not found");
            }

            // connect the card
            card = terminal.connect("*");

            LOGGER.info("Card: {}", card);
            cardChannel = card.getBasicChannel();

            LOGGER.info("SmartCard Communication Manager Started");
        }
        catch (CardException e)
        {
            // The cause message carries the PC/SC error name. SCARD_E_NO_READERS_AVAILABLE maps to
            // SMART_CARD_READER_NOT_FOUND and SCARD_W_REMOVED_CARD maps to SMART_CARD_NOT_FOUND.
            // Anything else, including a null cause, maps to CARD_EXCEPTION.
            final Throwable cause = e.getCause();
            if (cause != null && NO_SMART_CARD_READERS_CARD_EXCEPTION_MESSAGE.equals(cause.getMessage()))
            {
                throw new CardCommunicationException(CardCommunicationException.ExceptionCode.SMART_CARD_READER_NOT_FOUND, "Smart card reader not found", e);
            }
            else if (cause != null && NO_SMART_CARD_EXCEPTION_MESSAGE.equals(cause.getMessage()))
            {
                throw new CardCommunicationException(CardCommunicationException.ExceptionCode.SMART_CARD_NOT_FOUND, "Smart card not found", e);
            }
            else
            {
                throw new CardCommunicationException(CardCommunicationException.ExceptionCode.CARD_EXCEPTION, "Smart card reader not found");
            }
        }
    }

    /**
     * Search in the list of terminals the one that is in use.
     *
     * @param terminals
     */
    private CardTerminal searchTerminalInUse(final List<CardTerminal> terminals) {
        // A reader whose presence check throws is skipped instead of ending the search; null comes
        // back when no reader reports a card.
        for(CardTerminal term : terminals) {
            try {
                if(term.isCardPresent()) {
                    return term;
                }
            } catch (CardException e) {
                LOGGER.debug("Keep looking a terminal...");
            }
        }

        return null;
    }

    public void close() throws CardException {
        LOGGER.info("Closing SmartCard Communication Manager");

        if (card != null) {
            // disconnect(false) ends the session without resetting the card; the card field keeps
            // its reference afterwards.
            card.disconnect(false);
            LOGGER.info("Communication Manager Closed");
        }
    }

    public ICCTransmissionProtocol getICCTransmissionProtocol()
    {
        // Maps the protocol string from connect; any value other than T=0 or T=1 is logged and
        // reported as UNKNOWN.
        switch (card.getProtocol()) {
            case "T=0":
                return ICCTransmissionProtocol.T0;
            case "T=1":
                return ICCTransmissionProtocol.T1;
            default:
                LOGGER.error("Unknown icc transmission protocol: {}", card.getProtocol());
                return ICCTransmissionProtocol.UNKNOWN;
        }
    }

    public byte[] transmit(final byte[] apdu)
    {
        try
        {
            // A malformed APDU makes the CommandAPDU constructor throw IllegalArgumentException,
            // which is not caught here. A response is returned in full, with the two trailing
            // status bytes SW1 and SW2.
            final ResponseAPDU respApdu = cardChannel.transmit(new CommandAPDU(apdu));
            if (respApdu != null)
            {
                return respApdu.getBytes();
            }
        }
        catch (CardException e)
        {
            // The exception is logged and swallowed, so a failed exchange reaches the caller as
            // the empty array below rather than as an exception.
            LOGGER.error("An exception was thrown when transmitting data to/from SmartCard", e);
        }

        return new byte[0];
    }

}
