package com.elreno.components.ccim.cc.prt.ias07.constant.datafile;

/**
 * The CardAuthKeyDataFieldsConstantsIAS07 provides constants related to the citizen card Authentication Key Data
 */
@SuppressWarnings("unused")
public class CardAuthKeyDataFieldsConstantsIAS07 {

    private CardAuthKeyDataFieldsConstantsIAS07() {}

    /**
     * This offset is counted within the citizen file. The modulus ends at 1372 + 128 = 1500, which
     * is where the exponent begins.
     */
    public static final int MODULUS_POSITION = 1372; // Card Authentication Key field modulus position
    public static final int MODULUS_LENGTH = 128; // Card Authentication Key field modulus length

    /**
     * The exponent ends at 1500 + 3 = 1503, which matches
     * FILE_DATA_LENGTH_WITH_CARD_AUTH_PUBLIC_KEY.
     */
    public static final int EXPONENT_POSITION = 1500; // Card Authentication Key field exponent position
    public static final int EXPONENT_LENGTH = 3; // Card Authentication Key field exponent length
}
