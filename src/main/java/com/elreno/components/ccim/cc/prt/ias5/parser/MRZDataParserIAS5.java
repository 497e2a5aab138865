/*
 * Extracts the MRZ text from the MRZ file and splits it into up to three lines of an MRZData. The
 * file is read as nested tagged ASN.1 objects whose innermost content is an octet string, decoded
 * as UTF-8. Text of 90 characters or more is cut at fixed 30-character boundaries. Shorter text is
 * split at the first '/' into at most two lines.
 */
package com.elreno.components.ccim.cc.prt.ias5.parser;

import com.elreno.components.ccim.cc.prt.common.dto.citizen.MRZData;
import com.elreno.components.ccim.cc.prt.common.exception.InvalidMRZDataException;
import com.elreno.components.ccim.cc.prt.ias5.constant.datafile.MRZDataFieldsConstantsIAS5;

import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1TaggedObject;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.util.Strings;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MRZDataParserIAS5 {

	/************************************************
	 * Attributes
	 ***********************************************/

	/**
	 * Logger
	 */
	private static final Logger logger = LoggerFactory.getLogger(MRZDataParserIAS5.class);

	/************************************************
	 * Constructors
	 ***********************************************/

	private MRZDataParserIAS5() {
	}

	/************************************************
	 * Public methods
	 ***********************************************/

	/**
	 * Retrieves the mrz data found in the given citizen card mrz data file
	 * 
	 * @param mrzDataFileContent
	 *            raw byte array
	 * @return the parsed mrz data attributes
	 * @throws InvalidMRZDataException
	 */
	public static MRZData getMRZDataFromCitizenCardCitizenData(byte[] mrzDataFileContent) throws InvalidMRZDataException {

		// request input validation
		if (mrzDataFileContent == null || mrzDataFileContent.length == 0) {
			logger.error("Invalid mrz data file content: null or empty");
			throw new InvalidMRZDataException("Invalid mrz data file content: null or empty");
		}

		String mrzRawData = parseMRZDataFromASN1Data(mrzDataFileContent);

		// Null comes back when the innermost content is not an octet string. An empty string
		// passes this check and ends up as an empty mrz1.
		if (mrzRawData == null) {
			logger.error("Invalid mrz data: null or empty");
			throw new InvalidMRZDataException("Invalid mrz data: null or empty");
		}

		MRZData mrzData = new MRZData();

		int mrzLength = mrzRawData.length();

		// Below 90 characters the text is split at the first '/': "ABC/DEF" gives mrz1 "ABC" and
		// mrz2 "DEF". With no '/', all of the text goes to mrz1, and a trailing '/' leaves mrz2
		// unset.
		if (mrzLength < 90) {

			int lineSeparatorIndex = mrzRawData.indexOf("/");

			if (lineSeparatorIndex == -1) {
				mrzData.setMrz1(mrzRawData);
			} else {
				mrzData.setMrz1(mrzRawData.substring(0, (lineSeparatorIndex)));
				if (lineSeparatorIndex + 1 < mrzLength)
					mrzData.setMrz2(mrzRawData.substring(lineSeparatorIndex + 1));
			}

		} else {
			// From 90 characters up, the text is cut by position: characters 0-29 go to mrz1,
			// 30-59 to mrz2 and everything from 60 on to mrz3. A 95-character text therefore gives
			// an mrz3 of 35 characters.
			mrzData.setMrz1(mrzRawData.substring(0, MRZDataFieldsConstantsIAS5.MRZ_1_LENGTH));
			mrzData.setMrz2(mrzRawData.substring(MRZDataFieldsConstantsIAS5.MRZ_1_LENGTH, (MRZDataFieldsConstantsIAS5.MRZ_1_LENGTH + MRZDataFieldsConstantsIAS5.MRZ_2_LENGTH)));
			mrzData.setMrz3(mrzRawData.substring((MRZDataFieldsConstantsIAS5.MRZ_1_LENGTH + MRZDataFieldsConstantsIAS5.MRZ_2_LENGTH)));
		}

		return mrzData;
	}

	/**
	 * Parses the raw mrz data file content.
	 * 
	 * @param mrzData
	 *            mrz data
	 * @return the mrz text found in the raw mrz data, or null if none
	 */
	private static String parseMRZDataFromASN1Data(byte[] mrzData) {

		// Reads the outer tagged object straight from the bytes, then reads its content as a
		// second tagged object. getInstance throws IllegalArgumentException for bytes that do not
		// fit this shape, and that exception is not caught here.
		ASN1TaggedObject mrzDataASN1TaggedObj = ASN1TaggedObject.getInstance(mrzData);
		ASN1TaggedObject asn1 = ASN1TaggedObject.getInstance(mrzDataASN1TaggedObj.getBaseObject());
		ASN1TaggedObject mrzDataTO = ASN1TaggedObject.getInstance(asn1);

		String mrzDataStr = null;

		// When the inner content is not a DEROctetString, the method returns null and the caller
		// rejects the data.
		if (mrzDataTO.getBaseObject() instanceof DEROctetString) {

			DEROctetString derOctetString = (DEROctetString) ASN1OctetString.getInstance(mrzDataTO.getBaseObject());
			mrzDataStr = Strings.fromUTF8ByteArray(derOctetString.getOctets());
		}

		return mrzDataStr;
	}

}
