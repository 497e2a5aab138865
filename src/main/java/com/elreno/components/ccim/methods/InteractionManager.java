package com.elreno.components.ccim.methods;

import com.elreno.components.ccim.apdus.Apdus;
import com.elreno.components.ccim.beans.AddressData;
import com.elreno.components.ccim.beans.PersonalData;
import com.elreno.components.ccim.common.util.hex.HexUtils;
import com.elreno.components.ccim.commons.InteractionMethods;
import com.elreno.components.ccim.common.dto.RequestAPDU;
import com.elreno.components.smartcard.ResponseAPDU;
import com.elreno.components.ccim.exceptions.AddressPinBlockedException;
import com.elreno.components.ccim.exceptions.ApduLengthException;
import com.elreno.components.ccim.exceptions.InvalidApduException;
import com.elreno.components.ccim.exceptions.InvalidApduResponseException;
import com.elreno.components.ccim.exceptions.InvalidPinFormatException;
import com.elreno.components.ccim.exceptions.PhotoException;
import com.elreno.components.ccim.exceptions.WrongPinException;
import com.elreno.components.ccim.handler.CommunicationHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.List;

import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.bouncycastle.util.Store;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Drives the citizen card through commHandler. Every public read first runs the whole select chain
 * (applet, root, personal directory, file), so no call relies on what an earlier call left
 * selected.
 */
public class InteractionManager {

    private static Logger logger = LoggerFactory.getLogger(InteractionManager.class);

    /*
     * Interaction methods instance
     */
    private final InteractionMethods methods = new InteractionMethods();

    /*
     * Communication Handler (managing the communication with the card)
     */
    private CommunicationHandler commHandler;

    /**
     * @param commHandler the handler used to talk to the card
     */
    public InteractionManager(CommunicationHandler commHandler) {
	// The handler is not final. setCommHandler may replace it, and the next exchange then uses the
	// new one.
	this.commHandler = commHandler;
    }

    /**
     * @param commHandler the commHandler to set
     */
    public void setCommHandler(CommunicationHandler commHandler) {
	this.commHandler = commHandler;
    }

    /**
     * 
     * Builds the APDUs and then sends them to the card. <br>
     * Also transforms the output of the card into the PersonalData object.
     * 
     * @param getPhoto whether the photo should also be read.
     * 
     * @return the personal data.
     * 
     * @throws ApduLengthException APDU length is less than 2 bytes.
     * @throws UnsupportedEncodingException the encoding described is not supported.
     * @throws PhotoException
     * @throws InvalidApduResponseException Invalid response sent by the card
     * 
     */
    public PersonalData getPersonalData(boolean getPhoto)
	    throws ApduLengthException, UnsupportedEncodingException, PhotoException, InvalidApduResponseException {

	// Init communication, select needed folders and files to read personal
	// Data
	genericInitComm(Apdus.SELECT_PERSONAL_DATA);
	// Exits here if reader does not acknowledge the commands!!

	// Read the Binary data.
	byte[] personalDataBinary = readBinary(0, 1372);

	// Reaching this line means the applet and every directory select were acknowledged with SW1
	// 90.
	if (personalDataBinary == null) {
	    return null;
	}
	// Fill the PersonalData object.
	PersonalData data = new PersonalData();
	// With begin 0 the read asks for 1372 bytes: five full 240-byte blocks, then one request for
	// 172.
	data.fillData(personalDataBinary);

	// If user wants, it will be requested the photo (another commands needed)
	if (getPhoto) {
	    // Sets the photo in the object data.
	    data.setPhoto(getPhoto());
	}
	return data;
    }

