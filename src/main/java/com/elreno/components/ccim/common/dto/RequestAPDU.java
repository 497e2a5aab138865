package com.elreno.components.ccim.common.dto;

import com.elreno.components.smartcard.CommandAPDU;

/**
 * Command APDU sent to the citizen card. It is the smartcard command APDU under the name the card
 * library uses, so a malformed encoding throws IllegalArgumentException when it is built.
 */
public class RequestAPDU extends CommandAPDU {

    /**
     * Fixed so that serialized instances stay readable while the class shape does not change.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Builds the command from its complete encoding (header, Lc, data and Le as given).
     */
    public RequestAPDU(byte[] apdu) {
        super(apdu);
    }

    /**
     * Builds a command with a data field and no Le, e.g. SELECT 00 A4 00 0C with a file id.
     */
    public RequestAPDU(int cla, int ins, int p1, int p2, byte[] data) {
        // The data length becomes Lc. The base class checks the encoding, so a bad header throws
        // before anything reaches the card.
        super(cla, ins, p1, p2, data);
    }

}
