/*
 * Drives an IAS 0.7 citizen card through a CommunicationHandler. Each method builds command APDUs,
 * sends them with APDUUtils and checks the returned status words. Data reads select a file from
 * the root down with selectDirectoryAndFile, pull its bytes in chunks with readFileContent and
 * hand them to a parser, which turns them into a DTO or processed bytes. The authentication
 * helpers wrap caller-supplied hex in fixed command headers, and several of them pick T0 or T1
 * constants according to the protocol the handler reports. Signing hashes the input locally, then
 * runs PIN verification, security-environment setup, a hash transfer and signature computation in
 * that order. The selected file, the PIN status and the security environment persist on the card
 * between calls.
 */
package com.elreno.components.ccim.cc.prt.ias07.service;

import com.elreno.components.ccim.cc.prt.common.dto.address.AddressData;
import com.elreno.components.ccim.cc.prt.common.dto.applet.PortugueseCitizenCardApplet;
import com.elreno.components.ccim.cc.prt.common.dto.citizen.CitizenData;
import com.elreno.components.ccim.cc.prt.common.dto.citizen.CitizenPhotoData;
import com.elreno.components.ccim.cc.prt.common.dto.citizen.MRZData;
import com.elreno.components.ccim.cc.prt.common.dto.dhparams.DHParams;
import com.elreno.components.ccim.cc.prt.common.dto.signature.DigestAlgorithm;
import com.elreno.components.ccim.cc.prt.common.dto.signature.PrivateKeyType;
import com.elreno.components.ccim.cc.prt.common.exception.AppletSelectionException;
import com.elreno.components.ccim.cc.prt.common.exception.InvalidAddressDataException;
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
import com.elreno.components.ccim.cc.prt.ias07.constant.apdu.APDUConstantsIAS07ProtocolT0;
import com.elreno.components.ccim.cc.prt.ias07.constant.apdu.APDUConstantsIAS07ProtocolT1;
import com.elreno.components.ccim.cc.prt.ias07.constant.apdu.APDUConstantsIAS07ProtocolT1.File;
import com.elreno.components.ccim.cc.prt.ias07.parser.AddressDataParserIAS07;
import com.elreno.components.ccim.cc.prt.ias07.parser.AuthenticationDataParserIAS07;
import com.elreno.components.ccim.cc.prt.ias07.parser.CertificatesDataParserIAS07;
import com.elreno.components.ccim.cc.prt.ias07.parser.CitizenDataParserIAS07;
import com.elreno.components.ccim.cc.prt.ias07.parser.MRZDataParserIAS07;
import com.elreno.components.ccim.cc.prt.ias07.parser.PhotoDataParserIAS07;
import com.elreno.components.ccim.cc.prt.ias07.parser.SODDataParserIAS07;
import com.elreno.components.ccim.common.dto.ICCTransmissionProtocol;
import com.elreno.components.ccim.common.dto.RequestAPDU;
import com.elreno.components.smartcard.ResponseAPDU;
import com.elreno.components.ccim.common.exception.InvalidApduResponseException;
import com.elreno.components.ccim.common.handler.CommunicationHandler;
import com.elreno.components.ccim.common.util.apdu.APDUUtils;
import com.elreno.components.ccim.common.util.bytearray.ByteArrayUtils;
import com.elreno.components.ccim.common.util.encryption.EncryptDecryptUtils;
import com.elreno.components.ccim.common.util.hex.HexUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.DigestInputStream;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * IAS 0.7 Citizen card service implementation
 *
 */
public class PortugueseCitizenCardServiceIAS07 implements IPortugueseCitizenCardService {

	/**
	 * The logger.
	 */
	private static final Logger logger = LoggerFactory.getLogger(PortugueseCitizenCardServiceIAS07.class);

	/**
	 * The smart card communication handler
	 */
	private final CommunicationHandler communicationHandler;

	/**
	 * Basic constructor
	 *
	 * @param communicationHandler The smart card communication handler. Outside class responsibility to open and close the channel.
	 */
	public PortugueseCitizenCardServiceIAS07(CommunicationHandler communicationHandler) {
		// The handler is the only state the service keeps; selection, PIN and security-environment
		// state live on the card between calls.
		this.communicationHandler = communicationHandler;
	}

	/**
	 * Turns the boolean from selectCardApplet into an AppletSelectionException, so a failed
	 * selection, whether from a bad status or a failed exchange, always surfaces as an exception
	 * here.
	 */
	public void selectCitizenCardIAS07Applet() throws AppletSelectionException {

		logger.debug("Selecting card applet: IAS07");

		// The T1 constant is used here whatever protocol the handler reports.
		final boolean appletSelected = selectCardApplet(APDUConstantsIAS07ProtocolT1.SELECT_CARD_APPLET);

		if (!appletSelected) {
			throw new AppletSelectionException("An error occurred selecting the IAS07 applet");
		}
	}

	/**
	 * Sends a select card applet APDU
	 *
	 * @param apdu The select card applet APDU
	 * @return true if no errors occurred, a select card applet APDU was sent and the returned SW was 0X9000; false otherwise
	 */
	private boolean selectCardApplet(byte[] apdu) {

		// Only SW1 is compared, so any 0x90xx status counts as success. An
		// InvalidApduResponseException from the exchange is logged and reported as false rather
		// than propagated.
		logger.debug("Selecting card applet");

		final RequestAPDU apduToTransmit = new RequestAPDU(apdu);
		try {
			final ResponseAPDU responseApdu = APDUUtils.exchangeAPDU(this.communicationHandler, apduToTransmit);
			if (responseApdu.getSW1() == 0x90) {
				return true;
			} else {
				final String swHexString = HexUtils.intToHexString(responseApdu.getSW());
				logger.warn("Error selecting card applet. SW: {}", swHexString);
			}

		} catch (final InvalidApduResponseException e) {
			logger.error("An ApduLengthException was thrown in selecting card applet operation: ", e);
		}

		return false;
	}

	/**
	 * Sends a select file APDU.
	 *
	 * @param fileToSelect the select file APDU.
	 * @throws InvalidApduResponseException if a technical error is found (no response, invalid response, etc)
	 */
	protected void selectFile(final byte[] fileToSelect) throws InvalidApduResponseException {

		// SELECT with INS 0xA4, P1 0x00 and P2 0x0C, with the file identifier as command data;
		// under ISO 7816-4, P2 0x0C asks for no file control information in the reply. Only SW1 is
		// checked, so any 0x90xx status passes.
		final RequestAPDU apduToTransmit = new RequestAPDU(0x00, 0xA4, 0x00, 0x0C, fileToSelect);
		final ResponseAPDU responseApdu = APDUUtils.exchangeAPDU(this.communicationHandler, apduToTransmit);
		if (responseApdu.getSW1() != 0x90) {
			final String swHexString = HexUtils.intToHexString(responseApdu.getSW());
			logger.error("Error selecting folder. SW: {}", swHexString);
			throw new InvalidApduResponseException("Error selecting file.");
		}
	}

