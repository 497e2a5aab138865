package com.elreno.projects.middleware.pteid.utils;

import com.elreno.projects.middleware.pteid.enums.Errors;
import com.elreno.projects.middleware.pteid.enums.IntConstants;
import com.elreno.projects.middleware.pteid.exceptions.PhotoException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.codec.binary.Hex;
import org.jmrtd.lds.FaceImageInfo;
import org.jmrtd.lds.FaceInfo;

/**
 * This class extracts the holder's photo from the photo data read from the
 * card.
 *
 */
public final class PhotoUtils {

	/**
	 * This constructor is private, to avoid instatiation, having in mind that
	 * all it's methods are static.
	 */
	private PhotoUtils() {
	};

	/**
	 * This method transform the photo data read from the card file into
	 * viewable image.
	 * 
	 * @param photoFile
	 *            is the data read from the card
	 * @param mError
	 *            that contains the class error id and current method error id
	 * @return the photo content in byte array.
	 * @throws PhotoException
	 */
	public static byte[] getPhotoWithoutCBEFF(final byte[] photoFile,
			final String mError) throws PhotoException {

		try{
			
			// The length is read from the 5F2E element, and the data is assumed to start at offset
			// 34 in the file. A length of 0 produces an empty slice, which FaceInfo then has to
			// parse.
			int photoSize = PhotoUtils.getPhotoSize(photoFile, mError+Errors.R_00);
			byte[] photo_withoutCBEFF = Arrays.copyOfRange(photoFile, IntConstants.CBEFF_HEADER,
					IntConstants.CBEFF_HEADER + photoSize);
			InputStream in = new ByteArrayInputStream(photo_withoutCBEFF);
			FaceInfo face = new FaceInfo(in);
			List<FaceImageInfo> faces = face.getFaceImageInfos();
			// The cast expects jmrtd to hand back a ByteArrayInputStream, so available() gives the
			// full image size. Only the first face image is taken.
			ByteArrayInputStream imageStream = (ByteArrayInputStream) faces.get(0).getImageInputStream();
			byte lenByte[] = new byte[imageStream.available()];
			imageStream.read(lenByte, 0, imageStream.available());
			return lenByte;
		} catch (IOException e){
			throw new PhotoException("Photo not supported",
							mError+Errors.R_10, e);
		}
	}

	/**
	 * This method get the photo size from the photo data bytes. It parses the
	 * data to find the size of the photo file.
	 * 
	 * @param photoFile
	 *            is the data read from the card
	 * @param mError
	 *            that contains the class error id and current method error id
	 * @return the interger value to help to crop the photo content.
	 * @throws PhotoException
	 */
	public static int getPhotoSize(final byte[] photoFile, final String mError)
			throws PhotoException {
		try {
			byte[] tag_BDB_length = new byte[] { (byte) 0x5f, (byte) 0x2e };
			String val1 = "";
			String val2 = "";
			String val = "";
			int photoBlockSize = 0;

			// Only the first 34 bytes are searched for the tag. If it is not found, the method
			// returns 0. Bytes i+3 and i+4 are read as the big-endian length, skipping i+2, for
			// example 0x12 0x34 gives 4660.
			for (int i = 0; i < IntConstants.CBEFF_HEADER; i++) {
				if (tag_BDB_length[0] == photoFile[i]) {
					if (tag_BDB_length[1] == photoFile[i + 1]) {
						val1 = new String(Hex.encodeHex(new byte[] { photoFile[i + 3] }));
						val2 = new String(Hex.encodeHex(new byte[] { photoFile[i + 4] }));
						val = val1 + val2;
						photoBlockSize = Integer.parseInt(val, 16);
						break;
					}
				}
			}

			return photoBlockSize;

		} catch (Exception e) {
			throw new PhotoException("Photo not supported", mError, e);
		}
	}

}
