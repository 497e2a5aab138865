/*
 * Builds the middleware interface used by CitizenCardProvider, configured with SOD checking,
 * connection protocol, callback handler and an optional reader index. The returned MSignPTeidImpl
 * overrides init to pick the card reader itself. With an index it connects to that reader
 * directly. Without one it keeps the readers whose card ATR appears in conf/configCAP.properties,
 * uses the only match or asks the user through a TerminalChoiceCallback, and connects. In both
 * paths the basic channel is set before PTeidImpl.init runs, and failures are rethrown as
 * RuntimeException.
 */
package com.elreno.project.msign.next.security;

import com.elreno.components.smartcard.ATR;
import com.elreno.components.smartcard.Card;
import com.elreno.components.smartcard.CardException;
import com.elreno.components.smartcard.CardTerminal;
import com.elreno.components.smartcard.CardTerminals;
import com.elreno.components.smartcard.TerminalFactory;
import com.elreno.project.msign.next.common.device.domain.TerminalChoiceCallback;
import com.elreno.projects.middleware.pteid.impls.PTeidImpl;
import com.elreno.projects.middleware.pteid.interfaces.PTeidInterface;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 *
 * @see com.elreno.project.msign.next.security.CitizenCardProvider
 *
 */
public class PTeidBuilder {

    private static final Log LOG = LogFactory.getLog(PTeidBuilder.class.getName());
    /**
     * Fields left unset stay at Java defaults: SOD checking off, and protocol, handler and slot
     * null.
     */
    private boolean checkSod;
    private String protocol;
    private CallbackHandler handler;
    private Integer slot;

    public PTeidBuilder setCheckSod(boolean checkSod) {
        this.checkSod = checkSod;
        return this;
    }

    public PTeidBuilder setProtocol(String protocol) {
        this.protocol = protocol;
        return this;
    }

    public PTeidBuilder setHandler(CallbackHandler handler) {
        this.handler = handler;
        return this;
    }

    public PTeidBuilder setSlot(Integer slot) {
        this.slot = slot;
        return this;
    }

    public PTeidInterface build() {
        // The setters may be called in any order; build uses only the values present when it runs.
        PTeidInterface pteid = new MSignPTeidImpl(handler, protocol, slot);
        pteid.setCheckSod(checkSod);
        return pteid;
    }

    private static class MSignPTeidImpl extends PTeidImpl {

        private CallbackHandler handler;
        private String protocol;
        private Integer slot;

        public MSignPTeidImpl(CallbackHandler handler, String protocol, Integer slot) {
            this.handler = handler;
            this.protocol = protocol;
            this.slot = slot;
        }

        /**
         * Each call reads the reader list again, so a reader attached after an earlier failure can
         * be found.
         */
        @Override
        public void init() {

            TerminalFactory terminalFactory = TerminalFactory.getDefault();
            CardTerminals cardTerminals = terminalFactory.terminals();

            if (slot == null) {
                initWithoutKnownTerminal(cardTerminals);
            } else {
                initWithKnownTerminal(cardTerminals, slot);
            }

        }

        /**
         * We have a slot -> init
         *
         * @param cardTerminals
         */
        private void initWithKnownTerminal(CardTerminals cardTerminals, int slot) {

            try {

                // The slot is a zero-based index into the current reader list, e.g. slot 1 is the
                // second reader; an index past the end throws and is rethrown as RuntimeException.
                CardTerminal cardTerminal = cardTerminals.list().get(slot);
                Card card = cardTerminal.connect(protocol);
                setCardChannel(card.getBasicChannel());

            } catch (Exception e) {
                throw new RuntimeException(e);
            }

            super.init();
        }

        /**
         *
         * No slot selected -> Need to choose from connected terminals
         *
         * @param cardTerminals
         */
        private void initWithoutKnownTerminal(CardTerminals cardTerminals) {

            try {

                // Check existing card reader(s)
                List<CardTerminal> terminalList = cardTerminals.list();

                // Filter list to contain only those with CC inserted
                terminalList = filterTerminalListWithCCPresent(terminalList);

                // When no reader has a matching card, no channel is set and PTeidImpl.init still
                // runs.
                if (CollectionUtils.isNotEmpty(terminalList)) {

                    // User choice
                    CardTerminal cardTerminal;
                    // A single match is used without asking, so the handler is needed only when
                    // two or more readers qualify.
                    if (terminalList.size() == 1) {
                        // Only one card reader
                        cardTerminal = terminalList.get(0);
                    } else {
                        // Ask user to select card reader
                        TerminalChoiceCallback callback = new TerminalChoiceCallback("terminal.dialog_message", terminalList);
                        try {
                            handler.handle(new Callback[]{callback});
                        } catch (Exception e) {
                            // Handler failures are wrapped here so the outer catch turns them into
                            // the RuntimeException below.
                            throw new CardException(e);
                        }
                        // Expects the handler to store one of the listed CardTerminal objects as
                        // the selected choice.
                        cardTerminal = (CardTerminal) callback.getSelectedChoice();
                    }

                    // Connect card
                    Card card = cardTerminal.connect(protocol);
                    // Set card channel
                    setCardChannel(card.getBasicChannel());
                }

            } catch (Exception e) {
                throw new RuntimeException(e);
            }

            super.init();

        }

        private List<CardTerminal> filterTerminalListWithCCPresent(List<CardTerminal> terminalList) throws IOException {

            // Keep only readers whose card ATR matches one of the supported ATRs
            // listed in configCAP.properties
            List<CardTerminal> filteredList = new ArrayList<>();
            Properties properties = new Properties();
            // The properties file is loaded from the classpath on every filter call;
            // "atr.regexp.list" holds a comma-separated list.
            properties.load(getClass().getClassLoader().getResource("conf/configCAP.properties").openStream());
            List<String> Atrs = Arrays.asList(properties.getProperty("atr.regexp.list").split(","));

            // Get slot containing a Portuguese Citizen Card
            for (CardTerminal cardTerminal : terminalList) {

                // Connects with any protocol only to read the ATR; a reader with no card throws
                // CardException and is skipped.
                try {
                    // Connect with the card
                    Card card = cardTerminal.connect("*");
                    ATR atr = card.getATR();

                    // Compare against the supported ATRs
                    for (final String strAtr : Atrs) {
                        // The comparison is exact string equality, not a pattern match.
                        // encodeHexString gives lowercase hex, so an entry matches only as
                        // unbroken lowercase hex with no spaces around the commas; e.g. ATR bytes
                        // 0x3B 0x7D become "3b7d", which an entry "3B7D" does not match.
                        if (strAtr.equals(Hex.encodeHexString(atr.getBytes()))) {
                            // Card found
                            filteredList.add(cardTerminal);
                            // Stops at the first matching entry so a reader is added at most once.
                            break;
                        }
                    }
                } catch (CardException e) {
                    // Ignore
                }
            }

            return filteredList;
        }


    }
}
