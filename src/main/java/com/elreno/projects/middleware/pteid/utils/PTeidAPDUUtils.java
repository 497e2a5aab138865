package com.elreno.projects.middleware.pteid.utils;

import com.elreno.components.scardinspector.exceptions.APDURespException;
import com.elreno.components.scardinspector.exceptions.CardTerminalUtilsException;
import com.elreno.components.scardinspector.utils.GeneralCardsUtils;
import com.elreno.components.smartcard.CardChannel;
import com.elreno.components.smartcard.CommandAPDU;
import com.elreno.components.smartcard.ResponseAPDU;
import com.elreno.projects.middleware.pteid.apdus.PteidAPDU;
import com.elreno.projects.middleware.pteid.enums.Errors;
import com.elreno.projects.middleware.pteid.exceptions.CardDataException;
import com.elreno.projects.middleware.pteid.exceptions.PteidCardChannelException;
import com.elreno.projects.middleware.pteid.exceptions.WrongPinException;

import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This class establish communication channel with the card and handle all the
 * streams of byte that can be read or written from/to the card.
 *
 */
public final class PTeidAPDUUtils {

	private static final Log LOG = LogFactory
			.getLog(PTeidAPDUUtils.class);
	/** The constant that saves the ERROR code and class. */
	private static final String CERROR = Errors.ID
			.toString()
			+ Errors.P_UTILS
			+ Errors.C_PTEIDAPDUUTILS
			+ "-";

	/**
	 * Utils to handle PTeid cards are private constructors which limits access
	 * to no-instantiation.
	 */
	private PTeidAPDUUtils() {
	}

	/**
	 * This method receives as input the communication channel, and the file ID
	 * and selects the file from it.
	 * 
	 * @param cardChannel
	 *            is the communication channel between middleware and card
	 * @param fID
	 *            is the file to be selected
	 * @return the object with the answer from the card
	 * @throws PteidCardChannelException
	 *             ,APDURespException if error occurs.
	 */
	public static ResponseAPDU selectSepecifcFile(final CardChannel cardChannel, final byte[] fID)
			throws PteidCardChannelException, APDURespException {
		LOG.debug("Select specific file C-APDU");
		// P2 0x0C asks for no FCI data to be returned, so the response holds only the status
		// words.
		final ResponseAPDU resp = PTeidAPDUUtils.sendAPDUCommand(cardChannel,
				new CommandAPDU(0x00, 0xA4, 0x00,
						0x0C, fID));
		return resp;
	}

	/**
	 * This method receives as input the communication channel, and the PIN
	 * reference and asks the card for the number of tries left.
	 * 
	 * @param cardChannel
	 *            the communication channel between middleware and card
	 * @param refID
	 *            the reference of the PIN whose tries are read
	 * @return The value of the number of tries left.
	 * @throws PteidCardChannelException
	 * @throws APDURespException
	 *             if error occurs.
	 */
	public static int getTries(final CardChannel cardChannel,
			final byte refID) throws PteidCardChannelException, APDURespException {
		String mError = PTeidAPDUUtils.CERROR + Errors.M_GETTRIES;
		// The IAS applet and the root directory are selected before the PIN query, so the PIN
		// reference is resolved in that context. Their responses are not checked.
		PTeidAPDUUtils.selectApplet(cardChannel,
				PteidAPDU.getAppletIas());
		PTeidAPDUUtils.selectSepecifcFile(cardChannel,
				PteidAPDU.getSelectRootdir());
		LOG.debug("Send C-APDU to get tries");
		final ResponseAPDU resp = PTeidAPDUUtils
				.sendAPDUCommand(cardChannel, new CommandAPDU(
						(byte) 0x00, (byte) 0x20, (byte) 0x00, refID));
		// Only SW1 0x63 counts as an answer here. Any other status, success included, is reported
		// as a failure, because the tries count is carried only in that warning status.
		if (resp.getSW1() != (byte) 0x63) {
			throw new APDURespException(
					"Could not obtain number of PIN tries left", mError
							+ Errors.R_00);
		}
		// SW2 is turned into hex text and only its second character is read, so this expects two
		// hex digits and a tries count in the low nibble: 0xC3 gives "c3", which yields 3 tries. A
		// count of 10 or more would be a hex letter, and parseInt would throw.
		String numTries = Integer.toHexString(resp.getSW2());
		return Integer.parseInt(String.valueOf(numTries.charAt(1)));
	}

