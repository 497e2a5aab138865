/*
 * Turns a card exception into a short message by reading the root cause's message as a PC/SC error
 * name. The reader- and card-availability names collapse to DEVICE_NO_AVALIBLE, and any other
 * message is returned unchanged.
 */
package com.elreno.project.msign.next.security.exception;

import com.elreno.components.smartcard.CardException;

import org.apache.commons.lang3.exception.ExceptionUtils;

public class CardExceptionDecoder
{
    private final CardException exception;

    public CardExceptionDecoder(CardException exception) {
        this.exception = exception;
    }

    public String decode()
    {
        final Throwable rootCause = ExceptionUtils.getRootCause(exception);

        final String errorCode = rootCause.getMessage();

        // A root cause with a null message passes through without entering the switch.
        if (errorCode == null)
        {
            return errorCode;
        }
        // For example, a root message of SCARD_W_REMOVED_CARD yields DEVICE_NO_AVALIBLE, while
        // SCARD_E_SHARING_VIOLATION comes back as is.
        switch (errorCode)
        {
            case "SCARD_E_NO_SMARTCARD":
            case "SCARD_E_NOT_READY":
            case "SCARD_E_READER_UNAVAILABLE":
            case "SCARD_E_NO_READERS_AVAILABLE":
            case "SCARD_W_REMOVED_CARD":
            case "SCARD_W_INSERTED_CARD":
                return "DEVICE_NO_AVALIBLE";
            default:
                return errorCode;
        }

    }
}
