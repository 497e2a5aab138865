package com.elreno.projects.middleware.pteid.sm;

import com.elreno.components.scardinspector.exceptions.APDURespException;
import com.elreno.components.scardinspector.utils.ArraysUtils;
import com.elreno.components.smartcard.CardChannel;
import com.elreno.components.smartcard.CommandAPDU;
import com.elreno.components.smartcard.ResponseAPDU;
import com.elreno.projects.middleware.pteid.apdus.PteidAPDU;
import com.elreno.projects.middleware.pteid.apdus.SMAPDU;
import com.elreno.projects.middleware.pteid.beans.PteidDHParams;
import com.elreno.projects.middleware.pteid.enums.Errors;
import com.elreno.projects.middleware.pteid.exceptions.CriptoException;
import com.elreno.projects.middleware.pteid.exceptions.PteidCardChannelException;
import com.elreno.projects.middleware.pteid.utils.CriptoUtils;
import com.elreno.projects.middleware.pteid.utils.PTeidAPDUUtils;

import java.math.BigInteger;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This Class has the method to perform the SM BAC Negotiation Procedure
 *
 */
public class SMNegotiateDH {


	/** The Card Error String */
	private static final String CERROR = Errors.ID.toString() + Errors.P_SM
			+ Errors.C_SMNEGOTIATE;

	/** The card channel */
	private final CardChannel channel;

	/** The Logger */
	private static final Log LOG = LogFactory.getLog(SMNegotiateDH.class);

	/**
	 * The Constructor sets the card channel
	 *
	 * @param channel
	 *            The card channel
	 */
	public SMNegotiateDH(final CardChannel channel) {
		// Every command of the negotiation goes over this one channel, so the steps below share
		// the card's state.
		this.channel = channel;
	}

	/**
	 * This method sends the Select Applet command to the card.
	 *
	 * @throws APDURespException
	 * @throws PteidCardChannelException
	 */
	public final void selectApplet() throws APDURespException,
			PteidCardChannelException {

		final ResponseAPDU resp = PTeidAPDUUtils.sendAPDUCommand(channel,
				new CommandAPDU(PteidAPDU.getAppletIas()));
		LOG.info("Select Applet response: " + Integer.toHexString(resp.getSW()));

	}

	/**
	 * This method reads the PKICCAuth key components
	 *
	 * @return the PKICCAuth PubKey
	 * @throws PteidCardChannelException
	 * @throws CriptoException
	 * @throws APDURespException
	 */
	public final byte[] readPkICCAuth() throws PteidCardChannelException,
			CriptoException, APDURespException {
		// Modulus
		final String mError = CERROR + Errors.M_READPUBKICCAUT;
		ResponseAPDU resp = PTeidAPDUUtils.sendAPDUCommand(channel,
				new CommandAPDU(SMAPDU.getDataPkIccAutMod()));
		LOG.info("PkIccAuth Modulus resp: "
				+ Integer.toHexString(resp.getSW()));
		// Modulus and exponent are read at fixed offsets and lengths (14/128 and 13/3), the same
		// pairs readPkCAAuth uses.
		final byte[] mod = ArraysUtils.extractDataFromByteArray(
				resp.getData(), 14, 128);

		// Exponent
		resp = PTeidAPDUUtils.sendAPDUCommand(channel, new CommandAPDU(
				SMAPDU.getDataPkIccAutExp()));
		LOG.info("PkIccAuth Modulus resp: "
				+ Integer.toHexString(resp.getSW()));
		final byte[] exp = ArraysUtils.extractDataFromByteArray(
				resp.getData(), 13, 3);
		// Transform into an RSAPubKey
		return CriptoUtils.createRSAPubKey(mod, exp, mError);

	}

	/**
	 * This method reads PKCAAuth key components
	 *
	 * @return the PKCAAuthPubKey
	 * @throws CriptoException
	 * @throws APDURespException
	 * @throws PteidCardChannelException
	 */
	public final byte[] readPkCAAuth() throws PteidCardChannelException,
			CriptoException, APDURespException {

		// Modulus
		final String mError = CERROR + Errors.M_READPUBKICCAUT;
		ResponseAPDU resp = PTeidAPDUUtils.sendAPDUCommand(channel,
				new CommandAPDU(SMAPDU.getDataPkCaAutMod()));
		LOG.info("PkCAAuth Modulus resp: "
				+ Integer.toHexString(resp.getSW()));
		final byte[] mod = ArraysUtils.extractDataFromByteArray(
				resp.getData(), 14, 128);

		// Exponent
		resp = PTeidAPDUUtils.sendAPDUCommand(channel, new CommandAPDU(
				SMAPDU.getDataPkCaAutExp()));
		LOG.info("PkCAAuth Exp resp: " + Integer.toHexString(resp.getSW()));
		final byte[] exp = ArraysUtils.extractDataFromByteArray(
				resp.getData(), 13, 3);
		// Transform into an RSAPubKey
		return CriptoUtils.createRSAPubKey(mod, exp, mError);

	}

