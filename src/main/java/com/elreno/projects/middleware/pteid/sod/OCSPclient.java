/*
 * Checks a certificate's revocation status over OCSP. ocspRequest builds a request with a random
 * nonce, takes the responder URL from the certificate's authority information access extension,
 * and POSTs the request over HTTP. It then parses the reply and runs three checks in this order:
 * the responder certificate is checked against rootCert, the response signature and every
 * certificate status are checked, and the nonce and certificate ID are matched to the request. Any
 * failure ends as a PteidOcspException whose code is built from CERROR, the method code and a
 * per-step suffix.
 */
package com.elreno.projects.middleware.pteid.sod;

import com.elreno.projects.middleware.pteid.enums.Errors;
import com.elreno.projects.middleware.pteid.exceptions.PteidOcspException;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.List;
import java.util.Vector;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.bouncycastle.asn1.DERIA5String;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.ocsp.OCSPObjectIdentifiers;
import org.bouncycastle.asn1.x509.AccessDescription;
import org.bouncycastle.asn1.x509.AuthorityInformationAccess;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.Extensions;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.KeyPurposeId;
import org.bouncycastle.asn1.x509.X509Extension;
import org.bouncycastle.asn1.x509.X509Extensions;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509ExtensionUtils;
import org.bouncycastle.cert.ocsp.BasicOCSPResp;
import org.bouncycastle.cert.ocsp.CertificateID;
import org.bouncycastle.cert.ocsp.CertificateStatus;
import org.bouncycastle.cert.ocsp.OCSPException;
import org.bouncycastle.cert.ocsp.OCSPReq;
import org.bouncycastle.cert.ocsp.OCSPReqBuilder;
import org.bouncycastle.cert.ocsp.OCSPResp;
import org.bouncycastle.cert.ocsp.RevokedStatus;
import org.bouncycastle.cert.ocsp.SingleResp;
import org.bouncycastle.cert.ocsp.UnknownStatus;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.operator.jcajce.JcaContentVerifierProviderBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;

public final class OCSPclient {

	/**
	 * Error-code prefix shared by every method here; callers append method and step suffixes so
	 * each failure point has a distinct code.
	 */
	private static final String CERROR = Errors.ID.toString() + Errors.P_SOD + Errors.C_OCSPCLIENT + "-";
	/**
	 * Logger
	 */
	private static final Log LOG = LogFactory.getLog(OCSPclient.class);

	/**
	 * Returns nothing on success, so a normal return means the status is good; every rejection is
	 * signalled by an exception. rootCert must be the issuer of cert, because it is used both for
	 * the request ID and for checking the responder.
	 */
	public static void ocspRequest(Certificate cert, Certificate rootCert) throws PteidOcspException {
		String mError = CERROR + Errors.M_OCSPREQUEST;
		try {
			LOG.info("Start OCSP Requests");
			OCSPReq request = generateOCSPRequest(cert, rootCert, mError + Errors.SR_0);

			byte[] req = request.getEncoded();
			String serviceAddr = getOCSPurl(cert, mError + Errors.SR_1);

			// The HTTP body is parsed directly by OCSPResp as a byte stream.
			InputStream in = (InputStream) sendRquest(req, serviceAddr, mError + Errors.SR_2);

			OCSPResp ocspResponse = new OCSPResp(in);
			if (ocspResponse.getStatus() != OCSPResp.SUCCESSFUL) {
				LOG.info("Status Response Invalid: " + ocspResponse.getStatus());
				throw new PteidOcspException("Status Response is Invalid", mError +Errors.R_40);
			}
			LOG.info("Status Response is Valid: " + ocspResponse.getStatus());
			// Must run before decodeResponse: this step throws when the response carries no
			// certificates. decodeResponse reads certs[0] without checking, and trusts its key for
			// the signature only because it has been vetted here.
			verifyResponderCertificate(ocspResponse, rootCert, mError + Errors.SR_4);
			decodeResponse(ocspResponse, mError + Errors.SR_3);
			checkResponseMatch(request, ocspResponse, mError + Errors.SR_5);
		} catch (PteidOcspException e) {
			// Inner failures are rewrapped under R_50; the step-specific code is kept in the
			// cause.
			throw new PteidOcspException(e.getMessage(), mError +Errors.R_50, e);
		} catch (IOException e) {
			throw new PteidOcspException(e.getMessage(), mError +Errors.R_60, e);
		}
	}

	private static void checkResponseMatch(OCSPReq request, OCSPResp ocspResponse, String mError) throws PteidOcspException {
		try {
			BasicOCSPResp basicResponse = (BasicOCSPResp) ocspResponse.getResponseObject();
			Extension sent = request.getExtension(OCSPObjectIdentifiers.id_pkix_ocsp_nonce);
			Extension received = basicResponse.getExtension(OCSPObjectIdentifiers.id_pkix_ocsp_nonce);
			// A responder may leave the nonce out; one that sends it must send the request's
			if (received != null && !received.getExtnValue().equals(sent.getExtnValue())) {
				throw new PteidOcspException("Invalid Response Nonce", mError + Errors.SR_0);
			}
			// Only the first request entry is compared, since generateOCSPRequest adds exactly one
			// ID; success means at least one SingleResp carries the same issuer hashes and serial.
			CertificateID requested = request.getRequestList()[0].getCertID();
			for (SingleResp single : basicResponse.getResponses()) {
				if (requested.equals(single.getCertID())) {
					return;
				}
			}
			throw new PteidOcspException("Invalid Response", mError + Errors.SR_1);
		} catch (OCSPException e) {
			throw new PteidOcspException(e.getMessage(), mError + Errors.SR_2, e);
		}
	}

