package com.elreno.components.cap.card;

import com.elreno.components.cap.apdus.CapAPDU;
import com.elreno.components.cap.enums.CapConstants;
import com.elreno.components.cap.enums.Errors;
import com.elreno.components.cap.exceptions.CAPException;
import com.elreno.components.cap.exceptions.CAPPinException;
import com.elreno.components.cap.exceptions.CAPchannelException;
import com.elreno.components.cap.utils.CapUtils;
import com.elreno.components.smartcard.CardChannel;
import com.elreno.components.smartcard.ResponseAPDU;

import java.math.BigInteger;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.codec.DecoderException;
import org.apache.commons.codec.binary.Hex;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This class is independent from the card reader and provides methods to
 * create an OTP CAP, read the card parameters and change the pin of the CAP
 * TOKEN.
 */
public class CAPcard extends CAPcommands {

    /**
     * Log object for debug info.
     */
    private static final Log LOG = LogFactory.getLog(CAPcard.class);

    /**
     * Prefix shared by every error code built in this class; each method appends its own method
     * and step identifiers.
     */
    private static final String CERROR = Errors.C_CAPCARD.toString();

    /**
     * Default Constructor.
     *
     * @param cardChannel smart card channel
     */
    public CAPcard(CardChannel cardChannel) {
        super(cardChannel);
    }

    /**
     * Runs a full load of the card configuration and, only when the CVM List supports CAP and PIN
     * tries remain, requests an AAC with the fixed CDOL1 data and returns its fields as hex
     * strings. The given pin is copied into the map but never sent to the card.
     */
    public Map<String, String> getCardParameters(String pin) throws CAPException, CAPchannelException {
        final String mError = CapConstants.getErrorIDPP() + CERROR + Errors.M_GETCARDPARAMETERS;

        loadConfigs();

        // The CVM List check must follow loadConfigs, because readRecord is what fills the cvm
        // field.
        final boolean supportCVM = supportCVM(mError + Errors.SR_0);

        final int pinTriesLeft = getCAPPinTries(mError + Errors.SR_1);

        // Zero tries left or no CAP entry in the CVM List both end in the same "Conditions NOT
        // SATISFIED" exception.
        if (pinTriesLeft > 0 && supportCVM) {
            LOG.debug("Get Card Parameters");

            // The command is the GENERATE AC (AAC) header followed directly by the CDOL1 data. Any
            // length byte has to be part of the header array, because none is inserted here.
            byte[] apduAAC = new byte[CapAPDU.getCDOL1DATA().length + CapAPDU.getGENERATE_AAC().length];

            System.arraycopy(CapAPDU.getGENERATE_AAC(), 0, apduAAC, 0, CapAPDU.getGENERATE_AAC().length);
            System.arraycopy(CapAPDU.getCDOL1DATA(), 0, apduAAC, CapAPDU.getGENERATE_AAC().length, CapAPDU
                    .getCDOL1DATA().length);

            final ResponseAPDU dataAAC = generateAC(apduAAC, mError + Errors.SR_2);

            final byte[] ac = CapUtils.getAC(dataAAC.getBytes(), mError + Errors.SR_3);

            final byte[] atc = CapUtils.getATC(dataAAC.getBytes(), mError + Errors.SR_4);

            final Map<String, String> parametersMapped = new HashMap<>();

            parametersMapped.put("pan", new String(org.apache.commons.codec.binary.Hex.encodeHex(getPan())));
            parametersMapped.put("pin", pin);
            parametersMapped.put("panseqnumber", new String(Hex.encodeHex(getPanSeq())));
            // Fixed string that is not derived from the cdol1 read from the card; it must describe
            // the same bytes as CapAPDU.getCDOL1DATA() for the receiver to check the cryptogram.
            parametersMapped.put("cdol1", "0000000000000000000000000000800000000000000000000000000000");
            parametersMapped.put("atc", new String(Hex.encodeHex(atc)));
            parametersMapped.put("arqc", new String(Hex.encodeHex(ac)));
            // The counter is always reported as "0".
            parametersMapped.put("counter", "0");
            parametersMapped.put("pintrycounter", String.valueOf(pinTriesLeft));

            return parametersMapped;

        } else {
            throw new CAPException("Conditions NOT SATISFIED", mError + Errors.SR_5);        
        }

    }

    public String changeUnlockPIN(String apdu) throws CAPException, CAPchannelException {
        final String mError = CapConstants.getErrorIDPP() + CERROR + Errors.M_CHANGEUNLOCKPIN;

        LOG.debug("Send command to changeUnlockPIN");
        return send_changeUnlockPIN(apdu, mError + Errors.SR_0);
    }

