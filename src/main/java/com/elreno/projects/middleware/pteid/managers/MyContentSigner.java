package com.elreno.projects.middleware.pteid.managers;

import com.elreno.projects.middleware.pteid.exceptions.CryptException;
import com.elreno.projects.middleware.pteid.exceptions.WrongPinException;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.DefaultSignatureAlgorithmIdentifierFinder;
import org.bouncycastle.operator.RuntimeOperatorException;

/**
 * Implementation of the {@link ContentSigner} tha handles the process of
 * signing a require PKCS7 message.
 */
public class MyContentSigner implements ContentSigner {

	/**
	 * Replaced on every getOutputStream() call, so getSignature() signs only what was written
	 * since the last call.
	 */
	private ByteArrayOutputStream baos;

	/**
	 * Kept as a String for the signer's lifetime; it cannot be cleared like the byte arrays in
	 * CryptManager.
	 */
	private String pin;

	private CryptManager cryptManager;

	private String mError;

	private static final Log LOG = LogFactory.getLog(MyContentSigner.class);

	/**
	 * Constructor.
	 * 
	 * @param cryptManager
	 *            The {@link CryptManager} to be used in this implementation
	 * @param pin
	 *            The PIN to be used to perform the signature
	 * @param mError
	 *            Error to be sent in case of failure during the process
	 */
	public MyContentSigner(CryptManager cryptManager, String pin, String mError) {

		this.pin = pin;
		this.cryptManager = cryptManager;
		this.mError = mError;

	}

	/**
	 * Returns the algorithm identifier to be used in the PKCS7 signature.
	 * 
	 * @return the algorithm identifier
	 */
	@Override
	public AlgorithmIdentifier getAlgorithmIdentifier() {

		// The card signs with RSA over the CryptManager's digest, so the identifier follows it.
		return new DefaultSignatureAlgorithmIdentifierFinder().find(cryptManager.getDigestAlgorithm() + "withRSA");
	}

	/**
	 * Returns the output stream to a newly instantiate
	 * {@link ByteArrayOutputStream}.
	 * 
	 * @return the newly instantiated {@link ByteArrayOutputStream}
	 */
	@Override
	public OutputStream getOutputStream() {

		baos = new ByteArrayOutputStream();
		return baos;
	}

	/**
	 * Gets the signature of the bytes retrieved from the
	 * {@link ByteArrayOutputStream} output stream.
	 * 
	 * @return The signature of the data retrieved from the
	 *         {@link ByteArrayOutputStream} output stream
	 */
	@Override
	public byte[] getSignature() {

		byte[] pkcs1 = null;

		try {

			// Calls getSignature() before getOutputStream() throws NullPointerException, since
			// baos starts null. The card hashes the collected bytes again with the manager's
			// digest.
			pkcs1 = cryptManager.performDigitalSignature(pin, baos.toByteArray(), mError);
		} catch (CryptException e) {
			LOG.error(e.getMessage());
			// ContentSigner.getSignature() cannot throw checked exceptions, so card errors are
			// wrapped in the unchecked RuntimeOperatorException.
			throw new RuntimeOperatorException(e.getMessage(), e);
		} catch (WrongPinException e) {
			LOG.error(e.getMessage());
			throw new RuntimeOperatorException(e.getMessage(), e);
		}

		return pkcs1;
	}

}
