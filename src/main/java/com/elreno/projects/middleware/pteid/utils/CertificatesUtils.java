/*
 * Builds and checks X.509 certificate chains from encoded certificates. createChain parses each
 * given encoding and loads every .cer file from a certs folder near the code location as CA
 * candidates. It then appends CAs whose subject matches the issuer of the chain's last element,
 * requires the chain to end in one of those CAs, and runs PKIX validation anchored on that last
 * certificate. Failures are logged and rethrown as CertificatesException, with the caller's mError
 * text joined to an Errors code. The remaining public methods read name strings from a
 * certificate.
 */
package com.elreno.projects.middleware.pteid.utils;

import com.elreno.projects.middleware.pteid.enums.Errors;
import com.elreno.projects.middleware.pteid.exceptions.CertificatesException;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.security.InvalidAlgorithmParameterException;
import java.security.NoSuchAlgorithmException;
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
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Utilities to manipulate the digital certificates
 */
public final class CertificatesUtils {


    private static final Log LOG = LogFactory.getLog(CertificatesUtils.class);
    
    
    /**
     * Create the x509cert from its byte array
     * @param cert encoded certificate
     * @param mError method's error message
     * @return The certificate parsed as x509cert
     * @throws CertificatesException
     */
	public static Certificate createX509certificate(byte[] cert, String mError) throws CertificatesException {
		Certificate certX509=null;
		// A null encoding is rejected before the factory is used, with code SR_1; a parse failure
		// uses SR_0.
		if(cert==null){
			throw new CertificatesException("Certificate is NULL",mError+Errors.SR_1);
		}
		try {
			LOG.debug("Create X509certificate");
			CertificateFactory certsFactory;
			certsFactory = CertificateFactory.getInstance("X509");
			ByteArrayInputStream certStream = new ByteArrayInputStream(cert);
			certX509=certsFactory.generateCertificate(certStream);
		} catch (CertificateException e) {
			LOG.error(e.getMessage(), e);
			throw new CertificatesException(e.getMessage(), mError+Errors.SR_0, e);
		}
		
		return certX509;
	}
	
    /**
     * Creates the certificate chain sorted (Child(0)->Parent(size-1))
     * @param mError method's error message
     * @param certificates encoded certificates to start the chain with
     * @return the certificate chain
     * @throws CertificatesException
     */
	public static List<Certificate> createChain(String mError, byte[]... certificates) throws CertificatesException
	{
		LOG.debug("Constructing Chain");
		List<Certificate> listCerts= new ArrayList<Certificate>();
		// Argument order is kept, and completeChain extends from the last element, so the
		// certificate whose issuer is looked up must come last.
		for (byte[] cert : certificates ) {
			listCerts.add(CertificatesUtils.createX509certificate(cert, mError));
		}
		LOG.debug("Load CAs Certificates");
		// CA certificates are read from disk again on each call; nothing is cached.
		List<Certificate> caChain = loadCAsCerts();
		LOG.debug("Complete chain");
		List<Certificate> chain = completeChain(caChain,listCerts);
		// If no CA matched, the last element is still a caller certificate that is not in caChain,
		// so this throws SR_3, the same code as a rejected path.
		if(!caChain.contains(chain.get(chain.size()-1))){
			throw new CertificatesException("Certificate chain does not end in a known CA certificate", mError+Errors.SR_3);
		}
		validateCertChain(chain,mError);
		return chain;
	}
	
	
	/**
	 * Complete the chain regarding the CAs PT certificates 
	 * @param caChain CA chain certificates
	 * @param listCerts certificates to be appended (Parents and Child)
	 * @return the chain completed
	 */
	private static List<Certificate> completeChain(List<Certificate> caChain,
			List<Certificate> listCerts) {
				
		// Each pass appends every CA whose subject equals the issuer of the current last element,
		// so a pass climbs one level. Running caChain.size() passes allows a chain as deep as the
		// CA count. Example: caChain {A, B}, leaf issued by B, B issued by A: pass 1 adds B, pass
		// 2 adds A.
		for(int i=0; i != caChain.size();i++){
			String issuer=CertificatesUtils.getIssuerPrincipal(listCerts.get(listCerts.size()-1));
			
			for(Certificate x509ca : caChain){
				// The names are RFC 2253 strings from X500Principal.getName(), compared ignoring
				// case.
				if(CertificatesUtils.getSubjectPrincipal(x509ca).equalsIgnoreCase(issuer)){
					listCerts.add(x509ca);
				}
			}
		}
		
		// The list returned is listCerts itself, changed in place.
		return listCerts;
	}



