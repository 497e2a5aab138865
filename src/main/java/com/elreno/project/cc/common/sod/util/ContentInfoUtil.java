package com.elreno.project.cc.common.sod.util;

import com.elreno.project.cc.common.sod.exceptions.SODException;

import java.io.IOException;

import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.icao.DataGroupHash;
import org.bouncycastle.asn1.icao.ICAOObjectIdentifiers;
import org.bouncycastle.asn1.icao.LDSSecurityObject;
import org.bouncycastle.asn1.pkcs.ContentInfo;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;

/***
 * This class contains the helper functions for building the encapsulated
 * content (LDS security object) of LDS structures.
 * 
 */
public final class ContentInfoUtil {

    /***
     * Default private constructor
     */
    private ContentInfoUtil() {

    }

    /***
     * Creates the ContentInfo holding the DER encoded LDS security object
     * built from the supplied data group hashes
     * 
     * @param digestAlgorithm
     *            OID of the algorithm the data groups were hashed with
     * @param dataGroupHash
     *            the data group hashes, in data group order
     * @throws SODException
     *             exception
     * @return ContentInfo of type id-icao-ldsSecurityObject whose content is
     *         an OCTET STRING
     */
    public static ContentInfo createContentInfo(final ASN1ObjectIdentifier digestAlgorithm,
            final DataGroupHash[] dataGroupHash) throws SODException {
        // Any RuntimeException thrown while building the security object from bad input is
        // rethrown below as SODException, so callers see a single exception type.
        try {

            if (digestAlgorithm == null || dataGroupHash == null) {
                throw new SODException("Null data provided");
            }

            LDSSecurityObject lds = new LDSSecurityObject(new AlgorithmIdentifier(digestAlgorithm), dataGroupHash);

            // The octet string carries the DER bytes of the security object; the messageDigest
            // signed attribute must be computed over these same bytes, or the signature will not
            // verify.
            return new ContentInfo(ICAOObjectIdentifiers.id_icao_ldsSecurityObject,
                    new DEROctetString(lds.getEncoded(ASN1Encoding.DER)));

        } catch (IOException e) {
            throw new SODException(e.getMessage(), e);
        } catch (RuntimeException e) {
            throw new SODException(e.getMessage(), e);
        }
    }
}
