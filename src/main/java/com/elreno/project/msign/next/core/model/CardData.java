/*
 * Plain holder for the citizen card document data, with one string property per item and a getter
 * and setter for each; nothing is validated or converted, so every value stays in the text form
 * its setter was given.
 */
package com.elreno.project.msign.next.core.model;

/**
 * Data of the citizen card document itself: number, type, version, issue and expiry dates, issuing
 * entity, request location and PAN; every field may be null.
 */
public class CardData {

    private String docNumber;

    private String docType;

    private String docVersion;

    /**
     * The emission and expiry dates are kept as strings, so no date format is checked, and
     * comparing them compares text, not time.
     */
    private String emissionDate;

    private String emissionEntity;

    private String requestLocation;

    /**
     * The PAN is kept as given; no check digit or length is tested.
     */
    private String pan;

    private String expiryDate;

    public String getDocNumber() {
        return docNumber;
    }

    public void setDocNumber(String docNumber) {
        this.docNumber = docNumber;
    }

    public String getDocType() {
        return docType;
    }

    public void setDocType(String docType) {
        this.docType = docType;
    }

    public String getDocVersion() {
        return docVersion;
    }

    public void setDocVersion(String docVersion) {
        this.docVersion = docVersion;
    }

    public String getEmissionDate() {
        return emissionDate;
    }

    public void setEmissionDate(String emissionDate) {
        this.emissionDate = emissionDate;
    }

    public String getEmissionEntity() {
        return emissionEntity;
    }

    public void setEmissionEntity(String emissionEntity) {
        this.emissionEntity = emissionEntity;
    }

    public String getRequestLocation() {
        return requestLocation;
    }

    public void setRequestLocation(String requestLocation) {
        this.requestLocation = requestLocation;
    }

    public String getPan() {
        return pan;
    }

    public void setPan(String pan) {
        this.pan = pan;
    }

    public String getExpiryDate() {
        return expiryDate;
    }

    public void setExpiryDate(String expiryDate) {
        this.expiryDate = expiryDate;
    }
}
