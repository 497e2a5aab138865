/*
 * Extracts the facial image and its header blocks from the citizen data file. Four fixed-size
 * blocks are copied from bytes 1503 to 1582. The image length is read from a tagged field inside
 * the first block, and that many bytes starting at 1583 become the photo. Null or empty input
 * raises InvalidCitizenDataException, and any failure while reading the length raises
 * InvalidCitizenPhotoDataException.
 */
package com.elreno.components.ccim.cc.prt.ias07.parser;

import com.elreno.components.ccim.cc.prt.common.dto.citizen.CitizenPhotoData;
import com.elreno.components.ccim.cc.prt.common.exception.InvalidCitizenDataException;
import com.elreno.components.ccim.cc.prt.common.exception.InvalidCitizenPhotoDataException;
import com.elreno.components.ccim.common.util.bytearray.ByteArrayUtils;

import org.apache.commons.codec.binary.Hex;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PhotoDataParserIAS07 {

    private final static Logger logger = LoggerFactory.getLogger(PhotoDataParserIAS07.class);

    // Avoid default constructor
    private PhotoDataParserIAS07() {}

    public static CitizenPhotoData getPhotoDataFromCitizenCardCitizenData(byte[] citizenData)
            throws InvalidCitizenDataException, InvalidCitizenPhotoDataException {

        if (citizenData == null || citizenData.length == 0) {
            logger.error("Invalid citizen data file content: null or empty");
            throw new InvalidCitizenDataException("Invalid citizen data file content: null or empty");
        }

        // The four header blocks sit back to back: 34 bytes at 1503, 14 at 1537, 20 at 1551 and 12
        // at 1571. They end at 1583, where the image begins.
        byte[] cbeff = ByteArrayUtils.cloneByteArray(citizenData, 1503, 34);
        byte[] facialRecHDR = ByteArrayUtils.cloneByteArray(citizenData, 1537, 14);
        byte[] facialInfo = ByteArrayUtils.cloneByteArray(citizenData, 1551, 20);
        byte[] imageInfo = ByteArrayUtils.cloneByteArray(citizenData, 1571, 12);

        // The photo length has to come from the first block, because the image is variable length
        // and nothing else here bounds it.
        int photoSize = getPhotoSize(cbeff);
        int pos = 1583;
        byte[] photo = ByteArrayUtils.cloneByteArray(citizenData, pos, photoSize);

        CitizenPhotoData citizenPhotoData = new CitizenPhotoData();
        citizenPhotoData.setPhoto(photo);
        citizenPhotoData.setCbeff(cbeff);
        citizenPhotoData.setFacialRecHDR(facialRecHDR);
        citizenPhotoData.setFacialInfo(facialInfo);
        citizenPhotoData.setImageInfo(imageInfo);

        return citizenPhotoData;
    }

    /**
     * Finds the first byte pair equal to '_' and '.', skips one byte, and reads the next two bytes
     * as a big-endian length. For example, 0x01 0xA4 becomes "01" + "a4", which parses to 420.
     * Returns 0 when the pair is not found.
     */
    private static int getPhotoSize(byte[] cbeff) throws InvalidCitizenPhotoDataException {
        try {
            byte[] tagBDBLength = new byte[] { (byte) '_', (byte) '.' };
            int photoBlockSize = 0;
            // Reading cbeff[i + 1] through cbeff[i + 4] near the end of the block can go past it.
            // The resulting exception is caught below and rethrown as
            // InvalidCitizenPhotoDataException.
            for (int i = 0; i < cbeff.length; i++) {
                if (tagBDBLength[0] == cbeff[i] && tagBDBLength[1] == cbeff[i + 1]) {
                    String val1 = new String(Hex.encodeHex(new byte[] { cbeff[i + 3] }));
                    String val2 = new String(Hex.encodeHex(new byte[] { cbeff[i + 4] }));
                    String val = (val1 + val2);
                    photoBlockSize = Integer.parseInt(val, 16);
                    return photoBlockSize;
                }
            }
            return photoBlockSize;
        } catch (Exception e) {
            throw new InvalidCitizenPhotoDataException("Photo not supported", e);
        }
    }
}
