package com.elreno.components.ccim.cc.prt.ias07.constant.datafile;

/**
 * The MRZDataFieldsConstantsIAS07 provides constants related to the citizen card MRZ Data
 */
@SuppressWarnings("unused")
public class MRZDataFieldsConstantsIAS07 {

    private MRZDataFieldsConstantsIAS07() {}

    /**
     * There are three consecutive 30-byte MRZ lines in the citizen file, ending at 1372.
     */
    public static final int MRZ_1_POSITION = 1282;
    public static final int MRZ_1_LENGTH = 30;

    public static final int MRZ_2_POSITION = 1312;
    public static final int MRZ_2_LENGTH = 30;

    public static final int MRZ_3_POSITION = 1342;
    public static final int MRZ_3_LENGTH = 30;
}
