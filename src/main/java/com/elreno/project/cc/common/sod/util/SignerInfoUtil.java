package com.elreno.project.cc.common.sod.util;

import com.elreno.project.cc.common.sod.exceptions.SODException;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.DLSet;
import org.bouncycastle.asn1.cms.Attribute;
import org.bouncycastle.asn1.icao.ICAOObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.SignedData;
import org.bouncycastle.asn1.pkcs.SignerInfo;

/***
 * This class contains the helper functions for managing the signerInfos of
 * LDS structures (signed attributes and signature).
 * 
 */
public final class SignerInfoUtil {

    /***
     * Default private constructor
     */
    private SignerInfoUtil() {

    }

    /***
     * Returns the signature (encryptedDigest) of the first signerInfo of the
     * supplied SignedData
     * 
     * @param signedData
     *            org.bouncycastle.asn1.pkcs.SignedData
     * @throws SODException
     *             exception
     * @return byte[] signature
     */
    public static byte[] getEncryptedDigest(final SignedData signedData) throws SODException {
        try {

            if (signedData == null || signedData.getSignerInfos() == null) {
                throw new SODException("Null data provided");
            }

            // Only the first signerInfo is read. An empty set makes getObjectAt throw, which the
            // catch turns into SODException.
            return SignerInfo.getInstance(signedData.getSignerInfos().getObjectAt(0)).getEncryptedDigest()
                    .getOctets();

        } catch (RuntimeException e) {
            throw new SODException(e.getMessage(), e);
        }
    }

    /***
     * Places the supplied signature on the first signerInfo of the set; the
     * other signerInfos are kept as they are, in the same order
     * 
     * @param signerInfos
     *            ASN1Set of signerInfos
     * @param signature
     *            byte[]
     * @throws SODException
     *             exception
     * @return ASN1Set with the updated signerInfos
     */
    public static ASN1Set updateSignerInfo(final ASN1Set signerInfos, final byte[] signature)
            throws SODException {
        try {

            if (signerInfos == null || signature == null) {
                throw new SODException("Null data provided");
            }

            ASN1Encodable[] infos = signerInfos.toArray();

            // An empty set throws here and surfaces as SODException.
            SignerInfo si = SignerInfo.getInstance(infos[0]);

            // Every field except encryptedDigest is carried over unchanged, so the authenticated
            // attributes the signature was computed over stay exactly as they were.
            infos[0] = new SignerInfo(si.getVersion(), si.getIssuerAndSerialNumber(), si.getDigestAlgorithm(),
                    si.getAuthenticatedAttributes(), si.getDigestEncryptionAlgorithm(),
                    new DEROctetString(signature), si.getUnauthenticatedAttributes());

            // DLSet keeps the element order, so the first signerInfo stays at index 0
            return new DLSet(infos);

        } catch (RuntimeException e) {
            throw new SODException(e.getMessage(), e);
        }
    }

    /***
     * Creates a SignerInfo[] structure based on the supplied ASN1Set of
     * signerInfos
     * 
     * @param signerInfos
     *            ASN1Set
     * @throws SODException
     *             exception
     * @return SignerInfo[], in the order of the set
     */
    public static SignerInfo[] createSignerInfo(final ASN1Set signerInfos) throws SODException {
        try {

            if (signerInfos == null) {
                throw new SODException("Null data provided");
            }

            // An empty set gives an empty array; an element that is not a SignerInfo makes
            // getInstance throw, reported as SODException.
            SignerInfo[] infos = new SignerInfo[signerInfos.size()];

            for (int i = 0; i < signerInfos.size(); i++) {
                infos[i] = SignerInfo.getInstance(signerInfos.getObjectAt(i));
            }

            return infos;

        } catch (RuntimeException e) {
            throw new SODException(e.getMessage(), e);
        }
    }

    /***
     * Creates the authenticated (signed) attributes over the supplied LDS
     * security object: its content type (id-icao-ldsSecurityObject) and its
     * message digest
     * 
     * @param digestAlgorithm
     *            OID of the digest algorithm
     * @param content
     *            byte[] DER encoded LDS security object
     * @throws SODException
     *             exception
     * @return ASN1Set (DER set) of the authenticated attributes
     */
    public static ASN1Set createAuthenticatedAttributes(final String digestAlgorithm, final byte[] content)
            throws SODException {
        try {

            if (digestAlgorithm == null || content == null) {
                throw new SODException("Null data provided");
            }

            // The algorithm is looked up by its JCA name; an unknown name raises
            // NoSuchAlgorithmException, rethrown as SODException. The content must be the same DER
            // bytes placed in the ContentInfo.
            byte[] digest = MessageDigest.getInstance(digestAlgorithm).digest(content);

            Attribute contentType = new Attribute(PKCSObjectIdentifiers.pkcs_9_at_contentType,
                    new DERSet(ICAOObjectIdentifiers.id_icao_ldsSecurityObject));

            Attribute messageDigest = new Attribute(PKCSObjectIdentifiers.pkcs_9_at_messageDigest,
                    new DERSet(new DEROctetString(digest)));

            // DERSet sorts its elements by their encoding, as DER requires, so the order in the
            // result may differ from this array; the signature covers that DER form.
            return new DERSet(new ASN1Encodable[]{contentType, messageDigest});

        } catch (NoSuchAlgorithmException e) {
            throw new SODException(e.getMessage(), e);
        } catch (RuntimeException e) {
            throw new SODException(e.getMessage(), e);
        }
    }
}
