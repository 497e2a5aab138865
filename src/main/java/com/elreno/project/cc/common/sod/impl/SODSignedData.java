/*
 * Reads and writes a document security object: a 0x77-tagged wrapper around a DER ContentInfo
 * whose [0] field holds a PKCS#7 SignedData. load parses the bytes into the BouncyCastle
 * signedData field and copies its parts into the inherited fields. buildSignedData rebuilds
 * signedData from those inherited fields, and toByteArray serializes signedData back behind the
 * 0x77 header. getDataToSign and verify both work on the encoded authenticated attributes of the
 * first signer info, so bytes signed from one are checked by the other. setSignature changes only
 * the inherited signer-info set, so getSignature, verify and toByteArray see a new signature only
 * after buildSignedData runs again.
 */
package com.elreno.project.cc.common.sod.impl;

import com.elreno.project.cc.common.sod.SignedData;
import com.elreno.project.cc.common.sod.exceptions.SODException;
import com.elreno.project.cc.common.sod.util.AlgorithmUtil;
import com.elreno.project.cc.common.sod.util.SignerInfoUtil;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.Signature;
import java.security.SignatureException;
import java.security.cert.Certificate;

import org.apache.commons.codec.DecoderException;
import org.apache.commons.codec.binary.Hex;
import org.apache.commons.logging.Log;
import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.ASN1TaggedObject;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERTaggedObject;
import org.bouncycastle.asn1.cms.Attribute;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.SignerInfo;

/***
 * <p>
 * This implementation provides functionality for loading/creating
 * SignedData, and obtaining signature from/over SignedData.
 * </p>
 */
public class SODSignedData extends SignedData {

    /**
     * Defines EF_SOD SIGNEDDATA TAG
     */
    private static final String EF_SOD_TAG = "77";


    /***
     * BC Abstraction of SignedData structure
     */
    private org.bouncycastle.asn1.pkcs.SignedData signedData = null;

    /***
     * Default constructor
     */
    public SODSignedData() {
        super();
    }

    /***
     * Returns byte[] representing this SignedData structure
     * 
     * @param log
     *            org.apache.commons.logging.Log
     * @return byte[] representing this
     * @throws SODException
     *             exception
     */
    public final byte[] toByteArray(Log log) throws SODException {

        int len = 0;

        try {

            if (signedData != null) {

                DERSequence sod = null;

                // Synchronizes on the signedData instance, the same lock getSignature takes while
                // reading the encrypted digest.
                synchronized (signedData) {

                    //Builds SignedData Content structure
                    sod = new DERSequence(signedData);

                }

                // Rebuilds the ContentInfo layout that load expects: element 0 is the signed-data
                // OID and element 1 is a [0] tag around the SignedData sequence, which load later
                // reaches through getObjectAt(1).
                DERSequence content = new DERSequence(new ASN1Encodable[]{AlgorithmUtil.SIGNED_DATA_OID,
                        new DERTaggedObject(false, 0, sod)});

                byte[] bytes = content.getEncoded();

                String lenhexa = "";

                // The header follows DER length rules: up to 127 the length byte itself is the
                // length, up to 255 a 0x81 prefix announces one length byte, and up to 65535 a
                // 0x82 prefix announces two; anything longer is rejected.
                len = bytes.length;

                //Defines SOD SignedData length tag, according to supplied structure total length
                if (len >= 0 && len <= 127) {
                    lenhexa = "";
                } else if (len >= 128 && len <= 255) {
                    // Example: a 200-byte body gives hex c8, so the header becomes 77 81 c8.
                    lenhexa = "81";
                } else if (len >= 256 && len <= 65535) {
                    lenhexa = "82";
                } else {
                    throw new SODException(
                            "Invalid length of supplied Document Security Object (SignedData)");
                }

                //Converts supplied structure total length in hexadecimal format
                String hexlength = Integer.toHexString(len);

                // Two length bytes need four hex digits; for a 300-byte body toHexString gives
                // 12c, padded to 012c, producing the header 77 82 01 2c.
                if (hexlength.length() == 3) {
                    hexlength = '0' + hexlength;
                }

                //Adds to structure length the length tag
                lenhexa = lenhexa + hexlength;

                //Constructs the final structure in hexadecimal format
                String signedDataHex = EF_SOD_TAG + lenhexa + Hex.encodeHexString(bytes);

                // Decoding the concatenated hex string yields the tag, the length bytes and the
                // ContentInfo encoding as one array.
                bytes = Hex.decodeHex(signedDataHex.toCharArray());

                return bytes;
            } else {
                // Calling this before load or buildSignedData has set signedData ends here.
                throw new SODException("SODSignedData could not be parsed to byte[] ");
            }

        } catch (IOException e) {
            throw new SODException(e.getMessage(), e);
        } catch (DecoderException e) {
            throw new SODException(e.getMessage(), e);
        } catch (RuntimeException e) {
            // Unchecked failures from the DER wrapping or hex handling are rethrown as
            // SODException, the only checked type callers see.
            throw new SODException(e.getMessage(), e);
        }
    }