    /**
     * Builds the APDUs and then sends them to the card. <br>
     * Also transforms the output of the card into the AddressData object.
     * 
     * @param pin The pin.
     * 
     * @return the AddressData object with data read from card. (null if error);
     * 
     * @throws InvalidPinFormatException Invalid pin format
     * @throws ApduLengthException APDU length is less than 2 bytes.
     * @throws WrongPinException Wrong pin inserted
     * @throws InvalidApduException Not a valid card command
     * @throws UnsupportedEncodingException the encoding described is not supported.
     * @throws AddressPinBlockedException Address pin blocked
     * @throws InvalidApduResponseException Invalid response sent by the card
     */
    public AddressData getAddressData(String pin) throws InvalidPinFormatException, ApduLengthException,
    WrongPinException, InvalidApduException, UnsupportedEncodingException, AddressPinBlockedException,
    InvalidApduResponseException {

	// ----- Create PinAddress APDU -----
	byte[] pinAPDU = methods.createPinAPDU((byte) 0x83, pin);

	// ----- ADDRESS SELECT AID APDUS -----
	genericInitComm(Apdus.SELECT_ADDRESS_DATA);
	// Exits here if reader does not acknowledge the commands!!

	// ----- AUTHENTICATE PIN -----
	ResponseAPDU responseApdu = exchangeApdus(new RequestAPDU(pinAPDU));
	// first byte is Status Byte 1 - SW1
	if (responseApdu.getSW1() == 0x63) {
	    // SW1 63 covers 63Cx, where ISO 7816-4 puts the remaining tries in x. Every 63xx is
	    // reported as a wrong PIN.
	    throw new WrongPinException("Wrong pin inserted");
	} else if (responseApdu.getSW1() == 0x69) {
	    // Every 69xx is reported as blocked, not only 6983.
	    throw new AddressPinBlockedException("Address pin is blocked");
	} else if (responseApdu.getSW1() != 0x90) {
	    // Only SW1 is compared, so 90 with any SW2 counts as a verified PIN.
	    throw new InvalidApduException(
		    "Insert Pin error - Not a valid card command - " + HexUtils.intToHexString(responseApdu.getSW1()));
	}

	// ----- READ Address DATA BINARY -----
	byte[] addressDataBinary = readBinary(0, 1200);

	if (addressDataBinary == null) {
	    return null;
	}

	// ----- INSTANTIATE AddressData OBJECT -----
	AddressData data = new AddressData();
	// The PIN for reference 0x83 is verified before this read. Nothing is read if verification
	// fails.
	data.fillData(addressDataBinary);
	return data;
    }

    /**
     * Retrieves the signature certificate.
     * 
     * @return a byte array with the signature certificate (null if error)
     * 
     * @throws ApduLengthException APDU length is less than 2 bytes.
     * @throws InvalidApduResponseException Invalid response sent by the card
     */
    public byte[] getSignatureCertificate() throws ApduLengthException, InvalidApduResponseException {

	// Init communication. Select and select needed folders to read Data
	// regarding certificates.
	genericInitComm(Apdus.SELECT_SIGNATURE_DIRECTORY);

	// Read binary.
	byte[] cert = readBinary(0, 2500);
	// Asks for 2500 bytes: ten full blocks, then one request for 100. A short block from the card
	// ends the read earlier.
	return cert;
    }

    /**
     * Retrieves the signature certificate plus his chain (intermediate, and root certificate)
     * 
     * @return the signature certificate list plus intermediate and root certificate.
     * 
     * @throws ApduLengthException APDU length is less than 2 bytes.
     * @throws CertificateException the certificate chain cannot be built
     * @throws InvalidApduResponseException Invalid response sent by the card
     */
    public List<Certificate> getSignatureCertificateWithChain()
	    throws ApduLengthException, CertificateException, InvalidApduResponseException {
	// Get Signature Certificate
	byte[] cert = getSignatureCertificate();

	// Get Issuer Certificate
	byte[] certCA = getCertSignSubCA();

	// Get Root Certificate
	byte[] certRoot = getCertRoot();

	// Each of the three getters runs its own full select chain. The list is built in the order
	// signer, sub CA, root.
	return methods.createChain(cert, certCA, certRoot);
    }

    /**
     * This method performs a digital signature.
     * 
     * @param pin the card's pin code.
     * @param dataToSign the data to sign.
     * 
     * @return the signed data.
     * @throws NoSuchAlgorithmException No such digest algorithm available
     * @throws InvalidApduException Not a valid card command
     * @throws WrongPinException Wrong pin inserted
     * @throws ApduLengthException APDU length is less than 2 bytes.
     * @throws InvalidPinFormatException Invalid pin format
     * @throws IOException An I/O error occurred
     * 
     */
    public byte[] performSignature(String pin, InputStream dataToSign) throws ApduLengthException,
    InvalidApduException, WrongPinException, NoSuchAlgorithmException, InvalidPinFormatException, IOException {

	// The digest name is passed on unchanged, so it must be one of the spellings the switch
	// accepts.
	return performSignature(pin, dataToSign, "SHA-256");
    }

