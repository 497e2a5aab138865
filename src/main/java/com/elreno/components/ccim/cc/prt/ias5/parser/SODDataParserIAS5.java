package com.elreno.components.ccim.cc.prt.ias5.parser;

import com.elreno.components.ccim.cc.prt.common.exception.InvalidSodDataException;

import java.nio.ByteBuffer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Parser responsible for reading citizen card sod file data and returning the sod bytes to the requester.
 * 
 *
 */
public class SODDataParserIAS5 {

	/************************************************
	 * Attributes
	 ***********************************************/

	/**
	 * Logger
	 */
	private static final Logger logger = LoggerFactory.getLogger(SODDataParserIAS5.class);

	/************************************************
	 * Constructors
	 ***********************************************/

	private SODDataParserIAS5() {
	}

	/************************************************
	 * Public methods
	 ***********************************************/

	/**
	 * Process (parses) the sod from the sod data given. In the IAS5 the sod file data contain a ASN1 struct whose length header
	 * is read to remove any extra captured bytes, returning the trimmed sod byte array.
	 * 
	 * @param sodDataFileContent
	 *            the citizen card sod data file content
	 * @return the processed sod byte array
	 * @throws InvalidSodDataException
	 */
	public static byte[] processSodFromCitizenCardSodData(byte[] sodDataFileContent) throws InvalidSodDataException {

		// request input validation
		if (sodDataFileContent == null || sodDataFileContent.length == 0) {
			logger.error("Invalid sod data file content : null or empty");
			throw new InvalidSodDataException("Invalid sod data file content: null or empty");
		}

		// Same header layout as the certificate file: a one byte tag and 0x82, then two length
		// bytes; an input shorter than 4 bytes throws.
		byte[] byteArray = new byte[] { (byte) 0x00, (byte) 0x00, sodDataFileContent[2], sodDataFileContent[3] };
		// Unsigned value, 0 to 65535.
		int sodBytesLen = ByteBuffer.wrap(byteArray).getInt();

		// For example a length of 0x0100 gives 256+4 = 260 bytes in total.
		sodBytesLen += 4; // header bytes (tag and length)

		// Cannot trigger, since the value is at least 4.
		if (sodBytesLen <= 0) {
			logger.error("Invalid sod data: invalid length");
			throw new InvalidSodDataException("Invalid sod data: invalid length");
		}

		byte[] sodBytesTrim = new byte[sodBytesLen];
		// Throws if the file read is shorter than the encoded length; extra bytes after it are
		// dropped.
		System.arraycopy(sodDataFileContent, 0, sodBytesTrim, 0, sodBytesLen);

		return sodBytesTrim;
	}
}
