/*
 * A result holder for a local signature that pairs the encoded signature results with a client IP
 * address. The no-argument constructor leaves both fields null. The one-argument constructor fills
 * only the results, so clientIPAddress stays null until its setter runs.
 */
package com.elreno.project.msign.next.common.local.response;

/**
 * POJO with array of base64 encoded signatures, response of local signature
 */
public class SignatureLocalResponse {

    private String signatureResultsBase64;
    private String clientIPAddress;

    public SignatureLocalResponse() {
    }

    public SignatureLocalResponse(String signatureResultsBase64) {
        this.signatureResultsBase64 = signatureResultsBase64;
    }

    public String getSignatureResultsBase64() {
        return signatureResultsBase64;
    }

    public void setSignatureResultsBase64(String signatureResultsBase64) {
        this.signatureResultsBase64 = signatureResultsBase64;
    }

    public String getClientIPAddress() {
        return clientIPAddress;
    }

    public void setClientIPAddress(String clientIPAddress) {
        this.clientIPAddress = clientIPAddress;
    }
}