    /**
     * Same flow as getCardParameters, except that the PIN is verified first and an ARQC is
     * requested. There is no check of PIN tries or CVM support before the PIN is sent.
     */
    public Map<String, String> getParameteresOTP(String pin) throws CAPPinException, CAPException, CAPchannelException {
        final String mError = CapConstants.getErrorIDPP() + CERROR + Errors.M_GETPARAMETERESOTP;

        loadConfigs();

        // Verification must come before GENERATE AC. A wrong PIN throws CAPPinException and no
        // cryptogram is requested.
        insertPIN_cap(pin, mError + Errors.SR_0);

        LOG.debug("Get OTP Parameters");

        byte[] apduARQC = new byte[CapAPDU.getCDOL1DATA().length + CapAPDU.getGENERATE_ARQC().length];

        System.arraycopy(CapAPDU.getGENERATE_ARQC(), 0, apduARQC, 0, CapAPDU.getGENERATE_ARQC().length);
        System.arraycopy(CapAPDU.getCDOL1DATA(), 0, apduARQC, CapAPDU.getGENERATE_ARQC().length, CapAPDU.getCDOL1DATA().length);

        final ResponseAPDU dataARQC = generateAC(apduARQC, mError + Errors.SR_1);

        final byte[] ac = CapUtils.getAC(dataARQC.getBytes(), mError + Errors.SR_2);

        final byte[] atc = CapUtils.getATC(dataARQC.getBytes(), mError + Errors.SR_3);

        final Map<String, String> parametersMapped = new HashMap<>();

        parametersMapped.put("pan", new String(org.apache.commons.codec.binary.Hex.encodeHex(getPan())));
        parametersMapped.put("panseqnumber", new String(Hex.encodeHex(getPanSeq())));
        parametersMapped.put("cdol1", "0000000000000000000000000000800000000000000000000000000000");
        parametersMapped.put("atc", new String(Hex.encodeHex(atc)));
        parametersMapped.put("arqc", new String(Hex.encodeHex(ac)));
        parametersMapped.put("counter", "0");

        return parametersMapped;
    }

    /**
     * Sends GENERATE AC (TC) with caller-supplied CDOL2 data and returns the status word in
     * lowercase hex, for example "9000".
     */
    public String resetScriptCounter(String cdol2) throws CAPException, CAPchannelException {
        final String mError = CapConstants.getErrorIDPP() + CERROR + Errors.M_RESETSCRIPTCOUNTER;
        BigInteger i;
        ResponseAPDU dataTC;

        LOG.debug("resetScriptCounter");
        // A null cdol2 throws NullPointerException here; only the empty string reaches the "CDOL2
        // is null" exception.
        if (cdol2.length() > 0) {
            // The string is decoded from hex, so the card receives the data bytes it describes.
            final byte[] cdol2Data = hexToBytes(cdol2, mError + Errors.SR_2);
            final byte[] apduTC = new byte[cdol2Data.length + CapAPDU.getGENERATE_TC().length + 1];

            System.arraycopy(CapAPDU.getGENERATE_TC(), 0, apduTC, 0, CapAPDU.getGENERATE_TC().length);
            // The Lc byte is placed between the header and the data; it is cast to a byte, so data
            // longer than 255 bytes would wrap.
            apduTC[CapAPDU.getGENERATE_TC().length] = (byte) cdol2Data.length;
            System.arraycopy(cdol2Data, 0, apduTC, CapAPDU.getGENERATE_TC().length + 1, cdol2Data.length);

            dataTC = generateAC(apduTC, mError + Errors.SR_0);

            // Passing the status word through a BigInteger only turns the int into hex; 0x9000
            // (36864) becomes "9000".
            i = new BigInteger(String.valueOf(dataTC.getSW()));
            return i.toString(16);

        } else {
            throw new CAPException("CDOL2 is null", mError + Errors.SR_1);
        }
    }

    private static byte[] hexToBytes(String hex, String mError) throws CAPException {
        try {
            return Hex.decodeHex(hex.toCharArray());
        } catch (DecoderException e) {
            throw new CAPException("CDOL2 is not valid hex", mError);
        }
    }

