package com.elreno.projects.middleware.pteid.sm;

import com.elreno.components.scardinspector.exceptions.APDURespException;
import com.elreno.components.scardinspector.utils.ArraysUtils;
import com.elreno.components.smartcard.CardChannel;
import com.elreno.components.smartcard.CommandAPDU;
import com.elreno.components.smartcard.ResponseAPDU;
import com.elreno.projects.middleware.pteid.apdus.SMAPDU;
import com.elreno.projects.middleware.pteid.beans.PteidDHParams;
import com.elreno.projects.middleware.pteid.enums.Errors;
import com.elreno.projects.middleware.pteid.exceptions.CriptoException;
import com.elreno.projects.middleware.pteid.exceptions.InvalidVerificationException;
import com.elreno.projects.middleware.pteid.exceptions.PteidCardChannelException;
import com.elreno.projects.middleware.pteid.sm.utils.SMCommandsUtils;
import com.elreno.projects.middleware.pteid.utils.CriptoUtils;
import com.elreno.projects.middleware.pteid.utils.PTeidAPDUUtils;

import java.math.BigInteger;
import java.util.Arrays;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This Class has the methods to perform the SM BAC Internal Authentication Procedure
 *
 */
public class SMInternalAuth {


	/** The Card Error String */
	private static final String CERROR = Errors.ID.toString()+Errors.P_SM+Errors.C_SMINTERNALAUTH;

	/** The Logger */
	private static final Log LOG = LogFactory.getLog(SMInternalAuth.class);

	/** The card channel */
	private final CardChannel channel;




	/**
	 * The Constructor sets the card channel
	 *
	 * @param channel The card channel
	 */
	public SMInternalAuth(final CardChannel channel) {
		this.channel = channel;
	}




	/**
	 * This method has the responsibility of performing the MSE SET for Internal Authentication
	 *
	 * @param params the key derivation outputs
	 * @param ssc the ssc
	 * @throws APDURespException the apdu exception
	 * @throws InvalidVerificationException the decription exception
	 * @throws CriptoException
	 * @throws PteidCardChannelException The card channel exception
	 */
	public final void smMSESetIntAuth(final PteidDHParams params, final byte[] ssc)throws APDURespException, InvalidVerificationException, CriptoException, PteidCardChannelException{
		final String mError = CERROR+Errors.M_SMMSESETINTAUTH;
		byte[] header = SMCommandsUtils.extractHeader(SMAPDU.getSmMseSetIntAuth());
		// The MSE SET template is encrypted with skENC, and the MAC below covers the header and
		// this encrypted block.
		byte[] edfb = CriptoUtils.manageEncription(SMAPDU.getSmMseSetAtSkiccaut(), params.getSkENC(), mError+Errors.R_00);
		byte[] taggedMac = CriptoUtils.manageDataToMac(ssc, params.getSkMAC(), header, edfb, null, mError+Errors.R_10);
		// The trailing 0x00 is the Le byte of the protected command.
		byte[] command = SMCommandsUtils.buildFinalAPDU(header, edfb, taggedMac, (byte)0x00);
		//INTERNAL AUTHENTICATION - MSE SET
		ResponseAPDU	resp=PTeidAPDUUtils.sendAPDUCommand(channel,new CommandAPDU(command));

		LOG.info("MSE SET Internal Auth resp: "+Integer.toHexString(resp.getSW()));
		// The response MAC is checked with the same ssc and skMAC, so a reply not produced under
		// this session raises an exception.
		CriptoUtils.macValidate(ssc, resp.getData(), params.getSkMAC(), mError+Errors.R_30);
	}

