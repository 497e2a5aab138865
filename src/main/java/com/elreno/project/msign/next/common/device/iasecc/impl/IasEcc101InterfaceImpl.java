package com.elreno.project.msign.next.common.device.iasecc.impl;

import com.elreno.components.smartcard.Card;
import com.elreno.components.smartcard.CardChannel;
import com.elreno.components.smartcard.CardException;
import com.elreno.components.smartcard.CardTerminal;
import com.elreno.components.smartcard.CommandAPDU;
import com.elreno.components.smartcard.ResponseAPDU;
import com.elreno.project.msign.next.common.device.device.FailedPINException;
import com.elreno.project.msign.next.common.device.iasecc.EF_AOD;
import com.elreno.project.msign.next.common.device.iasecc.EF_ATR;
import com.elreno.project.msign.next.common.device.iasecc.EF_CD;
import com.elreno.project.msign.next.common.device.iasecc.EF_CIAInfo;
import com.elreno.project.msign.next.common.device.iasecc.EF_DCOD;
import com.elreno.project.msign.next.common.device.iasecc.EF_DIR;
import com.elreno.project.msign.next.common.device.iasecc.EF_OD;
import com.elreno.project.msign.next.common.device.iasecc.EF_PrKD;
import com.elreno.project.msign.next.common.device.iasecc.EF_PuKD;
import com.elreno.project.msign.next.common.device.iasecc.EF_SKD;
import com.elreno.project.msign.next.common.device.iasecc.FCP;
import com.elreno.project.msign.next.common.device.iasecc.IasEccInterface;
import com.elreno.project.msign.next.common.device.pcsc.APDUFormat;
import com.elreno.project.msign.next.common.device.pcsc.ByteArrayFormat;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.text.Format;
import java.util.Arrays;

import javax.security.auth.login.FailedLoginException;

import org.apache.commons.lang3.ArrayUtils;
import org.bouncycastle.pqc.legacy.math.linearalgebra.ByteUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * IAS/ECC
 */
public class IasEcc101InterfaceImpl implements IasEccInterface {

	/** LOGGER */
	private static final Logger LOGGER = LoggerFactory.getLogger(IasEcc101InterfaceImpl.class.getName());

	private static final APDUFormat APDU_FORMAT = new APDUFormat();
	private static final Format ATR_FORMAT = new ByteArrayFormat();
	
	/** The maximum number of data bytes to read in a single READ BINARY command */
	public static final int READ_BUFFER_LENGTH = 231; // TODO: adjust according to Non-secure mode/Secure Mode

	/** Card in use */
	private Card card;

	/** Card terminal in use */
	private CardTerminal cardTerminal;

	/** Card channel in use */
	private CardChannel cardChannel;
	
	/** Pin tries left in case of failed pin */
	private short pinTriesLeft = -1;
	
	/** Id application */
	private String cardADF;

	/**
	 * Instantiates a new Ias ecc 1.01 interface.
	 * 
	 * @param cardTerminal the card terminal in use to handle card device
	 * @param cardADF the ADF to locate in Hex format (e.g. "A000000009")
	 */
	public IasEcc101InterfaceImpl(CardTerminal cardTerminal, String cardADF) {
		this.cardTerminal = cardTerminal;
		this.cardADF = cardADF;
	}
	
	/**
	 * Connect.
	 *
	 * @throws CardException the card exception
	 */
	@Override
	public void connect() throws CardException {
		if (card == null) {
			card = cardTerminal.connect("*");
			byte[] atr = card.getATR().getBytes();
			LOGGER.info("Card connected ATR [{}]", ATR_FORMAT.format(atr));
		}
	}

	/**
	 * Disconnect.
	 *
	 * @throws CardException the card exception
	 */
	@Override
	public void disconnect() throws CardException {
		if (card != null) {
			card.disconnect(true);
			LOGGER.info("Card disconnected");
			card = null;
			cardChannel = null;
		}
	}

	/**
	 * Get card channel.
	 *
	 * @return the card channel
	 * @throws CardException the card exception
	 */
	protected CardChannel getChannel() throws CardException {
		if (cardChannel == null) {
			connect();
			cardChannel = card.getBasicChannel();
		}
		return cardChannel;
	}