    /**
     * This method performs a digital signature with the defined digest algorithm.
     * 
     * @param pin the card's pin code.
     * @param inputStream the data to sign.
     * @param digestAlgorithm the digest algorithm (SHA-1 or SHA-256).
     * 
     * @return the signed data.
     * @throws NoSuchAlgorithmException No such digest algorithm available
     * @throws InvalidApduException Not a valid card command
     * @throws WrongPinException Wrong pin inserted
     * @throws ApduLengthException APDU length is less than 2 bytes.
     * @throws InvalidPinFormatException Invalid pin format
     * @throws IOException An I/O error occurred
     * 
     */
    public byte[] performSignature(String pin, InputStream inputStream, String digestAlgorithm)
	    throws ApduLengthException, InvalidApduException, WrongPinException, NoSuchAlgorithmException,
	    InvalidPinFormatException, IOException {

	// This value is written into byte 7 of the MSE SET DT command in step 7.
	byte algId = 0;
	// A null name throws NullPointerException from the switch. The same string also goes to
	// MessageDigest.getInstance, so the spelling chosen must be known to an installed provider, or
	// NoSuchAlgorithmException is thrown.
	switch (digestAlgorithm) {
	case "SHA1":
	case "SHA-1":
	    algId = 0x12;
	    break;
	case "SHA256":
	case "SHA-256":
	    algId = 0x42;
	    break;
	default:
	    // Unchecked and not declared, so callers see it outside the throws list.
	    throw new UnsupportedOperationException("Unsupported digest algorithm: " + digestAlgorithm);
	}

	// Digest the whole input stream
	MessageDigest messageDigest = MessageDigest.getInstance(digestAlgorithm);

	byte[] data = new byte[1024];

	// The whole input is hashed before any command is sent, so a read failure leaves the card
	// state untouched.
	DigestInputStream digestInputStream = new DigestInputStream(inputStream, messageDigest);
	// The bytes read are discarded. Only the digest they pass through matters.
	while (digestInputStream.read(data) != -1)
	    ;
	// Closing the DigestInputStream also closes the caller's stream.
	digestInputStream.close();
	byte[] digest = messageDigest.digest();

	// ----- APDUS -----
	// 3. SELECT AID APDU
	RequestAPDU requestIASApplet = new RequestAPDU(Apdus.SELECT_AID);
	logger.info("AID: " + requestIASApplet.toString());
	exchangeApdus(requestIASApplet).getBytes();
	// 4. Select Specific Folder APDU
	RequestAPDU requestRootDirectory = new RequestAPDU(0x00, 0xA4, 0x00, 0x0C, Apdus.SELECT_ROOT_DIRECTORY);
	logger.info("SelectSpecificFolder: " + requestRootDirectory.toString());
	exchangeApdus(requestRootDirectory).getBytes();
	// 5. Create PIN APDU
	byte[] pinAPDU = methods.createPinAPDU((byte) 0x82, pin);
	// Signing verifies PIN reference 0x82, not the 0x83 used for the address, after selecting only
	// the applet and the root directory.
	RequestAPDU requestPin = new RequestAPDU(pinAPDU);
	// The command carries the PIN, so only a placeholder is logged.
	logger.info("PinAPDU: [hidden]");
	ResponseAPDU responseApdu = exchangeApdus(requestPin);

	// first byte is Status Byte 1 - SW1
	if (responseApdu.getSW1() == 0x63) {
	    // There is no separate blocked case here. A 69xx status falls through to
	    // InvalidApduException.
	    throw new WrongPinException("Wrong pin inserted");
	} else if (responseApdu.getSW1() != 0x90) {
	    throw new InvalidApduException("Insert Pin error - Not a valid card command");
	}

	// 6. Select Restore MSE_SE APDU
	RequestAPDU requestSE = new RequestAPDU(Apdus.getRestoreMSE((byte) 0x03));
	logger.info("GetSE: " + requestSE.toString());
	responseApdu = exchangeApdus(requestSE);
	// From here on the full status word must be 9000, not just SW1.
	if (responseApdu.getSW() != 0x9000) {
	    throw new InvalidApduException("Restore_SE error - Not a valid card command");
	}

	// 7. Select Set MSE_DT APDU
	byte[] mseDTApdu = Apdus.getMseDT((byte) 0x01);
	// Steps 6 to 9 run in this order: restore the environment, set the digest type, send the hash,
	// then ask for the signature over that hash.
	mseDTApdu[7] = algId;
	RequestAPDU requestMSE = new RequestAPDU(mseDTApdu);
	logger.info("GetMSE: " + requestMSE.toString());
	responseApdu = exchangeApdus(requestMSE);
	if (responseApdu.getSW() != 0x9000) {
	    throw new InvalidApduException("MSE_SET_DT error - Not a valid card command");
	}

	// 8. HASH EXCHANGE APDU
	RequestAPDU requestHash = new RequestAPDU(Apdus.getPsoHash(digest));
	logger.info("HashExchange: " + requestHash.toString());
	responseApdu = exchangeApdus(requestHash);
	if (responseApdu.getSW() != 0x9000) {
	    throw new InvalidApduException("Performing hash exchange error - Not a valid card command");
	}

	// 9. COMPUTE DIGITAL SIGNATURE APDU
	RequestAPDU requestSignature = new RequestAPDU(Apdus.COMPUTE_DIGITAL_SIGNATURE);
	logger.info("ComputeDigitalSignature: " + requestSignature.toString());
	responseApdu = exchangeApdus(requestSignature);
	if (responseApdu.getSW() != 0x9000) {
	    throw new InvalidApduException("Computing signature error - Not a valid card command");
	}
	// Only the data field is returned. The status word has already been checked.
	return responseApdu.getData();
    }