	/**
	 * Method that selects the required folder and file in the smart card, always starting from the root directory.
	 *
	 * @param file the file to select
	 * @throws UnsupportedCitizenCardFile   if a file is given that does not exist in the card
	 * @throws InvalidApduResponseException if the response to a select directory or a select file operation is not the expected
	 */
	protected void selectDirectoryAndFile(final File file) throws UnsupportedCitizenCardFile, InvalidApduResponseException {

		// Every supported file lives under the personal directory, so each case restarts at the
		// root and walks down; the result does not depend on what was selected before. A failure
		// at any of the three steps throws and leaves the card selection partway. File constants
		// not listed throw UnsupportedCitizenCardFile before anything is sent.
		switch (file) {
			case CITIZEN_DATA:
			case ADDRESS_DATA:
			case SOD_DATA:
			case CERT_ROOT_CA:
			case SIGNATURE_CERT_SUB_CA:
			case SIGNATURE_CERT:
			case AUTHENTICATION_CERT_SUB_CA:
			case AUTHENTICATION_CERT:
				selectFile(APDUConstantsIAS07ProtocolT1.Directory.ROOT_DIRECTORY.getApdu());
				selectFile(APDUConstantsIAS07ProtocolT1.Directory.PERSONAL_DIRECTORY.getApdu());
				selectFile(file.getApdu());
				break;
			default:
				throw new UnsupportedCitizenCardFile("Unsupported file: " + file.name());
		}
	}

	/**
	 * Method that reads the content of the currently selected smart card file.
	 *
	 * @param begin  The position to start reading.
	 * @param length The number of bytes that will be read
	 * @return the data read from the card, if no error occurred while reading
	 * @throws InvalidApduResponseException if a technical error is found (no response, invalid response, etc)
	 */
    private byte[] readFileContent(final int begin, final int length) throws InvalidApduResponseException {
        // Issues READ BINARY commands of at most 256 bytes and stops when length bytes have been
        // gathered, when the card reports end of file or when a chunk comes back shorter than 256.
        // The result can therefore be shorter than length, so callers pass an upper bound rather
        // than an exact size. Example for length 1372: five full reads collect 1280 bytes, and the
        // sixth asks for 92, receives 92 and ends the loop.
        logger.info("Reading binary data. offset {} length {}", begin, length);
        final int readBufferSize = 256;
        try (final ByteArrayOutputStream oStream = new ByteArrayOutputStream(readBufferSize)) {
            boolean finished = false;
            int readData = 0;
            ResponseAPDU resp = null;
            int bytesLeftToRead = length;
            while (bytesLeftToRead > 0 && !finished) {
                try {
                    final byte[] command = new byte[]{0x00, (byte) 0xB0, 0x00, 0x00, 0x00};

                    // The offset advances by the bytes actually received, not by the number
                    // requested, so a short chunk is never skipped over.
                    final int pos = begin + readData;
                    final byte[] offset = ByteArrayUtils.intToByteArray(pos);

                    // Only the first two bytes of the converted position become P1 and P2.
                    command[2] = offset[0];
                    command[3] = offset[1];
                    // A request for 256 bytes casts to 0x00, which ISO 7816-4 reads as an Le of
                    // 256.
                    command[4] = (byte) Math.min(bytesLeftToRead, 256);
                    resp = APDUUtils.exchangeAPDU(this.communicationHandler, new RequestAPDU(command));
                    // 0x6282 ends the loop after this chunk, but any data returned with it is
                    // still appended below.
                    if (resp.getSW() == 0x6282) {
                        logger.info("End of file reached: SW: {}", resp.getSW());
                        finished = true;
                    } else if (resp.getSW() != 0x9000) {
                        logger.error("Card responded with an error while trying to read the data: SW: {}", resp.getSW());
                        throw new InvalidApduResponseException("Card responded with an error while trying to read the data.");
                    }
                } catch (final RuntimeException e) {
                    // Runtime failures from the exchange are rewrapped, so callers only see
                    // InvalidApduResponseException. resp is reused across iterations, so it may be
                    // null or hold the previous chunk's response when it is logged.
                    logger.error("Cannot read data from card: {}", resp != null ? resp.toString() : null);
                    throw new InvalidApduResponseException("Cannot read data from card", e);
                }

                // resp is non-null here, because a failed or rejected exchange leaves the try
                // block by throwing.
                final byte[] data = resp.getData();
                try {
                    oStream.write(data);
                } catch (final IOException e) {
                    logger.error("Cannot write data to output buffer. Details: {}", e.getMessage());
                    throw new InvalidApduResponseException("Cannot write data to output buffer. Details: " + e.getMessage(), e);
                }
                readData += data.length;
                // Recomputed from the running total, so the next Le never asks for more than the
                // bytes still wanted.
                bytesLeftToRead = length - readData;
                logger.debug("Read a total of {} bytes of data from card so far ({} bytes in this iteration)", readData, data.length);

                // a short read means there is nothing more to read
                if (data.length < readBufferSize) {
                    finished = true;
                }
            }
            logger.info("Returning read data");
            // The stream is closed by try-with-resources after this; a failure on close is the
            // only IOException the outer catch sees.
            return oStream.toByteArray();
        } catch (final IOException e) {
            logger.error("Error while closing stream", e);
            throw new InvalidApduResponseException("Cannot close output buffer. Details: " + e.getMessage(), e);
        }
    }

	/**
	 * Creates the APDU command corresponding to the given pin.
	 *
	 * @param pinRef -> the ref ID for the pin we want to verify (0x83 is the PIN of the address or 0x82 is the signature PIN or 0x81 is the authentication PIN).
	 * @param pin    the pin to verify.
	 * @return the apdu command to verify with the card the given pin.
	 * @throws InvalidPinFormatException if the received pin does not have the correct format (only numbers with 4-8 places).
	 */
	protected byte[] createPinAPDU(byte pinRef, String pin) throws InvalidPinFormatException {

		// encodePin validates first, so a malformed PIN throws before any APDU is built. The
		// layout is three header bytes, the PIN reference at index 3, Lc 0x08 at index 4 and then
		// the digits, padded with 0xFF up to eight data bytes. Example: "1234" yields 0x31 0x32
		// 0x33 0x34 followed by four 0xFF bytes.
		final byte[] encodedPin = encodePin(pin);

		final byte[] finalPinAPDU = new byte[13];

		System.arraycopy(APDUConstantsIAS07ProtocolT1.INSERT_PIN_HEADER, 0, finalPinAPDU, 0, 3);
		finalPinAPDU[3] = pinRef;
		finalPinAPDU[4] = (byte) 0x08;
		System.arraycopy(encodedPin, 0, finalPinAPDU, 5, encodedPin.length);
		// Fills 8 minus the PIN length bytes, none for an 8-digit PIN; the 4-to-8 digit check
		// keeps the digits inside the eight data bytes.
		Arrays.fill(finalPinAPDU, 5 + encodedPin.length, finalPinAPDU.length, (byte) 0xFF);

		return finalPinAPDU;
	}