	/**
	 * User or PIN Authentication
	 * 
	 * This command presents to the IAS ECC a set of data (a reference data to designate the reference PIN and additional data (the reference PIN value
	 * and eventually some padding bytes).
	 * 
	 * WARNING: successful usage of this command requires the IAS ECC to be in the DF scope already selected by a SELECT FILE command.
	 * 
	 * Only one reference code can be used for verification: "Use user PIN local reference". That is why this method
	 * accepts only one reference code
	 * 
	 * @param pinRef the reference PIN
	 * @param password the PIN password
	 * @throws CardException the card exception
	 * @throws FailedLoginException the failed login exception
	 */
	@Override
	public void verify(String pinRef, char[] password) throws CardException, FailedLoginException {
		byte refByte = Short.valueOf(pinRef, 16).byteValue();
		// FIXME what's the right data length?
		int pinSize = 64;
		byte[] pinArray = String.valueOf(password).getBytes();
		byte[] paddedPin = Arrays.copyOf(pinArray, pinSize);
		Arrays.fill(paddedPin, pinArray.length, paddedPin.length, (byte) 0xFF);

		byte[] insertCmd = new byte[] { (byte) 0x00, (byte) 0x20, (byte) 0x00, (byte) 0x00, (byte) 0x00 };
		ByteBuffer buffer = ByteBuffer.allocate(insertCmd.length + pinSize + 1).put(insertCmd); // header
		buffer.put(3, refByte); // P2
		buffer.put(4, (byte) pinSize); // Lc - data length
		buffer.position(5); // data
		buffer.put(paddedPin);
		buffer.put((byte) 0x00); // Le
		buffer.rewind();

		LOGGER.debug("APDU: INSERT PIN");
		CommandAPDU comm = new CommandAPDU(buffer);
		LOGGER.debug("> APDU: {}", APDU_FORMAT.format(comm));
		ResponseAPDU resp = getChannel().transmit(comm);
		LOGGER.debug("< APDU: {}", APDU_FORMAT.format(resp));

		// clear in-memory sensitive data
		buffer.clear();
		Arrays.fill(password, '\u0000'); // clear char array
		Arrays.fill(pinArray, (byte) 0); // clear byte array
		Arrays.fill(paddedPin, (byte) 0); // clear byte array

		if (resp.getSW() == 0x9000) {
			return;
		} else if (resp.getSW() == 0x6700) {
			throw new FailedLoginException("invalid pin");
		} else if (resp.getSW() == 0x6A88) {
			throw new FailedLoginException("reference pin not found");
		} else if (resp.getSW() == 0x6300 || resp.getSW2() == 0x83 || resp.getSW2() == 0x84) {
			throw new FailedLoginException("pin locked");
		} else if ((resp.getSW() & 0x63C0) == 0x63C0) {
			pinTriesLeft = (short) (resp.getSW2() - 0xC0);
			throw new FailedPINException("pin verification failed", pinTriesLeft);
		} else {
			throw new FailedLoginException("verify failed with code " + Integer.toHexString(resp.getSW()));
		}
	}

	/**
	 * Reset Retry Counter
	 * 
	 * This command allows an authorized user to re-enable an External Authentication and/or a User or PIN Authentication.
	 * 
	 * NOTE when using Secure Messaging, the delete reference data command data must include a TLV indicating the reference, combined with the 'C' flag
	 * (e.g. '86 08'+TAG).
	 * 
	 * NOTE - after successful execution of this command, all security-related environments are erased.
	 * 
	 * Only one reference code can be used: "Use PUK reference". That is why this method accepts only one reference
	 * code
	 * 
	 * @param ref the reference
	 * @throws CardException the card exception
	 */
	@Override
	public void resetRetryCounter(String ref) throws CardException {
		// TODO must implement
	}

	/**
	 * PSO Hash
	 * 
	 * This command presents the hash data to the IAS ECC, which verifies: that the data have a valid format; that the requested hash mechanism is
	 * supported.
	 * 
	 * @param data the data
	 * @param algorithm the hash mechanism
	 * @return the byte[]
	 * @throws CardException the card exception
	 */
	@Override
	public byte[] psoHash(byte[] data, String algorithm) throws CardException {
		// TODO must implement
		return new byte[0];
	}

	/**
	 * PSO Compute Digital Signature
	 * 
	 * This command presents the digest data to the IAS ECC, which verifies: that the data have a valid format; that the requested signature mechanism
	 * is supported; that the SE is in the conditions to execute the requested signature service.
	 * 
	 * All the keys defined in the key list are considered. The key to perform the client authentication is the first one matching the ACs in the key
	 * description object.
	 * 
	 * @param data the digest
	 * @return the byte[]
	 * @throws CardException the card exception
	 */
	@Override
	public byte[] psoComputeDigitalSignature(byte[] data) throws CardException {
		// TODO must implement
		return new byte[0];
	}

