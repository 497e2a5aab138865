/*
 * Turns the raw bytes of a citizen card address file into an address object. The public entry
 * point rejects null or empty input and reads the type code from the first two bytes. It passes
 * the whole buffer to the domestic reader for "N" or the foreign reader for "F"; any other code is
 * logged and raised as InvalidAddressDataException. Each reader pulls fixed-width text fields at
 * fixed byte offsets through CitizenCardStringUtils.stringFromCard and copies them into a new DTO,
 * so a layout change means updating offset and width together.
 */
package com.elreno.components.ccim.cc.prt.ias07.parser;

import com.elreno.components.ccim.cc.prt.common.dto.address.AddressData;
import com.elreno.components.ccim.cc.prt.common.dto.address.DomesticAddressData;
import com.elreno.components.ccim.cc.prt.common.dto.address.ForeignAddressData;
import com.elreno.components.ccim.cc.prt.common.exception.InvalidAddressDataException;
import com.elreno.components.ccim.cc.prt.common.utils.card.CitizenCardStringUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AddressDataParserIAS07 {

    private final static Logger logger = LoggerFactory.getLogger(AddressDataParserIAS07.class);

    // Avoid default constructor
    private AddressDataParserIAS07() {
    }

    /**
     * The result is typed as the AddressData supertype but is always a DomesticAddressData or a
     * ForeignAddressData, so callers must check the concrete type to reach the fields specific to
     * one layout.
     */
    public static AddressData getAddressDataFromCitizenCardCitizenAddressData(byte[] citizenAddressData) throws InvalidAddressDataException {

        if (citizenAddressData == null || citizenAddressData.length == 0) {
            logger.error("Invalid id address data file content: null or empty");
            throw new InvalidAddressDataException("Invalid id address data file content: null or empty");
        }

        // The type field is two bytes wide but is compared with one-character strings. For either
        // branch to be taken, stringFromCard must return exactly "N" or "F" for these two bytes.
        String addressTypeCode = CitizenCardStringUtils.stringFromCard(citizenAddressData, 0, 2);

        if ("N".equals(addressTypeCode)) {
            return getDomesticAddressDataFromCitizenCardCitizenData(citizenAddressData);

        } else if ("F".equals(addressTypeCode)) {
            return getForeignAddressDataFromCitizenCardCitizenData(citizenAddressData);

        } else {
            // The rejected code goes into both the log and the exception message, so a file with
            // an unknown type can be told apart from an empty one.
            logger.error("Unsupported address type " + addressTypeCode);
            throw new InvalidAddressDataException("Unsupported address type " + addressTypeCode);
        }
    }

    /**
     * The null or empty check is repeated because this protected method can be called directly,
     * skipping the dispatcher. It does not check the type code itself, so it will read any buffer
     * with the domestic layout.
     */
    protected static DomesticAddressData getDomesticAddressDataFromCitizenCardCitizenData(byte[] citizenAddressData) throws InvalidAddressDataException {

        if (citizenAddressData == null || citizenAddressData.length == 0) {
            logger.error("Invalid domestic address data: null or empty");
            throw new InvalidAddressDataException("Invalid domestic address data: null or empty");
        }

        // Offsets run back to back: each field starts where the previous one ends. For example,
        // district at 6 with width 4 ends at 10, where districtDescription starts. The last field,
        // addressGenerationCode at 1134 with width 12, ends at byte 1146. Inserting or widening a
        // field shifts every later offset.
        String addressTypeCode = CitizenCardStringUtils.stringFromCard(citizenAddressData, 0, 2);
        String country = CitizenCardStringUtils.stringFromCard(citizenAddressData, 2, 4);
        String district = CitizenCardStringUtils.stringFromCard(citizenAddressData, 6, 4);
        String districtDescription = CitizenCardStringUtils.stringFromCard(citizenAddressData, 10, 100);
        String county = CitizenCardStringUtils.stringFromCard(citizenAddressData, 110, 8);
        String countyDescription = CitizenCardStringUtils.stringFromCard(citizenAddressData, 118, 100);
        String parish = CitizenCardStringUtils.stringFromCard(citizenAddressData, 218, 12);
        String parishDescription = CitizenCardStringUtils.stringFromCard(citizenAddressData, 230, 100);
        String streetType = CitizenCardStringUtils.stringFromCard(citizenAddressData, 330, 20);
        String streetTypeDescription = CitizenCardStringUtils.stringFromCard(citizenAddressData, 350, 100);
        String streetName = CitizenCardStringUtils.stringFromCard(citizenAddressData, 450, 200);
        String buildingType = CitizenCardStringUtils.stringFromCard(citizenAddressData, 650, 20);
        String buildingTypeDescription = CitizenCardStringUtils.stringFromCard(citizenAddressData, 670, 100);
        String doorNumber = CitizenCardStringUtils.stringFromCard(citizenAddressData, 770, 20);
        String floorNumber = CitizenCardStringUtils.stringFromCard(citizenAddressData, 790, 40);
        String side = CitizenCardStringUtils.stringFromCard(citizenAddressData, 830, 40);
        String place = CitizenCardStringUtils.stringFromCard(citizenAddressData, 870, 100);
        String locality = CitizenCardStringUtils.stringFromCard(citizenAddressData, 970, 100);
        // The postal code is kept as two separate fields, 8 bytes at 1070 and 6 bytes at 1078, and
        // they are not joined here.
        String postalCode4Digits = CitizenCardStringUtils.stringFromCard(citizenAddressData, 1070, 8);
        String postalCode3Digits = CitizenCardStringUtils.stringFromCard(citizenAddressData, 1078, 6);
        String postalLocality = CitizenCardStringUtils.stringFromCard(citizenAddressData, 1084, 50);
        String addressGenerationCode = CitizenCardStringUtils.stringFromCard(citizenAddressData, 1134, 12);

        // Fields are copied one to one, with no validation or defaulting beyond what
        // stringFromCard does.
        DomesticAddressData addressData = new DomesticAddressData();
        addressData.setAddressTypeCode(addressTypeCode);
        addressData.setCountry(country);
        addressData.setDistrict(district);
        addressData.setDistrictDescription(districtDescription);
        addressData.setCounty(county);
        addressData.setCountyDescription(countyDescription);
        addressData.setParish(parish);
        addressData.setParishDescription(parishDescription);
        addressData.setStreetType(streetType);
        addressData.setStreetTypeDescription(streetTypeDescription);
        addressData.setStreetName(streetName);
        addressData.setBuildingType(buildingType);
        addressData.setBuildingTypeDescription(buildingTypeDescription);
        addressData.setDoorNumber(doorNumber);
        addressData.setFloorNumber(floorNumber);
        addressData.setSide(side);
        addressData.setPlace(place);
        addressData.setLocality(locality);
        addressData.setPostalCode4Digits(postalCode4Digits);
        addressData.setPostalCode3Digits(postalCode3Digits);
        addressData.setPostalLocality(postalLocality);
        addressData.setAddressGenerationCode(addressGenerationCode);

        return addressData;
    }

    /**
     * Like the domestic reader, it repeats the null or empty check and trusts the caller on the
     * type code. The foreign layout shares only the first two fields with the domestic one; from
     * byte 6 on it holds a country description and a 300-byte free-form address instead of
     * district, county and parish codes.
     */
    protected static ForeignAddressData getForeignAddressDataFromCitizenCardCitizenData(byte[] citizenAddressData) throws InvalidAddressDataException {

        if (citizenAddressData == null || citizenAddressData.length == 0) {
            logger.error("Invalid foreign address data: null or empty");
            throw new InvalidAddressDataException("Invalid foreign address data: null or empty");
        }

        // These offsets are also contiguous. Address at 106 with width 300 ends at 406, where city
        // starts, and addressGenerationCode at 806 with width 12 ends at 818. The foreign record
        // is therefore shorter than the 1146-byte domestic one.
        String addressTypeCode = CitizenCardStringUtils.stringFromCard(citizenAddressData, 0, 2);
        String country = CitizenCardStringUtils.stringFromCard(citizenAddressData, 2, 4);
        String countryDescription = CitizenCardStringUtils.stringFromCard(citizenAddressData, 6, 100);
        String address = CitizenCardStringUtils.stringFromCard(citizenAddressData, 106, 300);
        String city = CitizenCardStringUtils.stringFromCard(citizenAddressData, 406, 100);
        String region = CitizenCardStringUtils.stringFromCard(citizenAddressData, 506, 100);
        String locality = CitizenCardStringUtils.stringFromCard(citizenAddressData, 606, 100);
        String postalCode = CitizenCardStringUtils.stringFromCard(citizenAddressData, 706, 100);
        String addressGenerationCode = CitizenCardStringUtils.stringFromCard(citizenAddressData, 806, 12);

        ForeignAddressData addressData = new ForeignAddressData();
        addressData.setAddressTypeCode(addressTypeCode);
        addressData.setCountry(country);
        addressData.setCountryDescription(countryDescription);
        addressData.setAddress(address);
        addressData.setCity(city);
        addressData.setRegion(region);
        addressData.setLocality(locality);
        addressData.setPostalCode(postalCode);
        addressData.setAddressGenerationCode(addressGenerationCode);

        return addressData;
    }
}