	/**
	 * Encodes the 4-8 digits pin into a byte array, one byte per digit.
	 *
	 * @param pin the pin to encode.
	 * @return the encoded pin, with the same length as the pin.
	 * @throws InvalidPinFormatException if the received pin does not have the correct format (only numbers with 4-8 places).
	 */
	protected byte[] encodePin(final String pin) throws InvalidPinFormatException {

		// matches() requires the whole string to fit, so "123", "123456789" and "12a4" are all
		// rejected.
		final Pattern pattern = Pattern.compile("\\d{4,8}");
		final Matcher matcher = pattern.matcher(pin);

		if (!matcher.matches()) {
			throw new InvalidPinFormatException("Pin does not match the required format. Only numbers (between 4 and 8 digits) are allowed.");
		}

		final byte[] encodedPIN = new byte[pin.length()];

		for (int i = 0; i < pin.length(); i++) {
			// Digits '0' to '9' are already 0x30 to 0x39, so the OR leaves each one as its ASCII
			// code; '7' becomes 0x37.
			encodedPIN[i] = (byte) (0x30 | pin.charAt(i));
		}

		return encodedPIN;
	}

	@Override
	public PortugueseCitizenCardApplet getCitizenCardAppletType() {
		return PortugueseCitizenCardApplet.IAS07;
	}

	@Override
	public CitizenData getCitizenData() throws InvalidApduResponseException, InvalidCitizenDataException, UnsupportedCitizenCardFile {

		// readFileContent reads whatever file is currently selected on the card, so the select
		// must come first. 1372 is an upper bound; the read stops early at end of file or on a
		// short chunk.
		this.selectDirectoryAndFile(File.CITIZEN_DATA);

		final byte[] citizenData = this.readFileContent(0, 1372);
		return CitizenDataParserIAS07.getCitizenDataFromCitizenCardCitizenData(citizenData);
	}

	@Override
	public byte[] getCitizenDataRawFile() {
		throw new UnsupportedOperationException();
	}

	@Override
	public CitizenPhotoData getCitizenPhotoData() throws InvalidApduResponseException, InvalidCitizenPhotoDataException, UnsupportedCitizenCardFile {

		this.selectDirectoryAndFile(File.CITIZEN_DATA);
		// Reads the same citizen data file as getCitizenData but with a much larger bound of 15500
		// bytes. Parser failures are rewrapped as InvalidCitizenPhotoDataException.
		final byte[] citizenData = this.readFileContent(0, 15500);

		try {
			return PhotoDataParserIAS07.getPhotoDataFromCitizenCardCitizenData(citizenData);
		} catch (final InvalidCitizenDataException e) {
			throw new InvalidCitizenPhotoDataException("Invalid citizen data", e);
		}
	}

	@Override
	public MRZData getMRZData() throws InvalidApduResponseException, UnsupportedCitizenCardFile, InvalidMRZDataException {

		// Uses the same file and the same 1372-byte bound as getCitizenData. A parser failure
		// becomes InvalidMRZDataException.
		this.selectDirectoryAndFile(File.CITIZEN_DATA);
		final byte[] citizenData = this.readFileContent(0, 1372);

		try {
			return MRZDataParserIAS07.getMRZDataFromCitizenCardCitizenData(citizenData);
		} catch (final InvalidCitizenDataException e) {
			throw new InvalidMRZDataException("Invalid citizen data", e);
		}
	}

	@Override
	public AddressData getAddressData(final String addressPin) throws InvalidPinFormatException, WrongPinException, PinBlockedException,
			InvalidApduResponseException, UnsupportedCitizenCardFile, InvalidAddressDataException {

		// The address file is selected first, and the read happens only after verifyAddressPin
		// returns. That method throws on a wrong, blocked or otherwise failed PIN, so no read is
		// attempted in those cases.
		this.selectDirectoryAndFile(File.ADDRESS_DATA);
		this.verifyAddressPin(addressPin);
		final byte[] addressRawData = this.readFileContent(0, 1200);

		return AddressDataParserIAS07.getAddressDataFromCitizenCardCitizenAddressData(addressRawData);
	}

	@Override
	public byte[] getSODData() throws InvalidApduResponseException, UnsupportedCitizenCardFile, InvalidSodDataException {
		// Reads up to 4000 bytes of the SOD file; the parser's result, not the raw bytes, is
		// returned.
		this.selectDirectoryAndFile(File.SOD_DATA);
		final byte[] sodData = this.readFileContent(0, 4000);
		return SODDataParserIAS07.processSodFromCitizenCardSodData(sodData);
	}

	@Override
	public boolean verifyKeyAgreement(final String kifd) throws InvalidMethodParameterException, InvalidApduResponseException {

		// The decoded kifd bytes are appended as-is after the VERIFY_KEY_AGREEMENT header. A
		// status other than 0x9000 returns false, while exchange failures still throw.
		if (kifd == null || kifd.isEmpty()) {
			logger.info("Invalid kifd parameter: null or empty");
			throw new InvalidMethodParameterException("kifd must not be null or empty", "kfid");
		}

		final byte[] kifdBytes = HexUtils.hexStringToBytes(kifd);
		final byte[] verifyKeyAgreementApdu = new byte[APDUConstantsIAS07ProtocolT1.VERIFY_KEY_AGREEMENT.length + kifdBytes.length];

		System.arraycopy(APDUConstantsIAS07ProtocolT1.VERIFY_KEY_AGREEMENT, 0, verifyKeyAgreementApdu, 0, APDUConstantsIAS07ProtocolT1.VERIFY_KEY_AGREEMENT.length);
		System.arraycopy(kifdBytes, 0, verifyKeyAgreementApdu, APDUConstantsIAS07ProtocolT1.VERIFY_KEY_AGREEMENT.length, kifdBytes.length);

		final ResponseAPDU responseApdu = APDUUtils.exchangeAPDU(this.communicationHandler, new RequestAPDU(verifyKeyAgreementApdu));
		if (responseApdu.getSW() != 0x9000) {
			final String swHexString = HexUtils.intToHexString(responseApdu.getSW());
			logger.warn("Key agreement verification failed. SW: {}", swHexString);
			return false;
		}

		return true;
	}

	@Override
	public String getKICC() throws InvalidApduResponseException {

		ResponseAPDU responseApdu;
		// The two protocols use different constants for the same request; the choice follows the
		// protocol the handler reports.
		if (this.communicationHandler.getICCTransmissionProtocol() == ICCTransmissionProtocol.T0) {
			responseApdu = APDUUtils.exchangeAPDU(this.communicationHandler, new RequestAPDU(APDUConstantsIAS07ProtocolT0.KICC));
		} else {
			responseApdu = APDUUtils.exchangeAPDU(this.communicationHandler, new RequestAPDU(APDUConstantsIAS07ProtocolT1.KICC));
		}

		// Unlike the verify methods, a bad status here throws instead of returning false.
		if (responseApdu.getSW() != 0x9000) {
			final String swHexString = HexUtils.intToHexString(responseApdu.getSW());
			logger.warn("Get KICC APDU failed: SW: {}", swHexString);
			throw new InvalidApduResponseException("Get KICC APDU failed");
		}

		final byte[] kiccData = responseApdu.getData();

		// The KICC is taken as the 128 bytes starting at offset 6 of the response data and
		// returned as 256 hex characters, so the response data must hold at least 134 bytes.
		final int kiccLen = 128;
		final int kiccOffset = 6;

		return HexUtils.bytesToHexString(kiccData, kiccOffset, kiccLen);
	}

