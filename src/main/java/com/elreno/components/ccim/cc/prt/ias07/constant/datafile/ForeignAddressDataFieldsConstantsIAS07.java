/*
 * Byte layout of the foreign address fields in the address file, as POSITION and maximum LENGTH
 * pairs that follow one another without gaps from offset 6, after the address type and country
 * fields.
 */
package com.elreno.components.ccim.cc.prt.ias07.constant.datafile;

/**
 * The ForeignAddressDataFieldsConstantsIAS07 provides constants related to the citizen card Foreign Address Data
 */
@SuppressWarnings("unused")
public class ForeignAddressDataFieldsConstantsIAS07 {

    private ForeignAddressDataFieldsConstantsIAS07() {}

    public static final int COUNTRY_DESCRIPTION_POSITION = 6;
    public static final int COUNTRY_DESCRIPTION_LENGTH = 100;

    public static final int ADDRESS_POSITION = 106;
    public static final int ADDRESS_LENGTH = 300;

    public static final int CITY_POSITION = 406;
    public static final int CITY_LENGTH = 100;

    public static final int REGION_POSITION = 506;
    public static final int REGION_LENGTH = 100;

    public static final int LOCALITY_POSITION = 606;
    public static final int LOCALITY_LENGTH = 100;

    public static final int POSTAL_CODE_POSITION = 706;
    public static final int POSTAL_CODE_LENGTH = 100;

    /**
     * Ends at 806 + 12 = 818, within the 1200-byte address file length.
     */
    public static final int ADDRESS_GENERATION_NUMBER_POSITION = 806;
    public static final int ADDRESS_GENERATION_NUMBER_LENGTH = 12;
}
