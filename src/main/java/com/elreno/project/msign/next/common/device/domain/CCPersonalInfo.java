/*
 * Holds the personal data read from a citizen card as plain string properties, each with a getter
 * and setter except the given names, which are only written by setName and read back as part of
 * getName. As a Principal its name is the full name built from the given names and the surname; as
 * a Serializable bean it can be passed or stored whole. Nothing validates or converts a value, so
 * any field may be null until its setter runs, and toString dumps every field by reflection.
 */
package com.elreno.project.msign.next.common.device.domain;

import java.io.Serializable;
import java.security.Principal;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

/**
 * Bean that is responsible to store the personal information
 * read from the citizen card (identity fields, notepad and photo)
 */
public class CCPersonalInfo implements Principal, Serializable {
	/**
	 * Fixed serial version: Java serialization compares it when reading an object back, so
	 * changing it makes earlier serialized instances unreadable, while adding or removing fields
	 * with it unchanged still loads them, with new fields left null.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Every field is kept as the text read from the card; the photo is Base64 text.
	 */
	private String issuingEntity;
	private String country;
	private String docType;
	private String docNumber;
	private String pan;
	private String docVersion;
	private String issuanceDate;
	private String requestOffice;
	private String expiryDate;
	private String surname;
	private String name;
	private String sex;
	private String nationality;
	private String birthday;
	private String height;
	private String motherSurname;
	private String motherName;
	private String fatherSurname;
	private String fatherName;
	private String additionalInfo;
	/**
	 * The identification numbers are strings too, so they are compared and shown exactly as set;
	 * no parsing to a numeric type takes place.
	 */
	private String numBI;
	private String numNIF;
	private String numSS;
	private String numSNS;
	private String notepad;
	private String photoBase64;

	/**
	 * Principal name is the full name: given names then surname.
	 */
	@Override
	public String getName() {
		// String concatenation turns a null part into the text null, so with only the surname
		// "Reis" set the result is "null Reis"; with name "Ana" and surname "Reis" it is "Ana
		// Reis".
		return name + " " + surname;
	}

	public String getIssuingEntity() {
		return issuingEntity;
	}
	public void setIssuingEntity(String issuingEntity) {
		this.issuingEntity = issuingEntity;
	}
	public String getCountry() {
		return country;
	}
	public void setCountry(String country) {
		this.country = country;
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
	public String getPan() {
		return pan;
	}
	public void setPan(String pan) {
		this.pan = pan;
	}
	public String getDocVersion() {
		return docVersion;
	}
	public void setDocVersion(String docVersion) {
		this.docVersion = docVersion;
	}
	public String getIssuanceDate() {
		return issuanceDate;
	}
	public void setIssuanceDate(String issuanceDate) {
		this.issuanceDate = issuanceDate;
	}
	public String getRequestOffice() {
		return requestOffice;
	}
	public void setRequestOffice(String requestOffice) {
		this.requestOffice = requestOffice;
	}
	public String getExpiryDate() {
		return expiryDate;
	}
	public void setExpiryDate(String expiryDate) {
		this.expiryDate = expiryDate;
	}
	public String getSurname() {
		return surname;
	}
	public void setSurname(String surname) {
		this.surname = surname;
	}
	/**
	 * The given names have no getter of their own; they are only read back through getName, joined
	 * with the surname.
	 */
	public void setName(String name) {
		this.name = name;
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
	public String getBirthday() {
		return birthday;
	}
	public void setBirthday(String birthday) {
		this.birthday = birthday;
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
	public String getMotherName() {
		return motherName;
	}
	public void setMotherName(String motherName) {
		this.motherName = motherName;
	}
	public String getFatherSurname() {
		return fatherSurname;
	}
	public void setFatherSurname(String fatherSurname) {
		this.fatherSurname = fatherSurname;
	}
	public String getFatherName() {
		return fatherName;
	}
	public void setFatherName(String fatherName) {
		this.fatherName = fatherName;
	}
	public String getAdditionalInfo() {
		return additionalInfo;
	}
	public void setAdditionalInfo(String additionalInfo) {
		this.additionalInfo = additionalInfo;
	}
	public String getNumBI() {
		return numBI;
	}
	public void setNumBI(String numBI) {
		this.numBI = numBI;
	}
	public String getNumNIF() {
		return numNIF;
	}
	public void setNumNIF(String numNIF) {
		this.numNIF = numNIF;
	}
	public String getNumSS() {
		return numSS;
	}
	public void setNumSS(String numSS) {
		this.numSS = numSS;
	}
	public String getNumSNS() {
		return numSNS;
	}
	public void setNumSNS(String numSNS) {
		this.numSNS = numSNS;
	}
	public String getNotepad() {
		return notepad;
	}
	public void setNotepad(String notepad) {
		this.notepad = notepad;
	}
	public String getPhotoBase64() {
		return photoBase64;
	}
	public void setPhotoBase64(String photoBase64) {
		this.photoBase64 = photoBase64;
	}

	@Override
	public String toString() {
		// Reflection walks the fields, so every field, the Base64 photo text included, appears in
		// the output one per line, and a field added later is printed without changing this
		// method.
		return ToStringBuilder.reflectionToString(this, ToStringStyle.MULTI_LINE_STYLE);
	}
}
