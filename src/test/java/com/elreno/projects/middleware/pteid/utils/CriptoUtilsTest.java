/*
 * Checks that macValidate accepts a response only when its 8E object holds the ISO 9797 algorithm
 * 3 MAC over the incremented counter and padded data objects, and rejects a changed data byte.
 */
package com.elreno.projects.middleware.pteid.utils;

import static org.junit.jupiter.api.Assertions.assertThrows;

import com.elreno.projects.middleware.pteid.exceptions.InvalidVerificationException;

import java.security.Security;

import org.apache.commons.codec.binary.Hex;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.junit.jupiter.api.Test;

class CriptoUtilsTest {

    @Test
    void aResponseIsTakenOnlyWithItsMacOverTheNextSscAndItsDataObjects() throws Exception {
        Security.addProvider(new BouncyCastleProvider());
        byte[] skMac = Hex.decodeHex("0123456789abcdeffedcba98765432100123456789abcdef");
        // SSC 1 becomes 2 for the response; the status object 99 02 90 00 is padded to 8 bytes
        byte[] mac = CriptoUtils.macISO9797ALG3(skMac, Hex.decodeHex("0000000000000002" + "9902900080000000"), "");
        // The response is the status object, then 8E with length 8 and the MAC.
        byte[] response = Hex.decodeHex("99029000" + "8e08" + Hex.encodeHexString(mac));

        // This call must not throw, since the expected MAC was built with counter 2.
        CriptoUtils.macValidate(Hex.decodeHex("0000000000000001"), response, skMac, "");

        // Status byte 90 becomes 63 while the MAC stays, so the recomputed MAC no longer matches.
        response[2] = (byte) 0x63;
        assertThrows(InvalidVerificationException.class,
                () -> CriptoUtils.macValidate(Hex.decodeHex("0000000000000001"), response, skMac, ""));
    }
}