    /**
     * Create CAP OTP. To begin with, it loads the configs and checks the PIN
     * tries left. Then inserts the pin CAP and sends the commands. Next, it
     * retrieves from the data the AC(ARQC), ATC, CID and IAD fields to be input
     * in the assemblyTokenData method. With the token data we proceed with the
     * generateOTP.
     *
     * @param pin the pin to be inserted
     * @return OTP CAP
     * @throws CAPPinException
     * @throws CAPException
     * @throws CAPchannelException
     */
    public long createOTP(String pin) throws CAPPinException, CAPException, CAPchannelException {

        final String mError = CapConstants.getErrorIDPP() + CERROR + Errors.M_CREATEOTP;

        loadConfigs();

        final int pinTriesLeft = getCAPPinTries(mError + Errors.SR_0);

        // The tries count is read before the PIN is sent, so a card that is already blocked gets
        // no VERIFY attempt.
        if (pinTriesLeft > 0) {
            LOG.debug("CREATE OTP");

            insertPIN_cap(pin, mError + Errors.SR_1);

            // C-APDU for command GENERATE AC(ARQC)
            byte[] apduARQC = new byte[CapAPDU.getCDOL1DATA().length + CapAPDU.getGENERATE_ARQC().length];

            // concatenate the Generate AC and Cdol Data
            System.arraycopy(CapAPDU.getGENERATE_ARQC(), 0, apduARQC, 0, CapAPDU.getGENERATE_ARQC().length);
            System.arraycopy(CapAPDU.getCDOL1DATA(), 0, apduARQC, CapAPDU.getGENERATE_ARQC().length, CapAPDU.getCDOL1DATA().length);

            final ResponseAPDU dataARQC = generateAC(apduARQC, mError + Errors.SR_2);

            // retrieve the AC(ARQC) from the card response data
            final byte[] ac = CapUtils.getAC(dataARQC.getBytes(), mError + Errors.SR_3);

            // retrieve the ATC from the card response data
            final byte[] atc = CapUtils.getATC(dataARQC.getBytes(), mError + Errors.SR_4);

            // retrieve the CID from the card response data
            final byte[] cid = CapUtils.getCID(dataARQC.getBytes(), mError + Errors.SR_5);

            // retrieve the IAD
            final byte[] iad = CapUtils.getIAD(dataARQC.getBytes(), mError + Errors.SR_6);

            // assembly Token data [CID, ATC, AC(ARQC), IAD]
            final byte[] tokenData = assemblyTokenData(ac, atc, cid, iad);

            // generate OTP CAP
            final long tokenCap = generateOTP(getIpb(), tokenData, mError + Errors.SR_7);

            // The OTP value itself is never logged.
            LOG.debug("CAP TOKEN generated");

            return tokenCap;
        } else {
            throw new CAPException("Pin tries left exceeded", mError + Errors.SR_8);
        }
    }

    /**
     * The assemblyTokenData constructs the token data that is used to generate
     * the CAP TOKEN.
     *
     * @param ac AC(ARQC) that came from response data
     * @param atc ATC that came from response data
     * @param cid CID that came from response data
     * @param iad IAD that came from response data
     * @return Token data |CID|ATC|AC|IAD|
     */
    private byte[] assemblyTokenData(byte[] ac, byte[] atc, byte[] cid, byte[] iad) {
        //TOKEN DATA IS CONSTRUCTED AS |CARD CID|ATC|AC|IAD|
        final byte[] tokenData = new byte[cid.length + atc.length + ac.length + iad.length];

        // The byte order CID, ATC, AC, IAD must match the bit positions of the IPB mask, because
        // generateOTP pairs the bits one by one.
        System.arraycopy(cid, 0, tokenData, 0, cid.length);
        System.arraycopy(atc, 0, tokenData, cid.length, atc.length);
        System.arraycopy(ac, 0, tokenData, cid.length + atc.length, ac.length);
        System.arraycopy(iad, 0, tokenData, cid.length + atc.length + ac.length, iad.length);

        LOG.debug("TOKEN DATA: " + new String(Hex.encodeHex(tokenData)));

        return tokenData;
    }

    /**
     * Generates the OTP. As first step, it transforms the IPB and the token
     * data to bit strings. The token data bits at the positions where the IPB
     * bit is 1 are kept, forming the compressed bit stream. If the length of
     * the compressed bit stream is not a multiple of 8, then 0s are inserted
     * on the left until it is. Finally the Token Cap is calculated by
     * converting the hex string to decimal.
     *
     * @param ipb Generated ipb
     * @param tokenData token data
     * @return OTP CAP
     * @throws CAPException
     */
    private static long generateOTP(byte[] ipb, byte[] tokenData, String mError) throws CAPException {
        // Assumes tokenData has at least as many bits as ipb. If the IPB is longer, cryptBits[i]
        // throws ArrayIndexOutOfBoundsException.
        final char[] ipbBits = CapUtils.byteArrayToBitString(ipb).toCharArray();
        final char[] cryptBits = CapUtils.byteArrayToBitString(tokenData).toCharArray();

        LOG.debug("BITS ipb: " + new String(ipbBits));
        LOG.debug("BITS token: " + new String(cryptBits));

        final StringBuilder sb = new StringBuilder();

        // For each 1 bit in the IPB, the token bit at the same position is kept. Example: IPB 1010
        // with token 1100 keeps bits 1 and 0, giving "10".
        for (int i = 0; i < ipbBits.length; i++) {
            if (ipbBits[i] == '1') {
                sb.append(cryptBits[i]);
            }
        }

        // adding 0 on the left
        while (sb.length() % 8 != 0) {
            // Left-padding keeps the numeric value, for example "10" becomes "00000010" = 0x02.
            sb.insert(0, '0');
        }

        final String bittoken = sb.toString();

        LOG.debug("BITS Compressed");

        //Bitstring converted to byte array
        final byte[] bitData = CapUtils.bitStringToByteArray(bittoken);

        //Byte array converted to hex string
        final String bitText = new String(Hex.encodeHex(bitData));

        // An IPB with no 1 bits leaves an empty string and reaches the exception.
        if (bitText.length() > 0) {
            //decimal of the hex string is calculate to get the Token Cap
            final long token = Long.parseLong(bitText, 16);

            LOG.debug("Token calculated");

            return token;
        } else {
            throw new CAPException("Bit String not valid", mError + Errors.SR_0);
        }
    }

}
