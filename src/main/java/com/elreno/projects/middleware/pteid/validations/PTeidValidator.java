package com.elreno.projects.middleware.pteid.validations;

import com.elreno.project.cc.common.sod.exceptions.SODException;
import com.elreno.project.cc.common.sod.impl.SODSignedData;
import com.elreno.project.cc.common.sod.util.CertificateUtil;
import com.elreno.project.cc.common.sod.util.SignerInfoUtil;
import com.elreno.projects.middleware.pteid.enums.Errors;
import com.elreno.projects.middleware.pteid.exceptions.CertificatesException;
import com.elreno.projects.middleware.pteid.exceptions.CryptException;
import com.elreno.projects.middleware.pteid.exceptions.PteidOcspException;
import com.elreno.projects.middleware.pteid.exceptions.SODExceptions;
import com.elreno.projects.middleware.pteid.interfaces.SODinterface;
import com.elreno.projects.middleware.pteid.sod.SODimpl;
import com.elreno.projects.middleware.pteid.sod.SodManager;
import com.elreno.projects.middleware.pteid.utils.CertificatesUtils;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.Signature;
import java.security.SignatureException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.util.Collection;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.bouncycastle.asn1.pkcs.SignerInfo;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.DefaultCMSSignatureAlgorithmNameGenerator;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.operator.DefaultSignatureAlgorithmIdentifierFinder;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.util.Store;
import org.bouncycastle.util.encoders.Base64;

/**
 * Checks the results of the card operations: the signatures made by the card
 * keys, the PKCS7 structures and the card SOD (data groups, signature and
 * certificate).
 */
public final class PTeidValidator {

	private static final Log LOG = LogFactory.getLog(PTeidValidator.class);

	private static final String CERROR = Errors.ID.toString() + Errors.P_VALIDATIONS + Errors.C_PTVALIDATOR + "-";

	private PTeidValidator() {
	}

	/**
	 * Verifies a signature made by the card over the given data with the
	 * public key of the given certificate. The card signs with RSA PKCS#1 over
	 * the digest of the data.
	 * 
	 * @param data
	 *            The data that was signed
	 * @param signature
	 *            The signature returned by the card
	 * @param digestAlgorithm
	 *            The digest algorithm used to hash the data (SHA1, SHA256)
	 * @param certificate
	 *            The encoded certificate of the key that signed
	 * @throws CryptException
	 *             if the signature does not verify
	 * @throws CertificatesException
	 *             if the certificate cannot be read
	 */
	public static void validateCryptOperation(byte[] data, byte[] signature, String digestAlgorithm, byte[] certificate)
			throws CryptException, CertificatesException {

		String mError = CERROR + Errors.M_VALIDATECRYPTOPERATION;

		LOG.info("Validate Crypt Operation");

		Certificate cert = CertificatesUtils.createX509certificate(certificate, mError);

		try {
			// The digest name must form a JCA signature name; for example "SHA256" gives
			// "SHA256withRSA". An unknown name ends as R_10.
			Signature sig = Signature.getInstance(digestAlgorithm + "withRSA");
			// the public key is used rather than the certificate, whose key usage may not allow
			// digitalSignature (non-repudiation keys)
			sig.initVerify(cert.getPublicKey());
			// The raw data is passed in, because Signature computes the digest itself.
			sig.update(data);

			if (!sig.verify(signature)) {
				LOG.info("Invalid Signature");
				throw new CryptException("Invalid Signature", mError + Errors.R_00);
			}

			LOG.info("Valid Signature");

		} catch (NoSuchAlgorithmException e) {
			LOG.error(e.getMessage(), e);
			throw new CryptException(e.getMessage(), mError + Errors.R_10, e);
		} catch (InvalidKeyException e) {
			LOG.error(e.getMessage(), e);
			throw new CryptException(e.getMessage(), mError + Errors.R_20, e);
		} catch (SignatureException e) {
			LOG.error(e.getMessage(), e);
			throw new CryptException(e.getMessage(), mError + Errors.R_30, e);
		}
	}