	/**
	 * This method handles the answer from pte card for pins.
	 * 
	 * @param resp
	 *            with the answer from card
	 * @param mError
	 *            with the current error id and class for message
	 * @exception WrongPinException
	 *                ,APDURespException if error occurs.
	 */
	private static void checkPinAnswer(final ResponseAPDU resp, String mError)
			throws WrongPinException, APDURespException {
		// SW1 0x63 means the PIN was refused and the card still counts tries. 0x6984 is checked
		// next so that a locked PIN also becomes a WrongPinException and is not treated as a
		// generic card error.
		if (resp.getSW1() == (byte) 0x63) {
			throw new WrongPinException("Wrong pin inserted", mError
					+ Errors.SR_0);
		} else if (resp.getSW() == (short) 0x6984) {
			throw new WrongPinException("Pin locked", mError + Errors.SR_0);
		} else if (resp.getSW1() != 0x90) {
			throw new APDURespException("Not a valid card command", mError
					+ Errors.SR_1);
		}
	}

	/**
	 * This method inserts on the card the correct pin(user, address) to be
	 * authenticated for a specific operation, that need the use of pin.
	 * 
	 * @param cardChannel
	 *            the communication channel between middleware and card
	 * @param pinAPDU
	 *            that is formated for the specific case
	 * @exception PteidCardChannelException
	 *                ,APDURespException,WrongPinException if error occurs.
	 */
	public static void insertPIN(final CardChannel cardChannel, final byte[] pinAPDU)
			throws PteidCardChannelException, APDURespException,
			WrongPinException {
		String mError = PTeidAPDUUtils.CERROR + Errors.M_INSERTPIN;
		// The same applet and root selection as getTries runs before the verify, so the PIN
		// reference points into the IAS root.
		PTeidAPDUUtils.selectApplet(cardChannel,
				PteidAPDU.getAppletIas());
		PTeidAPDUUtils.selectSepecifcFile(cardChannel,
				PteidAPDU.getSelectRootdir());
		LOG.debug("Send C-APDU to insert credentials");
		final ResponseAPDU resp = PTeidAPDUUtils.sendAPDUCommand(cardChannel,
				new CommandAPDU(pinAPDU));
		// mError already gets SR_0 added here, and checkPinAnswer adds SR_0 or SR_1 again. The
		// error code that comes out carries both suffixes.
		PTeidAPDUUtils.checkPinAnswer(resp, mError + Errors.SR_0);
	}

	/**
	 * This method receives as input the communication channel, and the file ID
	 * and selects the file from it.
	 * 
	 * @param cardChannel
	 *            is the communication channel between middleware and card
	 * @param fID
	 *            is the file to be selected
	 * @return with ID of the file to be selected
	 */
	public static ResponseAPDU selectIasFile(final CardChannel cardChannel,
			final byte[] fID) throws PteidCardChannelException,
			APDURespException {

		LOG.debug("Select IAS Applet");
		selectApplet(cardChannel, PteidAPDU.getAppletIas());
		LOG.debug("Select root directory");
		selectSepecifcFile(cardChannel, PteidAPDU.getSelectRootdir());
		LOG.debug("Select personal data directory");
		// The order matters: applet, then root, then personal data directory, then the file
		// itself. Only the status of the last select is returned to the caller.
		selectSepecifcFile(cardChannel, PteidAPDU.getSelectIasDir());

		return selectSepecifcFile(cardChannel, fID);
	}

	/**
	 * This method receives as input the communication channel, and the Applet
	 * command to open it.
	 * 
	 * @param cardChannel
	 *            is the communication channel between middleware and card
	 * @param selectApplet
	 * @return the response from the APDU command
	 */
	public static ResponseAPDU selectApplet(final CardChannel cardChannel,
			final byte[] selectApplet) throws PteidCardChannelException,
			APDURespException {

		return sendAPDUCommand(cardChannel, selectApplet);

	}

	/**
	 * This method receives as input the communication channel, and the file ID
	 * and selects the file from it.
	 * 
	 * @param cardChannel
	 *            is the communication channel between middleware and card
	 * @param fID
	 *            is the file to be selected
	 * @return with ID of the file to be selected
	 */
	public static ResponseAPDU selectRootFile(final CardChannel cardChannel,
			final byte[] fID) throws PteidCardChannelException,
			APDURespException {

		LOG.debug("Select IAS Applet");
		selectApplet(cardChannel, PteidAPDU.getAppletIas());
		LOG.debug("Select root directory");
		selectSepecifcFile(cardChannel, PteidAPDU.getSelectRootdir());
		return selectSepecifcFile(cardChannel, fID);
	}

