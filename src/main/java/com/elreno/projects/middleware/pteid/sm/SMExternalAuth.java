package com.elreno.projects.middleware.pteid.sm;

import com.elreno.components.scardinspector.exceptions.APDURespException;
import com.elreno.components.scardinspector.utils.ArraysUtils;
import com.elreno.components.scardinspector.utils.GeneralCardsUtils;
import com.elreno.components.smartcard.CardChannel;
import com.elreno.components.smartcard.CommandAPDU;
import com.elreno.components.smartcard.ResponseAPDU;
import com.elreno.projects.middleware.pteid.apdus.SMAPDU;
import com.elreno.projects.middleware.pteid.beans.PteidDHParams;
import com.elreno.projects.middleware.pteid.enums.Errors;
import com.elreno.projects.middleware.pteid.exceptions.CriptoException;
import com.elreno.projects.middleware.pteid.exceptions.PteidCardChannelException;
import com.elreno.projects.middleware.pteid.utils.CriptoUtils;
import com.elreno.projects.middleware.pteid.utils.PTeidAPDUUtils;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This Class has the methods to perform the SM BAC External Authentication Procedure
 *
 */
public class SMExternalAuth {
    /** The Card Error String */
    private static final String CERROR = Errors.ID.toString()+Errors.P_SM+Errors.C_SMEXTERNALAUTH;

	/** The Logger */
	private static final Log LOG = LogFactory.getLog(SMExternalAuth.class);

	/** The card channel */
	private final CardChannel channel;


	/**
	 * The Constructor sets the card channel
	 *
	 * @param channel The card channel
	 */
	public SMExternalAuth(CardChannel channel) {
		this.channel = channel;
	}

	/**
	 * This method has the responsibility of extracting the SNcvc from the cvc certificate
	 *
	 * @param object The cvc certifcate
	 * @return the extracted SNcvc from the cvc certificate
	 */
	public final byte[] extractSnCVC(byte[] object) {
		//Not implemented: always returns null

		return null;
	}

	/**
	 * This method performs the prepare for SM BAC External Authenticate Procedure
	 *
	 * @param pkIfdAut the pKIFDAuth
	 * @throws APDURespException the APDU Response exception
	 * @throws PteidCardChannelException The card channel exception
	 */
	public final void prepareExternalAuth(byte[] pkIfdAut)throws APDURespException, PteidCardChannelException{

		//MSE SET for External Authentication
		//no error code
	    ResponseAPDU	resp=PTeidAPDUUtils.sendAPDUCommand(channel,new CommandAPDU(SMAPDU.getMseSetExternalAuth(pkIfdAut)));
		// Only the status word is logged. A rejected MSE SET does not stop the flow here and shows
		// up later at EXTERNAL AUTHENTICATE.
		LOG.info("Prepare external auth: "+Integer.toHexString(resp.getSW()));
	}

	/**
	 * This method gets a chalange from the card
	 *
	 * @return the generated challenge
	 * @throws APDURespException The APDU response exception
	 * @throws PteidCardChannelException The card channel exception
	 */
	public final byte[] getCardChallenge()throws APDURespException, PteidCardChannelException{
		final String mError = CERROR+Errors.M_GETCARDCHALLENGE;
		byte[] chalange=null;
		//Get Challange
		ResponseAPDU resp=PTeidAPDUUtils.sendAPDUCommand(channel,new CommandAPDU(SMAPDU.getGetChalange()));
		LOG.info("CardChallenge: "+Integer.toHexString(resp.getSW()));
		// The status word is checked before the data is taken, so a failing status never yields a
		// challenge.
		GeneralCardsUtils.processResp(resp, "Could not get the challenge from the card", mError+Errors.R_00);
		chalange = resp.getData();
		return chalange;
	}