	/**
	 * This method performs the Internal Authentication Key Command
	 *
	 * @param params the key derivation outputs
	 * @param ssc the ssc
	 * @return Internal Authentication Command Response
	 * @throws APDURespException the apdu exception
	 * @throws InvalidVerificationException the decription exception
	 * @throws CriptoException
	 * @throws PteidCardChannelException The card channel exception
	 */
	public final byte[] internalAuth(final PteidDHParams params, byte[] ssc)throws APDURespException,CriptoException, PteidCardChannelException, InvalidVerificationException{
		final String mError = CERROR+Errors.M_INTERNALAUTHENTICATE;
		//INTERNAL AUTHENTICATION - Crypto				
		byte[] header = SMCommandsUtils.extractHeader(SMAPDU.getSmInternalAuthenticate());
		// cRND is sent encrypted as the INTERNAL AUTHENTICATE data.
		byte[] edfb = CriptoUtils.manageEncription(params.getcRND(), params.getSkENC(), mError+Errors.R_00);
		byte[] taggedMac = CriptoUtils.manageDataToMac(ssc, params.getSkMAC(), header,edfb,null,mError+Errors.R_10);
		byte[] command = SMCommandsUtils.buildFinalAPDU(header, edfb, taggedMac, (byte)0x00);
		ResponseAPDU	resp=PTeidAPDUUtils.sendAPDUCommand(channel,new CommandAPDU(command));
		
		LOG.info("Internal Authentication: "+Integer.toHexString(resp.getSW()));
		//Validate Mac from the response
		CriptoUtils.macValidate(ssc, resp.getData(), params.getSkMAC(), mError+Errors.R_30);
		// The data is returned only after its MAC has been checked. validateIntAuthResp decrypts
		// it.
		return resp.getData();
	}







	/**
	 * This method has the resposability of extracting PRND1 and the ICC Hash from the decripted signature
	 *
	 * @param sig the decripted ICC signature
	 * @param params the params where PRND1 is set
	 * @return the ICC Hash
	 * @throws CriptoException the cripto exceptin
	 */
	private byte[] handleIccSig(byte[] sig,final PteidDHParams params)throws CriptoException{
		final String mError = CERROR+Errors.M_DECRIPTINTAUTRESP;

		//Signature is like (with offset) = 6A 0 01 2 06 3 s 4 tc 5 th 6 bc (over 127 bytes)

		//If is not possible to extract PRND1 and The ICC Hash from the decripted authenticateResp exit with exception
		if(sig != null && sig.length >= 1+106+20+1 && sig[0] == 0x6a && sig[sig.length-1] == (byte)0xbc){
			//In 0X6A tc+th tells the Digest Presence, which indicates the Sig lenght that is a 20 byte
			//PRND1 lenght
			byte[] prnd1 = new byte[106];
			// 1 + 106 + 20 + 1 = 128 bytes. PRND1 takes offsets 1 to 106 and the hash offsets 107
			// to 126. A longer signature passes the check, but only these offsets are read, plus
			// the last byte as the trailer.
			byte[] iccHash = new byte[20];

			//Arraycopy PRND1     //And ICC HASH
			System.arraycopy(sig, 1, prnd1, 0, prnd1.length);
			System.arraycopy(sig, 1+prnd1.length, iccHash, 0, iccHash.length);

			//Set the PRND1
			params.setPrnd1(prnd1);
			return iccHash;
		}else{
			//Signature Error
			throw new CriptoException("Icc Signature was baddly decripted",mError+Errors.R_00);
		}
	}

	/**
	 * This method has the resposability of validate the iccHash
	 *
	 * @param params The bean with the information received in SM BAC exchanges PRND1..PRND2...kICC,,,..and derived session keys
	 * @param iccHash the iccHash for validation of internal authentication command response
	 * @throws CriptoException the cripto exceptin
	 * @throws InvalidVerificationException 
	 *
	 */
	private void validateIccHash(final PteidDHParams params, byte[] iccHash)throws CriptoException, InvalidVerificationException{
		final String mError = CERROR+Errors.M_VALIDATEICCHASH;


		//Concat the Information to generate the hash
		//1- PRND1
		//2- kICC
		//3- SNIcc
		//4- PRND2
		//5- kIFD
		//6- DH G
		//7- DH P
		//8- DH Q
		byte[] toHash = ArraysUtils.concatByteArrays(params.getPrnd1(), params.getkICC());
		// The card builds this hash in the same field order. Any change to the order makes the
		// comparison fail.
		toHash = ArraysUtils.concatByteArrays(toHash, params.getSnIccChr());
		toHash = ArraysUtils.concatByteArrays(toHash, params.getPrnd2());
		toHash = ArraysUtils.concatByteArrays(toHash, params.getkIFD());
		toHash = ArraysUtils.concatByteArrays(toHash, params.getDhG());
		toHash = ArraysUtils.concatByteArrays(toHash, params.getDhP());
		toHash = ArraysUtils.concatByteArrays(toHash, params.getDhQ());

		byte[] out= CriptoUtils.digest(toHash,mError+Errors.R_00);

		//try to compare the digested arrys
		if(!Arrays.equals(out,iccHash)){
			// A mismatch means the card did not prove the shared values. It is a verification
			// failure, not a crypto error.
			throw new InvalidVerificationException("It was not possible to Internaly Authenticate the ICC", mError+Errors.R_10);
		}

	}