    /**
     * Gets the certification sign sub-certification autority from card.
     * 
     * @return the certification sign sub-certification autority from card.
     * 
     * @throws ApduLengthException APDU length is less than 2 bytes.
     * @throws InvalidApduResponseException Invalid response sent by the card
     */
    public byte[] getCertSignSubCA() throws ApduLengthException, InvalidApduResponseException {

	// Init communication, select and select needed folders to read Data
	// regarding certificates.
	genericInitComm(Apdus.SELECT_CERT_SIGN_SUBCA);
	// Exits here if reader does not acknowledge the commands!!

	// Read binary.
	byte[] cert = readBinary(0, 2000);

	return cert;
    }

    /**
     * Gets the certificate root Certification Authority from card.
     * 
     * @return the certificate root Certification Authority from card.
     * 
     * @throws ApduLengthException APDU length is less than 2 bytes.
     * @throws InvalidApduResponseException Invalid response sent by the card
     */
    public byte[] getCertRoot() throws ApduLengthException, InvalidApduResponseException {

	// Init communication, select and select needed folders to read Data
	// regarding certificates.
	genericInitComm(Apdus.SELECT_CERT_ROOTCA);
	// Exits here if reader does not acknowledge the commands!!

	// Read binary.
	byte[] cert = readBinary(0, 2000);
	return cert;
    }

    /**
     * Creates the CadES generator to generate a signable document.
     * 
     * @param certList the list of certificates.
     * @param myContentSignerData the Content Signer
     * 
     * @return the CadES generator
     * 
     * @throws CertificateException the generator cannot be built
     */
    private CMSSignedDataGenerator createCMSGenerator(List<Certificate> certList, ContentSigner myContentSignerData)
	    throws CertificateException {

	try {
	    logger.info("Create CMSGenerator");
	    // Get signer certificate
	    Certificate certSigner = certList.get(0);

	    // Create a certificate store holding the whole list.
	    Store certstore = new JcaCertStore(certList);

	    logger.info("Build ContentSigner");
	    // Generate CMS SignedData (the real Signature)
	    CMSSignedDataGenerator generator = new CMSSignedDataGenerator();

	    // The "BC" provider must be registered with the JCA. Otherwise the build fails and the
	    // failure surfaces as CertificateException.
	    generator.addSignerInfoGenerator(new JcaSignerInfoGeneratorBuilder(
		    new JcaDigestCalculatorProviderBuilder().setProvider("BC").build()).build(myContentSignerData,
			    (X509Certificate) certSigner));

	    // The whole list, signer included, is stored in the signed data.
	    generator.addCertificates(certstore);
	    logger.info("Generator done");
	    return generator;
	} catch (Exception e) {
	    logger.error(e.getMessage(), e);
	    // Every failure, runtime ones included, reaches the caller as CertificateException with
	    // the cause kept.
	    throw new CertificateException(e.getMessage(), e);
	}

    }

