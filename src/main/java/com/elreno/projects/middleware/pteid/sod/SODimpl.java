/*
 * Checks an EF SOD read from the card in stages, and each stage feeds the next. decodeSODfile
 * turns the raw file into a SODSignedData. getDGroupsSOD reads the stored data-group hashes from
 * it, and hashDGroups hashes the data groups supplied by the caller. validateDGroups compares
 * those two lists; buildHashLDS rebuilds the encoded LDS attributes, which validateLDS and
 * validateSignature then check. The SOD certificate is validated against its issuer, and the OCSP
 * check is delegated. No state is shared except static constants, and each failure becomes a
 * SODExceptions whose code is CERROR, then the method code, then a reason code.
 */
package com.elreno.projects.middleware.pteid.sod;

import com.elreno.project.cc.common.sod.exceptions.SODException;
import com.elreno.project.cc.common.sod.impl.SODSignedData;
import com.elreno.project.cc.common.sod.util.ContentInfoUtil;
import com.elreno.project.cc.common.sod.util.SignerInfoUtil;
import com.elreno.projects.middleware.pteid.enums.Errors;
import com.elreno.projects.middleware.pteid.exceptions.PteidOcspException;
import com.elreno.projects.middleware.pteid.exceptions.SODExceptions;
import com.elreno.projects.middleware.pteid.interfaces.SODinterface;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Signature;
import java.security.SignatureException;
import java.security.cert.CertPath;
import java.security.cert.CertPathValidator;
import java.security.cert.CertPathValidatorException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.PKIXParameters;
import java.security.cert.TrustAnchor;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.apache.commons.codec.DecoderException;
import org.apache.commons.codec.binary.Hex;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.ASN1StreamParser;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.icao.DataGroupHash;
import org.bouncycastle.asn1.icao.LDSSecurityObject;
import org.bouncycastle.asn1.pkcs.ContentInfo;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;

/**
 * The implementation of the SOD module
 *
 */
public class SODimpl implements SODinterface {

    /** The EF SOD tag */
    private static final String EF_SOD_TAG = "77";

    /** The log properties. */
    private static final Log LOG = LogFactory.getLog(SODimpl.class);

    /** The constant CERROR. */
    private static final String CERROR = Errors.ID.toString() + Errors.P_SOD + Errors.C_SODIMPL + "-";

    /**
     * {@inheritDoc}
     */
    @Override
    public SODSignedData decodeSODfile(final byte[] sodFile) throws SODExceptions {

        // The reason code is appended per failure: R_00 when the tag is missing, R_10 when hex
        // decoding fails, and R_20 when the SODSignedData cannot load the structure.
        final String mError = SODimpl.CERROR + Errors.M_DECODESODFILE;
        SODimpl.LOG.info("Decode SOD file");

        // Hex-encoding the whole file turns each byte into two characters, so both the tag check
        // and the length read work on character offsets.
        final String sodString = String.valueOf(Hex.encodeHex(sodFile));

        // Only the first byte is checked, and it must be 0x77; any other leading byte is rejected
        // before any parsing.
        if (!sodString.startsWith(SODimpl.EF_SOD_TAG)) {
            throw new SODExceptions("SOD TAG not found", mError + Errors.R_00);
        }

        SODimpl.LOG.info("Decode SOD file from ASN1");

        // read the index to know the SOD objects size
        final String length = sodString.substring(4, 8);
        // Characters 4 to 7 are bytes 2 and 3, read as a big-endian 16-bit length, and byte 1 is
        // not examined. For example, a file beginning 77 82 0A 1B gives "0A1B", which is 2587
        // content bytes.
        final int sodSize = Integer.parseInt(length, 16);

        try {
            SODimpl.LOG.debug("Crop SOD file - no extra chars(padding)");
            final byte[] sodCrop = Hex.decodeHex(sodString.toCharArray());
            final byte[] sod = new byte[sodSize + 4];

            // Copying sodSize + 4 bytes keeps the tag, the length-form byte, both length bytes and
            // the content, and drops any padding after them. With a length of 2587, 2591 bytes are
            // kept; a declared length larger than the data makes arraycopy throw
            // ArrayIndexOutOfBoundsException.
            System.arraycopy(sodCrop, 0, sod, 0, sodSize + 4);

            SODimpl.LOG.debug(new String(Hex.encodeHex(sod)));

            // Create SODSignedData bean - this will read the ASN1 file
            SODimpl.LOG.info("Loading SODSignedData Structure");
            final SODSignedData sodData = new SODSignedData();
            // load parses the cropped ASN.1. Its failures arrive as SODException and are mapped to
            // R_20.
            sodData.load(sod);

            return sodData;

        } catch (final DecoderException e) {
            SODimpl.LOG.error(e.getMessage(), e);
            throw new SODExceptions(e.getMessage(), mError + Errors.R_10, e);
        } catch (final SODException e) {
            SODimpl.LOG.error(e.getMessage(), e);
            throw new SODExceptions(e.getMessage(), mError + Errors.R_20, e);
        }
    }

