package com.elreno.projects.middleware.pteid.managers;

import com.elreno.components.cap.enums.Errors;
import com.elreno.components.scardinspector.exceptions.APDURespException;
import com.elreno.components.smartcard.CardChannel;
import com.elreno.projects.middleware.pteid.apdus.PteidAPDU;
import com.elreno.projects.middleware.pteid.exceptions.PinException;
import com.elreno.projects.middleware.pteid.exceptions.PteidCardChannelException;
import com.elreno.projects.middleware.pteid.exceptions.WrongPinException;
import com.elreno.projects.middleware.pteid.utils.PTeidAPDUUtils;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Handles PIN related operations in the Portuguese Citizen Card.
 */
public class PinManager extends Managers {

	private static final Log LOG = LogFactory.getLog(PinManager.class);

	/**
	 * Constructor that receives the implementation of the card channel (or
	 * reader).
	 * 
	 * @param cardChannel
	 *            Implementation of the card channel (or reader) to be used in
	 *            the operations
	 */
	public PinManager(CardChannel cardChannel) {
		super(cardChannel);
	}

	/**
	 * Gets the number of tries left to validate the given PIN identified by the
	 * reference.
	 * 
	 * @param pinRef
	 *            Reference of the PIN code to check
	 * @return the number of tries left to validate the PIN code
	 * @throws PinException
	 *             Generic PIN exception
	 */
	public int getPinTries(byte pinRef) throws PinException {

		try {

			LOG.debug("Get number of tries left for PIN validation");

			// Only asks the card for the remaining attempts; no PIN is presented, so the counter
			// is not used up.
			return PTeidAPDUUtils.getTries(getCardChannel(), pinRef);
		} catch (PteidCardChannelException e) {
			LOG.error(e.getMessage(), e);
			throw new PinException(e.getMessage(), e.getErrorCode(), e);
		} catch (APDURespException e) {
			LOG.error(e.getMessage(), e);
			throw new PinException(e.getMessage(), e.getErrorCode(), e);
		}

	}

	/**
	 * Changes the PIN value identified by the reference to the given new value.
	 * The PIN is changed without the knowledge of the current PIN value.
	 * 
	 * @param newPINvalue
	 *            New value of the PIN
	 * @param refPIN
	 *            Reference of the PIN value to be changed
	 * @param mError
	 *            Error to be sent in case of failure during the process
	 * @throws PinException
	 *             Generic PIN exception
	 * @throws WrongPinException
	 *             Wrong PIN exception
	 */
	public void setPIN(String newPINvalue, byte refPIN, String mError) throws PinException, WrongPinException {

		try {

			LOG.debug("Change PIN - ias101");

			// No null check on newPINvalue here, unlike the overload that takes the current PIN.
			byte[] newPIN = PTeidAPDUUtils.encodingPIN(newPINvalue, mError);

			// Builds a change command that carries only the new value, so no current PIN is
			// checked in this step.
			byte[] apduCmd = PTeidAPDUUtils.createAPDU_toChangePIN(PteidAPDU.getINSERT_HEADER_TO_CHANGE_PIN(), refPIN, newPIN, PteidAPDU.getPadChar());

			PTeidAPDUUtils.insertPIN(getCardChannel(), apduCmd);

		} catch (PteidCardChannelException e) {
			// Logs an empty message and drops the cause from the log; the details reach the caller
			// only through the thrown PinException.
			LOG.error("");
			throw new PinException(e.getMessage(), e.getErrorCode(), e);
		} catch (APDURespException e) {
			LOG.error("");
			throw new PinException(e.getMessage(), e.getErrorCode(), e);
		}

	}

	/**
	 * Changes the PIN value identified by the reference to the given new value.
	 * The PIN is changed with the knowledge of the current PIN value.
	 * 
	 * @param currentPINvalue
	 *            Current value of the PIN
	 * @param newPINvalue
	 *            New value of the PIN
	 * @param refPIN
	 *            Reference of the PIN value to be changed
	 * @param mError
	 *            Error to be sent in case of failure during the process
	 * @throws PinException
	 *             Generic PIN exception
	 * @throws WrongPinException
	 *             Wrong PIN exception
	 */
	public void setPIN(String currentPINvalue, String newPINvalue, byte refPIN, String mError) throws PinException, WrongPinException {

		// Both values are required; if either is null, an error is thrown before anything is sent
		// to the card.
		if (currentPINvalue != null && newPINvalue != null) {
			try {

				LOG.debug("Change PIN - ias07");

				byte[] currentPIN = PTeidAPDUUtils.encodingPIN(currentPINvalue, mError);
				byte[] newPIN = PTeidAPDUUtils.encodingPIN(newPINvalue, mError);

				// The command carries the current and new PINs together, both padded with
				// getPadChar(); a wrong current PIN is reported by insertPIN.
				byte[] apduCmd = PTeidAPDUUtils.createAPDU_toChangePIN_ias07(PteidAPDU.getINSERT_HEADER_TO_CHANGE_PIN(), refPIN, currentPIN, newPIN, PteidAPDU.getPadChar());
				PTeidAPDUUtils.insertPIN(getCardChannel(), apduCmd);

			} catch (PteidCardChannelException e) {
				LOG.error(e.getMessage(), e);
				throw new PinException(e.getMessage(), e.getErrorCode(), e);
			} catch (APDURespException e) {
				LOG.error(e.getMessage(), e);
				throw new PinException(e.getMessage(), e.getErrorCode(), e);
			}
		} else {
			LOG.error("PIN required");
			// Errors here is the one from com.elreno.components.cap.enums, not the pteid one
			// used by the other managers.
			throw new PinException("PIN required", mError + Errors.R_00);
		}
	}

	/**
	 * Verifies and inserts the PIN value identified by the reference on the
	 * given reference option.
	 * 
	 * @param refOption
	 *            Reference option to be used for the given PIN reference
	 * @param pinValue
	 *            Value of the PIN
	 * @param pinRef
	 *            Reference of the PIN value to be verified
	 * @param mError
	 *            Error to be sent in case of failure during the process
	 * @throws PinException
	 *             Generic PIN exception
	 * @throws WrongPinException
	 *             Wrong PIN exception
	 */
	public void insertPin(byte[] refOption, String pinValue, byte pinRef, String mError) throws PinException, WrongPinException {

		try {

			LOG.debug("Insert PIN");

			byte[] pin = PTeidAPDUUtils.encodingPIN(pinValue, mError);
			// refOption is the command header, so the caller picks the verify variant; pinRef
			// selects which PIN is checked.
			byte[] apduCmd = PTeidAPDUUtils.createPinAPDU(refOption, pinRef, pin, PteidAPDU.getPadChar());

			// The encoded PIN and command buffer are not cleared afterwards, unlike in
			// CryptManager.
			PTeidAPDUUtils.insertPIN(getCardChannel(), apduCmd);
		} catch (PteidCardChannelException e) {
			LOG.error(e.getMessage(), e);
			throw new PinException(e.getMessage(), e.getErrorCode(), e);
		} catch (APDURespException e) {
			LOG.error(e.getMessage(), e);
			throw new PinException(e.getMessage(), e.getErrorCode(), e);
		}
	}

}
