/*
 * Converts between X.509 certificates and CertificateDto, one at a time or over lists. toDto
 * copies the subject DN, the hex serial, the Base64 encoding and the expiry date into a new DTO.
 * toCertificate reverses only the Base64 part, parsing it back through an X.509
 * CertificateFactory. Callers get the one instance from getCertificateToCertificateDtoMapper,
 * which creates it on first use.
 */
package com.elreno.project.msign.next.common.local.mapper;

import com.elreno.project.msign.next.common.local.dto.CertificateDto;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import org.apache.commons.codec.binary.Hex;

public class CertificateToCertificateDtoMapper {

    /**
     * SimpleDateFormat keeps mutable state and is not thread-safe, so every use locks on this
     * shared instance. It formats in the JVM's default time zone, so the printed date can differ
     * from the UTC date stored in the certificate.
     */
    private static final SimpleDateFormat SIMPLE_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd");

    private static CertificateToCertificateDtoMapper certificateToCertificateDtoMapper;

    private CertificateToCertificateDtoMapper() {

    }

    public static CertificateToCertificateDtoMapper getCertificateToCertificateDtoMapper(){
        if(certificateToCertificateDtoMapper == null) {
            certificateToCertificateDtoMapper = new CertificateToCertificateDtoMapper();
        }

        return certificateToCertificateDtoMapper;
    }

    /**
     * The output keeps the input order. An empty list gives an empty list, and a single failing
     * certificate throws and stops the whole conversion.
     */
    public List<CertificateDto> toDtos(List<Certificate> certificateList) throws CertificateEncodingException {
        List<CertificateDto> certificateDtoList = new ArrayList<>(certificateList.size());
        for(Certificate certificate : certificateList) {
            certificateDtoList.add(toDto(certificate));
        }

        return certificateDtoList;
    }

    /**
     * Each certificate must be an X509Certificate or the cast throws a ClassCastException.
     * certificateUniqueID is left unset.
     */
    public CertificateDto toDto(Certificate certificate) throws CertificateEncodingException {
        CertificateDto certificateDto = new CertificateDto();
        certificateDto.setSubjectDN(((X509Certificate) certificate).getSubjectDN().getName());
        // BigInteger.toByteArray adds a sign byte when the top bit is set. A serial of 255 gives
        // the bytes 00 FF, so the stored text is "00ff"; a serial of 127 gives "7f".
        certificateDto.setCertificateSn(Hex.encodeHexString(((X509Certificate) certificate).getSerialNumber().toByteArray()));
        certificateDto.setCertificateBase64(new String(Base64.getEncoder().encode(certificate.getEncoded()), StandardCharsets.UTF_8));
        String validTo;
        synchronized (SIMPLE_DATE_FORMAT) {
            validTo = SIMPLE_DATE_FORMAT.format(((X509Certificate) certificate).getNotAfter());
        }
        certificateDto.setValidTo(validTo);
        return certificateDto;
    }

    /**
     * Any entry that fails to parse comes back as null in its position instead of being dropped,
     * so the output is always the same size as the input.
     */
    public List<Certificate> toCertificates(List<CertificateDto> certificateDtos) {

        List<Certificate> certificates = new ArrayList<>(certificateDtos.size());
        for(CertificateDto certificateDto : certificateDtos) {
            certificates.add(toCertificate(certificateDto));
        }

        return certificates;
    }

    public Certificate toCertificate(CertificateDto certificateDto) {

        Certificate certificate;
        try {
            // Invalid Base64 throws an IllegalArgumentException, which is not caught here. A null
            // certificateBase64 also ends in an exception. Only a CertificateException is turned
            // into a null return.
            certificate = CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(Base64.getDecoder().decode(certificateDto.getCertificateBase64())));
        } catch (CertificateException e) {
            return null;
        }

        return certificate;
    }
}