	@Override
	public boolean verifyCertCVIFD(final String cvCert) throws InvalidMethodParameterException, InvalidApduResponseException {

		// Runs a two-step check: SE_VERIFY_CERT is sent first, then PSO_VERIFY carrying the
		// certificate bytes. A non-0x9000 status at either step returns false, and no further
		// command is sent.
		if (cvCert == null || cvCert.isEmpty()) {
			logger.error("Invalid cvCert parameter: null or empty");
			throw new InvalidMethodParameterException("cvCert must not be null or empty", "cvCert");
		}

		final byte[] cvCertByteArray = HexUtils.hexStringToBytes(cvCert);

		// Guards against a null or empty decode result even when the hex string itself was
		// non-empty.
		if (cvCertByteArray == null || cvCertByteArray.length == 0) {
			logger.error("Invalid cvCert byte array: null or empty");
			throw new InvalidMethodParameterException("cvCert byte array must not be null or empty", "cvCert");
		}

		final ResponseAPDU seVerifyCertResponseApdu = APDUUtils.exchangeAPDU(this.communicationHandler, new RequestAPDU(APDUConstantsIAS07ProtocolT1.SE_VERIFY_CERT));
		if (seVerifyCertResponseApdu.getSW() != 0x9000) {
			final String swHexString = HexUtils.intToHexString(seVerifyCertResponseApdu.getSW());
			logger.warn("SE Verify Cert failed. SW: {}", swHexString);
			return false;
		}

		final byte[] finalPsoVerifyAPDU = new byte[APDUConstantsIAS07ProtocolT1.PSO_VERIFY.length + cvCertByteArray.length];

		System.arraycopy(APDUConstantsIAS07ProtocolT1.PSO_VERIFY, 0, finalPsoVerifyAPDU, 0, APDUConstantsIAS07ProtocolT1.PSO_VERIFY.length);
		System.arraycopy(cvCertByteArray, 0, finalPsoVerifyAPDU, APDUConstantsIAS07ProtocolT1.PSO_VERIFY.length, cvCertByteArray.length);

		final ResponseAPDU psoVerifyResponseApdu = APDUUtils.exchangeAPDU(this.communicationHandler, new RequestAPDU(finalPsoVerifyAPDU));
		if (psoVerifyResponseApdu.getSW() != 0x9000) {
			final String swHexString = HexUtils.intToHexString(psoVerifyResponseApdu.getSW());
			logger.warn("PSO Verify failed. SW: {}", swHexString);
			return false;
		}

		return true;
	}

	@Override
	public String getPkIdfAut(final String cvCert)
			throws InvalidMethodParameterException, NoSuchAlgorithmException, InvalidKeySpecException, NoSuchPaddingException,
			IllegalBlockSizeException, BadPaddingException, InvalidKeyException, InvalidApduResponseException {

		if (cvCert == null || cvCert.isEmpty()) {
			logger.error("Invalid cvCert parameter: null or empty");
			throw new InvalidMethodParameterException("cvCert must not be null or empty", "cvCert");
		}

		final byte[] cvCertByteArray = HexUtils.hexStringToBytes(cvCert);

		if (cvCertByteArray == null || cvCertByteArray.length == 0) {
			logger.error("Invalid cvCert byte array: null or empty");
			throw new InvalidMethodParameterException("cvCert byte array must not be null or empty", "cvCert");
		}

		// The tag is searched for in the hex text, so the match position counts characters, not
		// bytes. The next 256 characters, that is 128 bytes, are taken as the signature. Example:
		// a tag at index 400 gives the substring from 408 to 664. If fewer than 256 characters
		// follow, substring throws StringIndexOutOfBoundsException.
		final String signatureTagNeedle = "5f378180";
		final int signatureTagLocation = cvCert.indexOf(signatureTagNeedle);

		if (signatureTagLocation < 0) {
			logger.error("Invalid cvCert: Signature tag not found");
			throw new InvalidMethodParameterException("signature tag not found in cvCert", "cvCert");
		}

		final String cvCertSignature = cvCert.substring(signatureTagLocation + signatureTagNeedle.length(), signatureTagLocation + signatureTagNeedle.length() + 256);

		// The card's CVC public key arrives as two separate responses, modulus then exponent, and
		// the parser combines them into a PublicKey.
		final ResponseAPDU cvcPublicKeyModAPDUResponse = getCVCPublicKeyMod();
		final ResponseAPDU cvcPublicKeyExponentAPDUResponse = getCVCPublicKeyExponent();

		final PublicKey publicKey = AuthenticationDataParserIAS07.processCVCPublicKeyFromCitizenCardData(cvcPublicKeyModAPDUResponse, cvcPublicKeyExponentAPDUResponse);
		// Raw RSA with no padding applies the card's public key to the signature block and returns
		// the recovered block unchanged.
		final byte[] decryptedData = EncryptDecryptUtils.decrypt("RSA/ECB/NoPadding", publicKey, HexUtils.hexStringToBytes(cvCertSignature));

		// Eight bytes at offset 14 of the recovered block form the returned value, encoded as 16
		// hex characters.
		final int chrOffset = 14;
		final byte[] chr = new byte[8];
		System.arraycopy(decryptedData, chrOffset, chr, 0, chr.length);

		return HexUtils.bytesToHexString(chr);

	}

	/**
	 * Gets the CVC public key of the card, hex encoded
	 *
	 * @return the CVC public key of the card
	 * @throws InvalidApduResponseException if a technical error is found (no response, invalid response, etc)
	 * @throws NoSuchAlgorithmException     if there is no implementation of the RSA Algorithm
	 * @throws InvalidKeySpecException      if the key specs are invalid
	 */
	protected String getCVCPublicKey() throws InvalidApduResponseException, NoSuchAlgorithmException, InvalidKeySpecException {

		// Performs the same two reads as getPkIdfAut, but the parser returns the key hex-encoded
		// rather than as a PublicKey object.
		final ResponseAPDU cvcPublicKeyModAPDUResponse = getCVCPublicKeyMod();
		final ResponseAPDU cvcPublicKeyExponentAPDUResponse = getCVCPublicKeyExponent();

		return AuthenticationDataParserIAS07.processCVCPublicKeyHexEncodedFromCitizenCardData(cvcPublicKeyModAPDUResponse, cvcPublicKeyExponentAPDUResponse);
	}

