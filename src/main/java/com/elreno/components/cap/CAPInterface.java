package com.elreno.components.cap;

import com.elreno.components.cap.exceptions.CAPException;
import com.elreno.components.cap.exceptions.CAPPinException;
import com.elreno.components.smartcard.CardChannel;

import java.util.List;

/**
 * Interface with functions to be implemented for the CAP TOKEN usage
 *
 */
public interface CAPInterface {

    /**
     * Initialize CAP TOKEN
     *
     * @param aidCap the application cap AID
     * @param apduExpectedFCI the expected FCI from the card
     * @param apduGetProcessingOpt the C-APDUs for the "Get Processing Options"
     * command
     * @param apduReadRecord the C-APDUs for the "Read Record" command
     * @param cardChannel the active channel with the card
     */
    public void initializer(String aidCap, String apduExpectedFCI,
            List<String> apduGetProcessingOpt, List<String> apduReadRecord, CardChannel cardChannel);

    /**
     * Insert PIN CAP
     *
     * @param pin PIN CAP to be inserted.
     * @return PIN tries LEFT
     * @throws CAPException
     * @throws CAPPinException
     */
    public int insertPINcap(String pin) throws CAPException, CAPPinException;

    /**
     * Change the PIN CAP
     *
     * @param pin PIN CAP to be changed
     * @throws CAPException
     * @throws CAPPinException
     */
    public void setPINcap(String pin) throws CAPException, CAPPinException;

}
