/*
 * Talks to an IAS5 citizen card over a shared CommunicationHandler by sending ISO 7816 APDUs and
 * checking their status words. Public identity files (citizen data, photo, MRZ, SOD) are read from
 * the national-data applet. Certificates, the token serial number, ECDH parameters, the address
 * PIN check and hash signing all go through the EID applet. Every public read selects its applet
 * and then its file before reading, because the card keeps the current selection between commands.
 * Signing runs a fixed sequence: hash the stream locally, verify the PIN, restore a security
 * environment, set the signature template, send the hash, then compute the signature.
 */
package com.elreno.components.ccim.cc.prt.ias5.service;

import com.elreno.components.ccim.cc.prt.common.dto.address.AddressData;
import com.elreno.components.ccim.cc.prt.common.dto.applet.PortugueseCitizenCardApplet;
import com.elreno.components.ccim.cc.prt.common.dto.citizen.CitizenData;
import com.elreno.components.ccim.cc.prt.common.dto.citizen.CitizenPhotoData;
import com.elreno.components.ccim.cc.prt.common.dto.citizen.MRZData;
import com.elreno.components.ccim.cc.prt.common.dto.dhparams.DHParams;
import com.elreno.components.ccim.cc.prt.common.dto.signature.DigestAlgorithm;
import com.elreno.components.ccim.cc.prt.common.dto.signature.PrivateKeyType;
import com.elreno.components.ccim.cc.prt.common.exception.AppletSelectionException;
import com.elreno.components.ccim.cc.prt.common.exception.InvalidCertificateDataException;
import com.elreno.components.ccim.cc.prt.common.exception.InvalidCitizenDataException;
import com.elreno.components.ccim.cc.prt.common.exception.InvalidCitizenPhotoDataException;
import com.elreno.components.ccim.cc.prt.common.exception.InvalidMRZDataException;
import com.elreno.components.ccim.cc.prt.common.exception.InvalidMethodParameterException;
import com.elreno.components.ccim.cc.prt.common.exception.InvalidPinFormatException;
import com.elreno.components.ccim.cc.prt.common.exception.InvalidSodDataException;
import com.elreno.components.ccim.cc.prt.common.exception.PinBlockedException;
import com.elreno.components.ccim.cc.prt.common.exception.UnsupportedCitizenCardFile;
import com.elreno.components.ccim.cc.prt.common.exception.WrongPinException;
import com.elreno.components.ccim.cc.prt.common.service.IPortugueseCitizenCardService;
import com.elreno.components.ccim.cc.prt.ias5.constant.apdu.APDUConstantsIAS5;
import com.elreno.components.ccim.cc.prt.ias5.parser.CertificatesDataParserIAS5;
import com.elreno.components.ccim.cc.prt.ias5.parser.CitizenDataParserIAS5;
import com.elreno.components.ccim.cc.prt.ias5.parser.MRZDataParserIAS5;
import com.elreno.components.ccim.cc.prt.ias5.parser.PhotoDataParserIAS5;
import com.elreno.components.ccim.cc.prt.ias5.parser.SODDataParserIAS5;
import com.elreno.components.ccim.common.dto.RequestAPDU;
import com.elreno.components.smartcard.ResponseAPDU;
import com.elreno.components.ccim.common.exception.InvalidApduResponseException;
import com.elreno.components.ccim.common.handler.CommunicationHandler;
import com.elreno.components.ccim.common.util.apdu.APDUUtils;
import com.elreno.components.ccim.common.util.bytearray.ByteArrayUtils;
import com.elreno.components.ccim.common.util.hex.HexUtils;
import com.elreno.components.ccim.common.util.signature.EcdsaUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implements the service interface for the IAS5 card generation; getAddressData,
 * getDiffieHellmanParams and the key-agreement, CV-certificate and internal-authenticate
 * operations throw UnsupportedOperationException instead of contacting the card.
 */
public class PortugueseCitizenCardServiceIAS5 implements IPortugueseCitizenCardService {
    private static final Logger logger = LoggerFactory.getLogger(PortugueseCitizenCardServiceIAS5.class);

    /**
     * Single channel used by every exchange in this class; the card's selected applet, selected
     * file and security environment persist between calls, so each public method re-establishes
     * the selection it depends on.
     */
    private final CommunicationHandler communicationHandler;

    public PortugueseCitizenCardServiceIAS5(CommunicationHandler communicationHandler) {
        this.communicationHandler = communicationHandler;
    }

    /**
     * Sends a select command to the IAS5 (national data) card applet
     *
     * @throws AppletSelectionException
     */
    public void selectCitizenCardIAS5Applet() throws AppletSelectionException {
        logger.debug("Selecting card applet: IAS5");

        // A failed selection is reported as a boolean by selectCardApplet and turned into an
        // AppletSelectionException here, so callers never read files from whichever applet was
        // selected before.
        boolean appletSelected = selectCardApplet(APDUConstantsIAS5.SELECT_CARD_APPLET_NATIONAL_DATA);

        if (!appletSelected) {
            throw new AppletSelectionException("An error occurred selecting the IAS5 applet");
        }


    }

    /**
     * Sends a select command to the EID card applet
     *
     * @throws AppletSelectionException
     */
    public void selectCitizenCardEIDApplet() throws AppletSelectionException {
        logger.debug("Selecting card applet: EID");

        // Same pattern as the national-data selection, but for the EID applet, which every
        // certificate, PIN and signing operation below expects to be selected first.
        boolean appletSelected = selectCardApplet(APDUConstantsIAS5.SELECT_CARD_APPLET_EID);

        if (!appletSelected) {
            throw new AppletSelectionException("An error occurred selecting the EID applet");
        }
    }