    /**
     * This method gets the photo from the card.
     * 
     * @return the photo
     * 
     * @throws ApduLengthException APDU length is less than 2 bytes.
     * @throws PhotoException Cannot get photo from photo structure.
     * @throws InvalidApduResponseException Invalid response sent by the card
     */

    private byte[] getPhoto() throws ApduLengthException, PhotoException, InvalidApduResponseException {

	// Init communication, select and select needed folders to read Data
	// regarding the photo.
	genericInitComm(Apdus.SELECT_EF_ID);
	// Exits here if reader does not acknowledge the commands!!

	// Read binary.
	// This photo is the "CBEFF" photo. need to strip it to get only the
	// photo.
	byte[] photoBinary = readBinary(1503, 15500);

	if (photoBinary == null) {
	    return null;
	}
	return methods.getPhotoWithoutCBEFF(photoBinary);
    }

    /**
     * Reads binary of the current user.
     * 
     * @param begin the reading begin position.
     * @param dataLength the data length.
     * 
     * @return the data from card.
     * @throws InvalidApduResponseException Error reading binary data
     */
    private byte[] readBinary(int begin, int dataLength) throws InvalidApduResponseException {
	logger.info("Reading bynary data.");
	// try-with-resources closes the buffer on every exit. The initial size of 240 holds one block,
	// and the buffer grows as needed.
	try (ByteArrayOutputStream oStream = new ByteArrayOutputStream(240)) {
	    // The file is read in blocks of up to 240 bytes, with a two-byte
	    // offset in P1/P2.
	    int count = begin;
	    boolean finished = false;
	    int jIndex = 0;
	    int readData = 0;
	    ResponseAPDU resp = null;
	    byte[] command, offset, data;

	    // Read current directory section by section.
	    while (!finished) {
		try {
		    // 00 B0 is READ BINARY. P1 and P2 are filled below, and F0 (240) is the default Le.
		    command = new byte[] { 0x00, (byte) 0xB0, 0x00, 0x00, (byte) 0xF0 };

		    // Add begin to read.
		    offset = intToByteArray(count);
		    // P1 and P2 hold the offset big-endian, e.g. 1200 gives 04 B0. Offsets must stay below
		    // 32768, because ISO 7816-4 reads bit 8 of P1 as a short file identifier flag.
		    command[2] = offset[0];
		    command[3] = offset[1];

		    // If bytes to read is less than 240 but left is within
		    // limit:
		    // define how much to read.
		    if (count + 240 > dataLength) {
			// The remainder is below 240, so it fits in one Le byte. With begin 0 and length 1372,
			// the block at 1200 asks for 172.
			command[4] = (byte) (dataLength - count);
		    }

		    // Advance the offset to the next block.
		    count += 240;

		    // Define reading length + send command
		    resp = exchangeApdus(new RequestAPDU(command));

		    if ((resp.getSW() != 0x9000)) {
			logger.error("Card responded with an error while trying to read the data: {}", resp.toString());
			throw new InvalidApduResponseException("Error selecting Ias applet.");
		    }
		} catch (ApduLengthException | RuntimeException e) {
		    logger.error("Cannot read data from card", resp != null ? resp.toString() : null);
		    throw new InvalidApduResponseException("Cannot read data from card", e);
		}
		// Get data .
		data = resp.getData();

		// write(byte[]) is declared by OutputStream with IOException, so the catch is required
		// here.
		try {
		    // Write that data to final output.
		    oStream.write(data);
		} catch (IOException e) {
		    logger.error("Cannot write data to output buffer. Details: {}", e.getMessage());
		    throw new InvalidApduResponseException(
			    "Cannot write data to output buffer. Details: " + e.getMessage(), e);
		}

	        // Need to check if it is necessary to get more bytes and shift
	        // reading "block".
		if (data.length < 240) {
		    // if we have read less than 240 bytes, we can finish the read.
		    readData += data.length;
		    finished = true;
		    logger.info("Read a total of {} bytes of data from card so far", readData);
		} else {
		    // Full block read; continue with the next one.
		    readData += 0xF0;
		    jIndex = jIndex == 9 ? 1 : jIndex + 1;

		    // readData counts bytes from the start of the read. With begin 0 and length 1200, five
		    // full blocks reach 1200 and the loop stops without sending a sixth command.
		    if (readData >= dataLength) {
			finished = true;
		    }
		}
	    }
	    logger.info("Returning read data");
	    return oStream.toByteArray();
	} catch (IOException e) {
	    logger.error("Error while closing stream", e);
	    throw new InvalidApduResponseException("Cannot close output buffer. Details: " + e.getMessage(), e);
	}
    }