	private static void verifyResponderCertificate(OCSPResp ocspResponse, Certificate rootCert, String mError) throws PteidOcspException {
		try {
			BasicOCSPResp basicResponse = (BasicOCSPResp) ocspResponse.getResponseObject();
			Certificate[] certs = getCerts(basicResponse);
			if (certs == null || certs.length == 0) {
				throw new PteidOcspException("Invalid Response", mError + Errors.SR_0);
			}
			// A responder that is the root certificate itself is accepted as is. Any other
			// responder must be signed by rootCert's key, be valid at the current time and list
			// the OCSP-signing extended key usage. Signature and validity failures throw
			// GeneralSecurityException subtypes, which map to SR_3.
			if (!certs[0].equals(rootCert)) {
				X509Certificate responder = (X509Certificate) certs[0];
				responder.verify(rootCert.getPublicKey());
				responder.checkValidity();
				List<String> eku = responder.getExtendedKeyUsage();
				if (eku == null || !eku.contains(KeyPurposeId.id_kp_OCSPSigning.getId())) {
					throw new PteidOcspException("Invalid Response", mError + Errors.SR_1);
				}
			}
		} catch (OCSPException e) {
			throw new PteidOcspException(e.getMessage(), mError + Errors.SR_2, e);
		} catch (GeneralSecurityException e) {
			throw new PteidOcspException(e.getMessage(), mError + Errors.SR_3, e);
		}
	}

	private static OCSPReq generateOCSPRequest(Certificate cert, Certificate rootCert, String mError)throws PteidOcspException{
		try {
			LOG.info("Generate OCSP Request");
			// Generate the id for the certificate we are looking for
			LOG.debug("Generate the id for the certificate we are looking for");
			// The ID hashes the issuer name and key taken from rootCert with SHA-1, and pairs them
			// with cert's serial number, so a wrong rootCert yields an ID the responder will not
			// match.
			CertificateID id = new CertificateID(new JcaDigestCalculatorProviderBuilder().build().get(CertificateID.HASH_SHA1),
					new JcaX509CertificateHolder((X509Certificate) rootCert), ((X509Certificate) cert).getSerialNumber());

			// basic request generation with nonce
			LOG.debug("Basic Request Generation with nonce");
			OCSPReqBuilder gen = new OCSPReqBuilder();

			gen.addRequest(id);

			// create details for nonce extension
			// to prevent replay-attack the nonce
			// is used in request/response
			LOG.debug("Create details for nonce extension - prevent replay-attack");
			// 128 random bits, stored as the DER octet string of the BigInteger bytes in a
			// non-critical extension; checkResponseMatch later compares these same bytes.
			BigInteger nonce = new BigInteger(128, new SecureRandom());

			Vector oids = new Vector();
			Vector values = new Vector();

			oids.add(OCSPObjectIdentifiers.id_pkix_ocsp_nonce);
			values.add(new X509Extension(false, new DEROctetString(nonce.toByteArray())));

			gen.setRequestExtensions(Extensions.getInstance(new X509Extensions(oids, values)));
			LOG.debug("Generate Request");
			return gen.build();
		} catch (OCSPException | OperatorCreationException | CertificateEncodingException e) {

			LOG.error(e.getMessage(), e);
			throw new PteidOcspException(e.getMessage(), mError + Errors.SR_0, e);
		}
	}

