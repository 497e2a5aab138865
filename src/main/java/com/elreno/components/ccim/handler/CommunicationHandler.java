package com.elreno.components.ccim.handler;

/**
 * Single exchange point with the card; implementations choose the transport behind it.
 */
public interface CommunicationHandler {

    /**
     * @param apdu the command APDU to send to the card.
     * @return the card's response bytes, including the status bytes.
     */
    public byte[] transmit(byte[] apdu);

}