    /**
     * Selects the card applet (EID or IAS5)
     *
     * @param apdu the card applet selection apdu
     * @return true if selected with success, false otherwise
     */
    private boolean selectCardApplet(byte[] apdu) {
        logger.debug("Selecting card applet");

        RequestAPDU apduToTransmit = new RequestAPDU(apdu);

        try {
            ResponseAPDU responseApdu = APDUUtils.exchangeAPDU(communicationHandler, apduToTransmit);

            // Only SW1 is tested, so for example 0x9000 returns true while 0x6A82 falls through,
            // is logged as hex and returns false.
            if (responseApdu.getSW1() == 0x90) {
                return true;
            }

            String swHexString = HexUtils.intToHexString(responseApdu.getSW());
            logger.warn("Error selecting card applet. SW: {}", swHexString);

            return false;
        } catch (InvalidApduResponseException e) {
            logger.error("An InvalidApduResponseException was thrown in selecting card applet operation: ", e);
            return false;
        }
    }

    /**
     * Send an APDU to select a file
     *
     * @param apdu the select file apdu
     * @throws InvalidApduResponseException
     */
    protected void selectFile(byte[] apdu) throws InvalidApduResponseException {
        /*
         * data: path, sequence of file IDs
         */

        RequestAPDU apduToTransmit = new RequestAPDU(0x00, 0xA4, 0x00, 0x0C, apdu);

        // The command is CLA 00, INS A4 (SELECT) with P1 00 and P2 0C, which under ISO 7816-4 asks
        // the card to return no file control information; the argument is the data field, a path
        // of file IDs.
        ResponseAPDU responseAPDU = APDUUtils.exchangeAPDU(communicationHandler, apduToTransmit);

        // Any SW1 other than 0x90 is treated as failure, including warning codes, and the raw
        // response is logged before throwing.
        if (responseAPDU.getSW1() != 0x90) {
            logger.error("Error selecting folder. {}", responseAPDU);
            throw new InvalidApduResponseException("Error selecting file.");
        }

    }

    /**
     *
     * Sends a select file command to the citizen card applet
     *
     * @param file the file to select
     * @throws UnsupportedCitizenCardFile
     * @throws InvalidApduResponseException
     */
    protected void selectFolderAndFile(APDUConstantsIAS5.File file) throws UnsupportedCitizenCardFile, InvalidApduResponseException {
        // The listed constants are accepted and selected by their own stored APDU path; any other
        // File constant falls through to the default branch.
        switch (file) {
            case SOD_DATA:
            case CITIZEN_DATA:
            case MRZ_DATA:
            case PHOTO_DATA:
            case ROOT_CA_CERTIFICATE:
            case AUTHENTICATION_CERTIFICATE_SUB_CA:
            case AUTHENTICATION_CERTIFICATE:
            case SIGNATURE_CERTIFICATE_SUB_CA:
            case SIGNATURE_CERTIFICATE:
                selectFile(file.getApdu());
                return;
            // An enum value outside the list above is rejected before any APDU is sent, so the
            // card selection is left untouched.
            default:
                throw new UnsupportedCitizenCardFile("Unsupported file: " + file.name());
        }
    }

    /**
     *
     * Sequentially reads the content of a file (stores in a buffer and successively executes several Read Binary
     * operations until there is no more data to be read).
     *
     * @param begin the offset for the read binary instruction
     * @param dataLength the amount of data to retrieve from the card
     * @return the read file contents
     * @throws InvalidApduResponseException
     */
    private byte[] readFileContent(int begin, int dataLength) throws InvalidApduResponseException {
        // Builds the result by issuing READ BINARY commands at increasing offsets and appending
        // each response's data to an in-memory buffer until the requested length is reached, the
        // card reports end of file, or a block comes back shorter than 256 bytes.
        logger.info("Reading binary data. offset {} length {}", begin, dataLength);

        // 256 is the largest short-APDU read, and it doubles as the threshold for detecting the
        // last block of the file.
        final int readBufferSize = 256;

        try (ByteArrayOutputStream oStream = new ByteArrayOutputStream(readBufferSize)) {

            boolean finished = false;
            int readData = 0;
            ResponseAPDU resp = null;
            int bytesLeftToRead = dataLength;
            // dataLength acts as an upper bound; callers pass Integer.MAX_VALUE to mean read to
            // the end of the file, relying on the short-block or 0x6282 exits.
            while (bytesLeftToRead > 0 && !finished) {
                try {

                    byte[] command = { 0x00, (byte) 0xB0, 0, 0, 0 };
                    // The absolute offset is begin plus the bytes already read; the first two
                    // bytes returned by intToByteArray become P1 and P2 of the READ BINARY
                    // command.
                    byte[] offset = ByteArrayUtils.intToByteArray(begin + readData);

                    command[2] = offset[0];
                    command[3] = offset[1];
                    // Le is min(bytesLeftToRead, 256) cast to a byte; with Integer.MAX_VALUE left
                    // this is 256, which becomes 0x00, and ISO 7816 reads an Le of 0x00 as 256
                    // bytes.
                    command[4] = (byte) Math.min(bytesLeftToRead, readBufferSize);

                    resp = APDUUtils.exchangeAPDU(communicationHandler, new RequestAPDU(command));

                    // Status 0x6282 (end of file reached before Le bytes) stops the loop but is
                    // not an error; the data returned with it is still appended below.
                    if (resp.getSW() == 0x6282) {
                        logger.info("End of file reached: SW: {}", resp.getSW());
                        finished = true;
                    } else if (resp.getSW() != 0x9000) {
                        logger.error("Card responded with an error while trying to read the data: SW: {}", resp.getSW());
                        throw new InvalidApduResponseException("Card responded with an error while trying to read the data.");
                    }
                } catch (RuntimeException e) {
                    logger.error("Cannot read data from card: {}", resp != null ? resp.toString() : null);
                    throw new InvalidApduResponseException("Cannot read data from card", e);
                }

                // Data from both 0x9000 and 0x6282 responses is written to the buffer before the
                // loop condition is checked again.
                byte[] data = resp.getData();
                try {
                    oStream.write(data);
                } catch (IOException e) {
                    logger.error("Cannot write data to output buffer. Details: {}", e.getMessage());
                    throw new InvalidApduResponseException("Cannot write data to output buffer. Details: " + e.getMessage(), e);
                }

                readData += data.length;
                // Example with dataLength 2000: seven full reads give 1792 bytes, leaving 208, so
                // the eighth command asks for 208 and the loop ends once that block arrives.
                bytesLeftToRead = dataLength - readData;

                logger.debug("Read a total of {} bytes of data from card so far ({} bytes in this iteration)", readData, data.length);

                // A block shorter than 256 bytes is taken as the end of the file even if
                // bytesLeftToRead is still positive.
                if (data.length < readBufferSize) {
                    finished = true;
                }
            }

            logger.info("Returning read data");
            return oStream.toByteArray();
        } catch (IOException e) {
            logger.error("Error while closing stream", e);
            throw new InvalidApduResponseException("Cannot close output buffer. Details: " + e.getMessage(), e);
        }
    }

