package com.elreno.project.cc.common.sod;

import com.elreno.project.cc.common.sod.exceptions.SODException;

import java.security.cert.Certificate;

import org.apache.commons.logging.Log;
import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.pkcs.ContentInfo;

/***
 * <p>
 * This class contains the core data structure representing signedData,
 * as specified in pkcs7 specification.
 * <p>
 */
public abstract class SignedData {

    /**
     * Defaults to 3 until load or setVersion replaces it; buildSignedData encodes whatever value
     * is held here as the version integer.
     */
    private int version = 3;

    /**
     * Each set below stays null until load or a setter fills it, and buildSignedData passes them
     * on to the library constructor as they stand.
     */
    private ASN1Set digestAlgorithms = null;

    /**
     * The wrapped content whose digest the first signer's messageDigest attribute must match when
     * verifying.
     */
    private ContentInfo encapContentInfo = null;

    private ASN1Set certificates = null;

    private ASN1Set crls = null;

    /**
     * Only the element at index 0 is read when extracting, signing or verifying the signature.
     */
    private ASN1Set signerinfos = null;

    /**
     * Holds the signature algorithm identifier as a dotted OID string; verify hands it straight to
     * Signature.getInstance.
     */
    private String signatureAlgorithm = null;

    /***
     * Default constructor
     */
    public SignedData() {

    }

    /***
     * Returns SignatureAlgorithm
     * 
     * @return the signatureAlgorithm
     */

    public final String getSignatureAlgorithm() {
        // Null until load has read a signer or a caller sets it.
        return signatureAlgorithm;
    }

    /***
     * Sets SignatureAlgorithm
     * 
     * @param signatureAlgorithm
     *            the signatureAlgorithm to set
     */

    public final void setSignatureAlgorithm(final String signatureAlgorithm) {
        this.signatureAlgorithm = signatureAlgorithm;
    }

    /***
     * Returns CRL's
     * 
     * @return the crls
     */

    public final ASN1Set getCrls() {
        return crls;
    }

    /***
     * Sets CRL's
     * 
     * @param crls
     *            the crls to set
     */

    public final void setCrls(final ASN1Set crls) {
        this.crls = crls;
    }

    /***
     * Loads SignedData structure and populates attributes
     * 
     * @param val
     *            byte[] containing SignedData structure
     * @throws SODException
     *             exception
     */
    public abstract void load(final byte[] val) throws SODException;

    /***
     * Returns byte[] representing this SignedData structure
     * 
     * @return byte[] representing this
     * @param log org.apache.commons.logging.Log
     * @throws SODException
     *             exception
     */
    public abstract byte[] toByteArray(Log log) throws SODException;

    /***
     * Builds SignedData structure from contained attributes
     * 
     * @param log org.apache.commons.logging.Log
     * @throws SODException
     *             exception
     */
    public abstract void buildSignedData(Log log) throws SODException;

    /***
     * Returns the data that is to be signed
     * 
     * @return byte[] representing the data to sign
     * @throws SODException
     *             exception
     */
    public abstract byte[] getDataToSign() throws SODException;

    /***
     * Verifies the signature of this SignedData
     * 
     * @param cert
     *            java.security.cert.Certificate
     * @return boolean indicating if the signature is valid
     */
    public abstract boolean verify(final Certificate cert);

    /***
     * Sets the signature on the SignedData
     * 
     * @param signature
     *            byte[]
     * @throws SODException
     *             exception
     */
    public abstract void setSignature(final byte[] signature)
            throws SODException;

    /***
     * Gets signature on the SignedData
     * 
     * @return signature on the SignedData
     */
    public abstract byte[] getSignature();

    /***
     * Returns ASN1Set representing DigestAlgorithms
     * 
     * @return digestAlgorithms
     */

    public final ASN1Set getDigestAlgorithms() {
        // Returns the held set as is, with no copy, so changes made through it show here too.
        return digestAlgorithms;
    }

    /***
     * Sets DigestAlgorithms
     * 
     * @param digestAlgorithms
     *            digestAlgorithms to set
     */

    public final void setDigestAlgorithms(final ASN1Set digestAlgorithms) {
        this.digestAlgorithms = digestAlgorithms;
    }

    /***
     * Returns EncapsulatedContentInfo
     * 
     * @return encapContentInfo
     */

    public final ContentInfo getEncapContentInfo() {
        return encapContentInfo;
    }

    /***
     * Sets encapsulatedContentInfo
     * 
     * @param encapContentInfo
     *            the encapContentInfo to set
     */

    public final void setEncapContentInfo(
            final ContentInfo encapContentInfo) {
        this.encapContentInfo = encapContentInfo;
    }

    /***
     * Returns SignedData version.
     * 
     * @return int
     */

    public final int getVersion() {
        // Reports 3 unless load or setVersion has replaced it.
        return version;
    }

    /***
     * Sets SignedData version.
     * 
     * @param version
     *            int
     */

    public final void setVersion(final int version) {
        // Not checked here; buildSignedData encodes any int given.
        this.version = version;
    }

    /***
     * Returns ASN1Set containing certificates
     * 
     * @return ASN1Set
     */

    public final ASN1Set getCertificates() {
        return certificates;
    }

    /***
     * Sets Certificate chain.
     * 
     * @param certs
     *            ASN1Set
     */

    public final void setCertificates(final ASN1Set certs) {
        // Replaces the whole certificate set rather than adding to it.
        this.certificates = certs;
    }

    /***
     * Returns ASN1Set containing SignerInfos
     * 
     * @return ASN1Set
     */

    public final ASN1Set getSignerinfos() {
        return signerinfos;
    }

    /***
     * Sets SignerInfos
     * 
     * @param signerinfos
     *            ASN1Set
     */

    public final void setSignerinfos(final ASN1Set signerinfos) {
        // setSignature in the subclass rewrites this set through this setter, so a set stored here
        // may be replaced later.
        this.signerinfos = signerinfos;
    }
}