	/**
	 * This method create a new APDU, that helps to create the command to be
	 * sent by the communication channel.
	 * 
	 * @param pinAPDU
	 *            is the initial command
	 * @param pinRef
	 * @param pin
	 *            is the pin in execution
	 * @param padChar
	 * @return the formated APDU
	 */
	public static byte[] createPinAPDU(final byte[] pinAPDU,
			final byte pinRef, final byte[] pin, byte padChar) {
		// Layout is 5 header bytes (CLA, INS, P1 copied from pinAPDU, P2 = pinRef, Lc = 8)
		// followed by an 8-byte PIN field. A 4-digit PIN becomes 4 digit bytes plus 4 padChar
		// bytes. A PIN longer than 8 bytes makes arraycopy throw.
		byte[] finalPinAPDU = new byte[13];
		LOG.debug("Create PIN C-APDU");
		System.arraycopy(pinAPDU, 0, finalPinAPDU, 0, 3);
		finalPinAPDU[3] = pinRef;
		finalPinAPDU[4] = (byte) 0x08;
		System.arraycopy(pin, 0, finalPinAPDU, 5, pin.length);
		Arrays.fill(finalPinAPDU, 5 + pin.length, finalPinAPDU.length, padChar);
		return finalPinAPDU;
	}

	/**
	 * This method is used by ias card to create a new APDU,that helps to create
	 * the command to be sent by the communication channel.
	 * 
	 * @param pinAPDU
	 *            is the initial command
	 * @param pinRef
	 * @param pin
	 *            is the pin in execution
	 * @param newPIN
	 * @param padChar
	 * @return the formated APDU
	 */
	public static byte[] createAPDU_toChangePIN_ias07(final byte[] pinAPDU,
			final byte pinRef, final byte[] pin, final byte[] newPIN,
			byte padChar) {
		// Layout is 5 header bytes with Lc = 16, then the old PIN in bytes 5..12 and the new PIN
		// in bytes 13..20, each padded to 8 with padChar. The first fill also pads up to the end,
		// and the second copy then overwrites from byte 13 on.
		byte[] finalPinAPDU = new byte[21];
		LOG.debug("Create C-APDU to change PIN");
		System.arraycopy(pinAPDU, 0, finalPinAPDU, 0, 3);
		finalPinAPDU[3] = pinRef;
		finalPinAPDU[4] = (byte) 0x10;
		System.arraycopy(pin, 0, finalPinAPDU, 5, pin.length);
		Arrays.fill(finalPinAPDU, 5 + pin.length, finalPinAPDU.length, padChar);
		System.arraycopy(newPIN, 0, finalPinAPDU, 13, newPIN.length);
		Arrays.fill(finalPinAPDU, 13 + newPIN.length, finalPinAPDU.length,
				padChar);
		return finalPinAPDU;
	}

	/**
	 * This method create a new APDU to use to change pin, that helps to create
	 * the command to be sent by the communication channel.
	 * 
	 * @param pinAPDU
	 *            is the initial command
	 * @param pinRef
	 * @param newPIN
	 *            is the new pin
	 * @param padChar
	 * @return the formated APDU
	 */
	public static byte[] createAPDU_toChangePIN(final byte[] pinAPDU,
			final byte pinRef, final byte[] newPIN, byte padChar) {
		// Same 13-byte layout as createPinAPDU, but only the new PIN is put in the 8-byte data
		// field.
		byte[] finalPinAPDU = new byte[13];
		LOG.debug("Create C-APDU to change PIN");
		System.arraycopy(pinAPDU, 0, finalPinAPDU, 0, 3);
		finalPinAPDU[3] = pinRef;
		finalPinAPDU[4] = (byte) 0x08;
		System.arraycopy(newPIN, 0, finalPinAPDU, 5, newPIN.length);
		Arrays.fill(finalPinAPDU, 5 + newPIN.length, finalPinAPDU.length, padChar);
		return finalPinAPDU;
	}

