package com.elreno.project.msign.next.security;

import com.elreno.components.smartcard.CardException;

import org.apache.commons.lang3.exception.ExceptionUtils;

/**
 * Generic decoder for card exceptions
 */
public class CardExceptionDecoder 
{
    private CardException exception;
    
    public CardExceptionDecoder(CardException exception)
    {
        this.exception = exception;
    }
    
    /**
     * Maps PC/SC errors meaning a missing or changed card or reader to the single code
     * "DEVICE_NO_AVALIBLE"; any other root-cause message passes through unchanged.
     */
    public String decode()
    {
        Throwable rootException = ExceptionUtils.getRootCause(this.exception);
        String message = rootException.getMessage();
        // A root cause with a null message passes through without entering the switch.
        if (message == null)
        {
            return message;
        }
        switch(message)
        {
        // error codes related with no card/no reader
        case "SCARD_E_NO_SMARTCARD":
        case "SCARD_E_NOT_READY":
        case "SCARD_E_READER_UNAVAILABLE":
        case "SCARD_E_NO_READERS_AVAILABLE":
        case "SCARD_W_REMOVED_CARD":
        case "SCARD_W_INSERTED_CARD":
            return "DEVICE_NO_AVALIBLE";
        // if no error codes need to be transformed, keep the original one
        default:
            return message;
        }
    }
}
