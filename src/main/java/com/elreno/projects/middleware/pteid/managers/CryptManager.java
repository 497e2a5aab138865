package com.elreno.projects.middleware.pteid.managers;

import com.elreno.components.scardinspector.exceptions.APDURespException;
import com.elreno.components.smartcard.CardChannel;
import com.elreno.components.smartcard.ResponseAPDU;
import com.elreno.projects.middleware.pteid.apdus.PteidAPDU;
import com.elreno.projects.middleware.pteid.enums.Errors;
import com.elreno.projects.middleware.pteid.exceptions.CryptException;
import com.elreno.projects.middleware.pteid.exceptions.PteidCardChannelException;
import com.elreno.projects.middleware.pteid.exceptions.WrongPinException;
import com.elreno.projects.middleware.pteid.utils.PTeidAPDUUtils;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.CMSTypedData;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.bouncycastle.util.Store;
import org.bouncycastle.util.encoders.Base64;

/**
 * Performs PKI operations using the Portuguese Citizen Card.
 */
public class CryptManager extends Managers {

	private static final Log LOG = LogFactory.getLog(CryptManager.class);

	private String digestAlgorithm = "SHA256";

	/**
	 * Constructor that receives the implementation of the card channel (or
	 * reader).
	 * 
	 * @param cardChannel
	 *            Implementation of the card channel (or reader) to be used in
	 *            the operations
	 */
	public CryptManager(CardChannel cardChannel) {
		super(cardChannel);
	}

	/**
	 * Parameterize the digest algorithm to use. Default algorithm is SHA256.
	 * 
	 * @param digestAlgorithm
	 *            Algorithm to be used to hash the data to be signed
	 */
	public void setDigestAlgorithm(String digestAlgorithm) {
		this.digestAlgorithm = digestAlgorithm;
	}

	/**
	 * @return the digest algorithm that hashes the data to be signed
	 */
	public String getDigestAlgorithm() {
		return digestAlgorithm;
	}

	/**
	 * Performs the digital signature (signature private key) of the given
	 * data. Passes the PIN that will activate the private key and sign the
	 * data and also the data to be signed.
	 * 
	 * @param pin
	 *            User's PIN of the card
	 * @param data
	 *            Data to be signed
	 * @param mError
	 *            Error to be sent in case of failure during the process
	 * @return The digital signature of the given data
	 * @throws CryptException
	 *             Generic crypt exception
	 * @throws WrongPinException
	 *             Wrong PIN exception
	 */
	public byte[] performDigitalSignature(String pin, byte[] data, String mError) throws CryptException, WrongPinException {

		// Delegates with the card's default signature key reference; callers needing another key
		// use the overload taking a key reference.
		byte refPrKSign = PteidAPDU.getREF_PrK_Sign();

		return performDigitalSignature(pin, refPrKSign, data, mError);
	}

