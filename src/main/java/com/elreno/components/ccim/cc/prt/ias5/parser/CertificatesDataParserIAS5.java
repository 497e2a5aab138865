package com.elreno.components.ccim.cc.prt.ias5.parser;

import com.elreno.components.ccim.cc.prt.common.exception.InvalidCertificateDataException;

import java.nio.ByteBuffer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Parser responsible for reading citizen card certificate file data and returning the certificate bytes to the requester.
 * 
 *
 */
public class CertificatesDataParserIAS5 {

	/************************************************
	 * Attributes
	 ***********************************************/

	/**
	 * Logger
	 */
	private static final Logger logger = LoggerFactory.getLogger(CertificatesDataParserIAS5.class);

	/************************************************
	 * Constructors
	 ***********************************************/

	private CertificatesDataParserIAS5() {
	}

	/************************************************
	 * Public methods
	 ***********************************************/

	/**
	 * Process (parses) the certificate from the CC certificate data. In the IAS5 the certificate file data contain an ASN1
	 * struct whose length header is read to trim the file content to the certificate bytes only.
	 * 
	 * @param certificateDataFileContent
	 *            the citizen card certificate data file content
	 * @return the trimmed certificate byte array.
	 * @throws InvalidCertificateDataException
	 */
	public static byte[] processCertificateFromCitizenCardCertificateData(byte[] certificateDataFileContent) throws InvalidCertificateDataException {

		// request input validation
		if (certificateDataFileContent == null || certificateDataFileContent.length == 0) {
			logger.error("Invalid certificate data file content: null or empty");
			throw new InvalidCertificateDataException("Invalid certificate data file content: null or empty");
		}

		// Bytes 2 and 3 hold a two byte length, which assumes a long form header with a single tag
		// byte; an input shorter than 4 bytes throws ArrayIndexOutOfBoundsException here.
		byte[] byteArray = new byte[] { (byte) 0x00, (byte) 0x00, certificateDataFileContent[2], certificateDataFileContent[3] };
		// Zero padding on the left makes the value unsigned, 0 to 65535; for example 0x04 0xD2
		// gives 1234.
		int certificateBytesLen = ByteBuffer.wrap(byteArray).getInt();

		// Adds the 4 header bytes, so 1234 becomes 1238 bytes in total.
		certificateBytesLen += 4; // header bytes (tag and length)

		// Cannot trigger, since the value is at least 4 after the addition.
		if (certificateBytesLen <= 0) {
			logger.error("Invalid certificate data: invalid length");
			throw new InvalidCertificateDataException("Invalid certificate data: invalid length");
		}

		byte[] certificateBytesTrim = new byte[certificateBytesLen];
		// Throws if the encoded length is larger than the bytes read; any padding after it is
		// dropped.
		System.arraycopy(certificateDataFileContent, 0, certificateBytesTrim, 0, certificateBytesLen);

		return certificateBytesTrim;
	}

}