    /**
     * Creates the verify pin APDU to be transmitted to the card
     * @param pinRef the pin reference
     * @param pin the pin value
     * @return the pin APDU, with the pin padded with 0xFF
     */
    protected byte[] createPinAPDU(byte pinRef, String pin) throws InvalidPinFormatException {
        // The 13-byte command is three header bytes from INSERT_PIN_HEADER, the PIN reference as
        // P2, Lc fixed at 8, and an 8-byte PIN block.
        byte[] encodedPin = encodePin(pin);
        byte[] finalPinAPDU = new byte[13];
        System.arraycopy(APDUConstantsIAS5.INSERT_PIN_HEADER, 0, finalPinAPDU, 0, 3);
        finalPinAPDU[3] = pinRef;
        finalPinAPDU[4] = (byte) 8;
        System.arraycopy(encodedPin, 0, finalPinAPDU, 5, encodedPin.length);
        // The PIN block is padded with 0xFF after the digits, so "1234" becomes 31 32 33 34 FF FF
        // FF FF.
        Arrays.fill(finalPinAPDU, 5 + encodedPin.length, finalPinAPDU.length, (byte)0xFF);

        return finalPinAPDU;
    }

    /**
     * Encodes the pin as ASCII digits.
     *
     * Only allows pins of 4 to 8 numeric characters.
     *
     * @param pin the pin to encode
     * @return the encoded pin
     * @throws InvalidPinFormatException
     */
    protected byte[] encodePin(String pin) throws InvalidPinFormatException {
        // only allow numeric characters from 4 to 8 characters
        Pattern pattern = Pattern.compile("\\d{4,8}");
        // matches() requires the whole string to be 4 to 8 digits; \d without flags covers only
        // ASCII 0-9, and a null pin makes matcher throw NullPointerException.
        Matcher matcher = pattern.matcher(pin);
        if (!matcher.matches()) {
            throw new InvalidPinFormatException("Pin does not match the required format. Only numbers (between 4 and 8 digits) are allowed.");
        }

        final int ascii_number_mask = 0x30;
        byte[] encodedPIN = new byte[pin.length()];

        for (int i = 0; i < pin.length(); i++) {
            // OR-ing with 0x30 leaves an ASCII digit unchanged, so '7' (0x37) stays 0x37 and the
            // PIN is sent as ASCII bytes.
            encodedPIN[i] = (byte) (ascii_number_mask | pin.charAt(i));
        }

        return encodedPIN;
    }

    /**
     * Reports IAS5 without contacting the card.
     */
    @Override
    public PortugueseCitizenCardApplet getCitizenCardAppletType() {
        return PortugueseCitizenCardApplet.IAS5;
    }

    /**
     * Selects the national-data applet, then the citizen data file, reads the whole file and
     * returns the parsed result; parse errors come from CitizenDataParserIAS5.
     */
    @Override
    public CitizenData getCitizenData() throws AppletSelectionException, InvalidApduResponseException, InvalidCitizenDataException, UnsupportedCitizenCardFile {
        selectCitizenCardIAS5Applet();
        selectFolderAndFile(APDUConstantsIAS5.File.CITIZEN_DATA);
        // Integer.MAX_VALUE means "read until the card signals the end", since readFileContent
        // stops on a short block or 0x6282.
        byte[] citizenData = readFileContent(0, Integer.MAX_VALUE);
        return CitizenDataParserIAS5.getCitizenDataFromCitizenCardCitizenData(citizenData);
    }

    /**
     * Same read path as getCitizenData but returns the unparsed bytes.
     */
    @Override
    public byte[] getCitizenDataRawFile() throws AppletSelectionException, InvalidApduResponseException, UnsupportedCitizenCardFile {
        selectCitizenCardIAS5Applet();
        selectFolderAndFile(APDUConstantsIAS5.File.CITIZEN_DATA);
        return readFileContent(0, Integer.MAX_VALUE);
    }

