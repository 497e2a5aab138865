/*
 * Reads a certificate file from the card by selecting the IAS file given by certFile. It then
 * reads it with the readBinary overload that takes no length or offset. Channel and APDU-response
 * failures are logged and rethrown as CertificatesException with their own error codes. A utility
 * failure gets the caller's mError prefix joined with R_00.
 */
package com.elreno.projects.middleware.pteid.managers;

import com.elreno.components.scardinspector.exceptions.APDURespException;
import com.elreno.components.scardinspector.exceptions.GeneralCardsUtilsException;
import com.elreno.components.scardinspector.utils.GeneralCardsUtils;
import com.elreno.components.smartcard.CardChannel;
import com.elreno.projects.middleware.pteid.enums.Errors;
import com.elreno.projects.middleware.pteid.exceptions.CertificatesException;
import com.elreno.projects.middleware.pteid.exceptions.PteidCardChannelException;
import com.elreno.projects.middleware.pteid.utils.PTeidAPDUUtils;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class CertificatesManager extends Managers {

    private final static Log LOG = LogFactory.getLog(CertificatesManager.class);


    public CertificatesManager(CardChannel cardChannel) {
        super(cardChannel);
    }


    /**************************************************************
     * Card Certificates reading manager
     **************************************************************/

    public byte[] readCert(byte[] certFile, String mError) throws CertificatesException {
        // Stays null only when a step throws, and in that case it is never returned, so a normal
        // return carries what readBinary produced.
        byte[] vData = null;

        try {
            PTeidAPDUUtils.selectIasFile(getCardChannel(), certFile);
            // Unlike the card and citizen data readers, this read passes no length, so how much is
            // read is left to GeneralCardsUtils.
            vData = GeneralCardsUtils.readBinary(getCardChannel());
        } catch (PteidCardChannelException e) {
            LOG.error(e.getMessage(), e);
            throw new CertificatesException(e.getMessage(), e.getErrorCode(), e);
        } catch (APDURespException e) {
            LOG.error(e.getMessage(), e);
            throw new CertificatesException(e.getMessage(), e.getErrorCode(), e);
        } catch (GeneralCardsUtilsException e) {
            LOG.error(e.getMessage(), e);
            throw new CertificatesException(e.getMessage(), mError + Errors.R_00, e);
        }
        return vData;
    }
}