    /**
     * Gets DGroups hash from the SOD.
     *
     * @param sodData the {@link SODSignedData}
     * @return listHashDG - List's hash from the DataGroups inside the SOD
     * @throws SODExceptions the sOD exceptions
     */
    @Override
    public List<byte[]> getDGroupsSOD(final SODSignedData sodData) throws SODExceptions {
        final String mError = SODimpl.CERROR + Errors.M_GETDGROUPSSOD;

        SODimpl.LOG.info("GetDGroups from SOD file");
        final List<byte[]> listHashDG = new ArrayList<>();

        SODimpl.LOG.info("Get LDSsecurityObject from SODSignedData");

        // Get EncapContentInfo
        final ContentInfo ci = sodData.getEncapContentInfo();
        // The encapsulated content is cast to DEROctetString, and its octets hold the encoded
        // LDSSecurityObject. Content of another type throws ClassCastException, which is not
        // mapped to SODExceptions.
        final ASN1StreamParser parse = new ASN1StreamParser(((DEROctetString) ci.getContent()).getOctets());

        try {
            SODimpl.LOG.info("Build an list with each dataGroup");
            // Get LDSsecurityObject
            final LDSSecurityObject ldso = LDSSecurityObject.getInstance(parse.readObject());

            // Get DataGroupHash
            final DataGroupHash[] arrayDGhash = ldso.getDatagroupHash();

            // build an arrayList with DataGroupHash DataGroupHashValue from LDSSecurityObject
            for (final DataGroupHash dgh : arrayDGhash) {
                // Only the hash values are kept, in the order the LDSSecurityObject lists them,
                // and the data-group numbers are dropped. validateDGroups therefore matches
                // entries by position, not by number.
                listHashDG.add(dgh.getDataGroupHashValue().getOctets());
            }

            return listHashDG;

        } catch (final IOException e) {
            SODimpl.LOG.error(e.getMessage(), e);
            // An IOException here comes from readObject failing on the encoded LDSSecurityObject.
            throw new SODExceptions(e.getMessage(), mError + Errors.R_00, e);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public List<byte[]> hashDGroups(final AlgorithmIdentifier digestAlgoritm, final List<byte[]> listDataGroups)
            throws SODExceptions {
        final String mError = SODimpl.CERROR + Errors.M_HASHDGROUPS;
        SODimpl.LOG.info("Hashing each DataGroup");
        final List<byte[]> listHashDGGroups = new ArrayList<>();
        for (final byte[] dg : listDataGroups) {

            MessageDigest msgDigest;
            try {
                // A digest is obtained for each data group from the algorithm OID through the "BC"
                // provider. An unknown OID maps to R_00, and a missing provider maps to R_10. The
                // output list keeps the input order, one digest per data group.
                msgDigest = MessageDigest.getInstance(digestAlgoritm.getAlgorithm().getId(), "BC");
                final byte[] digest = msgDigest.digest(dg);

                listHashDGGroups.add(digest);

            } catch (final NoSuchAlgorithmException e) {
                SODimpl.LOG.error(e.getMessage(), e);
                throw new SODExceptions(e.getMessage(), mError + Errors.R_00, e);
            } catch (final NoSuchProviderException e) {
                SODimpl.LOG.error(e.getMessage(), e);
                throw new SODExceptions(e.getMessage(), mError + Errors.R_10, e);
            }
        }

        return listHashDGGroups;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public byte[] buildHashLDS(final AlgorithmIdentifier digestAlgorithm, final List<byte[]> listHashDG)
            throws SODExceptions {
        final String mError = SODimpl.CERROR + Errors.M_BUILDHASHLDS;

        SODimpl.LOG.info("Build LDS Hash");

        SODimpl.LOG.debug("Mapping listHashDG to DataGroupHash");
        final DataGroupHash[] dataGroupHash = new DataGroupHash[listHashDG.size()];
        for (int i = 0; i < listHashDG.size(); i++) {
            // Data-group numbers come from position, so index 0 becomes DG1. The list must be in
            // data-group order with no gaps to match what the card's SOD encodes.
            final DataGroupHash dgh = new DataGroupHash(i + 1, new DEROctetString(listHashDG.get(i)));
            dataGroupHash[i] = dgh;
        }

        try {
            SODimpl.LOG.info("Build ContentInfo with dataGroupHash");
            final ContentInfo ci = ContentInfoUtil.createContentInfo(new ASN1ObjectIdentifier(digestAlgorithm
                    .getAlgorithm().getId()), dataGroupHash);

            SODimpl.LOG.info("Get LDS in OCTETS");
            // The rebuilt ContentInfo's content is read back as the raw LDS octets that the
            // authenticated attributes are computed over.
            final byte[] ldsOctets = ((DEROctetString) ci.getContent()).getOctets();

            SODimpl.LOG.info("Calculate LDS Hash");
            final ASN1Set authenticatedAttributes = SignerInfoUtil.createAuthenticatedAttributes(digestAlgorithm
                    .getAlgorithm().getId(), ldsOctets);

            // The returned value is the DER encoding of the authenticated attribute set, not a
            // bare digest. validateLDS compares these bytes, and validateSignature feeds them to
            // the verifier.
            final byte[] ldsHash = authenticatedAttributes.getEncoded();

            return ldsHash;

        } catch (final IOException e) {
            SODimpl.LOG.error(e.getMessage(), e);
            throw new SODExceptions(e.getMessage(), mError + Errors.R_00, e);
        } catch (final SODException e) {
            SODimpl.LOG.error(e.getMessage(), e);
            throw new SODExceptions(e.getMessage(), mError + Errors.R_10, e);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void validateDGroups(final List<byte[]> listDGsod, final List<byte[]> listHashDG) throws SODExceptions {
        final String mError = SODimpl.CERROR + Errors.M_VALIDATEDGROUPS;
        SODimpl.LOG.info("Validate DataGroups");

        // The loop runs over the computed hashes. listDGsod needs at least as many entries, or get
        // throws IndexOutOfBoundsException, and any extra SOD entries are not checked.
        for (int i = 0; i < listHashDG.size(); i++) {
            SODimpl.LOG.debug("DG" + (i + 1) + " : " + new String(Hex.encodeHex(listHashDG.get(i))));
            SODimpl.LOG.debug("SOD DG" + (i + 1) + " : " + new String(Hex.encodeHex(listDGsod.get(i))));

            // The loop stops at the first content mismatch and reports a 1-based number, so a
            // mismatch at index 2 gives "Invalid DataGroup3".
            if (!Arrays.equals(listDGsod.get(i), listHashDG.get(i))) {
                SODimpl.LOG.info("Invalid DG: " + (i + 1));
                throw new SODExceptions("Invalid DataGroup" + (i + 1), mError + Errors.R_00);
            }

            SODimpl.LOG.info("Valid DataGroup: " + (i + 1));
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void validateLDS(final byte[] hashLDS, final byte[] sodHashLDS) throws SODExceptions {
        final String mError = SODimpl.CERROR + Errors.M_VALIDATELDS;
        SODimpl.LOG.info("Validate LDS");
        SODimpl.LOG.debug("LDS: " + new String(Hex.encodeHex(hashLDS)));
        SODimpl.LOG.debug("SOD LDS: " + new String(Hex.encodeHex(sodHashLDS)));

        // Arrays.equals compares length and content byte by byte, so any difference in the encoded
        // attributes fails the check with R_00.
        if (Arrays.equals(hashLDS, sodHashLDS)) {
            SODimpl.LOG.info("Valid - LDS Hash");
        } else {
            SODimpl.LOG.info("Invalid - LDS Hash");
            throw new SODExceptions("Invalid LDS", mError + Errors.R_00);
        }
    }

    /**
     * The signature algorithm itself digests hashLDS during verification, so hashLDS must be the
     * encoded attributes from buildHashLDS. A verify result of false maps to R_00, and the
     * exceptions map to R_10 through R_40 in the order caught.
     */
    @Override
    public void validateSignature(final AlgorithmIdentifier signAlgorithm, final byte[] hashLDS, final byte[] sodSign,
            final Certificate sodCert) throws SODExceptions {
        final String mError = SODimpl.CERROR + Errors.M_VALIDATESIGNATURE;
        SODimpl.LOG.info("Validate SOD Signature");

        try {
            final Signature sig = Signature.getInstance(signAlgorithm.getAlgorithm().getId(), "BC");

            // initVerify takes the public key from the SOD certificate. A key unsuited to the
            // algorithm raises InvalidKeyException, which maps to R_20.
            sig.initVerify(sodCert);
            sig.update(hashLDS);

            if (!sig.verify(sodSign)) {
                SODimpl.LOG.info("Invalid Signature");
                throw new SODExceptions("Invalid Signature", mError + Errors.R_00);
            }

            SODimpl.LOG.info("Valid SOD Signature");

        } catch (final NoSuchAlgorithmException e) {
            SODimpl.LOG.error(e.getMessage(), e);
            throw new SODExceptions(e.getMessage(), mError + Errors.R_10, e);
        } catch (final InvalidKeyException e) {
            SODimpl.LOG.error(e.getMessage(), e);
            throw new SODExceptions(e.getMessage(), mError + Errors.R_20, e);
        } catch (final SignatureException e) {
            SODimpl.LOG.error(e.getMessage(), e);
            throw new SODExceptions(e.getMessage(), mError + Errors.R_30, e);
        } catch (final NoSuchProviderException e) {
            SODimpl.LOG.error(e.getMessage(), e);
            throw new SODExceptions(e.getMessage(), mError + Errors.R_40, e);
        }
    }

    /**
     * Builds a one-certificate path holding only the SOD certificate, with the issuer certificate
     * as the single trust anchor. issuerCert must be an X509Certificate or the cast throws
     * ClassCastException. Revocation checking is disabled here, so revocation status is checked
     * only if validateCertificateOCSP is also called.
     */
    @Override
    public void validateCertificateChain(final Certificate sodCert, final Certificate issuerCert) throws SODExceptions {
        final String mError = SODimpl.CERROR + Errors.M_VALIDATECERTIFICATECHAIN;
        SODimpl.LOG.info("Validate Certificate Chain");

        try {
            // Use the issuer certificate of the SOD certificate as trust anchor
            final TrustAnchor anchor = new TrustAnchor((X509Certificate) issuerCert, null);
            // Create a Set because of the PKIXParameters constructor
            final Set<TrustAnchor> anchors = Collections.singleton(anchor);

            final CertificateFactory cf = CertificateFactory.getInstance("X.509");
            final List<Certificate> list = Arrays.asList(sodCert);
            // An encoding problem in the certificate surfaces as CertificateException, which maps
            // to R_00.
            final CertPath path = cf.generateCertPath(list);

            final PKIXParameters params = new PKIXParameters(anchors);
            params.setRevocationEnabled(false);

            final CertPathValidator validator = CertPathValidator.getInstance("PKIX");
            // Validate the SOD certificate against the issuer, without revocation checks
            validator.validate(path, params);

            SODimpl.LOG.info("Valid certificate chain");

        } catch (final CertificateException e) {
            SODimpl.LOG.error(e.getMessage(), e);
            throw new SODExceptions(e.getMessage(), mError + Errors.R_00, e);
        } catch (final InvalidAlgorithmParameterException e) {
            SODimpl.LOG.error(e.getMessage(), e);
            throw new SODExceptions(e.getMessage(), mError + Errors.R_10, e);
        } catch (final NoSuchAlgorithmException e) {
            SODimpl.LOG.error(e.getMessage(), e);
            throw new SODExceptions(e.getMessage(), mError + Errors.R_20, e);
        } catch (final CertPathValidatorException e) {
            SODimpl.LOG.info("Invalid Certificate Chain");
            // A failed validation is logged at info rather than error and maps to R_30, which sets
            // it apart from setup failures R_00 to R_20.
            throw new SODExceptions(e.getMessage(), mError + Errors.R_30, e);
        }
    }

    @Override
    public void validateCertificateOCSP(final Certificate sodCert, final Certificate issuerCert)
            throws PteidOcspException {
        // The OCSP request is delegated as is, and its PteidOcspException reaches the caller
        // without being wrapped in SODExceptions.
        OCSPclient.ocspRequest(sodCert, issuerCert);
    }

}