	/**
	 *This method has the responsibility of validate the Internal Authentication Response
	 *
	 * @param iccPkAuth the pkIccAutPubKeyparams
	 * @param params the bean with the information received in SM BAC exchanges K.kICC and derived session keys
	 * @param intAutheResp the internal authentication response
	 * @throws CriptoException the Criptographic exception
	 * @throws InvalidVerificationException the verification exception
	 */
	public final void validateIntAuthResp(byte[] iccPkAuth,final PteidDHParams params, byte[] intAutheResp)throws 
													CriptoException, InvalidVerificationException{

		final String mError = CERROR+Errors.M_DECRIPTINTAUTRESP;

		//Internal autenticate response is composed by
		//1- SNiccChr
		//2- Data

		if(intAutheResp == null || intAutheResp.length < 3){
			throw new CriptoException("Invalid internal authentication response length", mError+Errors.R_10);
		}
		//Extract The Lenght of the Encripted ICC Signature
		byte[] bLen = {(byte)0x00,intAutheResp[2]};
		// Prefixing 0x00 reads the length byte as unsigned. Example: 0x81 gives 129, not -127.
		BigInteger bi = new BigInteger(new String(Hex.encodeHex(bLen)), 16);
		if(bi.intValue() < 1){
			throw new CriptoException("Invalid internal authentication response length", mError+Errors.R_10);
		}
		// One byte less than the length is taken, starting at offset 4, so offset 3 is skipped but
		// counted in the length. Example: length 129 copies 128 bytes from offsets 4 to 131.
		byte[] toDecript = new byte[bi.intValue()-1];
		System.arraycopy(intAutheResp, 4, toDecript, 0, toDecript.length);
		//toDecript is the encripted ICC Hash
		byte[] decriptedIntAuthResp = CriptoUtils.padStripData(
									CriptoUtils.decriptDESede(params.getSkENC(), toDecript, mError+Errors.R_00));
		//snIcc
		byte[] snICC = Arrays.copyOf(decriptedIntAuthResp, 8);
		// The first 8 decrypted bytes are the card's serial. Arrays.copyOf pads with zeros if
		// fewer are present.
		params.setSnIccChr(snICC);

		//sigature is located from byte 8 onward.
		byte[] signedData = Arrays.copyOfRange(decriptedIntAuthResp, 8, decriptedIntAuthResp.length);

		// The rest is decrypted with the card's public key to recover the signed block.
		byte[] signature = CriptoUtils.decriptRSA(iccPkAuth, signedData, mError+Errors.R_00);

		// Must run before validateIccHash, which reads the PRND1 this sets and the SnIccChr set
		// above.
		byte[] iccHash = handleIccSig(signature,params);

		validateIccHash(params,iccHash);
	}




	/**
	 * This method set the SSC
	 *
	 * @param params the Session key Derivation Outputs
	 * @param ssc the SSC to be set
	 */
	public final void setSSC(final PteidDHParams params, byte[] ssc){

		//The last 4 bytes of each RND make up the 8 bytes of SSC

		byte[] crnd = params.getcRND();
		byte[] trnd = params.getcRND();
		//Value of SSC after Internal Authentication
		System.arraycopy(crnd, crnd.length-4, ssc, 0, 4);
		// Fills ssc in place: 4 bytes from the end of each array. ssc must hold at least 8 bytes
		// and each source at least 4. Example: crnd ending 11 22 33 44 sets ssc[0..3] to 11 22 33
		// 44.
		System.arraycopy(trnd, trnd.length-4, ssc, 4, 4);
	}
}