	/**
	 * Responsible for building the base APDU request and exchanging it for the mod
	 *
	 * @return The APDU mod data
	 * @throws InvalidApduResponseException if a technical error is found (no response, invalid response, etc)
	 */
	protected ResponseAPDU getCVCPublicKeyMod() throws InvalidApduResponseException {

		// No status word is checked here; the caller's parser receives the full response, status
		// included.
		final RequestAPDU cvcPublicKeyModAPDURequest;
		if (this.communicationHandler.getICCTransmissionProtocol() == ICCTransmissionProtocol.T0) {
			cvcPublicKeyModAPDURequest = new RequestAPDU(APDUConstantsIAS07ProtocolT0.CVC_PUBLIC_KEY_MOD);
		} else {
			cvcPublicKeyModAPDURequest = new RequestAPDU(APDUConstantsIAS07ProtocolT1.CVC_PUBLIC_KEY_MOD);
		}
		return APDUUtils.exchangeAPDU(this.communicationHandler, cvcPublicKeyModAPDURequest);
	}

	/**
	 * Responsible for building the base APDU request and exchanging it for the exponent
	 *
	 * @return The APDU exponent data
	 * @throws InvalidApduResponseException if a technical error is found (no response, invalid response, etc)
	 */
	protected ResponseAPDU getCVCPublicKeyExponent() throws InvalidApduResponseException {

		final RequestAPDU cvcPublicKeyExponentAPDURequest;
		// Mirrors getCVCPublicKeyMod, with the exponent constants for each protocol.
		if (this.communicationHandler.getICCTransmissionProtocol() == ICCTransmissionProtocol.T0) {
			cvcPublicKeyExponentAPDURequest = new RequestAPDU(APDUConstantsIAS07ProtocolT0.CVC_PUBLIC_KEY_EXPONENT);
		} else {
			cvcPublicKeyExponentAPDURequest = new RequestAPDU(APDUConstantsIAS07ProtocolT1.CVC_PUBLIC_KEY_EXPONENT);
		}
		return APDUUtils.exchangeAPDU(this.communicationHandler, cvcPublicKeyExponentAPDURequest);
	}

	@Override
	public String generateMutualAuthenticationChallenge(final String chr) throws InvalidMethodParameterException, InvalidApduResponseException {

		// MSE_SET_EXTERNAL_AUTH, with the CHR appended, must succeed before GET CHALLENGE is sent.
		// Failures at either step throw rather than return false. The challenge is returned as the
		// hex of the response data.
		if (chr == null || chr.isEmpty()) {
			logger.error("Invalid chr parameter: null or empty");
			throw new InvalidMethodParameterException("CHR must not be null or empty", "chr");
		}

		final byte[] chrByteArray = HexUtils.hexStringToBytes(chr);

		if (chrByteArray == null || chrByteArray.length == 0) {
			logger.error("Invalid chr byte array: null or empty");
			throw new InvalidMethodParameterException("CHR array must not be null or empty", "chr");
		}


		// The header length plus the CHR length gives the exact command size; nothing else is
		// added.
		final byte[] mseSetExternalAuthAPDU = new byte[APDUConstantsIAS07ProtocolT1.MSE_SET_EXTERNAL_AUTH.length + chrByteArray.length];

		System.arraycopy(APDUConstantsIAS07ProtocolT1.MSE_SET_EXTERNAL_AUTH, 0, mseSetExternalAuthAPDU, 0, APDUConstantsIAS07ProtocolT1.MSE_SET_EXTERNAL_AUTH.length);
		System.arraycopy(chrByteArray, 0, mseSetExternalAuthAPDU, APDUConstantsIAS07ProtocolT1.MSE_SET_EXTERNAL_AUTH.length, chrByteArray.length);

		final ResponseAPDU mseSetExternalAuthResponseApdu = APDUUtils.exchangeAPDU(this.communicationHandler, new RequestAPDU(mseSetExternalAuthAPDU));
		if (mseSetExternalAuthResponseApdu.getSW() != 0x9000) {
			final String swHexString = HexUtils.intToHexString(mseSetExternalAuthResponseApdu.getSW());
			logger.warn("MSE Set External Auth failed. SW: {}", swHexString);
			throw new InvalidApduResponseException("MSE Set External Auth failed");
		}

		final ResponseAPDU challengeResponseApdu = APDUUtils.exchangeAPDU(this.communicationHandler, new RequestAPDU(APDUConstantsIAS07ProtocolT1.CHALLENGE_GET));
		if (challengeResponseApdu.getSW() != 0x9000) {
			final String swHexString = HexUtils.intToHexString(challengeResponseApdu.getSW());
			logger.warn("Get challenge failed. SW: {}", swHexString);
			throw new InvalidApduResponseException("Get challenge failed");
		}

		final byte[] data = challengeResponseApdu.getData();

		return HexUtils.bytesToHexString(data);
	}

	@Override
	public boolean verifySignedChallenge(final String signedChallenge) throws InvalidMethodParameterException, InvalidApduResponseException {

		// The signed challenge is appended to the VALIDATE_EXTERNAL_AUTHENTICATE header. A card
		// rejection returns false, while exchange failures throw.
		if (signedChallenge == null || signedChallenge.isEmpty()) {
			logger.error("Invalid signedChallenge parameter: null or empty");
			throw new InvalidMethodParameterException("signedChallenge must not be null or empty", "signedChallenge");
		}

		final byte[] signedChallengeByteArray = HexUtils.hexStringToBytes(signedChallenge);

		if (signedChallengeByteArray == null || signedChallengeByteArray.length == 0) {
			logger.error("Invalid signedChallenge byte array: null or empty");
			throw new InvalidMethodParameterException("signedChallenge byte array must not be null or empty", "signedChallenge");
		}

		final byte[] externalAuthenticateAPDU = new byte[APDUConstantsIAS07ProtocolT1.VALIDATE_EXTERNAL_AUTHENTICATE.length + signedChallengeByteArray.length];

		System.arraycopy(APDUConstantsIAS07ProtocolT1.VALIDATE_EXTERNAL_AUTHENTICATE, 0, externalAuthenticateAPDU, 0, APDUConstantsIAS07ProtocolT1.VALIDATE_EXTERNAL_AUTHENTICATE.length);
		System.arraycopy(signedChallengeByteArray, 0, externalAuthenticateAPDU, APDUConstantsIAS07ProtocolT1.VALIDATE_EXTERNAL_AUTHENTICATE.length, signedChallengeByteArray.length);

		final ResponseAPDU externalAuthResponseApdu = APDUUtils.exchangeAPDU(this.communicationHandler, new RequestAPDU(externalAuthenticateAPDU));
		if (externalAuthResponseApdu.getSW() != 0x9000) {
			final String swHexString = HexUtils.intToHexString(externalAuthResponseApdu.getSW());
			logger.warn("Invalid signed challenge. SW: {}", swHexString);
			return false;
		}

		return true;
	}

