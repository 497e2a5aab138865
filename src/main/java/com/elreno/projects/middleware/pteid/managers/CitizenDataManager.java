/*
 * Reads citizen files from the card. Plain data and the photo are read by selecting an IAS file
 * and reading binary data. The address is read by first presenting the address PIN and then
 * selecting and reading its file. Channel and APDU failures keep their own error codes when
 * rethrown as CitizenDataException. Other failures get the caller's mError prefix with an R_
 * suffix that differs by step, so a missing PIN can be told apart from a failed read.
 */
package com.elreno.projects.middleware.pteid.managers;

import com.elreno.components.scardinspector.exceptions.APDURespException;
import com.elreno.components.scardinspector.exceptions.GeneralCardsUtilsException;
import com.elreno.components.scardinspector.utils.GeneralCardsUtils;
import com.elreno.components.smartcard.CardChannel;
import com.elreno.projects.middleware.pteid.apdus.PteidAPDU;
import com.elreno.projects.middleware.pteid.enums.Errors;
import com.elreno.projects.middleware.pteid.exceptions.CitizenDataException;
import com.elreno.projects.middleware.pteid.exceptions.PteidCardChannelException;
import com.elreno.projects.middleware.pteid.exceptions.WrongPinException;
import com.elreno.projects.middleware.pteid.utils.PTeidAPDUUtils;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class CitizenDataManager extends Managers {

    private final static Log LOG = LogFactory.getLog(CitizenDataManager.class);


    public CitizenDataManager(CardChannel cardChannel) {
        super(cardChannel);
    }


    /**************************************************************
     * Citizen Data reading manager
     **************************************************************/

    public byte[] getCitizenData(byte[] efFile, int length, String mError) throws CitizenDataException {
        byte[] vData = null;
        try {
            // The select must come first so that the length bytes read come from efFile.
            PTeidAPDUUtils.selectIasFile(getCardChannel(), efFile);
            vData = GeneralCardsUtils.readBinary(getCardChannel(), length);
        } catch (PteidCardChannelException e) {
            LOG.error(e.getMessage(), e);
            throw new CitizenDataException(e.getMessage(), e.getErrorCode(), e);
        } catch (APDURespException e) {
            LOG.error(e.getMessage(), e);
            throw new CitizenDataException(e.getMessage(), e.getErrorCode(), e);
        } catch (GeneralCardsUtilsException e) {
            LOG.error(e.getMessage(), e);
            throw new CitizenDataException(e.getMessage(), mError + Errors.R_00, e);
        }
        return vData;
    }

    public byte[] getCitizenPhoto(byte[] efFile, int beginByte, int length, String mError) throws CitizenDataException {
        byte[] vData = null;
        try {
            // The photo file is read from offset beginByte for length bytes.
            PTeidAPDUUtils.selectIasFile(getCardChannel(), efFile);
            vData = GeneralCardsUtils.readBinary(getCardChannel(), beginByte, length);
        } catch (PteidCardChannelException e) {
            LOG.error(e.getMessage(), e);
            throw new CitizenDataException(e.getMessage(), e.getErrorCode(), e);
        } catch (APDURespException e) {
            LOG.error(e.getMessage(), e);
            throw new CitizenDataException(e.getMessage(), e.getErrorCode(), e);
        } catch (GeneralCardsUtilsException e) {
            LOG.error(e.getMessage(), e);
            throw new CitizenDataException(e.getMessage(), mError + Errors.R_00, e);
        }
        return vData;
    }

    public byte[] getCitizenAddress(byte[] selectCitizenAddress, int citizenFilesize, String pinValue, String mError)
            throws CitizenDataException, WrongPinException {
        byte[] vData = null;
        try {
            //TODO set this in a util
            if (pinValue == null) {
                LOG.error("Address PIN required");
                throw new CitizenDataException("Address PIN required", mError + Errors.R_00);
            }
            // encodingPIN receives mError plus R_10 as the error code to use for its own failures.
            byte[] pinPad = PTeidAPDUUtils.encodingPIN(pinValue, mError + Errors.R_10);

            LOG.debug("Insert credentials");
            // Builds the verify command from the insert-PIN header, the address PIN reference and
            // the encoded PIN bytes, with (byte) -1 as the last argument.
            byte[] apdu = PTeidAPDUUtils.createPinAPDU(
                    PteidAPDU.getInsertPinHeader(),
                    PteidAPDU.getRefAddrPinCommand(),
                    pinPad,
                    (byte) -1);

            // insertPIN runs first, so the select and read below happen only if it returns without
            // throwing.
            PTeidAPDUUtils.insertPIN(getCardChannel(), apdu);

            // Selects with the caller's selectCitizenAddress command through selectSepecifcFile
            // instead of selectIasFile with a file id.
            PTeidAPDUUtils.selectSepecifcFile(getCardChannel(), selectCitizenAddress);

            // Reads with no length, so the size of the address data is left to GeneralCardsUtils.
            vData = GeneralCardsUtils.readBinary(getCardChannel());
        } catch (PteidCardChannelException e) {
            LOG.error(e.getMessage(), e);
            throw new CitizenDataException(e.getMessage(), e.getErrorCode(), e);
        } catch (APDURespException e) {
            LOG.error(e.getMessage(), e);
            throw new CitizenDataException(e.getMessage(), e.getErrorCode(), e);
        } catch (GeneralCardsUtilsException e) {
            LOG.error(e.getMessage(), e);
            // Utility failures here use R_20, because R_00 and R_10 already mark the missing PIN
            // and PIN encoding.
            throw new CitizenDataException(e.getMessage(), mError + Errors.R_20, e);
        }
        return vData;
    }
}
