/*
 * Carries one certificate in text form: its Base64 encoding, subject DN, serial number, expiry
 * date and an ID. Within this document, CertificateToCertificateDtoMapper fills it from an X.509
 * certificate and rebuilds a certificate from certificateBase64 alone, so the other fields play no
 * part in that reverse conversion.
 */
package com.elreno.project.msign.next.common.local.dto;

public class CertificateDto {

    private String certificateBase64;
    private String subjectDN;
    private String certificateUniqueID;
    /**
     * When the mapper sets it, this is the lowercase hex of the serial's two's-complement bytes,
     * so it may begin with "00".
     */
    private String certificateSn;
    /**
     * When the mapper sets it, this is the certificate's notAfter date as "yyyy-MM-dd", with no
     * time of day.
     */
    private String validTo;

    public CertificateDto() {

    }

    /**
     * Leaves certificateSn and validTo null. Note that the mapper's toDto does the opposite: it
     * sets those two fields but never certificateUniqueID.
     */
    public CertificateDto(String certificateBase64, String subjectDN, String certificateUniqueID) {
        this.certificateBase64 = certificateBase64;
        this.subjectDN = subjectDN;
        this.certificateUniqueID = certificateUniqueID;
    }

    public String getCertificateBase64() {
        return certificateBase64;
    }

    public void setCertificateBase64(String certificateBase64) {
        this.certificateBase64 = certificateBase64;
    }

    public String getSubjectDN() {
        return subjectDN;
    }

    public void setSubjectDN(String subjectDN) {
        this.subjectDN = subjectDN;
    }

    public String getCertificateUniqueID() {
        return certificateUniqueID;
    }

    public void setCertificateUniqueID(String certificateUniqueID) {
        this.certificateUniqueID = certificateUniqueID;
    }

    public String getCertificateSn() {
        return certificateSn;
    }

    public void setCertificateSn(String certificateSn) {
        this.certificateSn = certificateSn;
    }

    public String getValidTo() {
        return validTo;
    }

    public void setValidTo(String validTo) {
        this.validTo = validTo;
    }
}
