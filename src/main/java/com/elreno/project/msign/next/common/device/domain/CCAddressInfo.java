/*
 * Holds the address fields read from a certificate as plain strings, each with a getter and setter
 * that store and return the value unchanged, with no checks. It serves as a Principal whose name
 * is built from the two street fields, and as a Serializable bean whose text form lists every
 * field.
 */
package com.elreno.project.msign.next.common.device.domain;

import java.io.Serializable;
import java.security.Principal;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

/**
 * Bean that is responsible to store information related
 * with the address field of the certificate
 */
public class CCAddressInfo implements Principal, Serializable {
	/**
	 * Fixed serialization version; changing it makes instances serialized under the old value fail
	 * to deserialize.
	 */
	private static final long serialVersionUID = 1L;
	
    /**
     * Every field starts as null and stays null until its setter is called, so any getter for a
     * field never set returns null.
     */
    private String addressType;
	private String country;
	private String district;
	private String districtDescription;
	private String county;
	private String countyDescription;
	private String parish; 
	private String parishDescription;
	private String street; 
	private String streetDescription; 
	private String streetDesignation; 
	private String building; 
	private String buildingDescription;
	private String residenceDoorNumber;
	private String residenceFloorNumber;
	private String residenceSide;
	private String residencePlace;
	private String residenceLocality;
	private String zipCode4Digits;
	private String zipCode3Digits;
	private String residencePostalLocality;
	private String addressGenerationNumber;
	
	/**
	 * Principal name joins streetDescription and streetDesignation with one space, e.g. "Rua" and
	 * "Central" give "Rua Central"; a null field appears as the text "null", so a fresh bean
	 * yields "null null". Since equals and hashCode are not overridden, two beans with identical
	 * fields are still unequal as principals.
	 */
	@Override
	public String getName() {
		return streetDescription + " " + streetDesignation;
	}

	/**
	 * Setters accept any value, including null or empty strings, and simply replace the stored
	 * field.
	 */
	public String getAddressType() {
		return addressType;
	}
	public void setAddressType(String addressType) {
		this.addressType = addressType;
	}
	public String getCountry() {
		return country;
	}
	public void setCountry(String country) {
		this.country = country;
	}
	public String getDistrict() {
		return district;
	}
	public void setDistrict(String district) {
		this.district = district;
	}
	public String getDistrictDescription() {
		return districtDescription;
	}
	public void setDistrictDescription(String districtDescription) {
		this.districtDescription = districtDescription;
	}
	public String getCounty() {
		return county;
	}
	public void setCounty(String county) {
		this.county = county;
	}
	public String getCountyDescription() {
		return countyDescription;
	}
	public void setCountyDescription(String countyDescription) {
		this.countyDescription = countyDescription;
	}
	public String getParish() {
		return parish;
	}
	public void setParish(String parish) {
		this.parish = parish;
	}
	public String getParishDescription() {
		return parishDescription;
	}
	public void setParishDescription(String parishDescription) {
		this.parishDescription = parishDescription;
	}
	public String getStreet() {
		return street;
	}
	public void setStreet(String street) {
		this.street = street;
	}
	public String getStreetDescription() {
		return streetDescription;
	}
	public void setStreetDescription(String streetDescription) {
		this.streetDescription = streetDescription;
	}
	public String getStreetDesignation() {
		return streetDesignation;
	}
	public void setStreetDesignation(String streetDesignation) {
		this.streetDesignation = streetDesignation;
	}
	public String getBuilding() {
		return building;
	}
	public void setBuilding(String building) {
		this.building = building;
	}
	public String getBuildingDescription() {
		return buildingDescription;
	}
	public void setBuildingDescription(String buildingDescription) {
		this.buildingDescription = buildingDescription;
	}
	public String getResidenceDoorNumber() {
		return residenceDoorNumber;
	}
	public void setResidenceDoorNumber(String residenceDoorNumber) {
		this.residenceDoorNumber = residenceDoorNumber;
	}
	public String getResidenceFloorNumber() {
		return residenceFloorNumber;
	}
	public void setResidenceFloorNumber(String residenceFloorNumber) {
		this.residenceFloorNumber = residenceFloorNumber;
	}
	public String getResidenceSide() {
		return residenceSide;
	}
	public void setResidenceSide(String residenceSide) {
		this.residenceSide = residenceSide;
	}
	public String getResidencePlace() {
		return residencePlace;
	}
	public void setResidencePlace(String residencePlace) {
		this.residencePlace = residencePlace;
	}
	public String getResidenceLocality() {
		return residenceLocality;
	}
	public void setResidenceLocality(String residenceLocality) {
		this.residenceLocality = residenceLocality;
	}
	public String getZipCode4Digits() {
		return zipCode4Digits;
	}
	/**
	 * Neither zip code part is checked for length or digits; each string is kept exactly as given.
	 */
	public void setZipCode4Digits(String zipCode4Digits) {
		this.zipCode4Digits = zipCode4Digits;
	}
	public String getZipCode3Digits() {
		return zipCode3Digits;
	}
	public void setZipCode3Digits(String zipCode3Digits) {
		this.zipCode3Digits = zipCode3Digits;
	}
	public String getResidencePostalLocality() {
		return residencePostalLocality;
	}
	public void setResidencePostalLocality(String residencePostalLocality) {
		this.residencePostalLocality = residencePostalLocality;
	}
	public String getAddressGenerationNumber() {
		return addressGenerationNumber;
	}
	public void setAddressGenerationNumber(String addressGenerationNumber) {
		this.addressGenerationNumber = addressGenerationNumber;
	}
	
	/**
	 * Commons Lang reflection prints the class name and every instance field, whether set or null,
	 * one per line. Fields added later appear here without editing this method.
	 */
	@Override
	public String toString() {
		return ToStringBuilder.reflectionToString(this, ToStringStyle.MULTI_LINE_STYLE);
	}
}
