/*
 * A mutable request holder for starting or continuing a signature. It groups the operation id, the
 * device and slot, certificate selectors, certificate data, the hash array, the algorithm OID and
 * two behaviour flags. Nothing here checks, decodes or relates the fields, so a caller can leave
 * any of them unset. Callers read the values back through the getters in any order.
 */
package com.elreno.project.msign.next.common.local.request;

import com.elreno.project.msign.next.common.local.model.CertificateType;
import com.elreno.project.msign.next.common.local.model.DeviceType;

/**
 * POJO class with attributes for signature initialization or continuation
 */
public class SignatureLocalRequest {

    /**
     * Stays null until set. The getter and setter pass the same String reference through
     * unchanged.
     */
    private String operationUUID;
    /**
     * A primitive, so an unset request reads as false rather than null.
     */
    private boolean silentMode;
    private DeviceType deviceType;
    /**
     * Boxed Integer, so null means no slot was given. Code that unboxes it must handle null first,
     * or it throws NullPointerException.
     */
    private Integer slot;
    /**
     * Stored as given, with no check against deviceType or the other certificate selectors.
     */
    private CertificateType certificateType;
    private String subjectDNBase64;
    private String certificateSn;
    private String certificateUniqueID;
    /**
     * This and the other Base64-named strings are kept as raw text. Any bad encoding only shows up
     * where the value is decoded.
     */
    private String certificateBase64;
    private String certificateChainBase64;
    /**
     * Carries every hash of the request in one string. How the array is packed inside it is
     * decided by whoever builds or reads it.
     */
    private String hashArrayBase64;
    private String signatureAlgorithmOID;
    /**
     * Defaults to false, like silentMode, when the setter is never called.
     */
    private boolean continueOnSignatureFailure;

    public String getOperationUUID() {
        return operationUUID;
    }

    public boolean isSilentMode() {
        return silentMode;
    }

    public void setSilentMode(boolean silentMode) {
        this.silentMode = silentMode;
    }

    public void setOperationUUID(String operationUUID) {
        this.operationUUID = operationUUID;
    }

    public DeviceType getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(DeviceType deviceType) {
        this.deviceType = deviceType;
    }

    public Integer getSlot() {
        return slot;
    }

    public void setSlot(Integer slot) {
        this.slot = slot;
    }

    public CertificateType getCertificateType() {
        return certificateType;
    }

    public void setCertificateType(CertificateType certificateType) {
        this.certificateType = certificateType;
    }

    public String getSubjectDNBase64() {
        return subjectDNBase64;
    }

    public void setSubjectDNBase64(String subjectDNBase64) {
        this.subjectDNBase64 = subjectDNBase64;
    }

    public String getCertificateUniqueID() {
        return certificateUniqueID;
    }

    public void setCertificateUniqueID(String certificateUniqueID) {
        this.certificateUniqueID = certificateUniqueID;
    }

    public String getCertificateBase64() {
        return certificateBase64;
    }

    public void setCertificateBase64(String certificateBase64) {
        this.certificateBase64 = certificateBase64;
    }

    public String getCertificateChainBase64() {
        return certificateChainBase64;
    }

    public void setCertificateChainBase64(String certificateChainBase64) {
        this.certificateChainBase64 = certificateChainBase64;
    }

    public String getHashArrayBase64() {
        return hashArrayBase64;
    }

    public void setHashArrayBase64(String hashArrayBase64) {
        this.hashArrayBase64 = hashArrayBase64;
    }

    public String getSignatureAlgorithmOID() {
        return signatureAlgorithmOID;
    }

    public void setSignatureAlgorithmOID(String signatureAlgorithmOID) {
        this.signatureAlgorithmOID = signatureAlgorithmOID;
    }

    public boolean isContinueOnSignatureFailure() {
        return continueOnSignatureFailure;
    }

    public void setContinueOnSignatureFailure(boolean continueOnSignatureFailure) {
        this.continueOnSignatureFailure = continueOnSignatureFailure;
    }

    public String getCertificateSn() {
        return certificateSn;
    }

    public void setCertificateSn(String certificateSn) {
        this.certificateSn = certificateSn;
    }
}