    /**
     * Reads the full photo file from the national-data applet and hands it to PhotoDataParserIAS5.
     */
    @Override
    public CitizenPhotoData getCitizenPhotoData() throws AppletSelectionException, InvalidApduResponseException, InvalidCitizenPhotoDataException, UnsupportedCitizenCardFile {
        selectCitizenCardIAS5Applet();
        selectFolderAndFile(APDUConstantsIAS5.File.PHOTO_DATA);
        byte[] citizenData = readFileContent(0, Integer.MAX_VALUE);
        return PhotoDataParserIAS5.getPhotoData(citizenData);
    }

    /**
     * Reads the full MRZ file from the national-data applet and hands it to MRZDataParserIAS5.
     */
    @Override
    public MRZData getMRZData() throws AppletSelectionException, InvalidApduResponseException, UnsupportedCitizenCardFile, InvalidMRZDataException {
        selectCitizenCardIAS5Applet();
        selectFolderAndFile(APDUConstantsIAS5.File.MRZ_DATA);
        byte[] citizenData = readFileContent(0, Integer.MAX_VALUE);
        return MRZDataParserIAS5.getMRZDataFromCitizenCardCitizenData(citizenData);
    }

    /**
     * The address is not read by this implementation; callers receive
     * UnsupportedOperationException whatever PIN they pass.
     */
    @Override
    public AddressData getAddressData(String pin) {
        throw new UnsupportedOperationException();
    }

    /**
     * The SOD bytes are read in full and returned after processing by SODDataParserIAS5, not as
     * raw file content.
     */
    @Override
    public byte[] getSODData() throws AppletSelectionException, InvalidApduResponseException, UnsupportedCitizenCardFile, InvalidSodDataException {
        selectCitizenCardIAS5Applet();
        selectFolderAndFile(APDUConstantsIAS5.File.SOD_DATA);
        byte[] sodData = readFileContent(0, Integer.MAX_VALUE);
        return SODDataParserIAS5.processSodFromCitizenCardSodData(sodData);
    }

    /**
     * This operation and the mutual-authentication helpers that follow throw
     * UnsupportedOperationException; the IAS5 flow uses generalAuthenticate and the prebuilt APDU
     * sequence instead.
     */
    @Override
    public boolean verifyKeyAgreement(String kifd) {
        throw new UnsupportedOperationException();
    }

