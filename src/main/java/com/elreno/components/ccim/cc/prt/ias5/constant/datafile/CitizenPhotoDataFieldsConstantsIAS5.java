/*
 * Gives the read offset and length for the photo file, plus three header sizes that
 * PhotoDataParserIAS5 skips after the photo tag: 14 + 20 + 12 = 46 bytes.
 */
package com.elreno.components.ccim.cc.prt.ias5.constant.datafile;

public class CitizenPhotoDataFieldsConstantsIAS5 {

	private CitizenPhotoDataFieldsConstantsIAS5() {
		
	}
	
	public static final int FILE_DATA_POSITION = 0;
	public static final int FILE_DATA_LENGTH = Integer.MAX_VALUE;
	
	public static final int FACIAL_REC_HDR_LENGTH = 14;
	public static final int FACIAL_INFO_LENGTH = 20;
	public static final int IMAGE_INFO_LENGTH = 12;

}
