/*
 * Commons Collections predicate that keeps only private key entries holding both a private key and
 * a certificate; every other entry type is rejected.
 */
package com.elreno.project.msign.next.core.filter;

import com.elreno.project.msign.next.common.device.util.SignatureUtils;

import java.security.KeyStore;

import org.apache.commons.collections4.Predicate;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class CertificateWithPrivateKeyFilter implements Predicate<KeyStore.Entry> {

	private static final Log LOGGER = LogFactory.getLog(CertificateWithPrivateKeyFilter.class);

	@Override
	public boolean evaluate(KeyStore.Entry entry) {
		LOGGER.info(String.format("Evaluating keystore entry [%s]...", entry.getClass().getSimpleName()));
		
		// Other entry types cannot hold a private key, so they fail at once.
		if(entry instanceof KeyStore.PrivateKeyEntry) {
			KeyStore.PrivateKeyEntry key = (KeyStore.PrivateKeyEntry)entry;
			// Both parts must be present, so a key without a certificate, or a certificate without
			// a key, gives false.
			boolean certWithKey = (key.getPrivateKey() != null && key.getCertificate() != null);
			// This logs only the key algorithm, never the key object itself.
			LOGGER.info(String.format("Found certificate [%s] with private key [%s]", SignatureUtils.getInstance().getSubjectDN(key.getCertificate()), key.getPrivateKey() != null ? key.getPrivateKey().getAlgorithm() : null));
			return certWithKey;
		}
		else {
			LOGGER.info("No certificates found for the private key filter!");
			return false;
		}

	}

}