	@Override
	public String mseInternalAuthCmd(final String setSECommand) throws InvalidMethodParameterException, InvalidApduResponseException {

		// The caller supplies a complete command in hex, and the card's full response from
		// getBytes is returned as hex, not only its data part.
		if (setSECommand == null || setSECommand.isEmpty()) {
			logger.error("Invalid setSECommand parameter: null or empty");
			throw new InvalidMethodParameterException("setSECommand must not be null or empty", "setSECommand");
		}

		final byte[] setSECommandByteArray = HexUtils.hexStringToBytes(setSECommand);

		if (setSECommandByteArray == null || setSECommandByteArray.length == 0) {
			logger.error("Invalid setSECommand byte array: null or empty");
			throw new InvalidMethodParameterException("setSECommand byte array must not be null or empty", "setSECommand");
		}

		byte[] setSeCommandAPDU;
		// Under T0 the command goes out unchanged; for any other protocol a trailing Le of 0x00 is
		// appended.
		if (this.communicationHandler.getICCTransmissionProtocol() == ICCTransmissionProtocol.T0) {
			setSeCommandAPDU = setSECommandByteArray;
		} else {
			final byte[] leByteArray = {(byte) 0x00}; // Add 00 (Le) at the final
			setSeCommandAPDU = new byte[setSECommandByteArray.length + leByteArray.length];
			System.arraycopy(setSECommandByteArray, 0, setSeCommandAPDU, 0, setSECommandByteArray.length);
			System.arraycopy(leByteArray, 0, setSeCommandAPDU, setSECommandByteArray.length, leByteArray.length);
		}


		final ResponseAPDU setSeCommandResponseApdu = APDUUtils.exchangeAPDU(this.communicationHandler, new RequestAPDU(setSeCommandAPDU));
		if (setSeCommandResponseApdu.getSW() != 0x9000) {
			final String swHexString = HexUtils.intToHexString(setSeCommandResponseApdu.getSW());
			logger.warn("Invalid set SE command APDU response. SW: {}", swHexString);
			throw new InvalidApduResponseException("Invalid set SE command APDU response");
		}

		return HexUtils.bytesToHexString(setSeCommandResponseApdu.getBytes());
	}

	@Override
	public String internalAuthCmd(final String internalAuthenticateCommand) throws InvalidMethodParameterException, InvalidApduResponseException {

		// Uses the same protocol handling as mseInternalAuthCmd: unchanged under T0, otherwise
		// with Le 0x00 appended.
		if (internalAuthenticateCommand == null || internalAuthenticateCommand.isEmpty()) {
			logger.error("Invalid internalAuthenticateCommand parameter: null or empty");
			throw new InvalidMethodParameterException("internalAuthenticateCommand must not be null or empty", "internalAuthenticateCommand");
		}

		final byte[] internalAuthenticateCommandByteArray = HexUtils.hexStringToBytes(internalAuthenticateCommand);

		if (internalAuthenticateCommandByteArray == null || internalAuthenticateCommandByteArray.length == 0) {
			logger.error("Invalid internalAuthenticateCommand byte array: null or empty");
			throw new InvalidMethodParameterException("internalAuthenticateCommand byte array must not be null or empty", "internalAuthenticateCommand");
		}

		byte[] setInternalAuthCommandAPDU;
		if (this.communicationHandler.getICCTransmissionProtocol() == ICCTransmissionProtocol.T0) {
			setInternalAuthCommandAPDU = internalAuthenticateCommandByteArray;
		} else {
			final byte[] leByteArray = {(byte) 0x00}; // Add 00 (Le) at the final
			setInternalAuthCommandAPDU = new byte[internalAuthenticateCommandByteArray.length + leByteArray.length];
			System.arraycopy(internalAuthenticateCommandByteArray, 0, setInternalAuthCommandAPDU, 0, internalAuthenticateCommandByteArray.length);
			System.arraycopy(leByteArray, 0, setInternalAuthCommandAPDU, internalAuthenticateCommandByteArray.length, leByteArray.length);
		}


		final ResponseAPDU setInternalAuthCommandResponseApdu = APDUUtils.exchangeAPDU(this.communicationHandler, new RequestAPDU(setInternalAuthCommandAPDU));
		if (setInternalAuthCommandResponseApdu.getSW() != 0x9000) {
			final String swHexString = HexUtils.intToHexString(setInternalAuthCommandResponseApdu.getSW());
			logger.warn("Invalid internal Authenticate Command APDU response. SW: {}", swHexString);
			throw new InvalidApduResponseException("Invalid internal Authenticate Command APDU response");
		}

		return HexUtils.bytesToHexString(setInternalAuthCommandResponseApdu.getBytes());
	}

	@Override
	public String getTokenSerialNumber() {
		throw new UnsupportedOperationException();
	}

	@Override
	public byte[] getECDHParams() {
		throw new UnsupportedOperationException();
	}

	@Override
	public String generalAuthenticate(final String kifd) {
		throw new UnsupportedOperationException();
	}

	@Override
	public List<String> mutualAuthenticationSendSequenceOfPrebuiltAPDUs(List<String> authenticationAPDUs) {
		throw new UnsupportedOperationException();
	}

	@Override
	public byte[] getRootCertificate() throws InvalidApduResponseException, UnsupportedCitizenCardFile, InvalidCertificateDataException {

		// Certificate reads use fixed upper bounds, 2000 bytes for the root and 2500 for the
		// others. All of them go through the same certificate parser.
		this.selectDirectoryAndFile(File.CERT_ROOT_CA);
		final byte[] certificate = this.readFileContent(0, 2000);
		return CertificatesDataParserIAS07.processCertificateFromCitizenCardCertificateData(certificate);
	}

	@Override
	public byte[] getSignatureIntermediateRootCertificate() throws InvalidApduResponseException, UnsupportedCitizenCardFile, InvalidCertificateDataException {

		this.selectDirectoryAndFile(File.SIGNATURE_CERT_SUB_CA);
		final byte[] certificate = this.readFileContent(0, 2500);
		return CertificatesDataParserIAS07.processCertificateFromCitizenCardCertificateData(certificate);
	}

	@Override
	public byte[] getSignatureCertificate() throws InvalidApduResponseException, UnsupportedCitizenCardFile, InvalidCertificateDataException {

		this.selectDirectoryAndFile(File.SIGNATURE_CERT);
		final byte[] certificate = this.readFileContent(0, 2500);
		return CertificatesDataParserIAS07.processCertificateFromCitizenCardCertificateData(certificate);
	}

	@Override
	public byte[] getAuthenticationIntermediateRootCertificate() throws InvalidApduResponseException, UnsupportedCitizenCardFile, InvalidCertificateDataException {

		this.selectDirectoryAndFile(File.AUTHENTICATION_CERT_SUB_CA);
		final byte[] certificateBytes = this.readFileContent(0, 2500);
		return CertificatesDataParserIAS07.processCertificateFromCitizenCardCertificateData(certificateBytes);
	}

	@Override
	public byte[] getAuthenticationCertificate() throws InvalidApduResponseException, UnsupportedCitizenCardFile, InvalidCertificateDataException {

		this.selectDirectoryAndFile(File.AUTHENTICATION_CERT);
		final byte[] certificateBytes = this.readFileContent(0, 2500);
		return CertificatesDataParserIAS07.processCertificateFromCitizenCardCertificateData(certificateBytes);
	}

