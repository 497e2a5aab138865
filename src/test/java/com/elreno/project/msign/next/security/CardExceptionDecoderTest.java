/*
 * Checks that the decoder maps a removed-card root cause to the device code and returns null when
 * the root cause has no message.
 */
package com.elreno.project.msign.next.security;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.elreno.components.smartcard.CardException;

import org.junit.jupiter.api.Test;

class CardExceptionDecoderTest {

    @Test
    void decodesTheRootCauseMessageAndPassesAnAbsentOne() {
        assertEquals("DEVICE_NO_AVALIBLE",
                new CardExceptionDecoder(new CardException(new javax.smartcardio.CardException("SCARD_W_REMOVED_CARD"))).decode());
        // A no-argument IllegalStateException has a null message, so decode returns it before the
        // switch.
        assertNull(new CardExceptionDecoder(new CardException(new IllegalStateException())).decode());
    }
}
