/*
 * Holds the citizen's identity fields as 24 independent text properties, each with a plain getter
 * and setter; nothing here reads the card or checks a value, so whatever fills the object decides
 * the content and format.
 */
package com.elreno.components.ccim.cc.prt.common.dto.citizen;

/**
 * DTO containing the citizen's identification data: the document fields, the citizen's and
 * parents' names, and the civil, tax, social security and health numbers, as text read from the
 * citizen data file.
 */
public class CitizenData 
{
	/**
	 * Every field starts as null and stays null until its setter runs; setters store any string,
	 * including null or empty, without validation or trimming.
	 */
	private String docIssuingEntity;
	private String docCountry;
	private String docType;
	private String docNumber;
	private String docPAN;
	private String docVersion;
	/**
	 * Dates are kept as the text given; nothing here parses or compares them, so a caller that
	 * needs a date must parse it itself, and the expiry date is not checked against the current
	 * time.
	 */
	private String docIssuanceDate;
	private String docRequestOffice;
	private String docExpiryDate;
	private String surname;
	private String givenName;
	private String sex;
	private String nationality;
	private String dateOfBirth;
	/**
	 * Height is a string rather than a number, so no unit or range is applied to it.
	 */
	private String height;
	private String motherSurname;
	private String motherGivenName;
	private String fatherSurname;
	private String fatherGivenName;
	/**
	 * These numbers are strings, which keeps any leading zeros that a numeric type would drop;
	 * their length and check digits are not verified here.
	 */
	private String civilIdentificationNumber;
	private String taxNumber;
	private String socialSecurityNumber;
	private String nationalHealthNumber;
	/**
	 * Stored and returned exactly as given, with no fixed structure imposed by this class.
	 */
	private String additionalInfo;

	/**
	 * Accessors come in getter/setter pairs in field order; the class defines no equals or
	 * hashCode, so two instances holding equal values still compare as different objects.
	 */
	public String getDocIssuingEntity() {
		return docIssuingEntity;
	}

	public void setDocIssuingEntity(String docIssuingEntity) {
		this.docIssuingEntity = docIssuingEntity;
	}

	public String getDocCountry() {
		return docCountry;
	}

	public void setDocCountry(String docCountry) {
		this.docCountry = docCountry;
	}

	public String getDocType() {
		return docType;
	}

	public void setDocType(String docType) {
		this.docType = docType;
	}

	public String getDocNumber() {
		return docNumber;
	}

	public void setDocNumber(String docNumber) {
		this.docNumber = docNumber;
	}

	public String getDocPAN() {
		return docPAN;
	}

	public void setDocPAN(String docPAN) {
		this.docPAN = docPAN;
	}

	public String getDocVersion() {
		return docVersion;
	}

	public void setDocVersion(String docVersion) {
		this.docVersion = docVersion;
	}

	public String getDocIssuanceDate() {
		return docIssuanceDate;
	}

	public void setDocIssuanceDate(String docIssuanceDate) {
		this.docIssuanceDate = docIssuanceDate;
	}

	public String getDocRequestOffice() {
		return docRequestOffice;
	}

	public void setDocRequestOffice(String docRequestOffice) {
		this.docRequestOffice = docRequestOffice;
	}

	public String getDocExpiryDate() {
		return docExpiryDate;
	}

	public void setDocExpiryDate(String docExpiryDate) {
		this.docExpiryDate = docExpiryDate;
	}

	public String getSurname() {
		return surname;
	}

	public void setSurname(String surname) {
		this.surname = surname;
	}

	public String getGivenName() {
		return givenName;
	}

	public void setGivenName(String givenName) {
		this.givenName = givenName;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getNationality() {
		return nationality;
	}

	public void setNationality(String nationality) {
		this.nationality = nationality;
	}

	public String getDateOfBirth() {
		return dateOfBirth;
	}

	public void setDateOfBirth(String dateOfBirth) {
		this.dateOfBirth = dateOfBirth;
	}

	public String getHeight() {
		return height;
	}

	public void setHeight(String height) {
		this.height = height;
	}

	public String getMotherSurname() {
		return motherSurname;
	}

	public void setMotherSurname(String motherSurname) {
		this.motherSurname = motherSurname;
	}

	public String getMotherGivenName() {
		return motherGivenName;
	}

	public void setMotherGivenName(String motherGivenName) {
		this.motherGivenName = motherGivenName;
	}

	public String getFatherSurname() {
		return fatherSurname;
	}

	public void setFatherSurname(String fatherSurname) {
		this.fatherSurname = fatherSurname;
	}

	public String getFatherGivenName() {
		return fatherGivenName;
	}

	public void setFatherGivenName(String fatherGivenName) {
		this.fatherGivenName = fatherGivenName;
	}

	public String getCivilIdentificationNumber() {
		return civilIdentificationNumber;
	}

	public void setCivilIdentificationNumber(String civilIdentificationNumber) {
		this.civilIdentificationNumber = civilIdentificationNumber;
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

	public String getNationalHealthNumber() {
		return nationalHealthNumber;
	}

	public void setNationalHealthNumber(String nationalHealthNumber) {
		this.nationalHealthNumber = nationalHealthNumber;
	}

	public String getAdditionalInfo() {
		return additionalInfo;
	}

	public void setAdditionalInfo(String additionalInfo) {
		this.additionalInfo = additionalInfo;
	}
}