	/***************************************************************************
	 * Application Selection
	 * 
	 * This is the basic APDU command to navigate over the files in the smartcard.<br>
	 * The application must have been selected prior to calling this method to read EFs.
	 * 
	 * @param p1 a control byte
	 * @param p2 a option control byte
	 * @param pathRef the reference string (i.e. AID, File reference, ...)
	 * @return the size contained in FCP tag 80 of the selected element when available
	 * @throws FileNotFoundException the File was not found in the smartcard
	 * @throws CardException the card exception
	 ***************************************************************************/
	@Override
	public int select(byte p1, byte p2, String pathRef) throws FileNotFoundException, CardException {
		LOGGER.info("Reading file or application [{}]", pathRef);

		// APDU data payload
		byte[] dataArray = stringToByteArray(pathRef);

		byte[] selectCmd = new byte[] { 0x00, (byte) 0xA4, p1, p2, (byte) dataArray.length };
		ByteBuffer buffer = ByteBuffer.allocate(selectCmd.length + dataArray.length).put(selectCmd);
		buffer.put(dataArray);
		buffer.rewind();

		LOGGER.debug("APDU: SELECT");
		CommandAPDU comm = new CommandAPDU(buffer);
		LOGGER.debug("> APDU: {}", APDU_FORMAT.format(comm));
		ResponseAPDU resp = getChannel().transmit(comm);
		LOGGER.debug("< APDU: {}", APDU_FORMAT.format(resp));

		if (resp.getSW() == 0x9000) {
			byte[] respData = resp.getData();
			if (ArrayUtils.isNotEmpty(respData)) {
				try {
					FCP fcp = FCP.Builder.fromBinary(respData); // TODO this must be refactored as it reused by across more than one implementation
					return fcp.getFileLength();
				} catch (IOException e) {
					throw new CardException(e);
				}
			} else {
				return 0;
			}
		} else if (resp.getSW() == 0x6A82) {
			throw new FileNotFoundException("File or application not found [" + pathRef + "]");
		} else if (resp.getSW1() == 0x61) {
			return resp.getSW2();
		} else if (resp.getSW() == 0x6A86) {
			throw new CardException("Incorrect parameters P1-P2 [" + Integer.toHexString(p1) + ", " + Integer.toHexString(p2) + "]");
		} else {
			throw new CardException(resp.toString());
		}
	}

	@Override
	public int selectRoot() throws FileNotFoundException, CardException {
		// MF identifier 3F00
		return select((byte) 0x00, (byte) 0x0C, Integer.toHexString(0x3F00));
	}
	
	/**
	 * Select template (EF)
	 * 
	 * After a start-up procedure or a DF selection procedure, an EF in the scope of the DF can be selected. To select an EF, the 'Long File
	 * Identifier' (an EF is always < 64Kb) must be provided.
	 *
	 * @param ref the id
	 * @return the int
	 * @throws FileNotFoundException the file not found exception
	 * @throws CardException the card exception
	 */
	@Override
	public int selectEF(String ref) throws FileNotFoundException, CardException {
		return select((byte) 0x01, (byte) 0x04, ref);
	}

	/**
	 * Read bin EF.
	 *
	 * @param ref the ref
	 * @return the byte[]
	 * @throws FileNotFoundException the file not found exception
	 * @throws CardException the card exception
	 */
	@Override
	public byte[] readEF(String ref) throws FileNotFoundException, CardException {
        int size = selectEF(ref);
        return readBinary(size);
	}
	
	/***************************************************************************
	 * Select the ATR file and returns its length. Must be called before {@link #readEF_ATR()}
	 * 
	 * @return the ATR file length
	 * @throws FileNotFoundException the File was not found in the smartcard
	 * @throws CardException should there was any problem reading the smartcard
	 ***************************************************************************/
	@Override
	public int selectEF_ATR() throws FileNotFoundException, CardException {
		// EF.ATR identifier 2F01
		return select((byte) 0x01, (byte) 0x04, Integer.toHexString(0x2F01));
	}

