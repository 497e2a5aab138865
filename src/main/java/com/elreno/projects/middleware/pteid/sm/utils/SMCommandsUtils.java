/*
 * Adds ISO 7816 secure-messaging data objects to byte arrays and puts together the final protected
 * command APDU. addTagCripto, addTagMac and addTagLe each prepend a tag and length to their input.
 * extractHeader and extractBody split a plain short APDU around its Lc byte. buildFinalAPDU joins
 * a 4-byte header, the tagged data and the tagged MAC, with an optional Le.
 */
package com.elreno.projects.middleware.pteid.sm.utils;

import java.util.Arrays;

public final class SMCommandsUtils {

	private SMCommandsUtils(){

	}

	/**
	 * Writes tag 0x87, a length that counts the extra byte 1 as well as the data, then the 1, then
	 * the data. Inputs of 128 bytes or more get the 0x81 long-form length prefix. For 16 data
	 * bytes the result is 19 bytes: 87 11 01 followed by the data.
	 */
	public static byte[] addTagCripto (byte[] data) {

		// verifica se deve ser tratado como long
		int tagLen = data.length + 1; // add padding
		byte[] taggedData = null;
		int finalLength = 0;
		if (data.length >= 128) {
			finalLength = data.length + 4;
			taggedData = new byte[finalLength];
			taggedData[0] = (byte) 0x87;
			taggedData[1] = (byte) 0x81;
			taggedData[2] = (byte) tagLen;
			taggedData[3] = 1;
			System.arraycopy(data, 0, taggedData, 4, data.length);
		} else {
			finalLength = data.length + 3;
			taggedData = new byte[finalLength];
			taggedData[0] = (byte) 0x87;
			taggedData[1] = (byte) tagLen;
			taggedData[2] = 1;
			System.arraycopy(data, 0, taggedData, 3, data.length);
		}

		return taggedData;
	}
	
	/**
	 * Gives 8E, then one length byte equal to the MAC size, then the MAC bytes.
	 */
	public static byte[] addTagMac (byte[] data) {
		int tagLen = data.length;
		byte[] taggedData = new byte[data.length + 2];
		taggedData[0] = (byte) 0x8E;
		taggedData[1] = (byte) tagLen;
		System.arraycopy(data, 0, taggedData, 2, data.length);

		return taggedData;
	}

	public static byte[] addTagLe(byte le) {
		byte[] taggedLE = new byte[3];

		taggedLE[0] = (byte) 0x97;
		taggedLE[1] = (byte) 0x01;
		taggedLE[2] = le;
		return taggedLE;
	}

	public static byte[] extractHeader(byte[] data) {
		return Arrays.copyOf(data, 4);
	}

	/**
	 * Starts at index 5, which skips the four header bytes and the Lc byte.
	 */
	public static byte[] extractBody(byte[] data) {
		return Arrays.copyOfRange(data, 5, data.length);
	}

	public static byte[] buildFinalAPDU(byte[] header, byte[] data, byte[] tagMac, byte le) {
		int lePresent = 0;
		if (le != (byte) 0x00) { lePresent = 1;}
		byte[] command = new byte[header.length + 1 + data.length + tagMac.length + lePresent];
		
		System.arraycopy(header, 0, command, 0, header.length);
		// The Lc byte is written at fixed index 4, so the header must be exactly 4 bytes long.
		// With 19 data bytes and a 10-byte MAC, Lc is 29 and the command is 34 bytes.
		command[4] = (byte) (0 + data.length + 0 + tagMac.length + 0);
		System.arraycopy(data, 0, command, header.length + 1, data.length);
		System.arraycopy(tagMac, 0, command, header.length + data.length + 1, tagMac.length);
		// A zero le means no Le byte; the extra slot is only allocated when le is nonzero.
		if (le != (byte) 0x00) { command[command.length - 1] = le;}

		return command;
	}

}
