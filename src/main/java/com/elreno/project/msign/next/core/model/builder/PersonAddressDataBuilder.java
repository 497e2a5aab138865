/*
 * Fills one PersonAddressData through chained calls. Each with* method forwards its value to a
 * setter on the single instance made with the builder and returns the builder. build returns that
 * same instance. All values are text and pass through unchanged, so number and description pairs
 * such as district or parish are never checked against each other.
 */
package com.elreno.project.msign.next.core.model.builder;

import com.elreno.project.msign.next.core.model.PersonAddressData;

/**
 * Builds a {@link PersonAddressData}: start with {@link #aPersonAddressData()}, set the values with the with* methods,
 * then call {@link #build()}. A value not set stays null.
 */
public final class PersonAddressDataBuilder {

    /**
     * Created with the builder and shared by every with* call and by build, so two builds from one
     * builder give the same object.
     */
    private final PersonAddressData personAddressData = new PersonAddressData();

    private PersonAddressDataBuilder() {
    }

    public static PersonAddressDataBuilder aPersonAddressData() {
        return new PersonAddressDataBuilder();
    }

    /**
     * Calling any with* method twice keeps only the last value, since each call simply replaces
     * the field through its setter.
     */
    public PersonAddressDataBuilder withAddressType(String addressType) {
        personAddressData.setAddressType(addressType);
        return this;
    }

    public PersonAddressDataBuilder withCountry(String country) {
        personAddressData.setCountry(country);
        return this;
    }

    /**
     * The district number and its description are stored in separate fields; setting one does not
     * fill or check the other.
     */
    public PersonAddressDataBuilder withDistrictNumber(String districtNumber) {
        personAddressData.setDistrictNumber(districtNumber);
        return this;
    }

    public PersonAddressDataBuilder withDistrictDescription(String districtDescription) {
        personAddressData.setDistrictDescription(districtDescription);
        return this;
    }

    /**
     * The same holds for the parish: its number and description are independent values.
     */
    public PersonAddressDataBuilder withParishNumber(String parishNumber) {
        personAddressData.setParishNumber(parishNumber);
        return this;
    }

    public PersonAddressDataBuilder withParishDescription(String parishDescription) {
        personAddressData.setParishDescription(parishDescription);
        return this;
    }

    public PersonAddressDataBuilder withStreetType(String streetType) {
        personAddressData.setStreetType(streetType);
        return this;
    }

    public PersonAddressDataBuilder withStreetDescription(String streetDescription) {
        personAddressData.setStreetDescription(streetDescription);
        return this;
    }

    public PersonAddressDataBuilder withStreetDesignation(String streetDesignation) {
        personAddressData.setStreetDesignation(streetDesignation);
        return this;
    }

    public PersonAddressDataBuilder withBuildingAbbreviation(String buildingAbbreviation) {
        personAddressData.setBuildingAbbreviation(buildingAbbreviation);
        return this;
    }

    public PersonAddressDataBuilder withBuilding(String building) {
        personAddressData.setBuilding(building);
        return this;
    }

    public PersonAddressDataBuilder withDoor(String door) {
        personAddressData.setDoor(door);
        return this;
    }

    public PersonAddressDataBuilder withFloor(String floor) {
        personAddressData.setFloor(floor);
        return this;
    }

    public PersonAddressDataBuilder withSide(String side) {
        personAddressData.setSide(side);
        return this;
    }

    public PersonAddressDataBuilder withPlace(String place) {
        personAddressData.setPlace(place);
        return this;
    }

    /**
     * The locality goes to its own field, distinct from the postal locality, which ends up as the
     * city.
     */
    public PersonAddressDataBuilder withLocality(String locality) {
        personAddressData.setLocality(locality);
        return this;
    }

    /**
     * The postal code and its extension are stored separately as given, with no format applied or
     * joined between them.
     */
    public PersonAddressDataBuilder withPostalCode(String postalCode) {
        personAddressData.setPostalCode(postalCode);
        return this;
    }

    public PersonAddressDataBuilder withPostalCodeExtension(String postalCodeExtension) {
        personAddressData.setPostalCodeExtension(postalCodeExtension);
        return this;
    }

    /**
     * The postal locality is kept as the address' city.
     */
    public PersonAddressDataBuilder withPostalLocality(String postalLocality) {
        // No other method of this builder sets the city, so this is the only route to it here.
        personAddressData.setCity(postalLocality);
        return this;
    }

    public PersonAddressDataBuilder withAddressGenNumber(String addressGenNumber) {
        personAddressData.setAddressGenNumber(addressGenNumber);
        return this;
    }

    /**
     * Returns the instance itself, so later with* calls still change the object already returned.
     */
    public PersonAddressData build() {
        return personAddressData;
    }
}