	@Override
	public DHParams getDiffieHellmanParams() throws NoSuchAlgorithmException, InvalidKeySpecException, InvalidApduResponseException, InvalidCitizenDataException, UnsupportedCitizenCardFile {

		// Each parameter is fetched with its own tag byte and offset: G with 0x88 and 12, P with
		// 0x86 and 12, Q with 0x87 and 10. The last call reselects the citizen data file, so the
		// card's current selection changes as a side effect.
		final DHParams dhParams = new DHParams();
		dhParams.setG(getDiffieHellmanParam((byte) 0x88, 12));
		dhParams.setP(getDiffieHellmanParam((byte) 0x86, 12));
		dhParams.setQ(getDiffieHellmanParam((byte) 0x87, 10));
		dhParams.setCvcCAPublicKey(this.getCVCPublicKey());
		dhParams.setCardAuthPublicKey(this.getCardAuthPublicKey());

		return dhParams;
	}

	/**
	 * Selects the citizen data file, reads up to 1503 bytes and lets the parser extract the card's
	 * authentication public key from them.
	 */
	protected String getCardAuthPublicKey() throws InvalidApduResponseException, NoSuchAlgorithmException, InvalidKeySpecException, InvalidCitizenDataException, UnsupportedCitizenCardFile {
		this.selectDirectoryAndFile(File.CITIZEN_DATA);
		// read partial data from the citizen card citizen data file, enough to extract the keys
		final byte[] citizenData = this.readFileContent(0, 1503);

		return AuthenticationDataParserIAS07.getCardAuthPublicKey(citizenData);
	}

	/**
	 * Gets a DH parameter from the card and offsets it
	 *
	 * @param specificByte a specific instance of the DH parameter we want to get
	 * @param offset       to be applied to the DH parameter
	 * @return the given DH parameter, with the offset applied and as a String
	 * @throws InvalidApduResponseException if a technical error is found (no response, invalid response, etc)
	 */
	protected String getDiffieHellmanParam(final byte specificByte, final int offset) throws InvalidApduResponseException {

		// The base APDU is cloned, so writing the tag at index 13 never alters the shared constant
		// used by later calls. No status is checked here; the parser applies the offset to the raw
		// response.
		final byte[] apduDH;
		if (this.communicationHandler.getICCTransmissionProtocol() == ICCTransmissionProtocol.T0) {
			apduDH = APDUConstantsIAS07ProtocolT0.GET_DIFFIE_HELLMAN_PARAM_BASE_APDU.clone();
		} else {
			apduDH = APDUConstantsIAS07ProtocolT1.GET_DIFFIE_HELLMAN_PARAM_BASE_APDU.clone();
		}

		apduDH[13] = specificByte;

		final RequestAPDU requestDHParamAPDU = new RequestAPDU(apduDH);

		final ResponseAPDU responseAPDU = APDUUtils.exchangeAPDU(this.communicationHandler, requestDHParamAPDU);

		return AuthenticationDataParserIAS07.processDiffieHellmanParamFromCitizenCardData(responseAPDU, offset);
	}

	@Override
	public void verifyAddressPin(final String addressPin) throws InvalidApduResponseException, InvalidPinFormatException, WrongPinException, PinBlockedException {

		// 0x83 selects the address PIN in createPinAPDU, which also validates the format before
		// anything is sent.
		final byte[] pinAPDU = createPinAPDU((byte) 0x83, addressPin);

		final ResponseAPDU responseApdu = APDUUtils.exchangeAPDU(this.communicationHandler, new RequestAPDU(pinAPDU));
		if (responseApdu.getSW1() == 0x63) {
			// SW1 0x63 means a wrong PIN, with the remaining tries in the low four bits. Example:
			// SW 0x63C2 gives 0x63C2 % 16 = 2. SW1 0x69 is reported as blocked, and any other SW1
			// besides 0x90 is a generic error.
			final int remainingPinAttempts = responseApdu.getSW() % 16;
			logger.warn("Address pin is wrong, remaining pin attempts: {}", remainingPinAttempts);
			throw new WrongPinException(remainingPinAttempts, "Wrong pin");
		} else if (responseApdu.getSW1() == 0x69) {
			logger.warn("Address pin is blocked");
			throw new PinBlockedException("Address pin is blocked");
		} else if (responseApdu.getSW1() != 0x90) {
			final String swHexString = HexUtils.intToHexString(responseApdu.getSW());
			logger.error("Address pin validation error. SW: {}", swHexString);
			throw new InvalidApduResponseException("Address pin validation error.");
		}
	}

	@Override
	public byte[] performAuthentication(final String authenticationPin, final InputStream dataToSign, final DigestAlgorithm digestAlgorithm) throws WrongPinException, PinBlockedException, NoSuchAlgorithmException, InvalidPinFormatException, IOException, InvalidApduResponseException {
		// Authentication and signature differ only in the key type passed; both run the same hash,
		// PIN, SE and PSO sequence.
		return performSignatureAux(PrivateKeyType.AUTHENTICATION, authenticationPin, dataToSign, digestAlgorithm);
	}

	@Override
	public byte[] performSignature(final String signaturePin, final InputStream dataToSign, final DigestAlgorithm digestAlgorithm) throws WrongPinException, PinBlockedException, NoSuchAlgorithmException, InvalidPinFormatException, IOException, InvalidApduResponseException {
		return performSignatureAux(PrivateKeyType.SIGNATURE, signaturePin, dataToSign, digestAlgorithm);
	}

