/*
 * Gives the read offset and length for the MRZ file, and the 30-character length of each of the
 * three MRZ lines that MRZDataParserIAS5 cuts by position.
 */
package com.elreno.components.ccim.cc.prt.ias5.constant.datafile;

public class MRZDataFieldsConstantsIAS5 {

	private MRZDataFieldsConstantsIAS5() {
		
	}
	
	public static final int FILE_DATA_POSITION = 0;
	public static final int FILE_DATA_LENGTH = Integer.MAX_VALUE;
	
	public static final int MRZ_1_LENGTH = 30;
	public static final int MRZ_2_LENGTH = 30;
	public static final int MRZ_3_LENGTH = 30;

}
