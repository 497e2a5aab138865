package com.elreno.projects.middleware.pteid.sm.utils;

import com.elreno.components.scardinspector.utils.ArraysUtils;
import com.elreno.projects.middleware.pteid.apdus.SMAPDU;
import com.elreno.projects.middleware.pteid.enums.Errors;
import com.elreno.projects.middleware.pteid.exceptions.CriptoException;
import com.elreno.projects.middleware.pteid.utils.CriptoUtils;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

public final class SMCriptoAPDUs {

	/**
	 * 0xe6 is 230 bytes per chunk, which fits in the single Lc byte of each command.
	 */
	private static final int READBUFFLENGTH = 0xe6;

	private SMCriptoAPDUs(){

	}

	/**
	 * Builds a secure messaging SELECT FILE command.
	 * 
	 * @param fid
	 * @param ssc
	 * @param skEnk
	 * @param skMac
	 * @param mError
	 * @return the protected APDU
	 * @throws CriptoException 
	 */
	public static byte[] smSelectFile(byte[] fid, byte[] ssc, byte[] skEnk, byte[] skMac, String mError) throws CriptoException {
		// encrypt the fid
		byte[] encriptedEfAdd = CriptoUtils.manageEncription(fid, skEnk, mError + Errors.R_00);

		// get SM header with P1 and P2
		byte[] selectHeader = SMAPDU.getSmSelectFileHeader();
		byte[] extractedHeader = SMCommandsUtils.extractHeader(selectHeader);

		// set mac in the proper template
		byte[] taggedMac = CriptoUtils.manageDataToMac(ssc, skMac, extractedHeader, encriptedEfAdd, null, mError + Errors.R_10);

		// build the apdu
		byte[] fullCommand = SMCommandsUtils.buildFinalAPDU(extractedHeader, encriptedEfAdd, taggedMac, (byte) 0x00);

		return fullCommand;
	}

	/**
	 * Splits the data into UPDATE BINARY commands, each with its offset in P1/P2.
	 * 
	 * @param origData
	 * @return the list of APDUs
	 */
	public static List<byte[]> smBuildWriteAPDUs(byte[] origData) {

		byte[] apdu;
		byte[] apduFinal = null;
		byte[] biTempBuffer = null;
		byte offCountP2 = 0x00;
		byte offCountP1 = 0x00;
		BigInteger pos = BigInteger.ZERO;
		BigInteger addPos = new BigInteger(Integer.toString(READBUFFLENGTH));
		List<byte[]> toReturn = new ArrayList<byte[]>();
		// Example: 500 bytes give chunks of 230, 230 and 40 at offsets 0, 230 (0x00E6) and 460
		// (0x01CC).
		List<byte[]> dataList = ArraysUtils.splitData(origData, READBUFFLENGTH);
		for (byte[] data : dataList) {
			biTempBuffer = ArraysUtils.bigIntToByteArray(pos);

			// A one-byte offset goes in P2 with P1 zero; otherwise the first two bytes become P1
			// and P2.
			if (biTempBuffer.length < 2) {
				offCountP1 = (byte) 0x00;
				offCountP2 = biTempBuffer[0];
			}
			else {
				offCountP1 = biTempBuffer[0];
				offCountP2 = biTempBuffer[1];
			}

			// CLA 0x0C marks secure messaging and 0xD6 is UPDATE BINARY. Lc is the chunk length,
			// at most 230.
			apdu = new byte[] {0x0C, (byte) 0xD6, offCountP1, offCountP2, (byte) data.length};
			apduFinal = ArraysUtils.concatByteArrays(apdu, data);

			// The offset advances by the full chunk size. Only the last chunk can be shorter.
			pos = pos.add(addPos);
			toReturn.add(apduFinal);
		}

		return toReturn;
	}

	/**
	 * Wraps a plain APDU into a secure messaging APDU.
	 * 
	 * @param apdu
	 * @param ssc
	 * @param skEnc
	 * @param skMac
	 * @param mError
	 * @return the protected APDU
	 * @throws CriptoException 
	 */
	public static byte[] smBuildSMAPDU(byte[] apdu, byte[] ssc, byte[] skEnc, byte[] skMac, String mError) throws CriptoException {

		byte[] extractedHeader = SMCommandsUtils.extractHeader(apdu);
		byte[] extractedBody = SMCommandsUtils.extractBody(apdu);
		// Only the body is encrypted; the header stays readable but is covered by the MAC below.
		byte[] encriptedBody = CriptoUtils.manageEncription(extractedBody, skEnc, mError + Errors.R_00);

		byte[] mac = CriptoUtils.manageDataToMac(ssc, skMac, extractedHeader, encriptedBody, null, mError + Errors.R_10);
		
		byte[] write = SMCommandsUtils.buildFinalAPDU(extractedHeader, encriptedBody, mac, (byte) 0x00);
		return write;
	}
	
}
