/*
 * Checks that the signer's declared algorithm follows the digest set on its CryptManager: SHA-256
 * with RSA by default, SHA-1 with RSA after setting SHA1.
 */
package com.elreno.projects.middleware.pteid.managers;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.junit.jupiter.api.Test;

class MyContentSignerTest {

    @Test
    void declaresTheRsaSignatureOfTheDigestThatTheCardUses() {
        CryptManager cryptManager = new CryptManager(null);
        MyContentSigner signer = new MyContentSigner(cryptManager, "1111", "");
        assertEquals(PKCSObjectIdentifiers.sha256WithRSAEncryption, signer.getAlgorithmIdentifier().getAlgorithm());

        // The change after construction shows in the next identifier, so the digest is read on
        // each call.
        cryptManager.setDigestAlgorithm("SHA1");
        assertEquals(PKCSObjectIdentifiers.sha1WithRSAEncryption, signer.getAlgorithmIdentifier().getAlgorithm());
    }
}
