/*
 * Reads card data files over the channel held by the Managers base class. Each read selects an IAS
 * file and then reads binary data, either from the start or from a given offset. Channel and APDU
 * failures are rethrown as CardDataException with their own error codes, while utility failures
 * get the caller's mError prefix joined with R_00. convertCIAinfo turns raw CIA bytes into text
 * with the PAN in hex, the manufacturer and the card type on separate lines.
 */
package com.elreno.projects.middleware.pteid.managers;

import com.elreno.components.scardinspector.exceptions.APDURespException;
import com.elreno.components.scardinspector.exceptions.GeneralCardsUtilsException;
import com.elreno.components.scardinspector.utils.GeneralCardsUtils;
import com.elreno.components.smartcard.CardChannel;
import com.elreno.projects.middleware.pteid.enums.Errors;
import com.elreno.projects.middleware.pteid.exceptions.CardDataException;
import com.elreno.projects.middleware.pteid.exceptions.PteidCardChannelException;
import com.elreno.projects.middleware.pteid.utils.PTeidAPDUUtils;

import java.io.UnsupportedEncodingException;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class CardDataManager extends Managers {

    private final static Log LOG = LogFactory.getLog(CardDataManager.class);


    public CardDataManager(CardChannel cardChannel) {
        super(cardChannel);
    }


    /**************************************************************
     * Card Data reading manager
     **************************************************************/

    public byte[] getCardData(byte[] efFile, int length, String mError) throws CardDataException {
        // The file is selected before readBinary because READ BINARY reads from the currently
        // selected file; length is passed straight through.
        byte[] vData = null;
        try {
            PTeidAPDUUtils.selectIasFile(getCardChannel(), efFile);
            vData = GeneralCardsUtils.readBinary(getCardChannel(), length);
        } catch (PteidCardChannelException e) {
            LOG.error(e.getMessage(), e);
            throw new CardDataException(e.getMessage(), e.getErrorCode(), e);
        } catch (APDURespException e) {
            LOG.error(e.getMessage(), e);
            throw new CardDataException(e.getMessage(), e.getErrorCode(), e);
        } catch (GeneralCardsUtilsException e) {
            LOG.error(e.getMessage(), e);
            // This utility exception carries no code of its own, so the caller's mError prefix
            // plus R_00 identifies it.
            throw new CardDataException(e.getMessage(), mError + Errors.R_00, e);
        }
        return vData;
    }

    public byte[] getFileData(byte[] efFile, int init, int length, String mError) throws CardDataException {
        // Same as getCardData, but reading starts at offset init instead of at the start of the
        // file.
        byte[] vData = null;
        try {
            PTeidAPDUUtils.selectIasFile(getCardChannel(), efFile);
            vData = GeneralCardsUtils.readBinary(getCardChannel(), init, length);
        } catch (PteidCardChannelException e) {
            LOG.error(e.getMessage(), e);
            throw new CardDataException(e.getMessage(), e.getErrorCode(), e);
        } catch (APDURespException e) {
            LOG.error(e.getMessage(), e);
            throw new CardDataException(e.getMessage(), e.getErrorCode(), e);
        } catch (GeneralCardsUtilsException e) {
            LOG.error(e.getMessage(), e);
            throw new CardDataException(e.getMessage(), mError + Errors.R_00, e);
        }
        return vData;
    }

    public String convertCIAinfo(byte[] data, String mError) throws CardDataException {
        int offset = 6;
        String result;

        // Needs at least offset + 2 + 3 = 11 bytes; null or shorter data takes the R_10 branch
        // below without reading anything.
        if (data != null && data.length >= (offset + 2 + 3)) {

            LOG.debug("Enconding CIA info : " + new String(Hex.encodeHex(data)));
            StringBuilder sciainfo = new StringBuilder();

            // Each field is a length byte followed by its value: PAN, manufacturer, card type
            byte size = data[offset];
            // size is the PAN length stored at data[6]; the PAN is appended as lowercase hex.
            byte[] tPAN = new byte[size];
            System.arraycopy(data, offset + 1, tPAN, 0, tPAN.length);
            sciainfo.append(new String(Hex.encodeHex(tPAN)));

            // One byte after the PAN is passed over before the manufacturer length: with an 8-byte
            // PAN at 7..14, byte 15 is skipped, the length is read at 16 and the manufacturer
            // starts at 17.
            size = data[offset + tPAN.length + 1 + 1];
            byte[] tManufacturer = new byte[size];
            System.arraycopy(data, offset + tPAN.length + 1 + 2, tManufacturer,
                    0, tManufacturer.length);
            try {
                // The manufacturer is decoded as UTF-8 and framed by newlines, so the output reads
                // PAN, manufacturer and card type on one line each.
                sciainfo.append("\n" + new String(tManufacturer, "UTF-8") + "\n");
            } catch (UnsupportedEncodingException e) {
                LOG.error(e.getMessage(), e);
                // R_20 here and R_30 for the card type tell the caller which decode failed.
                throw new CardDataException(e.getMessage(), mError + Errors.R_20, e);
            }

            // Same pattern again: with an 8-byte PAN and a 4-byte manufacturer ending at 20, byte
            // 21 is skipped, the card type length is at 22 and its value starts at 23.
            size = data[offset + tPAN.length + 1 + 1 +
                    tManufacturer.length + 2];
            byte[] tCardType = new byte[size];
            System.arraycopy(
                    data,
                    offset + tPAN.length + 1 + 2 + tManufacturer.length + 2,
                    tCardType, 0, tCardType.length);
            try {
                sciainfo.append(new String(tCardType, "UTF-8") + "\n");
            } catch (UnsupportedEncodingException e) {
                LOG.error(e.getMessage(), e);

                throw new CardDataException(e.getMessage(), mError + Errors.R_30, e);
            }
            result = sciainfo.toString();
        } else {
            // The code is mError plus R_10, and the message names the bounds error that this check
            // avoids.
            throw new CardDataException("ArrayIndexOutOfBoundsException", mError + Errors.R_10);
        }

        return result;
    }
}