	/***************************************************************************
	 * Read the ATR file requiring prior call to {@link #selectEF_ATR()}. It will be parsed and can be query via {@link EF_ATR}
	 * 
	 * @return the {@link EF_ATR} resulting object
	 * @throws FileNotFoundException the File was not found in the smartcard
	 * @throws CardException should there was any problem reading the smartcard
	 * @see #selectEF_ATR()
	 ***************************************************************************/
	@Override
	public EF_ATR readEF_ATR() throws FileNotFoundException, CardException {
		int size = selectEF_ATR();
        byte[] data = readBinary(size);
        try {
			return new EF_ATR(data);
		} catch (IOException e) {
			throw new CardException(e);
		}
	}

	@Override
	public int selectEF_DIR() throws FileNotFoundException, CardException {
		return select((byte) 0x01, (byte) 0x04, EF_DIR.EFID);
	}

	@Override
	public EF_DIR readEF_DIR() throws FileNotFoundException, CardException {
		int size = selectEF_DIR();
        byte[] data = readBinary(size);
        try {
			return new EF_DIR(data);
		} catch (IOException e) {
			throw new CardException(e);
		}
	}

	@Override
	public int selectDF_CIA(String aid) throws FileNotFoundException, CardException {
		return select((byte) 0x04, (byte) 0x0C, aid);
	}

	@Override
	public int selectEF_CIAInfo() throws FileNotFoundException, CardException {
		return select((byte) 0x01, (byte) 0x04, EF_CIAInfo.EFID);
	}

	@Override
	public EF_CIAInfo readEF_CIAInfo() throws FileNotFoundException, CardException {
		int size = selectEF_CIAInfo();
		byte[] ciaInfo = readBinary(size);
        try {
			return new EF_CIAInfo(ciaInfo);
		} catch (IOException e) {
			throw new CardException(e);
		}
	}

	@Override
	public int selectEF_OD() throws FileNotFoundException, CardException {
		return select((byte) 0x01, (byte) 0x04, EF_OD.EFID);
	}

	@Override
	public EF_OD readEF_OD(String aid) throws FileNotFoundException, CardException {
        int size = selectEF_OD();
        byte[] data = readBinary(size);
        try {
			return new EF_OD(data, aid);
		} catch (IOException e) {
			throw new CardException(e);
		}
	}
	
	@Override
	public int selectEF_AOD(String pathAuthObjects) throws FileNotFoundException, CardException {
		return select((byte) 0x01, (byte) 0x04, pathAuthObjects);
	}

	@Override
	public EF_AOD readEF_AOD(String pathAuthObjects) throws FileNotFoundException, CardException {
        int size = selectEF_AOD(pathAuthObjects);
        byte[] data = readBinary(size);
        try {
			return new EF_AOD(pathAuthObjects, data);
		} catch (IOException e) {
			throw new CardException(e);
		}
	}

	@Override
	public int selectEF_PrKD(String pathPrivateKeys) throws FileNotFoundException, CardException {
		return select((byte) 0x01, (byte) 0x04, pathPrivateKeys);
	}

	@Override
	public EF_PrKD readEF_PrKD(String pathPrivateKeys) throws FileNotFoundException, CardException {
        int size = selectEF_PrKD(pathPrivateKeys);
        byte[] data = readBinary(size);
        try {
			return new EF_PrKD(pathPrivateKeys, data);
		} catch (IOException e) {
			throw new CardException(e);
		}
	}

	@Override
	public int selectEF_PuKD(String pathPublicKeys) throws FileNotFoundException, CardException {
		return select((byte) 0x01, (byte) 0x04, pathPublicKeys);
	}

	@Override
	public EF_PuKD readEF_PuKD(String pathPublicKeys) throws FileNotFoundException, CardException {
        int size = selectEF_PuKD(pathPublicKeys);
        byte[] data = readBinary(size);
        try {
			return new EF_PuKD(pathPublicKeys, data);
		} catch (IOException e) {
			throw new CardException(e);
		}
	}
	
	@Override
	public int selectEF_CD(String pathCertificates) throws FileNotFoundException, CardException {
		return select((byte) 0x01, (byte) 0x04, pathCertificates);
	}

	@Override
	public EF_CD readEF_CD(String pathCertificates) throws FileNotFoundException, CardException {
        int size = selectEF_CD(pathCertificates);
        byte[] data = readBinary(size);
        try {
			return new EF_CD(pathCertificates, data);
		} catch (IOException e) {
			throw new CardException(e);
		}
	}

