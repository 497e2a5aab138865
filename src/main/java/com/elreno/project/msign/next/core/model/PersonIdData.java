/*
 * Carries the four identification numbers of a card holder as text, each stored and returned
 * unchanged by its setter and getter.
 */
package com.elreno.project.msign.next.core.model;

/**
 * Identification numbers of a citizen card's holder; every field may be null.
 */
public class PersonIdData {

    /**
     * Numbers are kept as strings, so leading zeros survive, and no length or check digit is
     * validated.
     */
    private String idDocNumber;

    private String taxNumber;

    private String socialSecurityNumber;

    private String nationalHealthServiceNumber;

    public String getIdDocNumber() {
        return idDocNumber;
    }

    public void setIdDocNumber(String idDocNumber) {
        this.idDocNumber = idDocNumber;
    }

    public String getTaxNumber() {
        return taxNumber;
    }

    public void setTaxNumber(String taxNumber) {
        this.taxNumber = taxNumber;
    }

    public String getSocialSecurityNumber() {
        return socialSecurityNumber;
    }

    public void setSocialSecurityNumber(String socialSecurityNumber) {
        this.socialSecurityNumber = socialSecurityNumber;
    }

    public String getNationalHealthServiceNumber() {
        return nationalHealthServiceNumber;
    }

    public void setNationalHealthServiceNumber(String nationalHealthServiceNumber) {
        this.nationalHealthServiceNumber = nationalHealthServiceNumber;
    }
}
