/*
 * Plain holder for card and account details: card number, issuer, holder name, expiry, country,
 * and the BBAN, IBAN and BIC/SWIFT values. Every field is nullable and stored exactly as set. No
 * setter validates or normalises its input.
 */
package com.elreno.project.msign.next.core.model;

public class BankData {

    private String primaryAccountNumber;

    private String issuerIdentificationNumber;

    private String issuerName;

    private String cardHolderName;

    /**
     * The expiry month is a boxed Integer so an absent value stays null rather than 0. No range
     * check is made, so 13 is stored as given.
     */
    private Integer expiryDateMonth;

    /**
     * The expiry year is kept separately from the month, also as a nullable Integer with no range
     * or digit-count check.
     */
    private Integer expiryDateYear;

    private String countryCode;

    /**
     * The BBAN, IBAN and BIC/SWIFT are free strings; no format or checksum is verified here.
     */
    private String bban;

    private String iban;

    private String bicSwift;


    public String getPrimaryAccountNumber() {
        return primaryAccountNumber;
    }

    public void setPrimaryAccountNumber(String primaryAccountNumber) {
        this.primaryAccountNumber = primaryAccountNumber;
    }

    public String getIssuerIdentificationNumber() {
        return issuerIdentificationNumber;
    }

    public void setIssuerIdentificationNumber(String issuerIdentificationNumber) {
        this.issuerIdentificationNumber = issuerIdentificationNumber;
    }

    public String getIssuerName() {
        return issuerName;
    }

    public void setIssuerName(String issuerName) {
        this.issuerName = issuerName;
    }

    public String getCardHolderName() {
        return cardHolderName;
    }

    public void setCardHolderName(String cardHolderName) {
        this.cardHolderName = cardHolderName;
    }

    public Integer getExpiryDateMonth() {
        return expiryDateMonth;
    }

    public void setExpiryDateMonth(Integer expiryDateMonth) {
        this.expiryDateMonth = expiryDateMonth;
    }

    public Integer getExpiryDateYear() {
        return expiryDateYear;
    }

    public void setExpiryDateYear(Integer expiryDateYear) {
        this.expiryDateYear = expiryDateYear;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getBban() {
        return bban;
    }

    public void setBban(String bban) {
        this.bban = bban;
    }

    public String getIban() {
        return iban;
    }

    public void setIban(String iban) {
        this.iban = iban;
    }

    public String getBicSwift() {
        return bicSwift;
    }

    public void setBicSwift(String bicSwift) {
        this.bicSwift = bicSwift;
    }
}
