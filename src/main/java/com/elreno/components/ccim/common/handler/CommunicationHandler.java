package com.elreno.components.ccim.common.handler;

import com.elreno.components.ccim.common.dto.ICCTransmissionProtocol;

public interface CommunicationHandler {
    
    /**
     * Transmits data to citizen card. Accepts APDU.
     *
     * @param dataToCitizenCard the data to citizen card
     * @return the data from citizen card
     */
    byte[] transmit(byte[] dataToCitizenCard);
    
    /**
     * Gets the iCC transmission protocol.
     *
     * @return the iCC transmission protocol
     */
    ICCTransmissionProtocol getICCTransmissionProtocol();
    
}
