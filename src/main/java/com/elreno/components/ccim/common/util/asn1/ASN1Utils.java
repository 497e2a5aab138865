/*
 * Parses encoded ASN.1 bytes into a Bouncy Castle ASN1Primitive and renders a primitive as
 * readable text.
 */
package com.elreno.components.ccim.common.util.asn1;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.util.ASN1Dump;

public class ASN1Utils {

    private ASN1Utils() {}

    public static ASN1Primitive parseASN1Obj(byte[] data) throws IOException {
        // Only the first encoded object is read; any bytes after it are ignored.
        ASN1InputStream bIn = new ASN1InputStream(new ByteArrayInputStream(data));
        return bIn.readObject();

    }
    
    public static String dumpASN1AsString(ASN1Primitive obj) {
        return ASN1Dump.dumpAsString(obj, true);
    }
    
    
}