    private byte[] intToByteArray(int value) {
	return new byte[] { (byte) (value >>> 8), (byte) value };
    }

    /**
     * This method sends the IAS applet Application ID to the card.
     * 
     * @return the response bytes from card.
     * 
     * @throws ApduLengthException APDU length is less than 2 bytes.
     * @throws InvalidApduResponseException Invalid response sent by the card
     */
    private byte[] selectIasApplet() throws ApduLengthException, InvalidApduResponseException {

	RequestAPDU apduToTransmit = new RequestAPDU(Apdus.SELECT_AID);

	ResponseAPDU responseAPDU = exchangeApdus(apduToTransmit);
	// Only SW1 is compared, so 90 with any SW2 is accepted.
	if (responseAPDU.getSW1() != 0x90) {
	    logger.error("Error selecting Ias applet. {}", responseAPDU.toString());
	    throw new InvalidApduResponseException("Error selecting Ias applet.");
	}
	return responseAPDU.getBytes();
    }

    /**
     * Selects the given file or folder on the card.
     * 
     * @param apdu the folder (generic commands, we build the parameters)
     * 
     * @return the response bytes from card.
     * 
     * @throws ApduLengthException APDU length is less than 2 bytes.
     * @throws InvalidApduResponseException Invalid response sent by the card
     */
    private byte[] selectSpecificFolder(byte[] apdu) throws ApduLengthException, InvalidApduResponseException {

	// SELECT FILE command (00 A4 00 0C) followed by the given file id;
	// the card must acknowledge it with SW1 = 0x90.
	RequestAPDU apduToTransmit = new RequestAPDU(0x00, 0xA4, 0x00, 0x0C, apdu);

	ResponseAPDU responseAPDU = exchangeApdus(apduToTransmit);
	// Only SW1 is compared, as for the applet select.
	if (responseAPDU.getSW1() != 0x90) {
	    logger.error("Error selecting folder. {}", responseAPDU.toString());
	    throw new InvalidApduResponseException("Error selecting folder.");
	}
	return responseAPDU.getBytes();
    }

    /**
     * This method simply sends the APDU to the card and returns the status of the operation.
     * 
     * Internally, it controls if the apdu length is less than 2 bytes.
     * 
     * @param requestApdu the APDU
     * 
     * @return the status returned by the card.
     * 
     * @throws ApduLengthException APDU length is less than 2 bytes.
     */
    private ResponseAPDU exchangeApdus(RequestAPDU requestApdu) throws ApduLengthException {

	/*
	 * Implementation of the command to transmit the apdus to the card/reader. which is device specific.
	 */
	byte[] response = this.commHandler.transmit(requestApdu.getBytes());

	/*
	 * a response must contain at least the two status bytes
	 */
	if (response.length < 2) {
	    throw new ApduLengthException("apdu must be at least 2 bytes long");
	}

	return new ResponseAPDU(response);
    }

    /**
     * Each SELECT moves the card's current file, so the order applet, root, personal directory,
     * target must be kept. The target id is selected with the personal directory current, and any
     * step that is not acknowledged throws before the next one is sent.
     */
    private void genericInitComm(byte[] specificFileToSelect) throws ApduLengthException, InvalidApduResponseException {

	/*
	 * 1 - SELECT AID APDU
	 * 
	 * Init means to select the default applet for the communication
	 */
	selectIasApplet();
	// Exits here if reader does not acknowledge the command.

	// Select the root directory.
	selectSpecificFolder(Apdus.SELECT_ROOT_DIRECTORY);
	// Exits here if reader does not acknowledge the command.

	// Select the personal directory.
	selectSpecificFolder(Apdus.SELECT_PERSONAL_DIRECTORY);
	// Exits here if reader does not acknowledge the command.

	// Select the requested file.
	selectSpecificFolder(specificFileToSelect);
	// Exits here if reader does not acknowledge the command.
    }
}
