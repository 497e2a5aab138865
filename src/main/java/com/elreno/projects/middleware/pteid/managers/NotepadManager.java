package com.elreno.projects.middleware.pteid.managers;

import com.elreno.components.scardinspector.exceptions.APDURespException;
import com.elreno.components.scardinspector.exceptions.GeneralCardsUtilsException;
import com.elreno.components.scardinspector.utils.GeneralCardsUtils;
import com.elreno.components.smartcard.CardChannel;
import com.elreno.projects.middleware.pteid.apdus.PteidAPDU;
import com.elreno.projects.middleware.pteid.enums.Errors;
import com.elreno.projects.middleware.pteid.enums.IntConstants;
import com.elreno.projects.middleware.pteid.exceptions.NotepadException;
import com.elreno.projects.middleware.pteid.exceptions.PteidCardChannelException;
import com.elreno.projects.middleware.pteid.exceptions.WrongPinException;
import com.elreno.projects.middleware.pteid.utils.PTeidAPDUUtils;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Reads and writes the notepad file of the Portuguese Citizen Card.
 */
public class NotepadManager extends Managers {

	private static final Log LOG = LogFactory.getLog(NotepadManager.class);

	/**
	 * Constructor that receives the implementation of the card channel (or
	 * reader).
	 * 
	 * @param cardChannel
	 *            Implementation of the card channel (or reader) to be used in
	 *            the operations
	 */
	public NotepadManager(CardChannel cardChannel) {
		super(cardChannel);
	}

	/**
	 * Sets the content of the notepad by selecting the given notepad file and
	 * performing the required operations
	 * 
	 * @param pinValue
	 *            User's PIN of the card
	 * @param data
	 *            Data to be written to the notepad
	 * @param mError
	 *            Error to be sent in case of failure during the process
	 * @throws NotepadException
	 *             Generic notepad exception
	 * @throws WrongPinException
	 *             Wrong PIN exception
	 */
	public void updateNotepad(String pinValue, byte[] data, byte[] selectNotepadAPDU, String mError) throws NotepadException, WrongPinException {

		try {

			// A null PIN is rejected before anything is sent to the card.
			if (pinValue == null) {

				LOG.error("Authentication PIN required");
				throw new NotepadException("Authentication PIN required", mError + Errors.R_00);

			} else {

				LOG.debug("Encoding PIN");
				byte[] pin = PTeidAPDUUtils.encodingPIN(pinValue, mError + Errors.R_10);

				LOG.debug("Insert credentials");
				byte[] pinAPDU = PTeidAPDUUtils.createPinAPDU(PteidAPDU.getInsertPinHeader(), PteidAPDU.getRefAuthPinCommand(), pin, PteidAPDU.getPadChar());

				PTeidAPDUUtils.insertPIN(getCardChannel(), pinAPDU);

			}

			LOG.debug("Write data to notepad");

			// The file must be selected after PIN verification; the write goes to whichever file
			// is currently selected.
			PTeidAPDUUtils.selectSepecifcFile(getCardChannel(), selectNotepadAPDU);

			byte[] notepadData = data;
			// Always writes exactly 1000 bytes. Shorter data is padded with zeros, which
			// readNotepad later strips. Example: 10 bytes of data leave 990 zero bytes. Longer
			// data is cut at 1000. A null data array throws NullPointerException.
			byte[] finaldata = new byte[IntConstants.NOTEPAD_FILESIZE];

			if (notepadData.length <= IntConstants.NOTEPAD_FILESIZE) {
				System.arraycopy(notepadData, 0, finaldata, 0, notepadData.length);

			} else {
				System.arraycopy(notepadData, 0, finaldata, 0, IntConstants.NOTEPAD_FILESIZE);
			}

			GeneralCardsUtils.writeBinary(finaldata, getCardChannel());

		} catch (PteidCardChannelException e) {
			LOG.error(e.getMessage(), e);
			throw new NotepadException(e.getMessage(), e.getErrorCode(), e);
		} catch (APDURespException e) {
			LOG.error(e.getMessage(), e);
			throw new NotepadException(e.getMessage(), e.getErrorCode(), e);
		} catch (GeneralCardsUtilsException e) {
			LOG.error(e.getMessage(), e);
			// Only write failures get R_30; channel and status errors keep the code from the
			// exception.
			throw new NotepadException(e.getMessage(), mError + Errors.R_30, e);
		}

	}

	/**
	 * Reads notepadFileSize bytes from the selected file and returns them without NUL characters.
	 */
	public byte[] readNotepad(byte[] selectNotepadAPDU, int notepadFileSize, String mError) throws NotepadException {

		try {

			// Selection here uses selectIasFile, while updateNotepad uses selectSepecifcFile.
			PTeidAPDUUtils.selectIasFile(getCardChannel(), selectNotepadAPDU);

			byte[] notepadBytes = GeneralCardsUtils.readBinary(getCardChannel(), notepadFileSize);

			return formattedNotepad(notepadBytes, mError + Errors.R_00);

		} catch (PteidCardChannelException e) {
			LOG.error(e.getMessage(), e);
			throw new NotepadException(e.getMessage(), e.getErrorCode(), e);
		} catch (APDURespException e) {
			LOG.error(e.getMessage(), e);
			throw new NotepadException(e.getMessage(), e.getErrorCode(), e);
		} catch (GeneralCardsUtilsException e) {
			LOG.error(e.getMessage(), e);
			throw new NotepadException(e.getMessage(), mError + Errors.R_10, e);
		}

	}

	// Drops the NUL padding from the notepad content
	private final byte[] formattedNotepad(byte[] notepadData, String mError) throws NotepadException {

		StringBuilder sb = new StringBuilder();

		try {

			// Decoding happens before filtering, so a multi-byte UTF-8 character cut off by the
			// 1000-byte limit becomes a replacement character rather than being dropped.
			String textData = new String(notepadData, "UTF-8");

			for (int i = 0; i < textData.length(); i++) {

				// Removes every NUL, including ones inside the text, not only the trailing
				// padding.
				if (textData.charAt(i) != 0x00) {

					sb.append(textData.charAt(i));

				}
			}

		} catch (UnsupportedEncodingException e) {
			LOG.error(e.getMessage(), e);
			throw new NotepadException(e.getMessage(), mError, e);
		}

		// The result is encoded as UTF-8, matching the decoding above.
		return sb.toString().getBytes(Charset.forName("UTF-8"));
	}

	/**
	 * Decodes the bytes as UTF-8; malformed sequences become replacement characters rather than
	 * throwing.
	 */
	public String encodingUTF8Data(byte[] data, String mError) throws NotepadException {

		try {

			return new String(data, "UTF-8");

		} catch (UnsupportedEncodingException e) {
			LOG.error(e.getMessage(), e);
			throw new NotepadException(e.getMessage(), mError + Errors.R_20, e);
		}

	}
}