	/**
	 * Verifies every signer of a PKCS7 (CMS SignedData) structure with its
	 * certificate held in the structure.
	 * 
	 * @param signedData
	 *            The PKCS7 structure, Base64 encoded
	 * @throws CryptException
	 *             if the structure cannot be read or a signature does not
	 *             verify
	 */
	public static void validatePKCS7(byte[] signedData) throws CryptException {

		String mError = CERROR + Errors.M_VALIDATEPKCS7;

		LOG.info("Validate PKCS7");

		try {
			// The input is Base64 text and is decoded before CMS parsing.
			CMSSignedData cms = new CMSSignedData(Base64.decode(signedData));

			Store<X509CertificateHolder> certs = cms.getCertificates();

			Collection<SignerInformation> signers = cms.getSignerInfos().getSigners();

			// Without this, an empty signer set would pass the loop untouched.
			if (signers.isEmpty()) {
				throw new CryptException("No signer found", mError + Errors.R_00);
			}

			for (SignerInformation signer : signers) {

				// SignerId is a raw Selector of certificate holders
				@SuppressWarnings("unchecked")
				Collection<X509CertificateHolder> matches = certs.getMatches(signer.getSID());

				if (matches.isEmpty()) {
					throw new CryptException("Signer certificate not found", mError + Errors.R_10);
				}

				// Only the first matching certificate is used.
				X509CertificateHolder cert = matches.iterator().next();

				if (!signer.verify(new JcaSimpleSignerInfoVerifierBuilder().setProvider("BC").build(cert))) {
					LOG.info("Invalid PKCS7 Signature");
					throw new CryptException("Invalid Signature", mError + Errors.R_20);
				}
			}

			LOG.info("Valid PKCS7");

		} catch (CMSException e) {
			LOG.error(e.getMessage(), e);
			throw new CryptException(e.getMessage(), mError + Errors.R_30, e);
		} catch (OperatorCreationException e) {
			LOG.error(e.getMessage(), e);
			throw new CryptException(e.getMessage(), mError + Errors.R_40, e);
		} catch (CertificateException e) {
			LOG.error(e.getMessage(), e);
			throw new CryptException(e.getMessage(), mError + Errors.R_50, e);
		}
	}

	/**
	 * Validates the card SOD: decodes it, checks the hashes of the data groups
	 * read from the card against those in the SOD, the signed LDS, the SOD
	 * signature, the SOD certificate chain up to the root certificate and,
	 * last, the SOD certificate state through OCSP.
	 * 
	 * @param sodFile
	 *            The SOD file read from the card
	 * @param sodManager
	 *            The data groups and root certificate read from the card
	 * @throws SODExceptions
	 *             if the SOD does not validate
	 * @throws PteidOcspException
	 *             if the OCSP check fails (or the OCSP server is offline)
	 */
	public static void validateSOD(byte[] sodFile, SodManager sodManager) throws SODExceptions, PteidOcspException {

		String mError = CERROR + Errors.M_VALIDATESOD;

		LOG.info("Validate SOD");

		SODinterface sod = new SODimpl();

		SODSignedData sodData = sod.decodeSODfile(sodFile);

		AlgorithmIdentifier digestAlgorithm;
		AlgorithmIdentifier signAlgorithm;
		Certificate sodCert;
		byte[] sodSignedAttributes;
		try {
			// Only the first signer and the first certificate of the SOD are used.
			SignerInfo signerInfo = SignerInfoUtil.createSignerInfo(sodData.getSignerinfos())[0];
			digestAlgorithm = signerInfo.getDigestAlgorithm();
			// the signer may name the key algorithm only (rsaEncryption): join it with the digest
			signAlgorithm = new DefaultSignatureAlgorithmIdentifierFinder()
					.find(new DefaultCMSSignatureAlgorithmNameGenerator().getSignatureName(digestAlgorithm,
							signerInfo.getDigestEncryptionAlgorithm()));
			sodCert = CertificateUtil.createCertificate(sodData.getCertificates())[0];
			sodSignedAttributes = sodData.getDataToSign();
		} catch (SODException e) {
			LOG.error(e.getMessage(), e);
			throw new SODExceptions(e.getMessage(), mError + Errors.R_00, e);
		} catch (RuntimeException e) {
			LOG.error(e.getMessage(), e);
			throw new SODExceptions(e.getMessage(), mError + Errors.R_10, e);
		}

		List<byte[]> listDGsod = sod.getDGroupsSOD(sodData);

		// The card's data groups are hashed with the digest algorithm named by the SOD signer.
		List<byte[]> listHashDG = sod.hashDGroups(digestAlgorithm, sodManager.getListDataGroups());

		byte[] hashLDS = sod.buildHashLDS(digestAlgorithm, listHashDG);

		// The comparisons follow the order of the hashes: data groups against the SOD, then the
		// LDS against the signed attributes, then the signature over it.
		sod.validateDGroups(listDGsod, listHashDG);

		sod.validateLDS(hashLDS, sodSignedAttributes);

		sod.validateSignature(signAlgorithm, hashLDS, sodData.getSignature(), sodCert);

		// The chain ends at the root certificate that sodManager holds.
		sod.validateCertificateChain(sodCert, sodManager.getRootCertificate());

		// OCSP runs last, so the network is reached only after every local check has returned.
		sod.validateCertificateOCSP(sodCert, sodManager.getRootCertificate());

		LOG.info("Valid SOD");
	}

}
