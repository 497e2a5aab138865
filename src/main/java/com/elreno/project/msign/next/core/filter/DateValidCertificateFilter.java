/*
 * Commons Collections predicate that keeps a keystore entry only when the entry's X.509
 * certificate is within its validity period at the moment of evaluation.
 */
package com.elreno.project.msign.next.core.filter;

import com.elreno.project.msign.next.common.device.crypto.CertUtils;

import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.collections4.Predicate;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DateValidCertificateFilter implements Predicate<KeyStore.Entry> {

	private static final Log LOGGER = LogFactory.getLog(DateValidCertificateFilter.class);

	@Override
	public boolean evaluate(KeyStore.Entry entry) {
		LOGGER.info(String.format("Evaluating keystore entry [%s]...", entry.getClass().getSimpleName()));
		
		// The current time is read once per call, so the validity check and the logged date use
		// the same instant.
		Date referenceDate = new Date();
		
		Certificate cert = CertUtils.getInstance().getEntryCertificate(entry);
		
		// A null or non-X.509 certificate fails instanceof and is rejected without any date check.
		if(cert instanceof X509Certificate) {
			try {
				((X509Certificate)cert).checkValidity(referenceDate);
				LOGGER.info("Found certificate valid on " + SimpleDateFormat.getDateTimeInstance().format(referenceDate));
				return true;
			} catch (CertificateExpiredException | CertificateNotYetValidException e) {
				LOGGER.info(String.format("Found invalid certificate [%s]!", e.getMessage()));
				return false;
			}
		}
		else {
			LOGGER.info("No certificates found for the date validation filter!");
			return false;
		}

	}

}
