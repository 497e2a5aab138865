/*
 * Pairs one certificate with a list of further certificates and an optional type label, so a
 * certificate and its chain can be passed around as a single value. The class stores references
 * only; it never copies or checks the list.
 */
package com.elreno.project.msign.next.common.local.dto;

import java.util.List;

public class CertificateWithChainDto {

    private CertificateDto certificate;
    private List<CertificateDto> chain;
    /**
     * This is a free-form String, not the CertificateType enum, so it is not limited to that
     * enum's constant names.
     */
    private String certificateType;

    public CertificateWithChainDto() {
    }

    /**
     * Leaves certificateType null. The list is kept by reference, so later changes to the caller's
     * list show through here.
     */
    public CertificateWithChainDto(CertificateDto certificate, List<CertificateDto> chain) {
        this.certificate = certificate;
        this.chain = chain;
    }

    public CertificateDto getCertificate() {
        return certificate;
    }

    public void setCertificate(CertificateDto certificate) {
        this.certificate = certificate;
    }

    public List<CertificateDto> getChain() {
        return chain;
    }

    public void setChain(List<CertificateDto> chain) {
        this.chain = chain;
    }

    public String getCertificateType() {
        return certificateType;
    }

    public void setCertificateType(String certificateType) {
        this.certificateType = certificateType;
    }
}
