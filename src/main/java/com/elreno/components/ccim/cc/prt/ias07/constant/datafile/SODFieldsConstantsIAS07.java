package com.elreno.components.ccim.cc.prt.ias07.constant.datafile;

/**
 * The SODFieldsConstantsIAS07 provides constants related to the citizen card sod data
 */
@SuppressWarnings("unused")
public class SODFieldsConstantsIAS07 {

	private SODFieldsConstantsIAS07() {}
	
    /**
     * The SOD file is read from its start, and 4000 bytes is only the upper bound for the read.
     */
    public static final int FILE_DATA_POSITION = 0;
    public static final int FILE_DATA_LENGTH = 4000;
}
