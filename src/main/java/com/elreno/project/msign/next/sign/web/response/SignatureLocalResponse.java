/*
 * Carries one Base64 string of signature results. The no-argument constructor and setter let it be
 * filled after it is created.
 */
package com.elreno.project.msign.next.sign.web.response;

/**
 * Class contains response after operation sign was performed.
 */
public class SignatureLocalResponse {

    private String signatureResultsBase64;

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
}