    /***
     * Loads SignedData structure and populates attributes
     * 
     * @param val
     *            byte[] containing SignedData structure
     * @throws SODException
     *             exception
     */
    public final void load(final byte[] val) throws SODException {

        ASN1InputStream asn1in = null;

        try {

            int sdlen = 0;

            if (val == null) {
                // Null input is rejected before any hex encoding.
                throw new SODException("Null SOD provided");
            }

            // Works on the hex text, two characters per byte, so the header checks below compare
            // byte values as two-digit strings.
            String hex = Hex.encodeHexString(val);

            //Checks SOD data integrity. Must start with EF_SOD SignedData tags
            if (!hex.startsWith(EF_SOD_TAG)) {
                throw new SODException(
                        "Byte array supplied does not seems to be a Document Security Object");
            }

            //Removes EF_SOD Byte
            hex = hex.substring(2);

            // Mirrors the header written by toByteArray: after the 0x77 tag, 81 means one length
            // byte follows, 82 means two, and otherwise the byte read is itself the length; each
            // branch then drops those characters from hex.
            String len = null;

            //Verifies EF_SOD SignedData length, according to the used tag
            if (hex.startsWith("81")) {
                len = hex.substring(2, 4);
                hex = hex.substring(4);
            } else if (hex.startsWith("82")) {
                // Example: a header 77 82 01 2c gives len 012c, which parses to 300.
                len = hex.substring(2, 6);
                hex = hex.substring(6);
            } else {
                len = hex.substring(0, 2);
                hex = hex.substring(2);
            }

            sdlen = Integer.parseInt(len, 16);

            byte[] decoded = Hex.decodeHex(hex.toCharArray());

            // The declared length must equal the remaining byte count exactly, so trailing data is
            // rejected as well as truncation.
            if (decoded.length != sdlen) {
                throw new SODException("Invalid length of supplied SignedData. Should be " + sdlen
                        + " and instead it is " + decoded.length);
            }

            asn1in = new ASN1InputStream(decoded);

            // The casts assume the ContentInfo layout; any other structure raises
            // ClassCastException, caught below as a RuntimeException and rethrown as SODException.
            ASN1Sequence seq1 = (ASN1Sequence) asn1in.readObject();

            ASN1TaggedObject taggedObj =
                    (ASN1TaggedObject) seq1.getObjectAt(1);

            // The [0] field's base object is the SignedData sequence itself.
            ASN1Sequence seq2 = (ASN1Sequence) taggedObj.getBaseObject();

            signedData = new org.bouncycastle.asn1.pkcs.SignedData(seq2);

            // The inherited fields are filled from the parsed structure so that buildSignedData
            // can later rebuild it from them.
            setEncapContentInfo(signedData.getContentInfo());

            // Signer infos must be set before setSignature, which rewrites this set through
            // SignerInfoUtil.updateSignerInfo.
            setSignerinfos(signedData.getSignerInfos());

            // Only the first signer info supplies the signature and algorithm; an empty
            // signer-info set fails here and is reported as SODException.
            SignerInfo si =
                    new SignerInfo((ASN1Sequence) signedData.getSignerInfos().getObjectAt(0));

            if (si != null) {
                setSignature(si.getEncryptedDigest().getOctets());

                // Stores the signature algorithm as a dotted OID string, which verify later passes
                // to Signature.getInstance.
                setSignatureAlgorithm(si.getDigestEncryptionAlgorithm().getAlgorithm().getId());
            }

            setDigestAlgorithms(signedData.getDigestAlgorithms());

            setCrls(signedData.getCRLs());

            setVersion(signedData.getVersion().getValue().intValue());

            setCertificates(signedData.getCertificates());

            setVersion(signedData.getVersion().getValue().intValue());

        } catch (DecoderException e) {
            throw new SODException(e.getMessage(), e);
        } catch (IOException e) {
            throw new SODException(e.getMessage(), e);
        } catch (RuntimeException e) {
            throw new SODException(e.getMessage(), e);
        } finally {
            // An IOException on close is thrown from finally and replaces any exception already
            // being propagated.
            if (asn1in != null) {
                try {
                    asn1in.close();
                } catch (IOException e) {
                    throw new SODException(e.getMessage(), e);
                }
            }
        }
    }

