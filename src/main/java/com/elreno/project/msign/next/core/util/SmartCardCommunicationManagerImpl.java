/*
 * Opens a connection to a smart card through the javax.smartcardio PC/SC layer and offers it as a
 * CommunicationHandler for APDU exchange. init picks a reader, then connects and stores the card
 * and its basic channel in instance fields. The reader is the first whose name fully matches a
 * given regex or, with no regex, the sole reader or the first with a card inserted.
 * getICCTransmissionProtocol and transmit read that shared state, so init must succeed before
 * either is called. close disconnects the card afterwards.
 */
package com.elreno.project.msign.next.core.util;

import com.elreno.components.ccim.common.dto.ICCTransmissionProtocol;
import com.elreno.components.ccim.common.handler.CommunicationHandler;
import com.elreno.project.msign.next.core.exception.SmartCardCommunicationException;

import java.util.List;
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

public class SmartCardCommunicationManagerImpl implements CommunicationHandler {

    private static final Logger log = LoggerFactory.getLogger(SmartCardCommunicationManagerImpl.class);

    private static final String NO_SMART_CARD_READERS_CARD_EXCEPTION_MESSATE = "SCARD_E_NO_READERS_AVAILABLE";
    private static final String NO_SMART_CARD_EXCEPTION_MESSAGE = "SCARD_W_REMOVED_CARD";

    private Card card = null;
    private CardChannel cardChannel = null;

    public void init(Pattern smartCardReaderNameRegex) throws SmartCardCommunicationException {
        log.info("Starting SmartCard Communication Manager");
        try {
            // Clearing the channel first stops a failed re-init from leaving the previous
            // connection's channel in place.
            cardChannel = null;

            log.info("Get terminals");
            TerminalFactory factory = TerminalFactory.getDefault();

            List<CardTerminal> terminals = factory.terminals().list();
            log.info("Terminals: {}", terminals);

            if (terminals == null || terminals.isEmpty()) {
                throw new SmartCardCommunicationException(SmartCardCommunicationException.ExceptionCode.SMART_CARD_READER_NOT_FOUND, "No Smart card readers found");
            }
            CardTerminal terminal = null;
            // matches() needs the whole reader name to match, so the pattern "Reader" does not
            // select "Reader 0" but "Reader.*" does. If no name matches, terminal stays null and
            // is reported below as reader not found.
            if (smartCardReaderNameRegex != null) {
                for (CardTerminal terminalAux : terminals) {
                    if (terminalAux != null) {
                        Matcher matcher = smartCardReaderNameRegex.matcher(terminalAux.getName());
                        if (matcher.matches()) {
                            terminal = terminalAux;
                            break;
                        }
                    }
                }
            } else {
                // With several readers and no pattern, the first one reporting an inserted card is
                // chosen. A single reader is used even when it holds no card.
                if (terminals.size() > 1) {
                    terminal = searchTerminalInUse(terminals);
                    if (terminal == null) {
                        throw new SmartCardCommunicationException(SmartCardCommunicationException.ExceptionCode.SMART_CARD_NOT_FOUND, "Smart card not found");
                    }
                } else {
                    terminal = terminals.get(0);
                }
            }
            if (terminal == null) {
                throw new SmartCardCommunicationException(SmartCardCommunicationException.ExceptionCode.SMART_CARD_READER_NOT_FOUND, "Smart card reader not found");
            }
            // The "*" protocol lets the terminal negotiate T=0 or T=1, which
            // getICCTransmissionProtocol later reports.
            this.card = terminal.connect("*");

            log.info("Card: {}", this.card);

            this.cardChannel = this.card.getBasicChannel();
            log.info("SmartCard Communication Manager Started");
        } catch (CardException e) {
            // The cause message is compared with the PC/SC error names in the constants to tell a
            // missing reader from a removed card. Any other failure becomes CARD_EXCEPTION.
            Throwable cause = e.getCause();
            if (cause != null && NO_SMART_CARD_READERS_CARD_EXCEPTION_MESSATE.equals(cause.getMessage())) {
                throw new SmartCardCommunicationException(SmartCardCommunicationException.ExceptionCode.SMART_CARD_READER_NOT_FOUND, "Smart card reader not found", e);
            } else if (cause != null && NO_SMART_CARD_EXCEPTION_MESSAGE.equals(cause.getMessage())) {
                throw new SmartCardCommunicationException(SmartCardCommunicationException.ExceptionCode.SMART_CARD_NOT_FOUND, "Smart card not found", e);
            } else {
                throw new SmartCardCommunicationException(SmartCardCommunicationException.ExceptionCode.CARD_EXCEPTION, "Smart card reader not found");
            }
        }
    }

    /**
     * Readers whose presence check throws are skipped. The method returns null when no reader has
     * a card.
     */
    private CardTerminal searchTerminalInUse(List<CardTerminal> terminals) {
        CardTerminal terminal = null;
        for (CardTerminal term : terminals) {
            try {
                if (term.isCardPresent()) {
                    terminal = term;
                    break;
                }
            } catch (CardException ignored) {
                // terminal not usable, try the next one
            }
        }
        return terminal;
    }

    public void close() throws CardException {
        log.info("Closing SmartCard Communication Manager");
        // The card and channel fields stay set after disconnecting, and false leaves the card
        // unreset.
        if (this.card != null) {
            card.disconnect(false);
            log.info("Communication Manager Closed");
        }
    }

    @Override
    public ICCTransmissionProtocol getICCTransmissionProtocol() {
        // Reads the card field directly, so it needs a successful init.
        switch (this.card.getProtocol()) {
            case "T=0":
                return ICCTransmissionProtocol.T0;
            case "T=1":
                return ICCTransmissionProtocol.T1;
            default:
                log.error("Unknown icc transmission protocol: {}", this.card.getProtocol());
                return ICCTransmissionProtocol.UNKNOWN;
        }
    }

    @Override
    public byte[] transmit(byte[] apdu) {
        try {
            // A malformed command array makes the CommandAPDU constructor throw
            // IllegalArgumentException, which is not caught here.
            CommandAPDU commandAPDU = new CommandAPDU(apdu);

            ResponseAPDU responseAPDU = this.cardChannel.transmit(commandAPDU);
            if (responseAPDU != null) {
                return responseAPDU.getBytes();
            }
        } catch (CardException exp) {
            log.error("An exception was thrown when transmitting data to/from SmartCard", exp);
        }
        // An empty array tells the caller that the transmission failed or returned no response,
        // since CardException is logged rather than rethrown.
        return new byte[0];
    }
}
