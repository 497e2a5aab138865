package com.elreno.components.ccim.cc.prt.ias07.constant.datafile;

/**
 * The DH Params Constants for IAS x07 provides constants related to alternative files read and parsed on the pt data
 */
@SuppressWarnings("unused")
public class DHParamsConstantsIAS07 {

    private DHParamsConstantsIAS07() { }

    /**
     * Each tag byte is looked for in the GENERAL AUTHENTICATE response. The offset is where that
     * value starts after the header.
     */
    public static final byte DH_PARAM_G_SPECIFIC_BYTE = (byte)0x88;
    public static final int DH_PARAM_G_RESPONSE_OFFSET = 0xC;

    public static final byte DH_PARAM_P_SPECIFIC_BYTE = (byte)0x86;
    public static final int DH_PARAM_P_RESPONSE_OFFSET = 0xC;

    /**
     * Q uses a shorter offset (0xA) than G and P (0xC), so the offsets cannot be swapped between
     * parameters.
     */
    public static final byte DH_PARAM_Q_SPECIFIC_BYTE = (byte)0x87;
    public static final int DH_PARAM_Q_RESPONSE_OFFSET = 0xA;
}