	/**
	 * This method sends the GET Data commands to the card in order to
	 * retrieve all the DHParams needed for generating the KIFD and it also
	 * generates the kIFD.
	 *
	 * @return the DH From Smartcard Params
	 * @throws APDURespException
	 * @throws PteidCardChannelException
	 * @throws CriptoException
	 */
	public final PteidDHParams getDHParams() throws PteidCardChannelException,
			APDURespException, CriptoException {

		final String mError = CERROR + Errors.M_GETDHPARAMS;
		final PteidDHParams dhBean = new PteidDHParams();

		// Get DH PRIME
		ResponseAPDU resp = PTeidAPDUUtils.sendAPDUCommand(channel,
				new CommandAPDU(SMAPDU.getDataDHP()));
		LOG.info("DH_P resp: " + Integer.toHexString(resp.getSW()));
		// Prime and generator share one offset and length; Q is read at offset 10 with length 20.
		dhBean.setDhP(ArraysUtils.extractDataFromByteArray(resp.getData(),
				12, 128));

		// Get DH GENERATOR
		resp = PTeidAPDUUtils.sendAPDUCommand(channel, new CommandAPDU(
				SMAPDU.getDataDHG()));
		LOG.info("DH_G resp: " + Integer.toHexString(resp.getSW()));
		dhBean.setDhG(ArraysUtils.extractDataFromByteArray(resp.getData(),
				12, 128));

		// Get DH Q
		resp = PTeidAPDUUtils.sendAPDUCommand(channel, new CommandAPDU(
				SMAPDU.getDataDHQ()));
		LOG.info("DH_Q resp: " + Integer.toHexString(resp.getSW()));
		dhBean.setDhQ(ArraysUtils.extractDataFromByteArray(resp.getData(), 10,
				20));

		// Generate kIFD
		try {
			LOG.info("Generating kIFD");
			// generateKIFD fills and returns the same bean built here. Only
			// NoSuchAlgorithmException is wrapped; card errors propagate as thrown.
			return generateKIFD(dhBean);
		} catch (final NoSuchAlgorithmException e) {
			throw new CriptoException(e.getMessage(), mError + Errors.R_60, e);
		}

	}

	/**
	 * This method generates a RND for the SM BAC Protocol and calculates the KIFD
	 *
	 * @param dhParams
	 *            the atomic object holding the DH Params from the smartcard
	 * @return the params with the kIFD set
	 * @throws NoSuchAlgorithmException
	 */
	private PteidDHParams generateKIFD(final PteidDHParams dhParams)
			throws NoSuchAlgorithmException {

		// The BigInteger forms stay in the bean because sendKIFDgetKICC later needs biDhP and
		// biDhX, so getDHParams must run first.
		dhParams.setBiDhG(ArraysUtils.byteArrayToBigInteger(dhParams.getDhG()));
		dhParams.setBiDhP(ArraysUtils.byteArrayToBigInteger(dhParams.getDhP()));

		final BigInteger biG = dhParams.getBiDhG();
		final BigInteger biP = dhParams.getBiDhP();

		// ZERO serializes to one byte, which forces at least one pass. toByteArray is signed: a
		// value with its top bit set gives 129 bytes and a value under 1017 bits gives fewer, so
		// both are retried. The stored x is always the one that produced the accepted kIFD.
		BigInteger biKIFD = BigInteger.ZERO;
		// Retry with a new random until kIFD.toByteArray() is exactly 128 bytes long
		while (biKIFD.toByteArray().length != 128) {
			final BigInteger biX = CriptoUtils.generateRandom();
			biKIFD = biG.modPow(biX, biP);
			dhParams.setBiDhX(biX);
		}

		dhParams.setkIFD(ArraysUtils.bigIntToByteArray(biKIFD));
		dhParams.setBiKIFD(biKIFD);
		return dhParams;

	}