	/**
	 * Validates the certificate chain using its last certificate as trust anchor
	 * @param certChain chain certificates (Child (0)->Parent (size-1))
	 * @param mError method's error message
	 * @throws CertificatesException
	 */
	public static void validateCertChain(List<Certificate> certChain, String mError) throws CertificatesException
	{
		LOG.info("Check Certificates Chain");
		// The last certificate must be an X509Certificate; a ClassCastException from this cast is
		// not caught here.
		TrustAnchor anchor = new TrustAnchor(( X509Certificate ) certChain.get(certChain.size()-1), null);
		Set<TrustAnchor> anchors = Collections.singleton(anchor);
		
		CertificateFactory cf;
		try {
			cf = CertificateFactory.getInstance("X.509");
			CertPath path = cf.generateCertPath(certChain);
			PKIXParameters params = new PKIXParameters(anchors);
			// With revocation off, PKIX makes no CRL or OCSP lookups.
			params.setRevocationEnabled(false);
			
			CertPathValidator validator = CertPathValidator.getInstance("PKIX");
	
			validator.validate(path, params); 
			LOG.info("Valid Certs Chain");
			
		} catch (CertificateException e) {
			// Each checked exception maps to its own code: parsing SR_0, bad parameters SR_1,
			// missing algorithm SR_2, rejected path SR_3.
			LOG.error(e.getMessage(), e);
			throw new CertificatesException(e.getMessage(), mError+Errors.SR_0, e);
		} catch (InvalidAlgorithmParameterException e) {
			LOG.error(e.getMessage(), e);
			throw new CertificatesException(e.getMessage(), mError+Errors.SR_1, e);
		} catch (NoSuchAlgorithmException e) {
			LOG.error(e.getMessage(), e);
			throw new CertificatesException(e.getMessage(), mError+Errors.SR_2, e);
		} catch (CertPathValidatorException e) {
			LOG.error(e.getMessage(), e);
			throw new CertificatesException(e.getMessage(), mError+Errors.SR_3, e);
		}
		
	}


	
	

	/**
	 * Load the CA PT certificates
	 * @return The list of the loaded CA certificates
	 * @throws CertificatesException
	 */
	private static List<Certificate> loadCAsCerts() throws CertificatesException {
		try{		
		File[] listCaCerts = readNamesCertsFromFolder();
	
		List<Certificate> caCerts = loadCAs(listCaCerts);
		
		return caCerts;
		}catch (URISyntaxException e) {
			LOG.error(e.getMessage(), e);
			throw new CertificatesException(e.getMessage(), e);
		} 

	}



	private static List<Certificate> loadCAs(File[] listCaCerts) throws CertificatesException {
		List<Certificate> caCerts = new ArrayList<Certificate>();
		// listFiles gives null when the folder is missing or unreadable, which yields an empty
		// list, so createChain then fails its known-CA check.
		if(listCaCerts != null){
			for (File fileCA : listCaCerts) {
				Certificate cert = readFile2Cert(fileCA.getAbsolutePath());
				caCerts.add(cert); 
			}
		}
		
		return caCerts;
	}



	private static File[] readNamesCertsFromFolder() throws URISyntaxException, CertificatesException {
		File myDir;
		try{
				File jarFile = new File( CertificatesUtils.class.getProtectionDomain().getCodeSource().getLocation().toURI());
			
			// Example: a code source of /app/lib/x.jar gives parent /app/lib and its parent /app,
			// so CAs are read from /app/certs.
			String dirName = jarFile.getParentFile().getParent() + File.separator + "certs";
			myDir = new File(dirName);
		
		
		 FilenameFilter filter = new FilenameFilter() {
		     public boolean accept(File dir, String name) {
		        // The suffix match is case-sensitive, so a file ending in .CER is skipped.
		        return name.endsWith(".cer");
		     }
		 };
		
		 File[] listCaCerts = myDir.listFiles(filter);
		
	return listCaCerts;
	
		}catch (Exception e) {
			// Any failure here, such as a location without a grandparent folder, becomes a
			// CertificatesException.
			LOG.error(e.getMessage(), e);
			throw new CertificatesException(e.getMessage(), e);
		}
	}



	private static Certificate readFile2Cert(String fileName) throws CertificatesException	
	{
		Certificate interCert=null;
		InputStream inStream = null;
		try{
			inStream = new FileInputStream(fileName);
			CertificateFactory cf = CertificateFactory.getInstance("X.509");
			interCert = cf.generateCertificate(inStream);
		}catch(CertificateException e){
			LOG.error(e.getMessage(), e);
			throw new CertificatesException(e.getMessage(), e);
		}catch(IOException e){
			LOG.error(e.getMessage(), e);
			throw new CertificatesException(e.getMessage(), e);
		}catch(Exception e){
			LOG.error(e.getMessage(), e);
			throw new CertificatesException(e.getMessage(), e);
		}finally{
			// The stream is closed after success or failure; a failing close also throws,
			// replacing any exception already in flight.
			try {
				if (inStream != null) {
					inStream.close();
				}
			} catch (IOException e) {
				LOG.error(e.getMessage(), e);
				throw new CertificatesException(e.getMessage(), e);
			}
		}
		
		return interCert;
	}
	


	/**
	 * Get Subject distinguished name from certificate
	 * @param certificate
	 * @return
	 */
	public static String getSubjectDN(Certificate certificate)
	{
		// Uses the provider's DN string form, whose format can differ from the RFC 2253 strings
		// the principal getters return.
		return ((X509Certificate)certificate).getSubjectDN().getName();
	}
	
	/**
	 * Get Issuer distinguished name from certificate
	 * @param certificate
	 * @return
	 */
	public static String getIssuerDN(Certificate certificate)
	{
		return ((X509Certificate)certificate).getIssuerDN().getName();
	}
	
	/**
	 * Get Subject principal name from certificate
	 * @param certificate
	 * @return
	 */
	public static String getSubjectPrincipal(Certificate certificate)
	{
		
		// RFC 2253 form; completeChain compares this against issuer names.
		return ((X509Certificate)certificate).getSubjectX500Principal().getName();
	}
	
	/**
	 * Get Issuer principal name from certificate
	 * @param certificate
	 * @return
	 */
	public static String getIssuerPrincipal(Certificate certificate)
	{
		return ((X509Certificate)certificate).getIssuerX500Principal().getName();
	}
}
