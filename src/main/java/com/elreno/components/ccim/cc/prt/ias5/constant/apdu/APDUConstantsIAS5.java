/*
 * Holds fixed command bytes for an IAS5 card: whole or partial command byte arrays, single
 * reference bytes, and two enums of two-byte directory and file identifiers. Every member is
 * static and the private constructor stops instances being made. The two enums hand each caller a
 * fresh copy of an identifier through getApdu.
 */
package com.elreno.components.ccim.cc.prt.ias5.constant.apdu;

public class APDUConstantsIAS5 {

	private APDUConstantsIAS5() {

		
	}
	
	/*******************************
	 * APDU Commands
	 *******************************/

	/*****************
	 * APDU commands constants
	 ****************/

	public static final byte[] SELECT_CARD_APPLET_NATIONAL_DATA = new byte[] { 0x00, (byte) 0xA4, 0x04, 0x00, 0x07, (byte) 0x60, 0x46,
		0x32, (byte) 0xFF, 0x00, 0x00, 0x05 };

	/**
	 * Same bytes as SELECT_CARD_APPLET_NATIONAL_DATA except the last one, 0x04 here against 0x05
	 * there.
	 */
	public static final byte[] SELECT_CARD_APPLET_EID = new byte[] { 0x00, (byte) 0xA4, 0x04, 0x00, 0x07, (byte) 0x60, 0x46,
		0x32, (byte) 0xFF, 0x00, 0x00, 0x04 };

	/**
	 * Two-byte identifiers of card directories; each constant keeps its own private array.
	 */
	public enum Directory {
		
		ROOT_DIRECTORY (new byte[] { 0x3F, 0x00 }),
		PERSONAL_DIRECTORY (new byte[] { 0x5F, 0x00 });
		
		private final byte[] apdu;
		
		Directory(byte[] apdu) {
			this.apdu = apdu;
		}
		
		public byte[] getApdu() {
			// Returns a clone, so a caller that changes the returned array cannot change the
			// identifier that later callers get.
			return apdu.clone();
		}
	}
	
	/**
	 * Two-byte identifiers of certificate files and citizen data files, read through the same
	 * copying getter as Directory.
	 */
	public enum File {
		
		/**
		 * The five certificate identifiers all start with 0xEF and differ only in their second
		 * byte.
		 */
		ROOT_CA_CERTIFICATE (new byte[] {(byte) 0xEF, 0x0A }),
		SIGNATURE_CERTIFICATE_SUB_CA (new byte[] {(byte) 0xEF, 0x08 }),
		SIGNATURE_CERTIFICATE (new byte[] {(byte) 0xEF, 0x04 }),
		AUTHENTICATION_CERTIFICATE_SUB_CA (new byte[] {(byte) 0xEF, 0x06 }),
		AUTHENTICATION_CERTIFICATE (new byte[] {(byte) 0xEF, 0x02 }),
		
		/**
		 * The four data file identifiers all start with 0x01.
		 */
		CITIZEN_DATA (new byte[] {0x01, 0x0D }),
		MRZ_DATA (new byte[] {0x01, 0x01 }),
		PHOTO_DATA (new byte[] {0x01, 0x02 }),
		SOD_DATA (new byte[] {0x01, 0x1D });
		
		private final byte[] apdu;
		
		File(byte[] apdu) {
			this.apdu = apdu;
		}
		
		public byte[] getApdu() {
			// Cloned for the same reason as Directory.getApdu, so the enum's stored array never
			// leaves this class.
			return apdu.clone();
		}
	}
	
	
	public static final byte[] GET_TOKEN_SERIAL_NUMBER = new byte[] { 0x00, (byte) 0xCA, (byte) 0x9F, 0x7F, 0x2D };

	/*****************
	 * APDU ECDH/ECDSA
	 *****************/

	public static final byte[] GET_DIFFIE_HELLMAN_PARAM_BASE_APDU = { 0x00, (byte) 0xcb, 0x00, (byte) 0xff, 0x0a, (byte) 0xa6, 0x03,
		(byte) 0x83, 0x01, 0x32, 0x7f, 0x49, 0x02, 0x00, 0x00, 0x00 };

	public static final byte[] MSE_SET_ECDH = new byte[] { 0x00, 0x22, 0x41, (byte) 0xa4, 0x06, (byte) 0x83, 0x01, (byte) 0x32,
		(byte) 0x80, 0x01, 0x4F };

	public static final byte[] GENERAL_AUTH_BASE_APDU = { 0x00, (byte) 0x86, 0x00, 0x00 };

	public static final byte[] GENERAL_AUTH_TLV = { 0x7c, 0x63, (byte) 0x85 };

	/*****************
	 * APDU Pin Authentication/Sign hash
	 ****************/

	/**
	 * fill char used to fill the pin buffer
	 */
	public final static byte PAD_CHAR = (byte) 0xff; // [b(-1)]

	/**
	 * Pin authentication header
	 */
	public final static byte[] INSERT_PIN_HEADER = new byte[] { (byte) 0x00, (byte) 0x20, (byte) 0x00 };

	public final static byte REF_AUTHENTICATION_PIN = (byte) 0x81;

	public final static byte REF_SIGNATURE_PIN = (byte) 0x82;

	public final static byte REF_ADDRESS_PIN = (byte) 0x83;

	public final static byte REF_PRIVATE_KEY_AUTHENTICATION = (byte) 0x06;

	public final static byte REF_PRIVATE_KEY_SIGNATURE = (byte) 0x08;

	public final static byte REF_SE_AUTH = (byte) 0x01;

	public final static byte REF_SE_SIGN = (byte) 0x03;

	public final static byte[] RESTORE_MSE = new byte[] { 0x00, (byte) 0x22, 0x73, 0x00 };

	public final static byte[] SET_MSE_TEMPLATE_DST = new byte[] { 0x00, 0x22, 0x41, (byte) 0xB6, 0x06, (byte) 0x80, 0x01,
		0x14, (byte) 0x84, 0x01, 0x00 };

	// commands
	/**
	 * PSO command
	 */
	public final static byte[] PSO_HASH = new byte[] { (byte) 0x00, (byte) 0x2A, (byte) 0x90, (byte) 0xA0, (byte) 0x02, (byte) 0x90, (byte) 0x00 };

	/**
	 * Compute digital signature
	 */
	public final static byte[] COMPUTE_DIGITAL_SIGNATURE = new byte[] { (byte) 0x00, (byte) 0x2A, (byte) 0x9E, (byte) 0x9A, (byte) 0x00 };
}