    @Override
    public String getKICC() {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean verifyCertCVIFD(String cvCert) {
        throw new UnsupportedOperationException();
    }

    @Override
    public String getPkIdfAut(String cvCert) {
        throw new UnsupportedOperationException();
    }

    @Override
    public String generateMutualAuthenticationChallenge(String chr) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean verifySignedChallenge(String signedChallenge) {
        throw new UnsupportedOperationException();
    }

    @Override
    public String mseInternalAuthCmd(String setSECommand) {
        throw new UnsupportedOperationException();
    }

    @Override
    public String internalAuthCmd(String internalAuthenticateCommand) {
        throw new UnsupportedOperationException();
    }

    /**
     * Certificates live in the EID applet; the root CA read is capped at 2000 bytes, while the
     * other certificates below allow 2500.
     */
    @Override
    public byte[] getRootCertificate() throws AppletSelectionException, InvalidApduResponseException, UnsupportedCitizenCardFile, InvalidCertificateDataException {
        selectCitizenCardEIDApplet();
        selectFolderAndFile(APDUConstantsIAS5.File.ROOT_CA_CERTIFICATE);
        byte[] certificateData = readFileContent(0, 2000);
        return CertificatesDataParserIAS5.processCertificateFromCitizenCardCertificateData(certificateData);
    }

    /**
     * Reads at most 2500 bytes of the signature sub-CA certificate and returns what the
     * certificate parser produces from them.
     */
    @Override
    public byte[] getSignatureIntermediateRootCertificate() throws AppletSelectionException, InvalidApduResponseException, UnsupportedCitizenCardFile, InvalidCertificateDataException {
        selectCitizenCardEIDApplet();
        selectFolderAndFile(APDUConstantsIAS5.File.SIGNATURE_CERTIFICATE_SUB_CA);
        byte[] certificateData = readFileContent(0, 2500);
        return CertificatesDataParserIAS5.processCertificateFromCitizenCardCertificateData(certificateData);
    }

    /**
     * Same flow as the sub-CA read, selecting the signature certificate file instead.
     */
    @Override
    public byte[] getSignatureCertificate() throws AppletSelectionException, InvalidApduResponseException, UnsupportedCitizenCardFile, InvalidCertificateDataException {
        selectCitizenCardEIDApplet();
        selectFolderAndFile(APDUConstantsIAS5.File.SIGNATURE_CERTIFICATE);
        byte[] certificateData = readFileContent(0, 2500);
        return CertificatesDataParserIAS5.processCertificateFromCitizenCardCertificateData(certificateData);
    }

    /**
     * Same flow, selecting the authentication sub-CA certificate file.
     */
    @Override
    public byte[] getAuthenticationIntermediateRootCertificate() throws AppletSelectionException, InvalidApduResponseException, UnsupportedCitizenCardFile, InvalidCertificateDataException {
        selectCitizenCardEIDApplet();
        selectFolderAndFile(APDUConstantsIAS5.File.AUTHENTICATION_CERTIFICATE_SUB_CA);
        byte[] certificateData = readFileContent(0, 2500);
        return CertificatesDataParserIAS5.processCertificateFromCitizenCardCertificateData(certificateData);
    }

    /**
     * Same flow, selecting the authentication certificate file.
     */
    @Override
    public byte[] getAuthenticationCertificate() throws AppletSelectionException, InvalidApduResponseException, UnsupportedCitizenCardFile, InvalidCertificateDataException {
        selectCitizenCardEIDApplet();
        selectFolderAndFile(APDUConstantsIAS5.File.AUTHENTICATION_CERTIFICATE);
        byte[] certificateData = readFileContent(0, 2500);
        return CertificatesDataParserIAS5.processCertificateFromCitizenCardCertificateData(certificateData);
    }

    @Override
    public DHParams getDiffieHellmanParams() {
        throw new UnsupportedOperationException();
    }

    /**
     * Sends the fixed serial-number APDU on the EID applet and returns part of its response as a
     * hex string.
     */
    @Override
    public String getTokenSerialNumber() throws AppletSelectionException, InvalidApduResponseException {
        selectCitizenCardEIDApplet();

        RequestAPDU apduToTransmit = new RequestAPDU(APDUConstantsIAS5.GET_TOKEN_SERIAL_NUMBER);

        ResponseAPDU responseApdu = APDUUtils.exchangeAPDU(communicationHandler, apduToTransmit);

        if (responseApdu.getSW1() != 0x90) {
            String swHexString = HexUtils.intToHexString(responseApdu.getSW());
            logger.error("Error in get token serial number operation. SW: {}", swHexString);
            throw new InvalidApduResponseException("Error in get token serial number operation.");
        }

        // The serial number is the 8 bytes starting at index 13 of the response data, that is,
        // indices 13 to 20.
        byte[] serialNumberBytes = ByteArrayUtils.cloneByteArray(responseApdu.getData(), 13, 8);

        return HexUtils.bytesToHexString(serialNumberBytes);
    }

    /**
     * Collects five parameters from the EID applet with GET_DIFFIE_HELLMAN_PARAM_BASE_APDU and
     * returns them concatenated in request order.
     */
    @Override
    public byte[] getECDHParams() throws AppletSelectionException, InvalidApduResponseException {

        selectCitizenCardEIDApplet();

        // The selector bytes -127 to -123 are 0x81 to 0x85; each request strips the first 10 bytes
        // of its response.
        byte[] param1 = getDiffieHellmanParam((byte) -127, 10);
        byte[] param2 = getDiffieHellmanParam((byte) -126, 10);
        byte[] param3 = getDiffieHellmanParam((byte) -125, 10);
        byte[] param4 = getDiffieHellmanParam((byte) -124, 10);
        byte[] param5 = getDiffieHellmanParam((byte) -123, 10);

        // Each parameter starts where the previous one ends; for example, lengths 20, 30 and 40
        // put the third parameter at index 50.
        byte[] ecdhParams = new byte[param1.length + param2.length + param3.length + param4.length + param5.length];
        System.arraycopy(param1, 0, ecdhParams, 0, param1.length);
        System.arraycopy(param2, 0, ecdhParams, param1.length, param2.length);
        System.arraycopy(param3, 0, ecdhParams, param1.length + param2.length, param3.length);
        System.arraycopy(param4, 0, ecdhParams, param1.length + param2.length + param3.length, param4.length);
        System.arraycopy(param5, 0, ecdhParams, param1.length + param2.length + param3.length + param4.length, param5.length);

        return ecdhParams;
    }

    /**
     * Fills index 13 of a copy of the base APDU with the selector, sends it, requires SW1 0x90 and
     * non-empty data, and returns the data without its first offset bytes.
     */
    protected byte[] getDiffieHellmanParam(byte specificByte, int offset) throws InvalidApduResponseException {

        // The shared constant is cloned so that setting the selector byte never changes the
        // template used by later calls.
        byte[] dhParamAPDU = APDUConstantsIAS5.GET_DIFFIE_HELLMAN_PARAM_BASE_APDU.clone();

        dhParamAPDU[13] = specificByte;

        RequestAPDU requestDHParamAPDU = new RequestAPDU(dhParamAPDU);

        ResponseAPDU responseApdu = APDUUtils.exchangeAPDU(communicationHandler, requestDHParamAPDU);

        if (responseApdu.getSW1() != 0x90) {
            String swHexString = HexUtils.intToHexString(responseApdu.getSW());
            logger.error("Error in get diffie hellman parameter operation. SW: {}", swHexString);
            throw new InvalidApduResponseException("Error in get diffie hellman parameter operation.");
        }

        byte[] responseApduBytes =  responseApdu.getData();

        if (responseApduBytes == null || responseApduBytes.length == 0) {
            logger.error("Invalid diffie hellman parameter response apdu data: null or empty");
            throw new InvalidApduResponseException("Invalid diffie hellman parameter response apdu data: null or empty");
        }

        // A response of n bytes yields n minus offset bytes; with offset 10, a 75-byte response
        // gives 65 bytes.
        byte[] dhParamBytesOffset = new byte[responseApduBytes.length - offset];
        System.arraycopy(responseApduBytes, offset, dhParamBytesOffset, 0, responseApduBytes.length - offset);

        return dhParamBytesOffset;
    }

    /**
     * Sends MSE SET ECDH and then a GENERAL AUTHENTICATE carrying the caller's hex-encoded kifd,
     * and returns the card's key, taken from the response, as hex.
     */
    @Override
    public String generalAuthenticate(String kifd) throws InvalidMethodParameterException, InvalidApduResponseException {
        if (kifd == null || kifd.isEmpty()) {
            logger.info("Invalid kifd parameter: null or empty");
            throw new InvalidMethodParameterException("kifd must not be null or empty", "kifd");
        }

        byte[] kifdBytes = HexUtils.hexStringToBytes(kifd);

        int kiccOffset = 4;
        int kiccLength = kifdBytes.length;
        // Lc is the kifd length plus 4, and the key read back from the card is expected to be as
        // long as kifd; a 65-byte kifd gives Lc 69 and a 65-byte result.
        byte lc = (byte) (kifdBytes.length + 4);

        // Assemble the general authenticate APDU command
        byte[] generalAuthAPDU = new byte[APDUConstantsIAS5.GENERAL_AUTH_BASE_APDU.length + 1 + APDUConstantsIAS5.GENERAL_AUTH_TLV.length + 1 + kifdBytes.length];
        // The command is built as base APDU, Lc, GENERAL_AUTH_TLV, one length byte for kifd, then
        // the kifd bytes, each copied in after the previous one.
        System.arraycopy(APDUConstantsIAS5.GENERAL_AUTH_BASE_APDU.clone(), 0, generalAuthAPDU, 0, APDUConstantsIAS5.GENERAL_AUTH_BASE_APDU.length);
        generalAuthAPDU[APDUConstantsIAS5.GENERAL_AUTH_BASE_APDU.length] = lc;
        System.arraycopy(APDUConstantsIAS5.GENERAL_AUTH_TLV.clone(),0, generalAuthAPDU, APDUConstantsIAS5.GENERAL_AUTH_BASE_APDU.length + 1, APDUConstantsIAS5.GENERAL_AUTH_TLV.length );
        // The inner length byte holds the kifd length by itself, while Lc also counts the bytes
        // that come before it.
        generalAuthAPDU[APDUConstantsIAS5.GENERAL_AUTH_BASE_APDU.length + 1 + APDUConstantsIAS5.GENERAL_AUTH_TLV.length] = (byte) kifdBytes.length;
        System.arraycopy(kifdBytes, 0, generalAuthAPDU,APDUConstantsIAS5.GENERAL_AUTH_BASE_APDU.length + 1 + APDUConstantsIAS5.GENERAL_AUTH_TLV.length + 1, kifdBytes.length);

        // Perform the first mse set ecdh command
        RequestAPDU requestMseSetEcdhAPDU = new RequestAPDU(APDUConstantsIAS5.MSE_SET_ECDH.clone());

        // The ECDH security environment has to be set before GENERAL AUTHENTICATE is sent; a
        // failure here stops the method before the key is sent.
        ResponseAPDU responseMseSetEcdhAPDU = APDUUtils.exchangeAPDU(communicationHandler, requestMseSetEcdhAPDU);

        if (responseMseSetEcdhAPDU.getSW1() != 0x90) {
            String swHexString = HexUtils.intToHexString(responseMseSetEcdhAPDU.getSW());
            logger.error("Error in mse set ecdh operation. SW: {}", swHexString);
            throw new InvalidApduResponseException("Error in mse set ecdh operation.");
        }

        // Perform the general authenticate command
        RequestAPDU requestGeneralAuthAPDU = new RequestAPDU(generalAuthAPDU);

        ResponseAPDU responseGeneralAuthApdu = APDUUtils.exchangeAPDU(communicationHandler, requestGeneralAuthAPDU);

        if (responseGeneralAuthApdu.getSW1() != 0x90) {
            String swHexString = HexUtils.intToHexString(responseGeneralAuthApdu.getSW());
            logger.error("Error in general authentication operation. SW: {}", swHexString);
            throw new InvalidApduResponseException("Error in general authentication operation.");
        }

        // The card's key is read from response data starting at index 4, with the same length as
        // the key that was sent.
        byte[] kiccByteArray = ByteArrayUtils.cloneByteArray(responseGeneralAuthApdu.getData(), kiccOffset, kiccLength);

        return HexUtils.bytesToHexString(kiccByteArray);

    }

    /**
     * Sends caller-built hex APDUs in list order and returns the full hex of each response in the
     * same order.
     */
    @Override
    public List<String> mutualAuthenticationSendSequenceOfPrebuiltAPDUs(List<String> authenticationAPDUs) throws InvalidMethodParameterException, InvalidApduResponseException {

        List<String> authenticationAPDUResponses = new ArrayList<>();

        if (authenticationAPDUs == null || authenticationAPDUs.isEmpty()) {
            logger.info("Invalid authenticationAPDUs parameter: null or empty");
            throw new InvalidMethodParameterException("authenticationAPDUs must not be null or empty", "authenticationAPDUs");
        }

        // Every entry is checked before any is sent, so one null or empty entry rejects the whole
        // list without touching the card.
        for (String authenticationAPDU : authenticationAPDUs) {

            if (authenticationAPDU == null || authenticationAPDU.isEmpty()) {
                logger.info("Invalid authenticationAPDU parameter: null or empty");
                throw new InvalidMethodParameterException("authenticationAPDU must not be null or empty", "authenticationAPDU");

            }
        }

        // Sending stops at the first response whose SW1 is not 0x90, and the responses already
        // collected are discarded along with the exception.
        for (String authenticationAPDU : authenticationAPDUs) {
            byte[] apdu = HexUtils.hexStringToBytes(authenticationAPDU);
            RequestAPDU requestAPDU = new RequestAPDU(apdu);

            ResponseAPDU responseApdu = APDUUtils.exchangeAPDU(communicationHandler, requestAPDU);

            // This fails whenever SW1 is not 0x90.
            if (responseApdu.getSW1() != 0x90) {
                String swHexString = HexUtils.intToHexString(responseApdu.getSW());
                logger.error("Error in prebuild authentication apdu operation. SW: {}", swHexString);
                throw new InvalidApduResponseException("Error in prebuild authentication apdu.");
            }

            // getBytes is used here rather than getData, so each returned string is the full
            // response as that method exposes it.
            String responseHex = HexUtils.bytesToHexString(responseApdu.getBytes());
            authenticationAPDUResponses.add(responseHex);

        }

        return authenticationAPDUResponses;
    }

    /**
     * Selects the EID applet and verifies the address PIN under reference 0x83, signalling each
     * outcome with an exception; normal return means the PIN was accepted.
     */
    @Override
    public void verifyAddressPin(String addressPin) throws AppletSelectionException, WrongPinException, PinBlockedException, InvalidApduResponseException, InvalidPinFormatException {

        selectCitizenCardEIDApplet();

        byte[] pinAPDU = createPinAPDU((byte) 0x83,  addressPin);

        ResponseAPDU responseApdu = APDUUtils.exchangeAPDU(communicationHandler, new RequestAPDU(pinAPDU));

        if (responseApdu.getSW1() == 0x63) {
            // The low nibble of the status word is the remaining attempt count, so 0x63C2 gives 2.
            int remainingPinAttempts = responseApdu.getSW() % 16;
            logger.warn("Wrong address pin inserted, remaining pin attempts: {}", remainingPinAttempts);
            throw new WrongPinException(remainingPinAttempts, "Wrong pin inserted");
        } else if (responseApdu.getSW1() == 0x69 &&
                (responseApdu.getSW2() == 0x83 || responseApdu.getSW2() == 0x84)) {
            // Only 0x6983 and 0x6984 count as blocked here; any other 0x69xx falls into the
            // generic error branch.
            logger.warn("Address pin is blocked");
            throw new PinBlockedException("Address pin is blocked");
        } else if (responseApdu.getSW1() != 0x90) {
            String swHexString = HexUtils.intToHexString(responseApdu.getSW());
            logger.error("Address pin validation error. SW: {}", swHexString);
            throw new InvalidApduResponseException("Address pin validation error.");
        }

    }

    /**
     * Signs with the authentication key, PIN reference 0x81.
     */
    @Override
    public byte[] performAuthentication(String authenticationPin, InputStream dataToSign, DigestAlgorithm digestAlgorithm) throws AppletSelectionException, InvalidApduResponseException, WrongPinException, PinBlockedException, NoSuchAlgorithmException, InvalidPinFormatException, IOException {
        return performSignatureAux(PrivateKeyType.AUTHENTICATION, authenticationPin, dataToSign, digestAlgorithm);
    }


    /**
     * Signs with the signature key, PIN reference 0x82.
     */
    @Override
    public byte[] performSignature(String signaturePin, InputStream dataToSign, DigestAlgorithm digestAlgorithm) throws AppletSelectionException, InvalidApduResponseException, WrongPinException, PinBlockedException, NoSuchAlgorithmException, InvalidPinFormatException, IOException {
        return performSignatureAux(PrivateKeyType.SIGNATURE, signaturePin, dataToSign, digestAlgorithm);
    }

    /**
     * Hashes the stream on the host and has the card sign only the digest; the selected key type
     * decides the PIN, key and security-environment references, and the digest algorithm decides
     * both the hash and the algorithm byte in the MSE command.
     */
    private byte[] performSignatureAux(PrivateKeyType privateKeyType, String keyPin, InputStream dataToSign, DigestAlgorithm digestAlgorithm) throws AppletSelectionException, InvalidApduResponseException, WrongPinException, PinBlockedException, NoSuchAlgorithmException, InvalidPinFormatException, IOException {
        byte pinRef;
        byte privateKeyRef;
        byte seRef;

        // select correct pin and key references according to the type of private key chosen to perform the
        // signature
        switch (privateKeyType) {
            // The authentication key uses PIN 0x81, key reference 6 and SE 1; the signature key
            // uses PIN 0x82, key 8 and SE 3.
            case AUTHENTICATION:
                pinRef = (byte) 0x81;
                privateKeyRef = (byte) 6;
                seRef = (byte) 1;
                break;
            case SIGNATURE:
                pinRef = (byte) 0x82;
                privateKeyRef = (byte) 8;
                seRef = (byte) 3;
                break;
            default:
                throw new UnsupportedOperationException("Unsupported private key type: " + privateKeyType.name());
        }

        // algId to be set in the MSE DST command
        byte algId;
        MessageDigest messageDigest;
        // Each supported digest pairs a JCA algorithm name with the byte written at index 7 of the
        // MSE template; an unknown value throws before the stream is read.
        switch (digestAlgorithm) {
            case SHA1:
                algId = (byte) 0x14;
                messageDigest = MessageDigest.getInstance("SHA-1");
                break;
            case SHA256:
                algId = (byte) 0x44;
                messageDigest = MessageDigest.getInstance("SHA-256");
                break;
            case SHA384:
                algId = (byte) 0x54;
                messageDigest = MessageDigest.getInstance("SHA-384");
                break;
            case SHA512:
                algId = (byte) 0x64;
                messageDigest = MessageDigest.getInstance("SHA-512");
                break;
            default:
                throw new UnsupportedOperationException("Unsupported digest algorithm: " + digestAlgorithm.name());
        }


        byte[] data = new byte[1024];
        // The stream is read to its end in 1024-byte chunks only to feed the digest, and closing
        // the DigestInputStream also closes dataToSign.
        DigestInputStream digestInputStream = new DigestInputStream (dataToSign, messageDigest);
        while (digestInputStream.read(data) != -1);
        digestInputStream.close();
        // Digest lengths are 20, 32, 48 or 64 bytes for SHA-1, SHA-256, SHA-384 and SHA-512, and
        // that length feeds getPsoHash.
        byte[] digest = messageDigest.digest();

        ResponseAPDU responseApdu; // response handler

        // The applet is selected only after hashing, so a selection failure happens after the
        // caller's stream has already been consumed.
        selectCitizenCardEIDApplet();

        // Prepare and send PIN into card
        byte[] pinAPDU = createPinAPDU(pinRef, keyPin);
        RequestAPDU requestPin = new RequestAPDU(pinAPDU);
        responseApdu = APDUUtils.exchangeAPDU(communicationHandler, requestPin); //pin sent

        //check for wrong or blocked pin
        if (responseApdu.getSW1() == 0x63) {
            // As in verifyAddressPin, the low nibble of the status word gives the remaining
            // attempts.
            int remainingPinAttempts = responseApdu.getSW() % 16;

            logger.warn("{} pin is wrong, remaining pin attempts: {}", privateKeyType.getDesignation(), remainingPinAttempts);

            throw new WrongPinException(remainingPinAttempts, "Wrong pin");
        } else if (responseApdu.getSW1() == 0x69) {
            // Unlike verifyAddressPin, any SW1 of 0x69 is reported as a blocked PIN, regardless of
            // SW2.
            logger.warn("{} pin is blocked", privateKeyType.getDesignation());

            throw new PinBlockedException("Pin is blocked");
        } else if (responseApdu.getSW1() != 0x90) {
            String swHexString = HexUtils.intToHexString(responseApdu.getSW());
            logger.error("{} pin validation error. SW: {}", privateKeyType.getDesignation(), swHexString);

            throw new InvalidApduResponseException("Pin validation error");
        }

        //commands to set up parameters
        RequestAPDU requestSE =  new RequestAPDU(getRestoreMSE(seRef));
        logger.info("Get SE");
        // Restoring the security environment selects the SE for the chosen key; from here on, only
        // an exact 0x9000 is accepted.
        responseApdu = APDUUtils.exchangeAPDU(communicationHandler, requestSE); //get SE

        if (responseApdu.getSW() != 0x9000) {
            String swHexString = HexUtils.intToHexString(responseApdu.getSW());
            logger.error("Restore_SE error. SW: {}", swHexString);
            throw new InvalidApduResponseException("Restore_SE error");
        }

        byte[] mseDT = getMseDT(privateKeyRef);
        // The template already carries the key reference at index 10 from getMseDT, and index 7
        // now receives the digest algorithm byte.
        mseDT[7] = algId;
        RequestAPDU requestMSE = new RequestAPDU(mseDT);
        logger.info("Get MSE");
        responseApdu = APDUUtils.exchangeAPDU(communicationHandler, requestMSE); //get MSE

        if (responseApdu.getSW() != 0x9000) {
            String swHexString = HexUtils.intToHexString(responseApdu.getSW());
            logger.error("MSE_SET_DT error. SW: {}", swHexString);
            throw new InvalidApduResponseException("MSE_SET_DT error");
        }

        //send hash to be signed
        RequestAPDU requestHash = new RequestAPDU(getPsoHash(digest));
        logger.info("Hash exchange");
        // The digest is sent as data inside the PSO hash command built by getPsoHash.
        responseApdu = APDUUtils.exchangeAPDU(communicationHandler, requestHash);

        if (responseApdu.getSW() != 0x9000) {
            String swHexString = HexUtils.intToHexString(responseApdu.getSW());
            logger.error("Performing hash exchange error. SW: {}", swHexString);
            throw new InvalidApduResponseException("Performing hash exchange error");
        }

        //perform digital signature
        RequestAPDU requestSignature = new RequestAPDU(APDUConstantsIAS5.COMPUTE_DIGITAL_SIGNATURE);
        logger.info("Performing digital signature");
        // COMPUTE DIGITAL SIGNATURE is sent as a fixed command and signs the hash already stored
        // on the card.
        responseApdu = APDUUtils.exchangeAPDU(communicationHandler, requestSignature);
        if (responseApdu.getSW() != 0x9000) {
            String swHexString = HexUtils.intToHexString(responseApdu.getSW());
            logger.error("Computing signature error. SW: {}", swHexString);
            throw new InvalidApduResponseException("Computing signature error");
        }

        // The card's response data passes through EcdsaUtils.convertP1363ToASN1, so callers get
        // that converted form instead of the raw card bytes.
        return EcdsaUtils.convertP1363ToASN1(responseApdu.getData()); // answer signature
    }

    // creates the APDU to restore the security environment for auth or sign
    private byte [] getRestoreMSE(byte refSE){
        // The RESTORE_MSE template is cloned and byte 3 (P2) is set to the SE reference, leaving
        // the shared constant unchanged.
        byte [] mseClone = APDUConstantsIAS5.RESTORE_MSE.clone();
        mseClone[3] = refSE;
        return mseClone;
    }

    // creates the APDU to set the digital signature template with the private key reference for auth or sign
    private byte[] getMseDT(byte refKEY){
        // The DST template is cloned and byte 10 is set to the private key reference; the caller
        // writes the algorithm byte afterwards.
        byte [] mseDTClone = APDUConstantsIAS5.SET_MSE_TEMPLATE_DST.clone();
        mseDTClone[10] = refKEY;
        return mseDTClone;
    }

    // creates the APDU to sign the byte array of the hash
    private byte[] getPsoHash(byte[] aMessageDigest) {
        byte[] psoHashClone = APDUConstantsIAS5.PSO_HASH.clone();
        // Byte 4 is increased by the digest length and byte 6 is set to it, then the digest is
        // appended; with SHA-256, 32 bytes are added to Lc and to the total length.
        psoHashClone[4] += aMessageDigest.length;
        psoHashClone[6] = (byte) aMessageDigest.length;
        byte[] psoHashCompleted = new byte[psoHashClone.length + aMessageDigest.length];
        System.arraycopy(psoHashClone, 0, psoHashCompleted, 0, psoHashClone.length);
        System.arraycopy(aMessageDigest, 0, psoHashCompleted, psoHashClone.length, aMessageDigest.length);
        return psoHashCompleted;
    }

}
