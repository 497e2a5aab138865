/*
 * The outcome of signing one file: the file's UUID, a status and the signature as a String. Each
 * constructor fills a longer prefix of these fields in that order, and leaves the rest null.
 */
package com.elreno.project.msign.next.common.local.model;

import java.util.UUID;

public class LocalSignatureResult {
        private UUID fileId;
        private LocalResultStatus resultStatus;
        private String signature;

    /**
     * A no-argument constructor with setters, so a result can also be built empty and filled in
     * step by step.
     */
    public LocalSignatureResult() {

    }

    /**
     * Only the file ID is set here; both the status and the signature stay null until they are
     * set.
     */
    public LocalSignatureResult(UUID fileId) {
        this.fileId = fileId;
    }

    /**
     * Sets the file ID and status but leaves the signature null, for a result that has no
     * signature.
     */
    public LocalSignatureResult(UUID fileId, LocalResultStatus resultStatus) {
        this.fileId = fileId;
        this.resultStatus = resultStatus;
    }

    public LocalSignatureResult(UUID fileId, LocalResultStatus resultStatus, String signature) {
            this.fileId = fileId;
            this.resultStatus = resultStatus;
            this.signature = signature;
        }

    public UUID getFileId() {
        return fileId;
    }

    public void setFileId(UUID fileId) {
        this.fileId = fileId;
    }

    public LocalResultStatus getResultStatus() {
        return resultStatus;
    }

    public void setResultStatus(LocalResultStatus resultStatus) {
        this.resultStatus = resultStatus;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }
}