	private static Object sendRquest(byte[] request, String serviceAddr, String mError) throws PteidOcspException{
		OutputStream out = null;
		DataOutputStream dataOut = null;

		LOG.info("Connect OCSPserver: " + serviceAddr);
		// A null address comes from getOCSPurl when the certificate has no usable OCSP entry.
		if (serviceAddr == null) {
			throw new PteidOcspException("Invalid OCSP URL", mError + Errors.SR_0);
		}

		Object content;
		try {

			// Only addresses beginning with "http" are accepted, which covers both http and https.
			if (!serviceAddr.startsWith("http")) {
				throw new PteidOcspException("Malformed URL", mError + Errors.SR_2);
			}
			HttpURLConnection con = null;
			URL url = new URL(serviceAddr);
			con = (HttpURLConnection) url.openConnection();
			con.setRequestProperty("Content-Type", "application/ocsp-request");
			con.setRequestProperty("Accept", "application/ocsp-response");
			con.setDoOutput(true);
			out = con.getOutputStream();
			dataOut = new DataOutputStream(new BufferedOutputStream(out));

			dataOut.write(request);
			dataOut.flush();

			// Get HTTP response
			if (con.getResponseCode() != HttpURLConnection.HTTP_OK) {
				LOG.error("OCSP response: " + con.getResponseCode());
				throw new PteidOcspException("OCSP response: " + con.getResponseCode() ,mError + Errors.SR_1);
			}
			content = con.getContent();
		} catch (MalformedURLException e) {
			LOG.error(e.getMessage(), e);
			throw new PteidOcspException(e.getMessage(), mError + Errors.SR_3, e);
		} catch (IOException e) {
			LOG.error(e.getMessage(), e);
			throw new PteidOcspException(e.getMessage(), mError + Errors.SR_4, e);
		}
		finally {
			// Closes the wrapper before the raw stream; an IOException while closing is itself
			// reported as SR_5.
			try {
				if (dataOut != null) {
					dataOut.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
				LOG.error(e.getMessage(), e);
				throw new PteidOcspException(e.getMessage(), mError + Errors.SR_5, e);
			}
		}

		return content;
	}

	private static void decodeResponse(OCSPResp ocspResponse, String mError) throws PteidOcspException {
		LOG.info("Decode OCSP Response");
		try {
			// verify the response signature
			BasicOCSPResp basicResponse = (BasicOCSPResp) ocspResponse.getResponseObject();
			Certificate[] certs = getCerts(basicResponse);
			// The key comes from the first embedded certificate; setProvider("BC") needs the
			// BouncyCastle provider registered in the JCA, or build fails with
			// OperatorCreationException (SR_4).
			boolean verify = basicResponse.isSignatureValid(new JcaContentVerifierProviderBuilder().setProvider("BC").build(certs[0].getPublicKey()));

			if (!verify) {
				throw new PteidOcspException("Invalid Response", mError + Errors.SR_0);
			}

			// decode the basicResponse to an array of SingleResp objects
			LOG.debug("Init decode basicResponse");
			SingleResp[] sr = basicResponse.getResponses();

			// loop through all SingleResp objects and check the status of each certificate
			for (int i = 0; i < sr.length; i++) {
				CertificateID reqcr = sr[i].getCertID();

				// validate certificate status
				Object st = sr[i].getCertStatus();
				// Compared by reference because the library represents the good status as the GOOD
				// constant rather than as an instance of a status class.
				if (st == CertificateStatus.GOOD) {
					LOG.debug("Certificate with serial number: " + reqcr.getSerialNumber().toString() + " is Good");
				} else if (st instanceof RevokedStatus){
					LOG.debug("Certificate with serial number: " + reqcr.getSerialNumber().toString() + " is Revoked");
					throw new PteidOcspException("Certificate State is Revoked" ,mError + Errors.SR_1);
				}else if (st instanceof UnknownStatus){
					LOG.debug("Certificate with serial number: " + reqcr.getSerialNumber().toString() +" is Unknown");
					throw new PteidOcspException("Certificate State is Unknown" ,mError + Errors.SR_2);
				}
			}
		} catch (OCSPException e) {
			throw new PteidOcspException(e.getMessage(), mError + Errors.SR_3, e);
		} catch (OperatorCreationException | CertificateException e) {
			throw new PteidOcspException(e.getMessage(), mError + Errors.SR_4, e);
		}
	}

	/**
	 * Converts each embedded certificate holder to a JCA certificate through the BC provider,
	 * keeping the response order; no embedded certificates gives an empty array.
	 */
	private static Certificate[] getCerts(BasicOCSPResp basicResponse) throws CertificateException {
		X509CertificateHolder[] holders = basicResponse.getCerts();
		JcaX509CertificateConverter converter = new JcaX509CertificateConverter().setProvider("BC");
		Certificate[] certs = new Certificate[holders.length];
		for (int i = 0; i < holders.length; i++) {
			certs[i] = converter.getCertificate(holders[i]);
		}
		return certs;
	}

	/**
	 * Returns the first OCSP access description whose location is a URI, or null when the
	 * extension is absent or has no such entry.
	 */
	private static String getOCSPurl(Certificate cert, String mError) throws PteidOcspException {
		LOG.info("Get OCSP URL");
		try {
			byte[] authInfoAccessExtensionValue = ((X509Certificate) cert).getExtensionValue(X509Extension.authorityInfoAccess.getId());
			if (authInfoAccessExtensionValue == null) {
				return null;
			}

			// getExtensionValue returns the extension wrapped in an octet string;
			// parseExtensionValue unwraps it before the authority information access structure is
			// decoded.
			AuthorityInformationAccess aia = AuthorityInformationAccess.getInstance(JcaX509ExtensionUtils.parseExtensionValue(authInfoAccessExtensionValue));
			for (AccessDescription ad : aia.getAccessDescriptions()) {
				if (ad.getAccessMethod().equals(AccessDescription.id_ad_ocsp)
						&& ad.getAccessLocation().getTagNo() == GeneralName.uniformResourceIdentifier) {
					return DERIA5String.getInstance(ad.getAccessLocation().getName()).getString();
				}
			}

			return null;

		} catch (IOException e) {
			throw new PteidOcspException(e.getMessage(), mError + Errors.SR_0, e);
		}
	}
	
}