	@Override
	public int selectEF_DCOD(String pathDataContainer) throws FileNotFoundException, CardException {
		return select((byte) 0x01, (byte) 0x04, pathDataContainer);
	}
	
	@Override
	public EF_DCOD readEF_DCOD(String pathDataContainer) throws FileNotFoundException, CardException {
        int size = selectEF_DCOD(pathDataContainer);
        byte[] data = readBinary(size);
        try {
			return new EF_DCOD(pathDataContainer, data);
		} catch (IOException e) {
			throw new CardException(e);
		}
	}
	
	@Override
	public int selectEF_SKD(String pathSecretKeys) throws FileNotFoundException, CardException {
		return select((byte) 0x01, (byte) 0x04, pathSecretKeys);
	}

	@Override
	public EF_SKD readEF_SKD(String pathSecretKeys) throws FileNotFoundException, CardException {
        int size = selectEF_SKD(pathSecretKeys);
        byte[] data = readBinary(size);
        try {
			return new EF_SKD(pathSecretKeys, data);
		} catch (IOException e) {
			throw new CardException(e);
		}
	}

	@Override
	public int selectADF() throws FileNotFoundException, CardException {
		return select((byte)0x04, (byte)0x00, cardADF);
	}
	
	/***************************************************************************
	 * Repeatedly calls {@link #readBinary(int, int)} to read all available data in the card up to the given length Number of read bytes is constrained
	 * to {@link #READ_BUFFER_LENGTH}
	 * 
	 * @param length Number of data bytes to read
	 * @return the actual data bytes read
	 * @throws CardException the card exception
	 ***************************************************************************/
	@Override
	public byte[] readBinary(int length) throws CardException {
        // Read the whole object by using [..., READ_BUFFER_LENGTH] bytes at a time
        if (length <= READ_BUFFER_LENGTH) {
                return readBinary(0, length);
        }

        ByteBuffer buffer = ByteBuffer.allocate(length);

        int bytesRead = 0;
        while (bytesRead < length) {
                int bytesLeft = length - bytesRead;
                byte[] data = readBinary(bytesRead, Math.min(bytesLeft, READ_BUFFER_LENGTH));
                buffer.put(data);
                bytesRead += data.length;
                LOGGER.debug("Read [{}] bytes of data from card so far", bytesRead);
        }

        buffer.rewind();

        return buffer.array();
	}

	/***************************************************************************
	 * Returns binary data bytes at the requested offset and length Before calling this method, <b>the EF must be selected with
	 * {@code select(f01,f04,ref)}</b>
	 * 
	 * @param offset the offset byte
	 * @param length Number of data bytes to read
	 * @return the actual data bytes read
	 * @throws CardException the card exception
	 ***************************************************************************/
	public byte[] readBinary(int offset, int length) throws CardException {
        LOGGER.debug("Reading [{}] bytes of data from offset [{}]", length, offset);

        byte[] params = intToByteArray(offset);
        // 0xB0 or 0xB1 read (i.e. with/out Short EF Id identifier). For now, the length is limited to Lc
        byte[] command = new byte[] { 0x00, (byte) 0xB0, params[0], params[1], (byte) length };
        LOGGER.debug("APDU: READ BINARY");
        CommandAPDU comm = new CommandAPDU(command);
        LOGGER.debug("> APDU: {}", APDU_FORMAT.format(comm));
        ResponseAPDU resp = getChannel().transmit(comm);
        LOGGER.debug("< APDU: {}", APDU_FORMAT.format(resp));

        if (resp.getSW() == 0x9000) {
                return resp.getData();
        } else {
                throw new CardException(resp.toString());
        }
	}

	@Override
	public byte[] getData(String ref) throws CardException {
		// TODO must implement
		return new byte[0];
	}

	@Override
	public void mseRestore() throws CardException {
		// TODO must implement
	}

	@Override
	public void mseSet() throws CardException {
		// TODO must implement
	}

	/**
	 * Int to byte array.
	 *
	 * @param value the data
	 * @return the byte[]
	 */
	protected byte[] intToByteArray(int value) {
		return new byte[] { (byte) (value >>> 8), (byte) value };
	}
	
	/**
	 * String to byte array.
	 *
	 * @param value the data
	 * @return the byte[]
	 */
	protected byte[] stringToByteArray(String value) {
		return ByteUtils.fromHexString(value);
	}
}
