package com.elreno.project.cc.common.sod.util;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;

/***
 * This class holds the algorithm and content type identifiers used on LDS
 * structures.
 * 
 */
public final class AlgorithmUtil {

    /***
     * PKCS#7 SignedData content type (1.2.840.113549.1.7.2)
     */
    public static final ASN1ObjectIdentifier SIGNED_DATA_OID = PKCSObjectIdentifiers.signedData;

    /***
     * Default private constructor
     */
    private AlgorithmUtil() {

    }
}