    /***
     * Returns the data that is to be signed (i.e. signerInfos authAttributes)
     * 
     * @return byte[] representing signerInfos
     * @throws SODException
     *             exception
     */
    public final byte[] getDataToSign() throws SODException {

        try {

            // Returns the DER encoding of the first signer's authenticated attributes as a SET,
            // the same bytes verify feeds to Signature.update. Only IOException is wrapped, so a
            // null signer-info set or missing attributes surface as unchecked exceptions.
            return
                    new SignerInfo(
                            (ASN1Sequence) getSignerinfos().getObjectAt(0).toASN1Primitive())
                            .getAuthenticatedAttributes().getEncoded();

        } catch (IOException e) {
            throw new SODException(e.getMessage(), e);
        }

    }

    /***
     * Gets signature on the SignedData
     * 
     * @return signature on the SignedData
     */
    public final byte[] getSignature() {

        byte[] signature = null;

        try {
            if (signedData != null) {

                synchronized (signedData) {
                    // Reads the encrypted digest from signedData, not from the inherited
                    // signer-info field, so a signature stored by setSignature shows up here only
                    // after buildSignedData.
                    signature = SignerInfoUtil.getEncryptedDigest(signedData);
                }
            }
        } catch (SODException e) {
            // Failures are reported as null, the same result as when signedData is unset.
            signature = null;
        } catch (RuntimeException e) {
            signature = null;
        }

        return signature;
    }

    /***
     * Sets the signature on the SignedData
     * 
     * @param signature
     *            byte[]
     * @throws SODException
     *             exception
     */
    public final void setSignature(final byte[] signature) throws SODException {

        try {

            // A null signature is ignored and leaves the signer infos unchanged.
            if (signature != null) {

                //Inserts supplied signature on signerInfos structure
                ASN1Set signerInfos = SignerInfoUtil.updateSignerInfo(
                        getSignerinfos(), signature);

                // Only the inherited field changes; signedData keeps the old signer infos until
                // buildSignedData runs.
                setSignerinfos(signerInfos);

            }

        } catch (Exception e) {
            throw new SODException(e.getMessage(), e);
        }

    }

    /***
     * Builds SignedData structure from contained attributes
     * 
     * @param log
     *            org.apache.commons.logging.Log
     * @throws SODException
     *             exception
     */
    public final void buildSignedData(final Log log) throws SODException {

        // Encapsulated content must be present; the other parts are passed as they stand, null
        // sets included, and failures in the BouncyCastle constructor are wrapped as SODException.
        if (getEncapContentInfo() != null && getEncapContentInfo().getContent() != null) {
            try {

                signedData =
                        new org.bouncycastle.asn1.pkcs.SignedData(new ASN1Integer(getVersion()),
                                getDigestAlgorithms(),
                                getEncapContentInfo(), getCertificates(), getCrls(),
                                getSignerinfos());

            } catch (Exception e) {
                throw new SODException(e.getMessage(), e);
            }

        } else {
            throw new SODException(
                    "EncapContentInfo undefined ");
        }
    }

