package com.elreno.project.msign.next.core.service;

import com.elreno.project.msign.next.core.exception.CitizenCardReaderException;
import com.elreno.project.msign.next.core.model.PersonAddressData;
import com.elreno.project.msign.next.core.model.PersonData;

import java.security.cert.Certificate;

/**
 * Interface for the Citizen card service
 *
 */
public interface CitizenCardReaderService {

    /**
     * Reads the citizen card person data and returns the {@link PersonData}
     *
     * @param withAddress
     * @param withPhoto
     * @param withCertificates
     * @param pinAddress
     * @return the {@link PersonData}
     * @throws CitizenCardReaderException
     */
    PersonData readCitizenCardPersonData(boolean withAddress, boolean withPhoto, boolean withCertificates, String pinAddress) throws CitizenCardReaderException;

    /**
     * Reads the citizen card person public data and returns the {@link PersonData}
     *
     * @param withPhoto
     * @return the {@link PersonData}
     * @throws CitizenCardReaderException
     */
    PersonData readCitizenCardPublicData(boolean withPhoto) throws CitizenCardReaderException;

    /**
     * Reads the citizen card address data and returns the {@link PersonAddressData}
     *
     * @param pinAddress
     * @return the {@link PersonAddressData}
     * @throws CitizenCardReaderException
     */
    PersonAddressData readCitizenCardAddress(String pinAddress) throws CitizenCardReaderException;

    /**
     * Reads the citizen card person and address data and returns the {@link PersonAddressData}
     *
     * @param pinAddress
     * @return the {@link PersonAddressData}
     * @throws CitizenCardReaderException
     */
    PersonAddressData readCitizenCardPersonAddressData(String pinAddress) throws CitizenCardReaderException;

    /**
     * Reads the citizen card person data and returns the {@link PersonData}
     *
     * @return the {@link PersonData}
     * @throws CitizenCardReaderException
     */
    PersonData readCitizenCardPerson() throws CitizenCardReaderException;

    /**
     * Reads the signature single certificate
     *
     * @return the signature certificate
     * @throws CitizenCardReaderException
     */
    Certificate readSignatureCertificate() throws CitizenCardReaderException;
}