	/**
	 * Performs the digital signature of the given data by using the private key
	 * of the given reference. Passes the PIN that will activate the private key
	 * and sign the data and also the data to be signed.
	 * 
	 * @param pin
	 *            User's PIN of the card
	 * @param privateKeyRef
	 *            Reference of the key to be used to sign the data
	 * @param data
	 *            Data to be signed
	 * @param mError
	 *            Error to be sent in case of failure during the process
	 * @return The digital signature of the given data
	 * @throws CryptException
	 *             Generic crypt exception
	 * @throws WrongPinException
	 *             Wrong PIN exception
	 */
	public byte[] performDigitalSignature(String pin, byte privateKeyRef, byte[] data, String mError) throws CryptException, WrongPinException {

		try {

			// Null PIN or data is rejected with an unchecked IllegalArgumentException, which none
			// of the catch blocks below wraps into a CryptException.
			if (pin == null || data == null) {

				throw new IllegalArgumentException("PIN and data cannot be null");
			}

			// The digest name is looked up on every call, so an unknown name set through
			// setDigestAlgorithm fails here, before the PIN is sent, and surfaces as a
			// CryptException.
			MessageDigest msgDigest = MessageDigest.getInstance(digestAlgorithm);
			msgDigest.update(data);

			byte[] aMessageDigest = msgDigest.digest();
			// Only the hash is logged at debug level; the PIN and the data stay out of the log.
			LOG.debug(String.format("Calculated hash [%s] [%s]", digestAlgorithm, new String(Hex.encodeHex(aMessageDigest))));

			// Gerar o PIN para envio para o cartão
			byte[] encPIN = PTeidAPDUUtils.encodingPIN(pin, mError);

			// The PIN is padded with 0xFF here, while the notepad and PIN managers pad with the
			// value from PteidAPDU.getPadChar().
			byte[] pinAPDU = PTeidAPDUUtils.createPinAPDU(PteidAPDU.getInsertPinHeader(), PteidAPDU.getRefSignPinCommand(), encPIN, (byte) 0xFF);

			LOG.debug("Inserting sign PIN...");
			// The PIN must be verified before the security environment is set, because the key it
			// unlocks is used by the later commands in the same session.
			PTeidAPDUUtils.insertPIN(getCardChannel(), pinAPDU);

			// Clears the encoded PIN and the command buffer once sent. If insertPIN throws, this
			// step is skipped and both buffers keep the PIN bytes.
			Arrays.fill(encPIN, (byte) 0x00);
			Arrays.fill(pinAPDU, (byte) 0x00);

			// Restore SE Sign
			byte refSESign = PteidAPDU.getREF_SE_SIGN();

			LOG.debug("Restoring SE sign...");
			// Order matters: restore the signature environment, then select key and digest, then
			// load the hash, then ask for the signature. Each command relies on the card state
			// left by the previous one.
			PTeidAPDUUtils.sendAPDUCommand(getCardChannel(), PteidAPDU.getRestore_MSE(refSESign));

			// Select Security environment
			LOG.debug("Setting SE sign...");
			// The same digestAlgorithm name that computed the hash is passed to the card, so the
			// hash and the declared algorithm always agree.
			PTeidAPDUUtils.sendAPDUCommand(getCardChannel(), PteidAPDU.get_MSE_DT(privateKeyRef, digestAlgorithm));

			// Set message digest
			byte[] apduToHash = PteidAPDU.get_PSO_HASH(aMessageDigest);

			LOG.debug("Setting hash...");
			PTeidAPDUUtils.sendAPDUCommand(getCardChannel(), apduToHash);

			// Perform signature
			LOG.debug("Performing signature...");
			ResponseAPDU respAPDU = PTeidAPDUUtils.sendAPDUCommand(getCardChannel(), PteidAPDU.getCompute_Digital_Signature());

			// Returns the response data field as the raw signature; how it is padded or formatted
			// is decided by the card.
			return respAPDU.getData();

		} catch (NoSuchAlgorithmException e) {
			LOG.error(e.getMessage(), e);
			throw new CryptException(e.getMessage(), mError, e);
		} catch (PteidCardChannelException e) {
			LOG.error(e.getMessage(), e);
			throw new CryptException(e.getMessage(), mError, e);
		} catch (APDURespException e) {
			LOG.error(e.getMessage(), e);
			throw new CryptException(e.getMessage(), mError, e);
		}

	}

	/**
	 * Performs the digital authentication (authentication private key) of the
	 * given data. Passes the PIN that will activate the private key and
	 * authenticate the data and also the data to be authenticated.
	 * 
	 * @param pin
	 *            User's PIN of the card
	 * @param data
	 *            Data to be digitally authenticated
	 * @param mError
	 *            Error to be sent in case of failure during the process
	 * @return The digital authentication of the given data
	 * @throws CryptException
	 *             Generic crypt exception
	 * @throws WrongPinException
	 *             Wrong PIN exception
	 */
	public byte[] performDigitalAuthentication(String pin, byte[] data, String mError) throws CryptException, WrongPinException {

		byte refPrKAuth = PteidAPDU.getREF_PrK_Auth();

		// Delegates with the card's default authentication key reference.
		return performDigitalAuthentication(pin, refPrKAuth, data, mError);

	}

