/*
 * Gives the read offset, 0, and the read length, Integer.MAX_VALUE, for the citizen data file.
 */
package com.elreno.components.ccim.cc.prt.ias5.constant.datafile;

public class CitizenDataFieldsConstantsIAS5 {

	private CitizenDataFieldsConstantsIAS5() {
		
	}
	
	public static final int FILE_DATA_POSITION = 0;
	public static final int FILE_DATA_LENGTH = Integer.MAX_VALUE;

}
