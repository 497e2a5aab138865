package com.elreno.components.ccim.cc.prt.ias5.parser;

import com.elreno.components.ccim.cc.prt.common.dto.citizen.CitizenPhotoData;
import com.elreno.components.ccim.cc.prt.common.exception.InvalidCitizenPhotoDataException;
import com.elreno.components.ccim.cc.prt.ias5.constant.datafile.CitizenPhotoDataFieldsConstantsIAS5;
import com.elreno.components.ccim.common.util.bytearray.ByteArrayUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Pulls the image bytes out of the photo file by searching for a tag and skipping fixed header
 * sizes.
 */
public class PhotoDataParserIAS5 {

	/************************************************
	 * Attributes
	 ***********************************************/

	/**
	 * Logger
	 */
	private static final Logger logger = LoggerFactory.getLogger(PhotoDataParserIAS5.class);

	/************************************************
	 * Constructors
	 ***********************************************/

	private PhotoDataParserIAS5() {
	}

	/************************************************
	 * Public methods
	 ***********************************************/

	/**
	 * Retrieves the photo data found in the given citizen card photo data file
	 * 
	 * @param photoDataFileContent
	 *            raw byte array
	 * @return the parsed photo data
	 * @throws InvalidCitizenPhotoDataException
	 */
	public static CitizenPhotoData getPhotoData(byte[] photoDataFileContent) throws InvalidCitizenPhotoDataException {

		// request input validation
		if (photoDataFileContent == null || photoDataFileContent.length == 0) {
			logger.error("Invalid photo data file content: null or empty");
			throw new InvalidCitizenPhotoDataException("Invalid photo data file content: null or empty");
		}

		int photoOffset = getPhotoOffset(photoDataFileContent);

		// Copies everything from the offset to the end of the file; FILE_DATA_POSITION is 0, so it
		// does not change the length.
		byte[] photo = ByteArrayUtils.cloneByteArray(photoDataFileContent, photoOffset,
			(photoDataFileContent.length - photoOffset - CitizenPhotoDataFieldsConstantsIAS5.FILE_DATA_POSITION));

		CitizenPhotoData citizenPhotoData = new CitizenPhotoData();
		citizenPhotoData.setPhoto(photo);

		return citizenPhotoData;
	}

	/**
	 * Retrieves the photo offset
	 * 
	 * @param photoDataFileContent
	 *            photo data file content
	 * @return the photo offset with in the photo data file content
	 * @throws InvalidCitizenPhotoDataException
	 */
	private static int getPhotoOffset(byte[] photoDataFileContent) throws InvalidCitizenPhotoDataException {

		int photoTagOffset = 0;

		// Stops 5 bytes early, so a tag sitting in the last 5 bytes is not found; an input shorter
		// than 6 bytes finds nothing.
		for (int i = 0; i < photoDataFileContent.length - 5; i++) {

			// Tag 5F2E followed by 0x82, meaning a two byte length; the length value itself is not
			// read.
			if (photoDataFileContent[i] == 0x5F && photoDataFileContent[i + 1] == 0x2E && photoDataFileContent[i + 2] == (byte) 0x82) {
				photoTagOffset = i;
				break;
			}
		}

		// Zero stands for "not found", so a tag at offset 0 is also rejected.
		if (photoTagOffset == 0) {
			throw new InvalidCitizenPhotoDataException("Invalid photo data file content: photo tag not found");
		}

		// Skips the 5 byte tag header plus 46 bytes of header blocks: a tag at 10 gives offset 61.
		int photoOffset = photoTagOffset + 5 + CitizenPhotoDataFieldsConstantsIAS5.FACIAL_REC_HDR_LENGTH + CitizenPhotoDataFieldsConstantsIAS5.FACIAL_INFO_LENGTH +
			CitizenPhotoDataFieldsConstantsIAS5.IMAGE_INFO_LENGTH;

		return photoOffset;
	}

}
