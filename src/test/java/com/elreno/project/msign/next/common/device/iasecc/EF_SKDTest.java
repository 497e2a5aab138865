/*
 * Checks that EF_SKD keeps a secret key entry's label as text and its path octet string as raw
 * bytes rather than parsing them as nested TLVs.
 */
package com.elreno.project.msign.next.common.device.iasecc;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.apache.commons.codec.binary.Hex;
import org.junit.jupiter.api.Test;

class EF_SKDTest {

    @Test
    void keepsTheLabelTextAndThePathOfEachSecretKey() throws Exception {
        // { { label "SecretKey", flags }, { id }, [1] { { path 3F00 5015 4402 } } }
        byte[] data = Hex.decodeHex("3024" + "300f0c09" + Hex.encodeHexString("SecretKey".getBytes("UTF-8")) + "030206c0"
                + "3003040101" + "a10c300a3008" + "04063f0050154402");

        // Outer length 24 covers 36 bytes: the 17-byte attributes with the 9-byte label, the
        // 5-byte identifier and the 14-byte [1] path wrapper.
        EF_SKD.SecrKeyRef key = new EF_SKD("5015", data).getSecreKeyRefs().get(0);

        assertEquals("SecretKey", key.getLabel());
        // The six path octets come back as lowercase hex.
        assertEquals("3f0050154402", key.getPath());
    }
}
