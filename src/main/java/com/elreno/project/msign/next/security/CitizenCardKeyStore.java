/*
 * Exposes a smart card's certificates and private-key handles through the read-only KeyStoreSpi
 * interface. engineLoad gets the card interface from the provider, reads five X.509 certificates
 * and stores them under fixed aliases in certStore. It also records two CCPrivateKey objects,
 * which hold a one-byte key reference rather than key material, under "sign" and "auth", and
 * builds a three-certificate chain for each of them. Every lookup method reads only these three
 * maps, so lookups find nothing until engineLoad has run. Every write, delete or store operation
 * throws UnsupportedOperationException.
 */
package com.elreno.project.msign.next.security;

import com.elreno.components.smartcard.CardException;
import com.elreno.project.msign.next.common.device.util.ExceptionUtils;
import com.elreno.project.msign.next.common.device.util.SignatureUtils;
import com.elreno.projects.middleware.pteid.apdus.PteidAPDU;
import com.elreno.projects.middleware.pteid.beans.PteidCertificatesBean;
import com.elreno.projects.middleware.pteid.exceptions.CertificatesException;
import com.elreno.projects.middleware.pteid.exceptions.PTAPIException;
import com.elreno.projects.middleware.pteid.interfaces.PTeidInterface;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.KeyStoreSpi;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.ProviderException;
import java.security.UnrecoverableEntryException;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import javax.security.auth.callback.CallbackHandler;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Citizen Card key store.
 * <br/>
 */
public class CitizenCardKeyStore extends KeyStoreSpi
{
	/**
	 * Debug logger
	 */
	private static final Log LOG = LogFactory.getLog(CitizenCardKeyStore.class.getName());

	/** root certificate */
	public static final String ROOT = "root";

	/** sign sub CA certificate */
	public static final String SIGN_SUBCA = "sign-subca";

	/** sign certificate */
	public static final String SIGN = "sign";

	/** auth sub CA certificate */
	public static final String AUTH_SUBCA = "auth-subca";

	/** auth certificate */
	public static final String AUTH = "auth";

	/** Keys map */
	protected Map<String, Key> keyStore = new Hashtable<String, Key>();

	/** Certificates map */
	protected Map<String, Certificate> certStore = new Hashtable<String, Certificate>();

	/** Certificate chains map */
	protected Map<String, List<Certificate>> chainStore = new Hashtable<String, List<Certificate>>();

	/** Keystore load parameter. */
	private KeyStore.LoadStoreParameter loadStoreParam;

	/** Security provider */
	private Provider provider;

	/** Callback handler */
	private CallbackHandler callbackHandler;