	/**
	 * Performs the digital authentication of the given data by using the
	 * private key of the given reference. Passes the PIN that will activate the
	 * private key and authenticate the data and also the data to be
	 * authenticated.
	 * 
	 * @param pin
	 *            User's PIN of the card
	 * @param privateKeyRef
	 *            Reference of the key to be used to authenticate the data
	 * @param data
	 *            Data to be digitally authenticated
	 * @param mError
	 *            Error to be sent in case of failure during the process
	 * @return The digital authentication of the given data
	 * @throws CryptException
	 *             Generic crypt exception
	 * @throws WrongPinException
	 *             Wrong PIN exception
	 */
	public byte[] performDigitalAuthentication(String pin, byte privateKeyRef, byte[] data, String mError) throws CryptException, WrongPinException {

		try {

			if (pin == null || data == null) {

				throw new IllegalArgumentException("PIN and data cannot be null");
			}

			MessageDigest msgDigest = MessageDigest.getInstance(digestAlgorithm);
			msgDigest.update(data);

			byte[] aMessageDigest = msgDigest.digest();
			LOG.debug(String.format("Calculated hash [%s] [%s]", digestAlgorithm, new String(Hex.encodeHex(aMessageDigest))));

			// Gerar o PIN para envio para o cartão
			byte[] encPIN = PTeidAPDUUtils.encodingPIN(pin, mError);

			// Verifies the authentication PIN rather than the signature PIN; the rest of the
			// sequence matches performDigitalSignature except for the environment restored.
			byte[] pinAPDU = PTeidAPDUUtils.createPinAPDU(PteidAPDU.getInsertPinHeader(), PteidAPDU.getRefAuthPinCommand(), encPIN, (byte) 0xFF);

			LOG.debug("Inserting PIN...");
			PTeidAPDUUtils.insertPIN(getCardChannel(), pinAPDU);

			Arrays.fill(encPIN, (byte) 0x00);
			Arrays.fill(pinAPDU, (byte) 0x00);

			byte refSEAuth = PteidAPDU.getREF_SE_AUTH();

			// Restore SE AUTH
			LOG.debug("Restoring SE auth...");
			// Restores the authentication security environment instead of the signature one; the
			// compute-signature command that follows is the same.
			PTeidAPDUUtils.sendAPDUCommand(getCardChannel(), PteidAPDU.getRestore_MSE(refSEAuth));

			// Select Security environment
			LOG.debug("Setting SE auth...");
			PTeidAPDUUtils.sendAPDUCommand(getCardChannel(), PteidAPDU.get_MSE_DT(privateKeyRef, digestAlgorithm));

			// Set message digest
			byte[] apduToHash = PteidAPDU.get_PSO_HASH(aMessageDigest);

			LOG.debug("Setting hash...");
			PTeidAPDUUtils.sendAPDUCommand(getCardChannel(), apduToHash);

			// Perform signature
			LOG.debug("Performing signature...");
			ResponseAPDU respAPDU = PTeidAPDUUtils.sendAPDUCommand(getCardChannel(), PteidAPDU.getCompute_Digital_Signature());

			return respAPDU.getData();

		} catch (NoSuchAlgorithmException e) {
			LOG.error(e.getMessage(), e);
			throw new CryptException(e.getMessage(), mError, e);
		} catch (PteidCardChannelException e) {
			LOG.error(e.getMessage(), e);
			throw new CryptException(e.getMessage(), mError, e);
		} catch (APDURespException e) {
			LOG.error(e.getMessage(), e);
			throw new CryptException(e.getMessage(), mError, e);
		}

	}

	/**
	 * Performs the CVC authentication of the given CVC certificate. Not
	 * implemented: always returns an empty array.
	 */
	public byte[] performCVCAuthentication(byte[] cvc) throws CryptException {
		// Ignores its argument.
		return new byte[0];
	}

	/**
	 * Performs the PKCS7 digital signature of the given data (generates the
	 * signed data structure with the data embedded in the CMS)
	 * 
	 * @param myContentSignerData
	 *            Content signer class that handles the cms signing process (in
	 *            this case a local class in this project)
	 * @param data
	 *            Data to be signed
	 * @param certChain
	 *            Certificate chain to be included in the signature
	 * @param mError
	 *            Error to be sent in case of failure during the process
	 * @return The PKCS7 data structure with the digital signature of the given
	 *         data
	 * @throws CryptException
	 *             Generic crypt exception
	 * @throws WrongPinException
	 *             Wrong PIN exception
	 */
	public byte[] performPKCS7(ContentSigner myContentSignerData, byte[] data, List<Certificate> certChain, String mError) throws CryptException, WrongPinException {

		try {

			// Suffixes are added to mError at each level, so a failure in createCMSGenerator
			// yields mError + SR_0 followed by the helper's own SR_0, SR_1 or SR_2.
			CMSSignedDataGenerator signatureGenerator = createCMSGenerator(certChain, myContentSignerData, mError + Errors.SR_0);

			// Attached mode embeds the signed data inside the CMS structure.
			boolean attached = true;
			byte[] signedBytes = buildPKCS7(data, signatureGenerator, attached, mError + Errors.SR_1);
			// The result is Base64 text bytes, not DER; callers must decode it before parsing it
			// as CMS.
			return Base64.encode(signedBytes);

		} catch (CryptException e) {
			LOG.error(e.getMessage(), e);
			// Keeps the error code built by the helpers rather than overwriting it with mError.
			throw new CryptException(e.getMessage(), e.getErrorCode(), e);
		}

	}