    /**
     * Verifies the signature of this SignedData
     * 
     * @param cert
     *            java.security.cert.Certificate
     * @return boolean indicating if the signature is valid or not
     */
    public final boolean verify(final Certificate cert) {

        boolean isValid = false;
        try {

            // Without a loaded or built structure there is nothing to check.
            if (signedData == null) {
                return false;
            }

            // The algorithm name is whatever getSignatureAlgorithm holds, which after load is the
            // signer's OID; an unknown name makes getInstance throw, and the method returns false.
            Signature signature = Signature.getInstance(getSignatureAlgorithm());
            signature.initVerify(cert);

            SignerInfo[] signerInfos =
                    SignerInfoUtil.createSignerInfo(getSignerinfos());

            //Only the first signerInfo is verified
            signature.update(signerInfos[0].getAuthenticatedAttributes().toASN1Primitive().getEncoded());

            // Both the signature over the attributes and the messageDigest attribute must match;
            // && skips the digest check once the signature fails.
            isValid =
                    signature.verify(SignerInfoUtil.getEncryptedDigest(signedData))
                            && contentDigestMatches(signerInfos[0]);

        } catch (NoSuchAlgorithmException e) {

            // Every failure, from a missing algorithm to a malformed structure, turns into false
            // instead of an exception.
            isValid = false;
        } catch (InvalidKeyException e) {

            isValid = false;
        } catch (SignatureException e) {

            isValid = false;
        } catch (SODException e) {

            isValid = false;
        } catch (RuntimeException e) {

            isValid = false;
        } catch (IOException e) {

            isValid = false;
        }

        return isValid;
    }

    /**
     * Compares the messageDigest signed attribute with the digest of the
     * encapsulated content
     * 
     * @param signerInfo
     *            the signerInfo holding the signed attributes
     * @return boolean indicating if both digests match
     * @throws NoSuchAlgorithmException
     *             exception
     */
    private boolean contentDigestMatches(final SignerInfo signerInfo)
            throws NoSuchAlgorithmException {

        ASN1Set attrs = signerInfo.getAuthenticatedAttributes();

        // Missing signed attributes or missing encapsulated content cannot be matched, so the
        // result is false.
        if (attrs == null || signedData.getContentInfo() == null
                || signedData.getContentInfo().getContent() == null) {
            return false;
        }

        // The content must be an OCTET STRING; otherwise getInstance throws
        // IllegalArgumentException, which verify turns into false.
        byte[] content =
                ASN1OctetString.getInstance(signedData.getContentInfo().getContent()).getOctets();

        // Hashes with the signer's digest algorithm, named by its OID.
        MessageDigest md =
                MessageDigest.getInstance(signerInfo.getDigestAlgorithm().getAlgorithm().getId());
        byte[] computed = md.digest(content);

        for (int i = 0; i < attrs.size(); i++) {
            Attribute attr = Attribute.getInstance(attrs.getObjectAt(i));
            // Only the first messageDigest attribute is used, and it must carry exactly one value.
            if (PKCSObjectIdentifiers.pkcs_9_at_messageDigest.equals(attr.getAttrType())) {
                ASN1Set values = attr.getAttrValues();
                if (values == null || values.size() != 1) {
                    return false;
                }
                byte[] expected = ASN1OctetString.getInstance(values.getObjectAt(0)).getOctets();
                // MessageDigest.isEqual compares the whole arrays, so digests of differing lengths
                // give false.
                return MessageDigest.isEqual(expected, computed);
            }
        }

        // A missing messageDigest attribute leaves the content unbound to the signature, so the
        // check fails.
        return false;
    }

}