	/**
	 * Default constructor
	 * 
	 * @param provider The security provider
	 * @param algorithm The algorithm to use
	 * @param callbackHandler The PIN callback handler
	 */
	public CitizenCardKeyStore(Provider provider, String algorithm, CallbackHandler callbackHandler)
	{
		// The algorithm argument is not kept. The provider must be a CitizenCardProvider for
		// engineLoad to work.
		this.provider = provider;
		this.callbackHandler = callbackHandler;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.security.KeyStoreSpi#engineGetKey(java.lang.String, char[])
	 */
	@Override
	public Key engineGetKey(String alias, char[] password) throws NoSuchAlgorithmException,
			UnrecoverableKeyException
	{
		// The password is ignored. The result is the CCPrivateKey handle for "sign" or "auth", or
		// null for any other alias or before a load.
		return this.keyStore.get(alias);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.security.KeyStoreSpi#engineGetCertificateChain(java.lang.String)
	 */
	@Override
	public Certificate[] engineGetCertificateChain(String alias)
	{
		// A null return marks an alias with no chain; only "sign" and "auth" get chains.
		List<Certificate> certificates = this.chainStore.get(alias);
		if (certificates == null)
		{
			return null;
		}
		// The array keeps the stored order: end-entity certificate, then sub CA, then root.
		return certificates.toArray(new Certificate[0]);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.security.KeyStoreSpi#engineGetCertificate(java.lang.String)
	 */
	@Override
	public Certificate engineGetCertificate(String alias)
	{
		return this.certStore.get(alias);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.security.KeyStoreSpi#engineGetCreationDate(java.lang.String)
	 */
	@Override
	public Date engineGetCreationDate(String alias)
	{
		// Throws for every alias, loaded or not, and wraps the exception in the unchecked
		// ProviderException.
		throw new ProviderException( new UnsupportedOperationException() );
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.security.KeyStoreSpi#engineSetKeyEntry(java.lang.String, java.security.Key, char[],
	 * java.security.cert.Certificate[])
	 */
	@Override
	public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain)
			throws KeyStoreException
	{
		// Each mutator throws this unchecked exception rather than the declared KeyStoreException.
		throw new UnsupportedOperationException("Read-only keystore for citizen card.");
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.security.KeyStoreSpi#engineSetKeyEntry(java.lang.String, byte[],
	 * java.security.cert.Certificate[])
	 */
	@Override
	public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain)
			throws KeyStoreException
	{
		throw new UnsupportedOperationException("Read-only keystore for citizen card.");
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.security.KeyStoreSpi#engineSetCertificateEntry(java.lang.String,
	 * java.security.cert.Certificate)
	 */
	@Override
	public void engineSetCertificateEntry(String alias, Certificate cert) throws KeyStoreException
	{
		throw new UnsupportedOperationException("Read-only keystore for citizen card.");
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.security.KeyStoreSpi#engineDeleteEntry(java.lang.String)
	 */
	@Override
	public void engineDeleteEntry(String alias) throws KeyStoreException
	{
		throw new UnsupportedOperationException("Read-only keystore for citizen card.");

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.security.KeyStoreSpi#engineAliases()
	 */
	@Override
	public Enumeration<String> engineAliases()
	{
		// Aliases come from certStore only. After a load there are five: root, sign, sign-subca,
		// auth and auth-subca. The key aliases are also certificate aliases, so none is missed.
		// The HashSet is a copy of the key set.
		return Collections.enumeration(new HashSet<String>(this.certStore.keySet()));
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.security.KeyStoreSpi#engineContainsAlias(java.lang.String)
	 */
	@Override
	public boolean engineContainsAlias(String alias)
	{
		// Both maps are checked, although after a load every key alias is also in certStore.
		return this.keyStore.containsKey(alias) || this.certStore.containsKey(alias);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.security.KeyStoreSpi#engineSize()
	 */
	@Override
	public int engineSize()
	{
		// The result adds up the three map sizes, so shared aliases are counted more than once.
		// After a load this gives 2 keys + 5 certificates + 2 chains = 9, while engineAliases
		// returns 5.
		return this.keyStore.size() + this.certStore.size() + this.chainStore.size();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.security.KeyStoreSpi#engineIsKeyEntry(java.lang.String)
	 */
	@Override
	public boolean engineIsKeyEntry(String alias)
	{
		// True only for "sign" and "auth" after a load. Those two aliases are also certificate
		// entries by the next method.
		return keyStore.containsKey(alias);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.security.KeyStoreSpi#engineIsCertificateEntry(java.lang.String)
	 */
	@Override
	public boolean engineIsCertificateEntry(String alias)
	{
		return certStore.containsKey(alias);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.security.KeyStoreSpi#engineGetCertificateAlias(java.security.cert.Certificate)
	 */
	@Override
	public String engineGetCertificateAlias(Certificate cert)
	{
		// Any certificate type is looked up; a null argument throws. Certificates are
		// compared by their encoded bytes.
		if (cert != null)
		{
			for (Map.Entry<String, Certificate> entry : certStore.entrySet())
			{
				Certificate cardCert = entry.getValue();
				try
				{
					// Certificates are matched by their encoded bytes, so an equal certificate
					// from another source matches too. A stored certificate whose encoding fails
					// is skipped.
					if (Arrays.equals(cardCert.getEncoded(), cert.getEncoded()))
					{
						return entry.getKey();
					}
				}
				catch (CertificateEncodingException e)
				{
					// should not happen
				}
			}
			// A non-null certificate that is not on the card gives null.
			return null;
		}
		throw new IllegalArgumentException("Not a CCCertificate instance");
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.security.KeyStoreSpi#engineStore(java.io.OutputStream, char[])
	 */
	@Override
	public void engineStore(OutputStream stream, char[] password) throws IOException,
			NoSuchAlgorithmException, CertificateException
	{
		throw new UnsupportedOperationException("Read-only keystore for citizen card.");
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.security.KeyStoreSpi#engineLoad(java.io.InputStream, char[])
	 */
	@Override
	public void engineLoad(InputStream stream, char[] password) throws IOException,
			NoSuchAlgorithmException, CertificateException
	{
		// Entries are put into the existing maps as each item is read. A reload overwrites the
		// same aliases, and a failure part-way keeps whatever was stored up to that point.
		LOG.info("Loading Citizen card keystore...");
		try
		{
			// A provider of any other type throws ClassCastException here, which the generic catch
			// below handles.
			CitizenCardProvider cardProvider = (CitizenCardProvider) provider;
			// The handler is set on the provider before the card interface is fetched and used.
			cardProvider.setCallbackHandler(callbackHandler);
			// get the citizen card interface
			PTeidInterface pteid = cardProvider.getPteInterface();
			// if no card present
			if (pteid.getCardChannel() == null)
			{
				// initialize the card
				pteid.init();

			}
			// create the certificate factory
			CertificateFactory cf = CertificateFactory.getInstance("X.509");

			// get the certificates
			PteidCertificatesBean.getInstance().setCertRoot(null);
			// Each certificate read is preceded by clearing the matching field of the shared
			// PteidCertificatesBean instance; keep that pairing when adding or reordering reads.
			// If the bytes fail to parse, the exception reaches the generic catch.
			Certificate certRoot = cf.generateCertificate(new ByteArrayInputStream(pteid.getCertRoot()));
			LOG.debug(String.format("storing root certificate [%s]...", SignatureUtils.getInstance().getSubjectDN(certRoot)));
			// The root is read first because both chains below reuse this same object.
			certStore.put(ROOT, certRoot);

			// get the private signature key reference
			byte signKeyRef = PteidAPDU.getREF_PrK_Sign();
			LOG.debug(String.format("storing signature private key reference [%s]...", new String(Hex.encodeHex(new byte[]{signKeyRef}))));
			// Only the one-byte reference goes into the key, tagged with the SIGN format; its hex
			// is what toString shows.
			keyStore.put(SIGN, new CCPrivateKey(signKeyRef, CCPrivateKey.SIGN_KEY));

			PteidCertificatesBean.getInstance().setCertSign(null);
			Certificate certSign = cf.generateCertificate(new ByteArrayInputStream(pteid.getCertSign()));
			LOG.debug(String.format("storing signature certificate [%s]...", SignatureUtils.getInstance().getSubjectDN(certSign)));
			certStore.put(SIGN, certSign);

			PteidCertificatesBean.getInstance().setCertSignCA(null);
			Certificate certSignSubCA = cf.generateCertificate(new ByteArrayInputStream(pteid.getCertSignSubCA()));
			LOG.debug(String.format("storing signature sub CA certificate [%s]...", SignatureUtils.getInstance().getSubjectDN(certSignSubCA)));
			certStore.put(SIGN_SUBCA, certSignSubCA);

			// Chain order is end entity, sub CA, root, which is the order KeyStore.PrivateKeyEntry
			// expects.
			chainStore.put(SIGN, Arrays.asList(certSign, certSignSubCA, certRoot));

			// get the AUTH private key
			byte authKeyRef = PteidAPDU.getREF_PrK_Auth();
			LOG.debug(String.format("storing authentication private key reference [%s]...", new String(Hex.encodeHex(new byte[]{authKeyRef}))));
			// The authentication key gets its own reference byte and the AUTH format. Otherwise it
			// is stored like the signing key.
			keyStore.put(AUTH, new CCPrivateKey(authKeyRef, CCPrivateKey.AUTH_KEY));

			PteidCertificatesBean.getInstance().setCertAuth(null);
			Certificate certAuth = cf.generateCertificate(new ByteArrayInputStream(pteid.getCertAuth()));
			LOG.debug(String.format("storing authentication certificate [%s]...", SignatureUtils.getInstance().getSubjectDN(certAuth)));
			certStore.put(AUTH, certAuth);

			PteidCertificatesBean.getInstance().setCertAuthCA(null);
			Certificate certAuthSubCA = cf.generateCertificate(new ByteArrayInputStream(pteid.getCertAuthSubCA()));
			LOG.debug(String.format("storing authentication sub CA certificate [%s]...", SignatureUtils.getInstance().getSubjectDN(certAuthSubCA)));
			certStore.put(AUTH_SUBCA, certAuthSubCA);

			// The authentication chain shares the root certificate object with the signing chain.
			chainStore.put(AUTH, Arrays.asList(certAuth, certAuthSubCA, certRoot));

		}
		catch (PTAPIException e)
		{
			// Middleware API failures leave as the unchecked ProviderException, not as one of the
			// declared exceptions.
			throw new ProviderException(e.getMessage(),e);
		}
		catch (CertificatesException e)
		{
			// Only this one error code becomes an IOException carrying the code text; every other
			// code becomes a CertificateException.
			if (e.getErrorCode().equals("0093-0000-0800"))
			{
				throw new IOException("ERROR CODE: 0093-0000-0800");
			}
			else
			{
				throw new CertificateException(e.getMessage(), e);
			}
		}
		catch (Exception e)
		{
			// Any other failure is searched for a root cause, preferring a CardException. If one
			// is found, CardExceptionDecoder maps it to a message: for example, a root message of
			// "SCARD_E_NO_SMARTCARD" becomes "DEVICE_NO_AVALIBLE". Otherwise the cause is wrapped
			// in an IOException.
			Exception exception = ExceptionUtils.getInstance().getPriorityRootCause(e, CardException.class);
			if(exception instanceof CardException)
			{
				CardExceptionDecoder decoder = new CardExceptionDecoder((CardException)exception);
				throw new CertificateException(decoder.decode());
			}
			else
			{
				throw new IOException(exception);				
			}
		}
		// Logged only when all five certificates and both keys were stored.
		LOG.info("Citizen card keystore loaded.");
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.security.KeyStoreSpi#engineLoad(java.security.KeyStore.LoadStoreParameter)
	 */
	@Override
	public void engineLoad(KeyStore.LoadStoreParameter param) throws IOException, NoSuchAlgorithmException,
			CertificateException
	{
		// The parameter is kept in a field but not passed on.
		loadStoreParam = param;
		// With a null argument, KeyStoreSpi's default implementation calls engineLoad(null, null),
		// which runs the card load above. The PIN handler therefore always comes from the
		// constructor, never from the parameter.
		super.engineLoad(null);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.security.KeyStoreSpi#engineGetEntry(java.lang.String,
	 * java.security.KeyStore.ProtectionParameter)
	 */
	@Override
	public KeyStore.Entry engineGetEntry(String alias, KeyStore.ProtectionParameter protParam)
			throws KeyStoreException, NoSuchAlgorithmException, UnrecoverableEntryException
	{

		// protParam is ignored. A key alias gives a PrivateKeyEntry with its chain, so "sign"
		// returns the key and three certificates. A certificate-only alias such as "root" gives a
		// TrustedCertificateEntry.
		Key key = keyStore.get(alias);
		if (key != null)
		{
			List<Certificate> chain = chainStore.get(alias);
			return new KeyStore.PrivateKeyEntry((PrivateKey) key, chain.toArray(new Certificate[0]));
		}
		Certificate cert = certStore.get(alias);
		if (cert != null)
		{
			return new KeyStore.TrustedCertificateEntry(cert);
		}
		// An unknown alias, or any alias before a load, throws instead of returning null.
		throw new IllegalArgumentException("alias not found");
	}
}
