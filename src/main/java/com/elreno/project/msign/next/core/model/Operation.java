/*
 * Mutable state of one signing operation. It holds the chosen device and slot, the certificate
 * identity, a cached PIN, the hash documents, the signature algorithm OID, the open PIN dialog
 * stage and an attempt counter. PasswordCallbackHandler reads the cached password and attempts,
 * stores a newly entered PIN, and clears the PIN stage after asking it to close. No field is
 * synchronized, so callers on different threads share it without locking.
 */
package com.elreno.project.msign.next.core.model;

import com.elreno.project.msign.next.common.local.model.CertificateType;
import com.elreno.project.msign.next.common.local.model.DeviceType;
import com.elreno.project.msign.next.core.dialog.PinStage;

import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class Operation {

    /**
     * Starts at 0 and changes only through increaseAttempts. There is no setter or reset, so the
     * count only grows.
     */
    private int attempts;

    /**
     * Set once in the constructor as epoch milliseconds from new Date().
     */
    private final long creationTime;
    /**
     * A random UUID fixed per instance, so two operations never share an id by construction.
     */
    private final UUID uuid = UUID.randomUUID();

    private boolean silentMode;

    private DeviceType deviceType;
    private Integer slot;

    private String certificateDn;
    private String certificateUniqueId;
    private String certificateSN;

    private CertificateType certificateType;
    private X509Certificate x509Certificate;

    /**
     * The array is held by reference. getPassword returns this same array, and setPassword keeps
     * the caller's array, so edits on either side show in both places.
     */
    private char[] password;

    private List<HashDocument> hashObjects;

    private String signatureAlgorithmOID;

    /**
     * Set elsewhere when a PIN dialog opens. PasswordCallbackHandler sets it back to null after
     * firing a close request.
     */
    private PinStage pinStage;

    public Operation() {
        creationTime = new Date().getTime();
    }

    public UUID getUuid() {
        return uuid;
    }

    public boolean isSilentMode() {
        return silentMode;
    }

    public void setSilentMode(boolean silentMode) {
        this.silentMode = silentMode;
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

    public String getCertificateDn() {
        return certificateDn;
    }

    public void setCertificateDn(String certificateDn) {
        this.certificateDn = certificateDn;
    }

    public String getCertificateUniqueId() {
        return certificateUniqueId;
    }

    public void setCertificateUniqueId(String certificateUniqueId) {
        this.certificateUniqueId = certificateUniqueId;
    }

    public CertificateType getCertificateType() {
        return certificateType;
    }

    public void setCertificateType(CertificateType certificateType) {
        this.certificateType = certificateType;
    }

    public X509Certificate getX509Certificate() {
        return x509Certificate;
    }

    public void setX509Certificate(X509Certificate x509Certificate) {
        this.x509Certificate = x509Certificate;
    }

    public char[] getPassword() {
        return password;
    }

    public void setPassword(char[] password) {
        this.password = password;
    }

    public List<HashDocument> getHashObjects() {
        return hashObjects;
    }

    public void setHashObjects(List<HashDocument> hashObjects) {
        this.hashObjects = hashObjects;
    }

    public String getSignatureAlgorithmOID() {
        return signatureAlgorithmOID;
    }

    public void setSignatureAlgorithmOID(String signatureAlgorithmOID) {
        this.signatureAlgorithmOID = signatureAlgorithmOID;
    }

    public String getCertificateSN() {
        return certificateSN;
    }

    public void setCertificateSN(String certificateSN) {
        this.certificateSN = certificateSN;
    }

    public int getAttempts() {
        return attempts;
    }

    public PinStage getPinStage() {
        return pinStage;
    }

    public void setPinStage(PinStage pinStage) {
        this.pinStage = pinStage;
    }

    /**
     * Not synchronized, so concurrent calls can lose increments.
     */
    public void increaseAttempts() {
        attempts++;
    }

    /**
     * Prints only uuid, deviceType and slot, which keeps the password, the certificate and the
     * documents out of logs.
     */
    @Override
    public String toString() {
        return "Operation{" +
                "uuid=" + uuid +
                ", deviceType=" + deviceType +
                ", slot=" + slot +
                '}';
    }
}
