package com.elreno.components.ccim.cc.prt.ias07.constant.datafile;

/**
 * The AddressDataFieldsConstantsIAS07 provides constants related to the citizen card Address Data
 */
@SuppressWarnings("unused")
public class AddressDataFieldsConstantsIAS07 {

    private AddressDataFieldsConstantsIAS07() {}

    /**
     * The whole address file is read at once. All field positions in the address classes are
     * offsets within these 1200 bytes.
     */
    public static final int FILE_DATA_POSITION = 0; // Address File data position
    public static final int FILE_DATA_LENGTH = 1200; // Address File data length

    /**
     * The first two fields are shared by both layouts. From offset 6 onward, the domestic or
     * foreign layout applies, depending on the type code.
     */
    public static final int ADDRESS_TYPE_POSITION = 0;
    public static final int ADDRESS_TYPE_LENGTH = 2;

    public static final int COUNTRY_POSITION = 2;
    public static final int COUNTRY_LENGTH = 4;

    /**
     * This one-letter code is compared with the text read at ADDRESS_TYPE_POSITION to choose the
     * field layout.
     */
    public static final String ADDRESS_TYPE_CODE_DOMESTIC = "N";
    public static final String ADDRESS_TYPE_CODE_FOREIGN = "F";
}
