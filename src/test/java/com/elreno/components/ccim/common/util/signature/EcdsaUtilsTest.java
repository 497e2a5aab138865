/*
 * Checks that EcdsaUtils.convertP1363ToASN1 turns a raw ECDSA signature, the fixed-length r and s
 * pair that a card returns, into the DER encoding that the JDK's standard SHA256withECDSA verifier
 * accepts.
 */
package com.elreno.components.ccim.common.util.signature;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;

import org.junit.jupiter.api.Test;

class EcdsaUtilsTest {

    @Test
    void cardSignatureOfRAndSBecomesTheDerSignatureThatVerifies() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
        // A 256-bit curve gives an r and an s of 32 bytes each, so the P1363 signature is 64 bytes
        // long.
        generator.initialize(256);
        KeyPair keys = generator.generateKeyPair();
        byte[] data = "document hash".getBytes(StandardCharsets.UTF_8);
        Signature card = Signature.getInstance("SHA256withECDSAinP1363Format");
        card.initSign(keys.getPrivate());
        card.update(data);

        Signature verifier = Signature.getInstance("SHA256withECDSA");
        verifier.initVerify(keys.getPublic());
        verifier.update(data);
        assertTrue(verifier.verify(EcdsaUtils.convertP1363ToASN1(card.sign())));
    }
}