	/**
	 * This method has the responsibility of creating the c element for the External Authentication
	 *
	 * @param params the bean with the information received in the SM BAC  algorithm key KIFD and derived session keys
	 * @return the c hash created
	 * @throws CriptoException the cripto exception
	 *
	 */
	public final byte[] createCHash(PteidDHParams params)throws CriptoException{

		final String mError = CERROR+Errors.M_CREATECHASH;

		//2- chalange PRND2
		//3- kIFD
		//4- SNifdchr
		//5- cRND
		//6- kICC
		//7- DH G
		//8- DH P
		//9- DH Q
		params.setPrnd2(CriptoUtils.generatePRND(mError+Errors.R_00));
		// createCHash stores PRND2 in params, so it must run before createExternalAuthAPDUData and
		// before validateIccHash, which both read it.
		byte[] cArray=null;
		// The order of the fields is part of the protocol, and the card hashes them in the same
		// order. Reordering the concatenations gives a different C and the authentication fails.
		cArray = ArraysUtils.concatByteArrays(params.getPrnd2(),params.getkIFD());
		cArray = ArraysUtils.concatByteArrays(cArray, params.getSnIfdChr());
		cArray = ArraysUtils.concatByteArrays(cArray, params.getcRND());
		cArray = ArraysUtils.concatByteArrays(cArray, params.getkICC());
		cArray = ArraysUtils.concatByteArrays(cArray, params.getDhG());
		cArray = ArraysUtils.concatByteArrays(cArray, params.getDhP());
		cArray = ArraysUtils.concatByteArrays(cArray, params.getDhQ());
		return CriptoUtils.digest(cArray,mError+Errors.R_10);
	}

	/**
	 * This method performs 1st Step of the the External Authentication
	 *
	 * @return the data to send with the external auth internal APDU
	 */
	public final byte[] createExternalAuthAPDUData(final PteidDHParams params, byte[] cHash){
		//0- SNIfd
		//1- 0x6A
		//2- PRND2
		//3- C
		//4- BC

		//The data to sign is built but not signed; no signature is sent.
		byte[] snIFD = params.getSnIfdChr();
		byte[] prnd2 = params.getPrnd2();
		// The block is 128 bytes: 0x6A, PRND2, the hash, 0xBC. PRND2 plus the hash must be at most
		// 126 bytes, or the copies throw ArrayIndexOutOfBoundsException. Example: a 20-byte hash
		// leaves room for 106 bytes of PRND2.
		final byte[] dataToSign = new byte[128];
		dataToSign[0] = 0x6A;
		System.arraycopy(prnd2, 0, dataToSign, 1, prnd2.length);
		System.arraycopy(cHash, 0, dataToSign, 1+prnd2.length, cHash.length);
		// The trailer goes right after the hash. It lands on the last byte only when PRND2 and the
		// hash fill the block exactly, the layout handleIccSig checks on the card's side.
		dataToSign[1+prnd2.length+cHash.length] = (byte) 0xbc;
		//The signature is left as an empty array LEN 0.
		byte[] dataSigned = new byte[0];

		// The body is SNifd followed by dataSigned, which is empty here.
		byte[] externalAuthData = ArraysUtils.concatByteArrays(snIFD, dataSigned);

		return externalAuthData;
	}


	public final void sendExternalAuthCommand(final PteidDHParams params, byte[] extAuthBody)throws APDURespException, PteidCardChannelException{

		// The header and body are joined as given and not wrapped in secure messaging.
		byte[] externalAuthCompCmd = ArraysUtils.concatByteArrays(SMAPDU.getExternalAuth(), extAuthBody);
		ResponseAPDU resp=PTeidAPDUUtils.sendAPDUCommand(channel,new CommandAPDU(externalAuthCompCmd));
		LOG.info("Send External Auth Command: "+Integer.toHexString(resp.getSW()));
		// A rejected authentication raises an exception with the R_00 code for this method.
		GeneralCardsUtils.processResp(resp, "External authentication was rejected by the card", CERROR+Errors.M_SENDEXTERNALAUTHCMD+Errors.R_00);
	}

}
