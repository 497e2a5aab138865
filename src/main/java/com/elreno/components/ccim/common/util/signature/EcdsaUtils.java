package com.elreno.components.ccim.common.util.signature;

import java.io.IOException;
import java.math.BigInteger;
import java.util.Arrays;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.DERSequence;

/**
 * ECDSA signature format conversions.
 */
public class EcdsaUtils {

    private EcdsaUtils() {
    }

    /**
     * Converts a signature in IEEE P1363 form (r and s as two unsigned big-endian halves of equal
     * length) to the DER form SEQUENCE { INTEGER r, INTEGER s } that Java and X.509 use.
     */
    public static byte[] convertP1363ToASN1(byte[] p1363Signature) throws IOException {
        // With an odd length the extra byte ends up in s. A 64-byte P-256 signature gives two
        // 32-byte halves.
        int half = p1363Signature.length / 2;
        // Signum 1 reads the bytes as unsigned, so a first byte of 0x80 or more stays positive.
        // ASN1Integer then adds the 00 pad that DER requires.
        BigInteger r = new BigInteger(1, Arrays.copyOfRange(p1363Signature, 0, half));
        BigInteger s = new BigInteger(1, Arrays.copyOfRange(p1363Signature, half, p1363Signature.length));

        ASN1EncodableVector vector = new ASN1EncodableVector();
        vector.add(new ASN1Integer(r));
        vector.add(new ASN1Integer(s));
        return new DERSequence(vector).getEncoded(ASN1Encoding.DER);
    }

}
