/*
 * Turns a Base64 CMS signature into its signer's X.509 certificate, renders subject and issuer
 * names as RFC 2253 strings, and picks single attribute values out of those strings. A typical
 * path runs from a certificate through getSubjectDN to getDomainNameField, and then to
 * extractSemanticsIdentifierFromAttribute, which checks a value's prefix against
 * PersonSemanticsIdentifier. The static knownOids map is shared by every rendering call, so labels
 * such as serialNumber or givenName appear by name and can be looked up by name. It also reports
 * whether the JCE key-length limit is above 128 bits.
 */
package com.elreno.project.msign.next.common.device.util;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.NoSuchAlgorithmException;
import java.security.Principal;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.naming.InvalidNameException;
import javax.naming.ldap.LdapName;
import javax.naming.ldap.Rdn;
import javax.security.auth.x500.X500Principal;

import org.apache.commons.codec.binary.Base64;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.SignerInformationStore;
import org.bouncycastle.util.Store;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SignatureUtils
{
	private static final Logger LOGGER = LoggerFactory.getLogger( SignatureUtils.class.getName() );

	private static final String SURNAME_LABEL = "surname";
	private static final String GIVEN_NAME_LABEL = "givenName";
	public static final String SERIAL_NUMBER_LABEL = "serialNumber";
	public static final String TITLE_LABEL = "title";
	public static final String EMAIL_ADDRESS_LABEL = "emailAddress";
	public static final String ORGANIZATION_IDENTIFIER_LABEL = "organizationIdentifier";
	public static final String PSEUDONYM_LABEL = "pseudonym";
	
	private static final String SURNAME_PATTERN = "2.5.4.4";
	private static final String GIVEN_NAME_PATTERN = "2.5.4.42";
	private static final String SERIAL_NUMBER_PATTERN = "2.5.4.5";
	private static final String TITLE_PATTERN = "2.5.4.12";
	private static final String EMAIL_ADDRESS_PATTERN = "1.2.840.113549.1.9.1";
	public static final String ORGANIZATION_IDENTIFIER_PATTERN = "2.5.4.97";
	public static final String PSEUDONYM_PATTERN = "2.5.4.65";
	
	private static SignatureUtils INSTANCE = new SignatureUtils();
	
	private static Map<String, String> knownOids;
	
	/**
	 * Matched against the upper-cased first pattern group through valueOf, so constant names must
	 * equal the three-letter prefixes used in attribute values.
	 */
	public enum PersonSemanticsIdentifier {
	    PAS,
	    IDC,
	    PNO,
	    @Deprecated
	    TAX, // TIN or VAT
	    TIN,
	    VAT,
	    NTR;
	}
	
	static {
		knownOids = new HashMap<String, String>();
		knownOids.put(SURNAME_PATTERN, SURNAME_LABEL);
		knownOids.put(GIVEN_NAME_PATTERN, GIVEN_NAME_LABEL);
		knownOids.put(SERIAL_NUMBER_PATTERN, SERIAL_NUMBER_LABEL);
		knownOids.put(TITLE_PATTERN, TITLE_LABEL);
		knownOids.put(EMAIL_ADDRESS_PATTERN, EMAIL_ADDRESS_LABEL);
		knownOids.put(ORGANIZATION_IDENTIFIER_PATTERN, ORGANIZATION_IDENTIFIER_LABEL);
		knownOids.put(PSEUDONYM_PATTERN, PSEUDONYM_LABEL);
	}

    /**
     * The whole value must match: a three-character prefix or two characters plus a colon, a
     * two-character code, a hyphen, then the identifier; for example "PNOPT-12345678" gives groups
     * "PNO", "PT" and "12345678".
     */
    public static final Pattern PERSON_SEMANTICS_IDENTIFIER = Pattern.compile("(\\w{3}|\\w{2}:)(\\w{2})-(\\w+)");
	
	private SignatureUtils() {}
	
	public static SignatureUtils getInstance(){
		return INSTANCE;
	}

	
	/**
	 * Uses only the first signer and the first certificate matching its signer ID; with no signer
	 * or no matching certificate, next() throws NoSuchElementException. The holder is re-encoded
	 * so callers get a JCA Certificate.
	 */
	public Certificate getCertificateFromSignature(String base64signature) throws CMSException, CertificateException, IOException{
		byte[] sign = Base64.decodeBase64(base64signature);
		CMSSignedData cms = new CMSSignedData(sign);
		Store certStore = cms.getCertificates();
		SignerInformationStore signers = cms.getSignerInfos();
		Iterator itSigners = signers.getSigners().iterator();
		SignerInformation signerInfo = (SignerInformation) itSigners.next();
		@SuppressWarnings("unchecked")
		Collection<X509CertificateHolder> certCollection = certStore.getMatches(signerInfo.getSID());

		Iterator certIt = certCollection.iterator();
		X509CertificateHolder signerCertificateHolder = (X509CertificateHolder) certIt.next();
		
		CertificateFactory factory = CertificateFactory.getInstance("X.509");
		return factory.generateCertificate(new ByteArrayInputStream(signerCertificateHolder.getEncoded()));
	}
    
    public String getSubjectDN(final Certificate cert){
    	// Uses RFC 2253 with knownOids, so the result can be fed straight into getDomainNameField.
    	return ((X500Principal) getSubjectPrincipal(cert)).getName(X500Principal.RFC2253, knownOids);
    }
    
    public String formatSubjectDN(String subjectDN) {
        return formatSubjectDN(subjectDN, X500Principal.RFC2253);
    }

    /**
     * The X500Principal constructor throws IllegalArgumentException on a malformed name; format
     * may be RFC2253, RFC1779 or CANONICAL.
     */
    public String formatSubjectDN(String subjectDN, String format) {
        X500Principal x500Principal = new X500Principal(subjectDN);
        return x500Principal.getName(format, knownOids);
    }
	
	
	public Principal getSubjectPrincipal(final Certificate cert){
		return ((X509Certificate) cert).getSubjectX500Principal();
	}
	
	public BigInteger getSerialNumber(Certificate cert){
		return ((X509Certificate) cert).getSerialNumber();
	}
    
	public String getSubjectCN(final Certificate cert){
		return SignatureUtils.getInstance().getDomainNameField(getSubjectDN(cert), "CN");
    }
    
    public String getIssuerDN(final Certificate cert){
    	return ((X500Principal) getIssuerPrincipal(cert)).getName(X500Principal.RFC2253, knownOids);
    }

    public String formatIssuerDN(String issuerDN) {
        // Reuses the subject formatter, since the conversion does not depend on whether the name
        // is a subject or an issuer.
        return formatSubjectDN(issuerDN, X500Principal.RFC2253);
    }

    public String formatIssuerDN(String issuerDN, String format) {
        X500Principal x500Principal = new X500Principal(issuerDN);
        return x500Principal.getName(format, knownOids);
    }

	public Principal getIssuerPrincipal(final Certificate cert){
		return ((X509Certificate) cert).getIssuerX500Principal();
	}
    
    /**
     * LdapName indexes RDNs from the rightmost one, so the loop checks "O=b" before "CN=a" in
     * "CN=a,O=b" and, for repeated types, returns the rightmost match. Types compare ignoring
     * case; an absent field gives an empty string, and an unparsable name is rethrown unchecked.
     */
    public String getDomainNameField(String domainName, String field){
		LdapName ldapName;
		try {
			ldapName = new LdapName(domainName);
		} catch (InvalidNameException e) {
			throw new RuntimeException(e);
		}
		String name = "";
    	for (Rdn rdn : ldapName.getRdns()) {
    		if(field.equalsIgnoreCase(rdn.getType())){
    			name = rdn.getValue().toString();
    			break;
    		}
    	}
    	return name;
    }

    public String extractGivenNameFromCertificateDN(final Certificate cert){
    	return getDomainNameField(getSubjectDN(cert), SignatureUtils.GIVEN_NAME_LABEL);
    }
    
    /**
     * Returns the whole serialNumber value, such as "PASPT-123", not just the number; an empty or
     * non-matching value gives null.
     */
    public String extractPassportfromDN(String domainName){
    	String serialNumber =  getDomainNameField(domainName, SignatureUtils.SERIAL_NUMBER_LABEL);
    	String passport = extractSemanticsIdentifierFromAttribute(serialNumber, PersonSemanticsIdentifier.PAS);
    	return passport;
    }

    public String extractBIFromCertificateDN(final Certificate cert){
    	return extractBIfromDN(getSubjectDN(cert));
    }
    
    /**
     * Values starting with "BI" are returned as they are, before any pattern check; otherwise only
     * IDC or PNO prefixes are accepted.
     */
    public String extractBIfromDN(String domainName){
    	LOGGER.info("Extract BI from DN [{}]", domainName);
    	String serialNumber =  getDomainNameField(domainName, SignatureUtils.SERIAL_NUMBER_LABEL);
    	LOGGER.info("Special case for CC because it is not compliant with ETSI EN 319 412");
    	LOGGER.info("If serial number starts with prefix 'BI', then just return serial number [{}]",serialNumber);
    	if(serialNumber.startsWith("BI")){
    		LOGGER.info("Serial number starts with prefix 'BI', return [{}]",serialNumber);
    		return serialNumber;
    	}
    	LOGGER.info("Serial number doesn't start with prefix 'BI', extract BI/CC from serial number attribute");
    	String bi = extractSemanticsIdentifierFromAttribute(serialNumber, PersonSemanticsIdentifier.IDC, PersonSemanticsIdentifier.PNO);
    	return bi;
    }

    /**
     * The serialNumber is tried first with TAX, TIN or VAT; only if that gives null is
     * organizationIdentifier tried, and there only with a VAT prefix.
     */
    public String extractNIFfromDN(String domainName){
    	String serialNumber =  getDomainNameField(domainName, SignatureUtils.SERIAL_NUMBER_LABEL);
    	String nif = extractSemanticsIdentifierFromAttribute(serialNumber, PersonSemanticsIdentifier.TAX,  PersonSemanticsIdentifier.TIN, PersonSemanticsIdentifier.VAT);
    	if (nif == null) {
    		String organizationIdentifier =  getDomainNameField(domainName, SignatureUtils.ORGANIZATION_IDENTIFIER_LABEL);
    		nif = extractSemanticsIdentifierFromAttribute(organizationIdentifier, PersonSemanticsIdentifier.VAT);
    	}
    	return nif;
    }
    
    /**
     * Returns the attribute unchanged when its prefix is one of identityTypes, else null. For
     * example, "VATPT-500" with VAT is returned, while "IDCPT-1" with VAT gives null because the
     * prefix is valid but not listed.
     */
    public String extractSemanticsIdentifierFromAttribute(String attribute, PersonSemanticsIdentifier ... identityTypes) {
        Matcher matcher = PERSON_SEMANTICS_IDENTIFIER.matcher(attribute);
        if (matcher.matches()) {
            String type = matcher.group(1);
            // A prefix that is not an enum constant, such as "ABC" or a two-character prefix with
            // its colon, gives null.
            try {
                if (Arrays.asList(identityTypes).contains(PersonSemanticsIdentifier.valueOf(type.toUpperCase()))) {
                    return attribute;
                }
            } catch (IllegalArgumentException e) {
                return null;
            }
        }
        return null;
    }
    
    /**
     * Cipher.getMaxAllowedKeyLength reports the policy limit for the named algorithm, and a limit
     * above 128 bits is taken as unlimited. RC5 is tried first, then RC4, then RC2, each only if
     * the previous name is unknown to every provider. If none of the three is known, the last
     * NoSuchAlgorithmException reaches the caller.
     */
    public boolean isJCEUnlimitedInstalled() throws NoSuchAlgorithmException {
		try {
			return Cipher.getMaxAllowedKeyLength("RC5") > 128;
		} catch (NoSuchAlgorithmException e) {
			try {
				return Cipher.getMaxAllowedKeyLength("RC4") > 128;
			} catch (NoSuchAlgorithmException ee) {
				try {
					return Cipher.getMaxAllowedKeyLength("RC2") > 128;
				} catch (NoSuchAlgorithmException eee) {
					throw eee;
				}
			}
		}
	}
}