	/**
	 * This method receives as input the communication channel, and the encoded
	 * command APDUand sends the command to card.
	 * 
	 * @param cardChannel
	 *            is the communication channel between middleware and card
	 * @param commandAPDU
	 *            command to be sent to card
	 * @return the object with the answer from the card
	 * @throws PteidCardChannelException
	 */
	public static ResponseAPDU sendAPDUCommand(final CardChannel cardChannel, final byte[] commandAPDU)
			throws PteidCardChannelException, APDURespException {
		return sendAPDUCommand(cardChannel, new CommandAPDU(commandAPDU));
	}

	/**
	 * This method receives as input the communication channel, and the command
	 * APDU and sends the command to card.
	 * 
	 * @param cardChannel
	 *            is the communication channel between middleware and card
	 * @param commandAPDU
	 *            command to be sent to card
	 * @return the object with the answer from the card
	 * @throws PteidCardChannelException,APDURespException
	 */
	public static ResponseAPDU sendAPDUCommand(final CardChannel cardChannel, final CommandAPDU commandAPDU)
			throws PteidCardChannelException, APDURespException {
		try {
			return GeneralCardsUtils.sendAPDUCommand(cardChannel,
					commandAPDU);
		} catch (CardTerminalUtilsException e) {
			// Channel failures from the shared card library are wrapped so callers only need to
			// handle this project's exception type.
			throw new PteidCardChannelException(e.getMessage(), e);
		}
	}

	/**
	 * This method open the IAS applet file and read the Card Production Life
	 * Cicle Data.
	 * 
	 * @param cardChannel
	 *            is the communication channel between middleware and card
	 * @return a byte array filled with the CPLC data.
	 * @throws CardDataException
	 *             is exception is thrown if error occurs
	 */
	public static byte[] getCPLC(final CardChannel cardChannel)
			throws CardDataException {
		try {
			selectApplet(cardChannel, PteidAPDU.getAppletIas());

			// The full response, status words included, is returned as bytes. A non-success status
			// is not turned into an exception here.
			return sendAPDUCommand(cardChannel, PteidAPDU.getSelectCPLC())
					.getBytes();
		} catch (PteidCardChannelException e) {
			LOG.error(e.getMessage(), e);
			throw new CardDataException(e.getMessage(), e.getErrorCode(), e);
		} catch (APDURespException e) {
			LOG.error(e.getMessage(), e);
			throw new CardDataException(e.getMessage(), e.getErrorCode(), e);
		}
	}

	/**
	 * This method receives as input the communication channel, and the APDU
	 * command that identifies the file and sends the command to card, and reads
	 * the geVersion data.
	 * 
	 * @param cardChannel
	 *            is the communication channel between middleware and card
	 * @param appletAPDU is the command that makes the card open a specific file
	 * @return a byte array filled with the geVersion of the card data.
	 * @throws CardDataException
	 *             is exception is thrown if error occurs
	 */
	public static byte[] getAppletVersion(final CardChannel cardChannel,
			final byte[] appletAPDU) throws CardDataException {
		try {
			selectApplet(cardChannel, appletAPDU);

			return sendAPDUCommand(cardChannel,
					PteidAPDU.getSelectAppletVersion()).getBytes();
		} catch (PteidCardChannelException e) {
			LOG.error(e.getMessage(), e);
			throw new CardDataException(e.getMessage(), e.getErrorCode(), e);
		} catch (APDURespException e) {
			LOG.error(e.getMessage(), e);
			throw new CardDataException(e.getMessage(), e.getErrorCode(), e);
		}
	}
	
	/**
	 * Checks that the PIN has 4 to 8 digits and encodes each digit as its
	 * ASCII byte.
	 */
	public static byte[] encodingPIN(final String pinValues, final String mError)
			throws  WrongPinException {
		
		// matches() needs the whole string to be 4 to 8 characters that match \d. A null pinValues
		// throws from matcher().
		Pattern pattern = Pattern
				.compile("\\d{4,8}");
		Matcher matcher = pattern.matcher(pinValues);
		
		if (!matcher.matches()) {
			throw new WrongPinException("Bad pin values",
					mError);
		} 
		byte[] encodedPIN = new byte[pinValues.length()];
		for (int i=0;i<pinValues.length();i++){
			// OR-ing with 0x30 keeps '0'..'9' as their ASCII codes, for example '7' becomes 0x37.
			// The result has the same length as the input.
			encodedPIN[i] = ((byte) (0x30|pinValues.charAt(i)));
		}
		return encodedPIN;
		}
}