	/**
	 * The card steps must run in order: select root, verify PIN, restore the SE, set the MSE
	 * template, send the hash, compute the signature. Each step needs 0x9000 to continue, and the
	 * first failure throws with the card left in whatever state that step reached.
	 */
	private byte[] performSignatureAux(final PrivateKeyType privateKeyType, final String keyPin, final InputStream dataToSign, final DigestAlgorithm digestAlgorithm) throws WrongPinException, PinBlockedException, NoSuchAlgorithmException, InvalidPinFormatException, IOException, InvalidApduResponseException {

		final byte pinRef;
		final byte privateKeyRef;
		final byte seRef;

		// Each key type fixes three references used later: the PIN reference for createPinAPDU,
		// the private key reference written into the MSE template and the SE number written into
		// RESTORE_MSE.
		switch (privateKeyType) {
			case AUTHENTICATION:
				pinRef = (byte) 0x81;
				privateKeyRef = (byte) 0x02;
				seRef = (byte) 0x01;
				break;
			case SIGNATURE:
				pinRef = (byte) 0x82;
				privateKeyRef = (byte) 0x01;
				seRef = (byte) 0x03;
				break;
			default:
				throw new UnsupportedOperationException("Unsupported private key type: " + privateKeyType.name());
		}

		final byte algId;
		final MessageDigest messageDigest;

		// Each digest pairs a JCA algorithm name with the byte later placed at index 7 of the MSE
		// template. An unsupported value throws before any data is read or any command is sent.
		switch (digestAlgorithm) {
			case SHA1:
				algId = 0x12;
				messageDigest = MessageDigest.getInstance("SHA-1");
				break;
			case SHA256:
				algId = 0x42;
				messageDigest = MessageDigest.getInstance("SHA-256");
				break;
			case SHA384:
				algId = 0x52;
				messageDigest = MessageDigest.getInstance("SHA-384");
				break;
			case SHA512:
				algId = 0x62;
				messageDigest = MessageDigest.getInstance("SHA-512");
				break;
			default:
				throw new UnsupportedOperationException("Unsupported digest algorithm: " + digestAlgorithm.name());
		}

		/* Hash data */
		final byte[] data = new byte[1024];
		// The input is read to the end in 1024-byte chunks only to feed the digest; the bytes
		// themselves are discarded. Closing the DigestInputStream also closes the caller's stream.
		final DigestInputStream digestInputStream = new DigestInputStream(dataToSign, messageDigest);
		while (digestInputStream.read(data) != -1) {
		}
		digestInputStream.close();
		// Hashing finishes before any card command, so an IOException from the input leaves the
		// card untouched.
		final byte[] digest = messageDigest.digest();

		/* Select root directory */
		selectFile(APDUConstantsIAS07ProtocolT1.Directory.ROOT_DIRECTORY.getApdu());

		/* Verify PIN */
		final byte[] pinAPDU = createPinAPDU(pinRef, keyPin);

		// The PIN is verified after the root directory is selected, and its status handling
		// matches verifyAddressPin; only the log text and the exception messages differ.
		final RequestAPDU requestPin = new RequestAPDU(pinAPDU);
		ResponseAPDU responseApdu = APDUUtils.exchangeAPDU(this.communicationHandler, requestPin);

		// Remaining tries come from the low nibble of SW2; for example, 0x63C1 leaves 1.
		if (responseApdu.getSW1() == 0x63) {
			final int remainingPinAttempts = responseApdu.getSW() % 16;
			logger.warn("{} pin is wrong, remaining pin attempts: {}", privateKeyType.getDesignation(), remainingPinAttempts);
			throw new WrongPinException(remainingPinAttempts, "Wrong pin");
		} else if (responseApdu.getSW1() == 0x69) {
			logger.warn("{} pin is blocked", privateKeyType.getDesignation());
			throw new PinBlockedException("Pin is blocked");
		} else if (responseApdu.getSW1() != 0x90) {
			final String swHexString = HexUtils.intToHexString(responseApdu.getSW());
			logger.error("{} pin validation error. SW: {}", privateKeyType.getDesignation(), swHexString);
			throw new InvalidApduResponseException("Pin validation error");
		}

		/* Restore SE */
		final RequestAPDU requestSE = new RequestAPDU(getRestoreMSE(seRef));
		// The security environment is restored only once the PIN has been accepted, using the SE
		// reference chosen for the key type.
		logger.info("Get SE");
		responseApdu = APDUUtils.exchangeAPDU(this.communicationHandler, requestSE);

		if (responseApdu.getSW() != 0x9000) {
			final String swHexString = HexUtils.intToHexString(responseApdu.getSW());
			logger.error("Restore_SE error. SW: {}", swHexString);
			throw new InvalidApduResponseException("Restore_SE error");
		}

		/* Set MSE DT */
		final byte[] mseDT = getMseDT(privateKeyRef);
		// getMseDT returns a fresh clone with the key reference at index 10; the digest algorithm
		// byte goes into index 7.
		mseDT[7] = algId;

		final RequestAPDU requestMSE = new RequestAPDU(mseDT);
		logger.info("Get MSE");
		responseApdu = APDUUtils.exchangeAPDU(this.communicationHandler, requestMSE);

		if (responseApdu.getSW() != 0x9000) {
			final String swHexString = HexUtils.intToHexString(responseApdu.getSW());
			logger.error("MSE_SET_DT error. SW: {}", swHexString);
			throw new InvalidApduResponseException("MSE_SET_DT error");
		}

		/* PSO Hash exchange */
		final RequestAPDU requestHash = new RequestAPDU(getPsoHash(digest));
		// Only the digest, not the input data, is sent to the card, wrapped by getPsoHash.
		logger.info("Hash exchange");
		responseApdu = APDUUtils.exchangeAPDU(this.communicationHandler, requestHash);

		if (responseApdu.getSW() != 0x9000) {
			final String swHexString = HexUtils.intToHexString(responseApdu.getSW());
			logger.error("Performing hash exchange error. SW: {}", swHexString);
			throw new InvalidApduResponseException("Performing hash exchange error");
		}

		/* Compute signature */
		final RequestAPDU requestSignature = new RequestAPDU(APDUConstantsIAS07ProtocolT1.COMPUTE_DIGITAL_SIGNATURE);
		// The signature is the data of this final response, and it is returned only when the
		// status is 0x9000.
		logger.info("Performing digital signature");
		responseApdu = APDUUtils.exchangeAPDU(this.communicationHandler, requestSignature);

		if (responseApdu.getSW() == 0x9000) {
			return responseApdu.getData();
		} else {
			final String swHexString = HexUtils.intToHexString(responseApdu.getSW());
			logger.error("Computing signature error. SW: {}", swHexString);
			throw new InvalidApduResponseException("Computing signature error");
		}
	}

	/**
	 * Clones RESTORE_MSE so the shared constant stays unchanged, then writes the SE reference at
	 * index 3.
	 */
	private byte[] getRestoreMSE(final byte refSE) {
		final byte[] mseClone = APDUConstantsIAS07ProtocolT1.RESTORE_MSE.clone();
		mseClone[3] = refSE;

		return mseClone;
	}

	/**
	 * Uses the same clone-then-patch pattern, with the private key reference at index 10.
	 */
	private byte[] getMseDT(final byte refKEY) {
		final byte[] mseDTClone = APDUConstantsIAS07ProtocolT1.SET_MSE_TEMPLATE_DST.clone();
		mseDTClone[10] = refKEY;

		return mseDTClone;
	}

	/**
	 * Builds the PSO HASH command: index 4 grows by the digest length, index 6 is set to that
	 * length, and the digest is appended after the header. Example for SHA-256: 32 bytes, so index
	 * 6 becomes 0x20, index 4 rises by 32 and the command grows by 32 bytes.
	 */
	private byte[] getPsoHash(final byte[] digestBytes) {
		final byte[] psoHashClone = APDUConstantsIAS07ProtocolT1.PSO_HASH.clone();
		psoHashClone[4] += digestBytes.length;
		psoHashClone[6] = (byte) digestBytes.length;

		final byte[] psoHashCompleted = new byte[psoHashClone.length + digestBytes.length];
		System.arraycopy(psoHashClone, 0, psoHashCompleted, 0, psoHashClone.length);
		System.arraycopy(digestBytes, 0, psoHashCompleted, psoHashClone.length, digestBytes.length);

		return psoHashCompleted;
	}

}