	/**
	 * This method sends the MSE SET command to the card in order to send the
	 * whole kIFD and the Get Data command in order to recieve the kICC
	 *
	 * @param dhParams
	 *            the atomic object that holds all information sent from the
	 *            smartcard as the parsers results.
	 * @return the data resulting of SM BAC EXchanges
	 * @throws APDURespException
	 * @throws PteidCardChannelException
	 * @throws CriptoException
	 */
	public final PteidDHParams sendKIFDgetKICC(final PteidDHParams dhParams)
			throws APDURespException, PteidCardChannelException,
			CriptoException {
		// Order matters: kIFD is sent with MSE SET before kICC is requested. dhParams must already
		// hold kIFD, P and X from getDHParams.
		final String mError = CERROR + Errors.M_GETDHPARAMS;
		// MSE SET
		ResponseAPDU resp = PTeidAPDUUtils.sendAPDUCommand(channel,
				new CommandAPDU(SMAPDU.getMseSetSendKIFD(dhParams.getkIFD())));
		LOG.info("Send kIFD resp: " + Integer.toHexString(resp.getSW()));

		// Get kICC
		resp = PTeidAPDUUtils.sendAPDUCommand(channel, new CommandAPDU(
				SMAPDU.getGetDataKicc()));
		LOG.info("Get kICC resp: " + Integer.toHexString(resp.getSW()));

		// The BigInteger generated is a SIGNED Byte array.
		// An extra zero byte is added at the beginning so the value
		// is read as positive
		final byte tempbiKICC[] = new byte[129];
		tempbiKICC[0] = 0X00;
		final byte[] kiccData = resp.getData();
		// After the 6 skipped bytes at most 128 value bytes fit behind the leading zero, so data
		// lengths 6 to 134 pass. For example, 134 bytes copy 128 bytes into positions 1 to 128,
		// and 6 bytes leave the value at zero, which the range check below rejects.
		if (kiccData == null || kiccData.length < 6
				|| kiccData.length - 6 > tempbiKICC.length - 1) {
			throw new CriptoException("Invalid kICC length received from the card",
					mError + Errors.R_00);
		}
		// We Strip The 6 RFU Bytes...And Insert them in the 129 buffer
		System.arraycopy(kiccData, 6, tempbiKICC, 1, kiccData.length - 6);

		final BigInteger biKicc = ArraysUtils.byteArrayToBigInteger(tempbiKICC);
		final BigInteger biP = dhParams.getBiDhP();
		// Only 1 < kICC < p-1 is accepted. This rejects 0, 1, p-1 and values at or above p, which
		// would make the shared secret a trivial value.
		if (biKicc.compareTo(BigInteger.ONE) <= 0
				|| biKicc.compareTo(biP.subtract(BigInteger.ONE)) >= 0) {
			throw new CriptoException("Invalid kICC received from the card",
					mError + Errors.R_10);
		}

		dhParams.setkICC(ArraysUtils.removeHeadZero(tempbiKICC));
		dhParams.setBiKICC(biKicc);

		// The shared secret is kICC^x mod p. It needs the same x whose g^x mod p was sent as kIFD.
		dhParams.setBiKIccIfd(dhParams.getBiKICC().modPow(dhParams.getBiDhX(),
				dhParams.getBiDhP()));
		dhParams.setkIccIfd(ArraysUtils.bigIntToByteArray(dhParams
				.getBiKIccIfd()));

		return deriveSessionKeys(dhParams);

	}

	/**
	 * This method derives the ENC and MAC session keys out of the shared
	 * secret computed from KIFD and KICC
	 *
	 * @param dhParams
	 *            the atomic objcet holding the smartcard information
	 * @return the params with the session keys set
	 * @throws CriptoException
	 */
	private PteidDHParams deriveSessionKeys(final PteidDHParams dhParams)
			throws CriptoException {

		// R_00 and R_10 tell apart a failure of the ENC digest from one of the MAC digest.
		final String mError = CERROR + Errors.M_DERIVESESSIONKEYS;
		final byte[] kIFDICC = dhParams.getkIccIfd();

		// Appending counter 1 or 2 to the shared secret S gives different inputs,
		// digest(S||00000001) for ENC and digest(S||00000002) for MAC, so the two keys differ.
		final byte[] padENC = { 0x0, 0x0, 0x0, 0x01 };
		final byte[] padMAC = { 0x0, 0x0, 0x0, 0x02 };

		byte[] tempENC = ArraysUtils.concatByteArrays(kIFDICC, padENC);
		byte[] tempMAC = ArraysUtils.concatByteArrays(kIFDICC, padMAC);
		byte[] tempDGENC = CriptoUtils.digest(tempENC,
				mError + Errors.R_00);
		byte[] tempDGMAC = CriptoUtils.digest(tempMAC,
				mError + Errors.R_10);

		// Only the first 16 bytes of each digest are kept, so both session keys are always 16
		// bytes long.
		dhParams.setSkENC(Arrays.copyOf(tempDGENC, 16));
		dhParams.setSkMAC(Arrays.copyOf(tempDGMAC, 16));

		return dhParams;
	}

	/**
	 * This mehtod has the resposability of verifying the CVC against the
	 * PkCAAut key on the card.
	 *
	 * @param cvc
	 *            the cvc to be validated
	 * @throws APDURespException
	 * @throws PteidCardChannelException
	 *
	 */
	public final void verifyCVC(final byte[] cvc) throws APDURespException,
			PteidCardChannelException {

		// MSE SET for Certificate Validation
		ResponseAPDU resp = PTeidAPDUUtils.sendAPDUCommand(channel,
				new CommandAPDU(SMAPDU.getMseSetSelectPkcaaut()));

		// The MSE SET above selects PkCAAut, so the PSO below must follow it to verify the CVC
		// against that key. Status words are only logged here.
		LOG.info("MSE SET for CVC Verify resp: "
				+ Integer.toHexString(resp.getSW()));

		// PSO Verify Certificate
		resp = PTeidAPDUUtils.sendAPDUCommand(channel, new CommandAPDU(
				SMAPDU.getPsoVerifyCert(cvc)));

		LOG.info("Validation of the CVC resp: "
				+ Integer.toHexString(resp.getSW()));
	}

}
