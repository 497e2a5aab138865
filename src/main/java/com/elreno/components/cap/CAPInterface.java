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
     * @param server the CAP server address
     * @param jkspassword the password of the trust store for the CAP server connection
     * @param listPosts the CAP server's POST paths, one per step
     * @param listMessages the CAP server's message names, one per step
     * @param cardChannel the active channel with the card
     */
    public void initializer(String server, String jkspassword,
            List<String> listPosts, List<String> listMessages, CardChannel cardChannel);

    /**
     * Insert PIN CAP
     *
     * @param pin PIN CAP to be inserted.
     * @return OTP CAP
     * @throws CAPException
     * @throws CAPPinException
     */
    public long insertPINcap(String pin) throws CAPException, CAPPinException;

    /**
     * Change the PIN CAP
     *
     * @param pin PIN CAP to be changed
     * @throws CAPException
     * @throws CAPPinException
     */
    public void setPINcap(String pin) throws CAPException, CAPPinException;

}
