/*
 * Commons Collections predicate that keeps a keystore entry only when the entry's X.509
 * certificate has the key usage bit chosen at construction set.
 */
package com.elreno.project.msign.next.core.filter;

import com.elreno.project.msign.next.common.device.crypto.CertUtils;

import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;

import org.apache.commons.collections4.Predicate;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class CertificateKeyUsageFilter implements Predicate<KeyStore.Entry> {

	private static final Log LOGGER = LogFactory.getLog(CertificateKeyUsageFilter.class);

	private final CertUtils.KeyUsage keyUsage;
	
	public CertificateKeyUsageFilter(CertUtils.KeyUsage keyUsage) {
		this.keyUsage = keyUsage;
	}
	
	@Override
	public boolean evaluate(KeyStore.Entry entry) {
		LOGGER.info(String.format("Evaluating keystore entry [%s]...", entry.getClass().getSimpleName()));
		
		Certificate cert = CertUtils.getInstance().getEntryCertificate(entry);
		
		// A null or non-X.509 certificate fails instanceof and is rejected.
		if(cert instanceof X509Certificate) {
			boolean[] tmpKeyUsage = ((X509Certificate)cert).getKeyUsage();
			boolean keyusage = false;
			// getKeyUsage returns null when the certificate has no key usage extension, which
			// counts as the bit being unset. Otherwise the enum's index picks the bit: index 0,
			// for example, reads digitalSignature in the X.509 bit order.
			if(tmpKeyUsage != null) {
				keyusage = tmpKeyUsage[keyUsage.getIndex()];
			}
			LOGGER.info(String.format("Found certificate with keyUsage [%s] = %b", this.keyUsage.name(), keyusage));
			return keyusage;
		}
		else {
			LOGGER.info("No certificates found for the key usage filter!");
			return false;
		}

	}
}
