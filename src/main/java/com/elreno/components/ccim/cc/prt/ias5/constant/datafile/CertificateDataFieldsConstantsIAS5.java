/*
 * Gives the start offset and the length to read for each of the five certificate files. Every file
 * starts at offset 0; the root certificate uses 2000 bytes and the other four use 2500.
 */
package com.elreno.components.ccim.cc.prt.ias5.constant.datafile;

public class CertificateDataFieldsConstantsIAS5 {

	private CertificateDataFieldsConstantsIAS5() {
		
	}
	
	public static final int ROOT_CERT_FILE_DATA_POSITION = 0X0;
	public static final int ROOT_CERT_FILE_LENGTH = 2000;
	
	public static final int AUTHENTICATION_SUB_CA_CERT_FILE_DATA_POSITION = 0X0;
	public static final int AUTHENTICATION_SUB_CA_CERT_FILE_LENGTH = 2500;
	
	public static final int AUTHENTICATION_CERT_FILE_DATA_POSITION = 0X0;
	public static final int AUTHENTICATION_CERT_FILE_LENGTH = 2500;
	
	public static final int SIGNATURE_SUB_CA_CERT_FILE_DATA_POSITION = 0X0;
	public static final int SIGNATURE_SUB_CA_CERT_FILE_LENGTH = 2500;
	
	public static final int SIGNATURE_CERT_FILE_DATA_POSITION = 0X0;
	public static final int SIGNATURE_CERT_FILE_LENGTH = 2500;
	
}
