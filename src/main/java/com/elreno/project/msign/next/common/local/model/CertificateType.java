package com.elreno.project.msign.next.common.local.model;

/**
 * Two certificate roles, each tied to the key-usage name given for it: AUTHENTICATION to
 * DIGITAL_SIGNATURE and SIGNATURE to NON_REPUDIATION.
 */
public enum CertificateType {

    AUTHENTICATION("DIGITAL_SIGNATURE"),
    SIGNATURE("NON_REPUDIATION");

    private final String keyUsage;

    CertificateType(String keyUsage) {
        this.keyUsage = keyUsage;
    }

    public String getKeyUsage() {
        return keyUsage;
    }
}
