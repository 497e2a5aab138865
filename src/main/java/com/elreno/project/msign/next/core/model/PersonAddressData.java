/*
 * Plain holder for a card address, with one string property per part and a getter and setter for
 * each, no validation and no derived values; whoever fills it decides which parts are set, and a
 * reader must treat each getter as possibly null. The parts run from the administrative divisions
 * (district, county, parish) through the street and building to the postal code, locality and
 * city.
 */
package com.elreno.project.msign.next.core.model;

/**
 * Address read from a citizen card. A domestic address may fill every field; a foreign one fills
 * only the type, generation number, country, postal code and locality. Every field may be null.
 */
public class PersonAddressData {

    /**
     * The address type is free text here; nothing in this class reads it to decide which fields
     * apply.
     */
    private String addressType;

    private String country;

    /**
     * Each administrative division is kept twice, as a code in the number field and as a readable
     * name in the description field; the two are independent, so setting one neither fills nor
     * checks the other.
     */
    private String districtNumber;

    private String districtDescription;

    private String countyNumber;

    private String countyDescription;

    private String parishNumber;

    private String parishDescription;

    /**
     * The street is split into three independent strings; joining them into one line is left to
     * whoever reads this bean.
     */
    private String streetType;

    private String streetDescription;

    private String streetDesignation;

    /**
     * Building abbreviation and building are separate values, as are door, floor and side below;
     * none of them is required.
     */
    private String buildingAbbreviation;

    private String building;

    private String door;

    private String floor;

    private String side;

    private String place;

    /**
     * Locality and city are distinct fields; filling one never fills the other.
     */
    private String locality;

    /**
     * The postal code and its extension are stored apart, with no separator and no length check;
     * rebuilding the full code is left to the reader of these getters.
     */
    private String postalCode;

    private String postalCodeExtension;

    /**
     * The postal locality of a domestic address (the place named after the postal code).
     */
    private String city;

    /**
     * The address generation number is a string like every other part, so it is stored and
     * compared as text.
     */
    private String addressGenNumber;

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

    public String getDistrictNumber() {
        return districtNumber;
    }

    public void setDistrictNumber(String districtNumber) {
        this.districtNumber = districtNumber;
    }

    public String getDistrictDescription() {
        return districtDescription;
    }

    public void setDistrictDescription(String districtDescription) {
        this.districtDescription = districtDescription;
    }

    public String getCountyNumber() {
        return countyNumber;
    }

    public void setCountyNumber(String countyNumber) {
        this.countyNumber = countyNumber;
    }

    public String getCountyDescription() {
        return countyDescription;
    }

    public void setCountyDescription(String countyDescription) {
        this.countyDescription = countyDescription;
    }

    public String getParishNumber() {
        return parishNumber;
    }

    public void setParishNumber(String parishNumber) {
        this.parishNumber = parishNumber;
    }

    public String getParishDescription() {
        return parishDescription;
    }

    public void setParishDescription(String parishDescription) {
        this.parishDescription = parishDescription;
    }

    public String getStreetType() {
        return streetType;
    }

    public void setStreetType(String streetType) {
        this.streetType = streetType;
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

    public String getBuildingAbbreviation() {
        return buildingAbbreviation;
    }

    public void setBuildingAbbreviation(String buildingAbbreviation) {
        this.buildingAbbreviation = buildingAbbreviation;
    }

    public String getBuilding() {
        return building;
    }

    public void setBuilding(String building) {
        this.building = building;
    }

    public String getDoor() {
        return door;
    }

    public void setDoor(String door) {
        this.door = door;
    }

    public String getFloor() {
        return floor;
    }

    public void setFloor(String floor) {
        this.floor = floor;
    }

    public String getSide() {
        return side;
    }

    public void setSide(String side) {
        this.side = side;
    }

    public String getPlace() {
        return place;
    }

    public void setPlace(String place) {
        this.place = place;
    }

    public String getLocality() {
        return locality;
    }

    public void setLocality(String locality) {
        this.locality = locality;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }

    public String getPostalCodeExtension() {
        return postalCodeExtension;
    }

    public void setPostalCodeExtension(String postalCodeExtension) {
        this.postalCodeExtension = postalCodeExtension;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getAddressGenNumber() {
        return addressGenNumber;
    }

    public void setAddressGenNumber(String addressGenNumber) {
        this.addressGenNumber = addressGenNumber;
    }
}
