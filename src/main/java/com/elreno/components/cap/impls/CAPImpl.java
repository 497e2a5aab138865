/*
 * Runs a card PIN change and a card OTP by coordinating a server connection with a card wrapper.
 * setPINcap drives a fixed sequence: card parameters go to the server, the server's APDU goes to
 * the card, and the card's reply goes back to the server. The same round trip is then repeated to
 * reset the script counter. insertPINcap talks only to the card. Channel and connection failures
 * are logged and rethrown as CAPException with the original as cause, while CAPPinException passes
 * through unchanged.
 */
package com.elreno.components.cap.impls;

import com.elreno.components.cap.CAPInterface;
import com.elreno.components.cap.card.CAPcard;
import com.elreno.components.cap.exceptions.CAPException;
import com.elreno.components.cap.exceptions.CAPPinException;
import com.elreno.components.cap.exceptions.CAPchannelException;
import com.elreno.components.cap.exceptions.CAPconnectionException;
import com.elreno.components.cap.online.CAPconnection;
import com.elreno.components.smartcard.CardChannel;

import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class CAPImpl implements CAPInterface {

    private static final Log LOG = LogFactory.getLog(CAPImpl.class);

    private CAPconnection capServer;

    private CAPcard capCard;

    /**
     * Leaves both collaborators null, so initializer must be called before either operation, or
     * the first call on them throws NullPointerException.
     */
    public CAPImpl() {
    }

    public CAPImpl(CAPconnection capServer, CAPcard capCard) {
	this.capCard = capCard;
	this.capServer = capServer;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.elreno.components.cap.CAPInterface#initializer(java.lang.
     * String, java.lang.String, java.util.List, java.util.List,
     * com.elreno.components.smartcard.CardChannel)
     */
    @Override
    public void initializer(String server, String jkspassword,
	    List<String> listPosts, List<String> listMessages,
	    CardChannel cardChannel) {
	// Argument order differs from this method's signature, because the connection constructor
	// takes the message list before the post list.
	capServer = new CAPconnection(server, jkspassword, listMessages,
		listPosts);
	capCard = new CAPcard(cardChannel);
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.elreno.components.cap.CAPInterface#setPINcap(java.lang.String)
     */
    @Override
    public void setPINcap(String newPINvalue) throws CAPException,
	    CAPPinException {
	LOG.debug("Change PIN - CAP");

	String cdol2;
	String respCounter;

	String apduCommand, resp;

	Map<String, String> dataParameters;
	Map<String, String> dataParametersOTP;

	// Each step consumes the previous step's output, so the order cannot be changed; the same
	// newPINvalue feeds both card parameter reads.
	try {
	    /*
	     * 1-Load configurations of SSL
	     */
	    capServer.loadConfigs();

	    /*
	     * 2-Connect to CAP Server
	     */
	    capServer.connect();

	    /*
	     * 3-Get CAP Card parameters
	     */
	    dataParameters = capCard.getCardParameters(newPINvalue);

	    /*
	     * 4-Request APDU to change PIN
	     */
	    apduCommand = capServer.requestPinAPDU(dataParameters);

	    /*
	     * 5-Send APDU to CAP Card
	     */
	    resp = capCard.changeUnlockPIN(apduCommand);

	    /*
	     * 6-Post CAP Card response
	     */
	    capServer.postPINResponse(resp);

	    /*
	     * 7-Get CAP Card Parameters for reset counter
	     */
	    dataParametersOTP = capCard.getParameteresOTP(newPINvalue);

	    /*
	     * 8-Request Reset Counter
	     */
	    cdol2 = capServer.resetCounter(dataParametersOTP);

	    /*
	     * 9-Send reset Counter APDU to CAP Card
	     */
	    respCounter = capCard.resetScriptCounter(cdol2);

	    /*
	     * 10-Post response
	     */
	    capServer.resetCounterResponse(respCounter);

	    /*
	     * 11-Disconnect from CAP Server
	     */
	    LOG.debug("Finish - Disconnect from server");
	    capServer.disconnect();

	} catch (CAPchannelException e) {
	    LOG.error(e.getMessage(), e);
	    throw new CAPException(e.getMessage(), e);
	} catch (CAPconnectionException e) {
	    LOG.error(e.getMessage(), e);
	    throw new CAPException(e.getMessage(), e);
	}
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.elreno.components.cap.CAPInterface#insertPINcap(java.lang.String)
     */
    @Override
    public long insertPINcap(String currentPINvalue) throws CAPPinException,
	    CAPException {
	// Needs only the card: no server call is made, so loadConfigs and connect are never involved
	// here.
	try {
	    LOG.debug("INSERT PIN CAP - MODE2 - OTP");
	    return capCard.createOTP(currentPINvalue);
	} catch (CAPchannelException e) {
	    LOG.error(e.getMessage(), e);
	    throw new CAPException(e.getMessage(), e);
	}

    }
}
