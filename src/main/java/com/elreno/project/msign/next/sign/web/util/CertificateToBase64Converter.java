package com.elreno.project.msign.next.sign.web.util;

import java.nio.charset.StandardCharsets;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Convert certificates to Base64 list
 */
public class CertificateToBase64Converter {

    private static final Logger LOGGER = LoggerFactory.getLogger(CertificateToBase64Converter.class);

    /**
     * Convert list of certificates to Base64 list
     * 
     * @param certificates list of certificates
     * @return list of Base64
     */
    public static List<String> convertCertificatesToListBase64(List<Certificate> certificates) {
                
        // An empty input list gives an empty result list.
        List<String> base64List = new ArrayList<>();
        for (Certificate certificate : certificates) {
            try {
                // A certificate that cannot be encoded is logged and skipped, so the result can be
                // shorter than the input and positions need not match.
                base64List.add(convertCertificateToBase64(certificate));
            } catch (CertificateEncodingException e) {
                LOGGER.error("Can't convert certificate {} to base64", ((X509Certificate) certificate).getIssuerDN().getName());
            }
        }
        
        return base64List;
    }

    /**
     * Convert certificate to Base64
     * 
     * @param certificate the certificate
     * @return Base64
     * @throws CertificateEncodingException if the certificate can't be encoded
     */
    public static String convertCertificateToBase64(Certificate certificate) throws CertificateEncodingException {
        LOGGER.debug("Convert certificate to base64");
        // Encodes the certificate's encoded bytes with the basic Base64 alphabet and no line
        // breaks. The output is ASCII, so the UTF-8 decoding is exact.
        return new String(Base64.getEncoder().encode(certificate.getEncoded()), StandardCharsets.UTF_8);
    }
}
