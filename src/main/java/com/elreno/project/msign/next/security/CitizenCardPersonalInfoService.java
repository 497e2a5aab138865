/*
 * Reads the citizen card's identity data, photo and notepad through the provider's shared
 * middleware interface and packs them into a CCPersonalInfo. The provider's service factory
 * creates it with the provider, the "CC" algorithm name and the current callback handler.
 * getPersonalInfo runs the steps in order: get or initialise the card interface, read the personal
 * data again, read the photo again, read the notepad, then copy everything into the result. Before
 * each read it clears state on the PteidBean singleton, so the card is read again and earlier data
 * is not reused.
 */
package com.elreno.project.msign.next.security;

import com.elreno.project.msign.next.common.device.domain.CCPersonalInfo;
import com.elreno.projects.middleware.pteid.beans.PteidBean;
import com.elreno.projects.middleware.pteid.exceptions.CitizenDataException;
import com.elreno.projects.middleware.pteid.exceptions.PTAPIException;
import com.elreno.projects.middleware.pteid.interfaces.PTeidInterface;

import java.security.GeneralSecurityException;
import java.security.Provider;

import javax.security.auth.callback.CallbackHandler;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class CitizenCardPersonalInfoService {

    private static final Log LOG = LogFactory.getLog(CitizenCardPersonalInfoService.class.getName());
    private Provider provider;
    private CallbackHandler callbackHandler;

    public CitizenCardPersonalInfoService(Provider provider, String type, CallbackHandler callbackHandler) {
        this.provider = provider;
        this.callbackHandler = callbackHandler;
    }

    /**
     * Assumes the provider is a CitizenCardProvider. The handler is pushed to it before
     * getPteInterface because the provider builds the interface lazily, with whatever handler it
     * holds at first use. A null channel means no card is connected yet, so init() selects a
     * reader and opens the channel.
     */
    private PTeidInterface getPTeidInterface() throws PTAPIException {
        CitizenCardProvider provider = (CitizenCardProvider) this.provider;
        provider.setCallbackHandler(callbackHandler);
        PTeidInterface pteid = provider.getPteInterface();
        if (pteid.getCardChannel() == null) {
            // No card -> initialize
            pteid.init();
        }

        return pteid;
    }

    /**
     * Uses an interface the caller has already initialised, so unlike the no-argument overload it
     * never connects to a card itself.
     */
    public PteidBean getPersonalData(PTeidInterface pteid) throws CitizenDataException, PTAPIException {
        LOG.info("Retrieving personal data...");
        // Force get personal data on purpose (NO CACHE)
        PteidBean.getInstance().setLoaded(false);
        return pteid.getPersonalData();
    }
    
    public PteidBean getPersonalData() throws CitizenDataException, PTAPIException {

        PTeidInterface pteid = getPTeidInterface();
        LOG.info("Retrieving personal data...");
        
        // Force get personal data on purpose (NO CACHE)
        PteidBean.getInstance().setLoaded(false);
        return pteid.getPersonalData();
    }

    /**
     * Every failure, including the RuntimeException thrown when init cannot select or connect a
     * reader, and card read errors, surfaces as a GeneralSecurityException carrying the original
     * cause.
     */
    public CCPersonalInfo getPersonalInfo() throws GeneralSecurityException {

        try {

            PTeidInterface pteid = getPTeidInterface();

            // Get personal data
            PteidBean personalData = getPersonalData(pteid);
            LOG.debug(personalData.toString());

            LOG.info("Retrieving photo data...");
            // Force get photo on purpose (NO CACHE)
            PteidBean.getInstance().setPhoto(null);
            // Get photo
            byte[] photoDataJpeg2000 = pteid.getPhoto();
            // The photo is attached to the bean returned for the personal data, so
            // buildCCPersonalInfo finds it there.
            personalData.setPhoto(photoDataJpeg2000);
            
            String notepad = pteid.getNotepad();

            // Prep result object
            return buildCCPersonalInfo(personalData, notepad);

        } catch (Exception e) {
            LOG.debug(e.getMessage(), e);
            throw new GeneralSecurityException(e.getMessage(), e);
        }

    }

    public CCPersonalInfo buildCCPersonalInfo(PteidBean personalData, String notepad) {
        // Prep result object
        CCPersonalInfo p = new CCPersonalInfo();
        p.setIssuingEntity(personalData.getIssuingEntity());
        p.setCountry(personalData.getCountry());
        p.setDocType(personalData.getDocType());
        p.setDocNumber(personalData.getDocNumber());
        p.setPan(personalData.getPan());
        p.setDocVersion(personalData.getDocVersion());
        p.setIssuanceDate(personalData.getIssuanceDate());
        p.setRequestOffice(personalData.getRequestOffice());
        p.setExpiryDate(personalData.getExpiryDate());
        p.setSurname(personalData.getSurname());
        p.setName(personalData.getName());
        p.setSex(personalData.getSex());
        p.setNationality(personalData.getNationality());
        p.setBirthday(personalData.getBirthday());
        p.setHeight(personalData.getHeight());
        p.setMotherSurname(personalData.getMotherSurname());
        p.setMotherName(personalData.getMotherName());
        p.setFatherSurname(personalData.getFatherSurname());
        p.setFatherName(personalData.getFatherName());
        p.setAdditionalInfo(personalData.getAdditionalInfo());
        p.setNumBI(personalData.getNumBI());
        p.setNumNIF(personalData.getNumNIF());
        p.setNumSS(personalData.getNumSS());
        p.setNumSNS(personalData.getNumSNS());
        p.setNotepad(notepad);
        // Base64 output is plain ASCII, so turning it into a String with the default charset
        // yields the encoded text unchanged.
        p.setPhotoBase64(new String(Base64.encodeBase64(personalData.getPhoto())));

        return p;

    }
}
