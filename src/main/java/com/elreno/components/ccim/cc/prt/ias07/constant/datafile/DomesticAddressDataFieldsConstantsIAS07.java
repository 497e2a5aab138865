/*
 * Byte layout of the domestic address fields within the address file, each a POSITION and maximum
 * LENGTH pair. Offsets start at 6 because bytes 0 to 5 hold the address type (position 0, length
 * 2) and country (position 2, length 4) fields, and the foreign layout also starts at 6, so the
 * two layouts reuse the same bytes.
 */
package com.elreno.components.ccim.cc.prt.ias07.constant.datafile;

/**
 * The DomesticAddressDataFieldsConstantsIAS07 provides constants related to the citizen card Domestic Address Data
 */
@SuppressWarnings("unused")
public class DomesticAddressDataFieldsConstantsIAS07 {

    private DomesticAddressDataFieldsConstantsIAS07() {}

    /**
     * Fields are contiguous: each POSITION is the previous POSITION plus its LENGTH, e.g. district
     * 6 + 4 = 10 for its description.
     */
    public static final int DISTRICT_POSITION = 6;
    public static final int DISTRICT_LENGTH = 4;

    public static final int DISTRICT_DESCRIPTION_POSITION = 10;
    public static final int DISTRICT_DESCRIPTION_LENGTH = 100;

    public static final int COUNTY_POSITION = 110;
    public static final int COUNTY_LENGTH = 8;

    public static final int COUNTY_DESCRIPTION_POSITION = 118;
    public static final int COUNTY_DESCRIPTION_LENGTH = 100;

    public static final int PARISH_POSITION = 218;
    public static final int PARISH_LENGTH = 12;

    public static final int PARISH_DESCRIPTION_POSITION = 230;
    public static final int PARISH_DESCRIPTION_LENGTH = 100;

    public static final int STREET_TYPE_POSITION = 330;
    public static final int STREET_TYPE_LENGTH = 20;

    public static final int STREET_TYPE_DESCRIPTION_POSITION = 350;
    public static final int STREET_TYPE_DESCRIPTION_LENGTH = 100;

    public static final int STREET_NAME_POSITION = 450;
    public static final int STREET_NAME_LENGTH = 200;

    public static final int BUILDING_TYPE_POSITION = 650;
    public static final int BUILDING_TYPE_LENGTH = 20;

    public static final int BUILDING_TYPE_DESCRIPTION_POSITION = 670;
    public static final int BUILDING_TYPE_DESCRIPTION_LENGTH = 100;

    public static final int DOOR_NUMBER_POSITION = 770;
    public static final int DOOR_NUMBER_LENGTH = 20;

    public static final int FLOOR_NUMBER_POSITION = 790;
    public static final int FLOOR_NUMBER_LENGTH = 40;

    public static final int SIDE_POSITION = 830;
    public static final int SIDE_LENGTH = 40;

    public static final int PLACE_POSITION = 870;
    public static final int PLACE_LENGTH = 100;

    public static final int LOCALITY_POSITION = 970;
    public static final int LOCALITY_LENGTH = 100;

    /**
     * The postal code is held as two separate fields, bytes 1070 to 1077 and 1078 to 1083.
     */
    public static final int POSTAL_CODE_4_DIGITS_POSITION = 1070;
    public static final int POSTAL_CODE_4_DIGITS_LENGTH = 8;

    public static final int POSTAL_CODE_3_DIGITS_POSITION = 1078;
    public static final int POSTAL_CODE_3_DIGITS_LENGTH = 6;

    public static final int POSTAL_LOCALITY_POSITION = 1084;
    public static final int POSTAL_LOCALITY_LENGTH = 50;

    /**
     * The last field ends at 1134 + 12 = 1146, inside the 1200-byte address file length.
     */
    public static final int ADDRESS_GENERATION_NUMBER_POSITION = 1134;
    public static final int ADDRESS_GENERATION_NUMBER_LENGTH = 12;
}
