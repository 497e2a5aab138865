/*
 * Turns the raw bytes of the card's address file into 22 text fields and exposes them through
 * read-only getters. fillData is the only writer: it cuts the buffer into 22 contiguous slices,
 * from offset 0 up to 1146, and hands each slice to the card string decoder of InteractionMethods.
 * Until fillData runs with a non-empty buffer, every getter returns null. A later call with new
 * data replaces all 22 values at once, while a null or empty buffer leaves the earlier values in
 * place.
 */
package com.elreno.components.ccim.beans;

import com.elreno.components.ccim.commons.InteractionMethods;

import java.io.UnsupportedEncodingException;

/**
 * Contains the address read from the card (the national address layout of the address file).
 */
public class AddressData {

    /**
     * Every field starts as null and is assigned only in fillData; the declaration order matches
     * the order of the slices in the file.
     */
    private String addressType;
    private String country;
    private String district;
    private String districtDescription;
    private String county;
    private String countyDescription;
    private String parish;
    private String parishDescription;
    private String streetType;
    private String streetTypeDescription;
    private String streetName;
    private String buildingType;
    private String buildingTypeDescription;
    private String doorNumber;
    private String floorNumber;
    private String side;
    private String place;
    private String locality;
    private String postalCode4Digits;
    private String postalCode3Digits;
    private String postalLocality;
    private String addressGenerationNumber;

    /**
     * Each field is a fixed slice [begin, end) of the address file, laid end to end up to 1146
     * bytes, and ends at the first zero byte inside its slice. Null or empty input changes
     * nothing.
     */
    public final void fillData(byte[] addressInfo) throws UnsupportedEncodingException {
        // The guard checks only for null and zero length; any non-empty buffer goes on to the
        // slicing below, whose offsets run up to 1146.
        if (addressInfo != null && addressInfo.length > 0) {
            // The slices lie end to end, so each begin equals the previous end and a field's width
            // is end minus begin: addressType is 2 bytes (0..2) and districtDescription is 100
            // bytes (10..110).
            this.addressType = InteractionMethods.stringFromCard(addressInfo, 0, 2);
            this.country = InteractionMethods.stringFromCard(addressInfo, 2, 6);
            this.district = InteractionMethods.stringFromCard(addressInfo, 6, 10);
            this.districtDescription = InteractionMethods.stringFromCard(addressInfo, 10, 110);
            this.county = InteractionMethods.stringFromCard(addressInfo, 110, 118);
            this.countyDescription = InteractionMethods.stringFromCard(addressInfo, 118, 218);
            this.parish = InteractionMethods.stringFromCard(addressInfo, 218, 230);
            this.parishDescription = InteractionMethods.stringFromCard(addressInfo, 230, 330);
            this.streetType = InteractionMethods.stringFromCard(addressInfo, 330, 350);
            this.streetTypeDescription = InteractionMethods.stringFromCard(addressInfo, 350, 450);
            this.streetName = InteractionMethods.stringFromCard(addressInfo, 450, 650);
            this.buildingType = InteractionMethods.stringFromCard(addressInfo, 650, 670);
            this.buildingTypeDescription = InteractionMethods.stringFromCard(addressInfo, 670, 770);
            this.doorNumber = InteractionMethods.stringFromCard(addressInfo, 770, 790);
            this.floorNumber = InteractionMethods.stringFromCard(addressInfo, 790, 830);
            this.side = InteractionMethods.stringFromCard(addressInfo, 830, 870);
            this.place = InteractionMethods.stringFromCard(addressInfo, 870, 970);
            this.locality = InteractionMethods.stringFromCard(addressInfo, 970, 1070);
            // The postal code is split over two fields: 8 bytes at 1070..1078, then 6 bytes at
            // 1078..1084.
            this.postalCode4Digits = InteractionMethods.stringFromCard(addressInfo, 1070, 1078);
            this.postalCode3Digits = InteractionMethods.stringFromCard(addressInfo, 1078, 1084);
            this.postalLocality = InteractionMethods.stringFromCard(addressInfo, 1084, 1134);
            // This last slice, 12 bytes at 1134..1146, ends at the highest offset read, so any
            // bytes after 1146 are ignored.
            this.addressGenerationNumber = InteractionMethods.stringFromCard(addressInfo, 1134, 1146);
        }
    }

    /**
     * Each getter returns the value from the last fillData call that had non-empty data, or null
     * if there was none.
     */
    public final String getAddressType() {
        return addressType;
    }

    public final String getCountry() {
        return country;
    }

    public final String getDistrict() {
        return district;
    }

    public final String getDistrictDescription() {
        return districtDescription;
    }

    public final String getCounty() {
        return county;
    }

    public final String getCountyDescription() {
        return countyDescription;
    }

    public final String getParish() {
        return parish;
    }

    public final String getParishDescription() {
        return parishDescription;
    }

    public final String getStreetType() {
        return streetType;
    }

    public final String getStreetTypeDescription() {
        return streetTypeDescription;
    }

    public final String getStreetName() {
        return streetName;
    }

    public final String getBuildingType() {
        return buildingType;
    }

    public final String getBuildingTypeDescription() {
        return buildingTypeDescription;
    }

    public final String getDoorNumber() {
        return doorNumber;
    }

    public final String getFloorNumber() {
        return floorNumber;
    }

    public final String getSide() {
        return side;
    }

    public final String getPlace() {
        return place;
    }

    public final String getLocality() {
        return locality;
    }

    public final String getPostalCode4Digits() {
        return postalCode4Digits;
    }

    public final String getPostalCode3Digits() {
        return postalCode3Digits;
    }

    public final String getPostalLocality() {
        return postalLocality;
    }

    public final String getAddressGenerationNumber() {
        return addressGenerationNumber;
    }

}
