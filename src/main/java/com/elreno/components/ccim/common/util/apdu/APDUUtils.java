/*
 * Sends one request APDU through a CommunicationHandler and wraps the reply as a ResponseAPDU.
 * Null replies and replies shorter than two bytes are rejected with InvalidApduResponseException.
 */
package com.elreno.components.ccim.common.util.apdu;

import com.elreno.components.ccim.common.dto.RequestAPDU;
import com.elreno.components.smartcard.ResponseAPDU;
import com.elreno.components.ccim.common.exception.InvalidApduResponseException;
import com.elreno.components.ccim.common.handler.CommunicationHandler;

public class APDUUtils {

    
    private APDUUtils() {
    }
    
    public static ResponseAPDU exchangeAPDU(CommunicationHandler communicationHandler, RequestAPDU requestApdu) throws InvalidApduResponseException {
        byte[] response = communicationHandler.transmit(requestApdu.getBytes());

        if(response == null) {
            throw new InvalidApduResponseException("invalid apdu response (cannot be null)");
        }
        // A response ends with the two status bytes SW1 and SW2, so two bytes is the shortest
        // valid reply, with an empty data field.
        if(response.length < 2) {
            throw new InvalidApduResponseException("apdu must be at least 2 bytes long");
        }
        
        return new ResponseAPDU(response);
        
    }
    
}