	/**
	 * Creates the {@link CMSSignedDataGenerator} that handles the generation of
	 * the PKCS7 structures
	 * 
	 * @param certList
	 *            Certificate chain to be included in the signature
	 * @param myContentSignerData
	 *            Content signer class that handles the cms signing process (in
	 *            this case a local class in this project)
	 * @param mError
	 *            Error to be sent in case of failure during the process
	 * @return the {@link CMSSignedDataGenerator} with all required setup to
	 *         handle the generation of the PKCS7 file format
	 * @throws CryptException
	 *             Generic crypt exception
	 */
	private CMSSignedDataGenerator createCMSGenerator(List<Certificate> certList, ContentSigner myContentSignerData, String mError) throws CryptException {

		try {

			LOG.info("Create CMSGenerator");

			// CERTIFICATE
			Certificate certSigner = certList.get(0);

			// The whole list, signer included, is stored in the CMS certificate set.
			Store certstore = new JcaCertStore(certList);

			// BUILD CMS
			LOG.info("Build ContentSigner");

			// With certList empty, get(0) above throws IndexOutOfBoundsException; a
			// non-X509Certificate first element fails the cast below. Neither is caught here.
			CMSSignedDataGenerator generator = new CMSSignedDataGenerator();

			// Add signer information to the attributes
			generator.addSignerInfoGenerator(new JcaSignerInfoGeneratorBuilder(new JcaDigestCalculatorProviderBuilder().setProvider("BC").build()).build(myContentSignerData, (X509Certificate) certSigner));

			// SetCertificates
			generator.addCertificates(certstore);

			LOG.info("Generator done");

			return generator;

		} catch (CertificateEncodingException e) {

			LOG.error(e.getMessage(), e);
			throw new CryptException(e.getMessage(), mError + Errors.SR_0, e);
		} catch (OperatorCreationException e) {
			LOG.error(e.getMessage(), e);
			throw new CryptException(e.getMessage(), mError + Errors.SR_1, e);
		} catch (CMSException e) {
			LOG.error(e.getMessage(), e);
			throw new CryptException(e.getMessage(), mError + Errors.SR_2, e);
		}

	}

	/**
	 * Builds the PKCS7 signed structure with the given data based on the given
	 * {@link CMSSignedDataGenerator}.
	 * 
	 * @param content
	 *            Data to be signed
	 * @param generator
	 *            The{@link CMSSignedDataGenerator} with all required setup to
	 *            handle the generation of the PKCS7 file format
	 * @param attached
	 *            'true' to generate attached PKCS7. 'false' to generate
	 *            detached PKCS7
	 * @param mError
	 *            Error to be sent in case of failure during the process
	 * @return The PKCS7 data structure with the digital signature of the given
	 *         data
	 * @throws CryptException
	 *             Generic crypt exception
	 */
	private byte[] buildPKCS7(byte[] content, CMSSignedDataGenerator generator, boolean attached, String mError) throws CryptException {

		try {

			LOG.info("Start Build PKCS7");

			// BUILD PKCS7
			CMSTypedData cmsdata = new CMSProcessableByteArray(content);
			// generate() streams the to-be-signed bytes into the ContentSigner's output stream and
			// then calls getSignature(), which is when the card is actually used.
			CMSSignedData signeddata = generator.generate(cmsdata, attached);

			LOG.info("PKCS7 done");

			return signeddata.getEncoded();

		} catch (CMSException e) {
			LOG.error(e.getMessage(), e);
			throw new CryptException(e.getMessage(), mError + Errors.SR_0, e);
		} catch (IOException e) {
			LOG.error(e.getMessage(), e);
			throw new CryptException(e.getMessage(), mError + Errors.SR_1, e);
		}

	}

}
