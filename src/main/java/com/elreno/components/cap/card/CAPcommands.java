package com.elreno.components.cap.card;

import com.elreno.components.cap.apdus.CapAPDU;
import com.elreno.components.cap.enums.CapConstants;
import com.elreno.components.cap.enums.Errors;
import com.elreno.components.cap.exceptions.CAPException;
import com.elreno.components.cap.exceptions.CAPPinException;
import com.elreno.components.cap.exceptions.CAPchannelException;
import com.elreno.components.smartcard.CardChannel;
import com.elreno.components.smartcard.CardException;
import com.elreno.components.smartcard.CommandAPDU;
import com.elreno.components.smartcard.ResponseAPDU;

import java.math.BigInteger;
import java.util.Arrays;

import org.apache.commons.codec.DecoderException;
import org.apache.commons.codec.binary.Hex;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This class embodies the Processing APDU Commands as well as the TLV utilities
 * to manage all the Card Objects stored in files.
 *
 */
public class CAPcommands {

    /**
     * Log object for debug info.
     */
    private static final Log LOG = LogFactory.getLog(CAPcommands.class);

    /**
     * Error-code prefix for this class; each method adds its method and step codes.
     */
    private static final String CERROR = Errors.C_CAPCOMMANDS.toString();

    /**
     * Stores the value of Aplication Interchange Profile.
     */
    private byte[] aip = null;
    /**
     * Stores the value of Application File Locator.
     */
    private byte[] afl = null;
    /**
     * Stores the value of Primary Account Number Value.
     */
    private byte[] pan = null;
    /**
     * Stores the value of Primary Account Number Sequence Number
     */
    private byte[] panSeq = null;
    /**
     * Stores the value of IPB (bit mask used to compress the token data)
     */
    private byte[] ipb = null;
    /**
     * Stores the value of Cardholder Verification Method List
     */
    private byte[] cvm = null;
    /**
     * Stores the value of Card Risk Management Data Object List 1
     */
    private byte[] cdol1 = null;
    /**
     * Stores the value of Card Risk Management Data Object List 2
     */
    private byte[] cdol2 = null;

    /**
     * Card channel for transmit C-APDU commands
     */
    private CardChannel cardChannel;

    /**
     * Default Constructor.
     *
     * @param cardChannel smart card channel used for transmit commands
     */
    public CAPcommands(CardChannel cardChannel) {
        // All card state (aip, afl, pan, and so on) is per instance and is filled only by
        // loadConfigs.
        this.cardChannel = cardChannel;
    }

    /**
     * Prepares the smartcard to be used having the card fields and data
     * retrieved onto the properties of this class. Operates three main
     * actions: initialize connection, get processing options and read the
     * Card Records which are stored in Files.
     *
     * @throws CAPException In case occurs any error in the data received from
     * the card.
     * @throws CAPchannelException
     */
    public void loadConfigs() throws CAPException, CAPchannelException {
        // The order is required: SELECT must pick the application before GPO, and GPO provides the
        // AFL that readRecord needs.
        initConnection();

        getProcessingOptions();

        readRecord();
    }

    /**
     * Select the Applet CAP implicit selecting the Cap Files associated. In
     * case the SELECT command is unsuccessful (SW1 != 0x90) an exception is
     * triggered.
     *
     * In case of SUCCESS is verified the FCI.
     *
     * @throws CAPException In case occurs any error in the data received from
     * the card.
     * @throws CAPchannelException
     */
    private void initConnection() throws CAPException, CAPchannelException {
        final String mError = CapConstants.getErrorIDPP() + CERROR + Errors.M_INITCONNECTION;
        ResponseAPDU resp;

        try {
            // send to the C-APDU for SELECT command
            LOG.debug("Select Applet CAP");
            // A non-CardException failure, or a null channel, propagates unwrapped.
            resp = cardChannel.transmit(new CommandAPDU(CapAPDU.getAppletCap()));

        } catch (CardException e) {
            throw new CAPchannelException("Error Select Applet CAP", mError + Errors.SR_2, e);
        }

        // if SW1 is 0x90 then retrieve the FCI
        if (resp.getSW1() == 0x90) {
            //checks the FCI
            verifyFci(resp.getBytes(), mError + Errors.SR_0);
        } else {
            throw new CAPException("Expected FCI not found", mError + Errors.SR_1);
        }

    }

    /**
     * Process the data from "Get Processing Options command response", putting
     * onto the properties of this class "aip" and "afl" the data values. After
     * that, checks if the AIP is supported.
     *
     * @throws CAPException In case occurs any error in the data received from
     * the card.
     * @throws CAPchannelException
     */
    private void getProcessingOptions() throws CAPException, CAPchannelException {
        final String mError = CapConstants.getErrorIDPP() + CERROR + Errors.M_GETPROCESSINGOPTIONS;
        // Tags found later in the response overwrite earlier matches.
        byte[] aipAfl = null;

        final byte tagAfl = (byte) 0x94;
        final byte tagAip = (byte) 0x82;

        int i;

        try {
            // send C-APDU for the GET PROCESSING OPTIONS command
            LOG.debug("Get Processing Options");
            final ResponseAPDU resp = cardChannel.transmit(new CommandAPDU(CapAPDU.getGET_PROCESSING_OPTIONS()));
            aipAfl = resp.getBytes();

        } catch (CardException e) {
            throw new CAPchannelException("CAPDU - getProcessingOptions", mError + Errors.SR_0, e);
        }

        // retrieve the "aip" and "afl" from the response data
        for (i = 0; i < aipAfl.length; i++) {
            // The response is walked one data object at a time, entering constructed templates, so
            // a 0x82 or 0x94 inside a length or value is not treated as a tag.
            if (aipAfl[i] == tagAip) {
                // Lengths are read as unsigned, in short or long form, and kept within the response.
                aip = Arrays.copyOfRange(aipAfl, valueStart(aipAfl, i), valueEnd(aipAfl, i));
                LOG.debug("AIP: " + new String(Hex.encodeHex(aip)));
            }
            if (aipAfl[i] == tagAfl) {
                afl = Arrays.copyOfRange(aipAfl, valueStart(aipAfl, i), valueEnd(aipAfl, i));
                LOG.debug("AFL: " + new String(Hex.encodeHex(afl)));
            }
            i = nextObject(aipAfl, i) - 1;
        }

        // verifies if the AIP "Support CVM List" is set
        verifyAIP(aip, mError);
    }

    /**
     * Reads the record whose Short File Identifier is the second byte of the
     * AFL. After getting the data from the card, the tags are searched to be
     * used to store the values.
     * 
     * @throws CAPException In case the AFL is missing or any of the required
     * values is not found.
     * @throws CAPchannelException
     */
    private void readRecord() throws CAPException, CAPchannelException {
        final String mError = CapConstants.getErrorIDPP() + CERROR + Errors.M_READRECORD;
        ResponseAPDU data;

        byte[] dataObjectList = null;
        final byte[] readRecord;

        if (afl != null) {
            // The second AFL byte is copied straight into P2 of READ RECORD, and only a single
            // record is read. A null or 1-byte AFL skips the read and leads to the final
            // exception.
            if (afl.length > 1) {
                LOG.debug("Read Record - Short File Identifier");
                // The byte at index 2 of the returned array is changed in place. If getREAD_RECORD
                // returns a shared array, the change persists across calls.
                readRecord = CapAPDU.getREAD_RECORD();
                readRecord[2] = afl[1];

                try {
                    data = cardChannel.transmit(new CommandAPDU(readRecord));
                    dataObjectList = data.getBytes();
                } catch (CardException e) {
                    throw new CAPchannelException("CAPDU - readRecord", mError + Errors.SR_0, e);
                }
            }
        }

        if (dataObjectList != null) {
            //tags hex to be searched
            final byte tagCvm = (byte) 0x8E;
            final byte tagCdol2 = (byte) 0x8D;
            final byte tagCdol1 = (byte) 0x8C;
            final byte tagPan = (byte) 0x5A;
            final byte[] tagPanSeq = {0x5F, 0x34};
            final byte[] tagIpb = {(byte) 0x9F, 0x56};

            // searches for the tags on the data response and retrieves the data
            for (int i = 0; i < dataObjectList.length; i++) {
                // Same data object walk as in getProcessingOptions. Values from a previous
                // loadConfigs stay in place if a later record lacks a tag, so the final null check
                // can pass on stale values.
                if (dataObjectList[i] == tagPan) {
                    pan = Arrays.copyOfRange(dataObjectList, valueStart(dataObjectList, i), valueEnd(dataObjectList, i));
                    LOG.debug("PAN: " + new String(Hex.encodeHex(pan)));
                }

                // Two-byte tags also check the second tag byte.
                if (dataObjectList[i] == tagPanSeq[0] && i + 1 < dataObjectList.length
                        && dataObjectList[i + 1] == tagPanSeq[1]) {
                    panSeq = Arrays.copyOfRange(dataObjectList, valueStart(dataObjectList, i), valueEnd(dataObjectList, i));
                    LOG.debug("PAN SEQUENCE NUMBER: " + new String(Hex.encodeHex(panSeq)));
                }

                if (dataObjectList[i] == tagCvm) {
                    cvm = Arrays.copyOfRange(dataObjectList, valueStart(dataObjectList, i), valueEnd(dataObjectList, i));
                    LOG.debug("CVM: " + new String(Hex.encodeHex(cvm)));
                }

                if (dataObjectList[i] == tagIpb[0] && i + 1 < dataObjectList.length
                        && dataObjectList[i + 1] == tagIpb[1]) {
                    ipb = Arrays.copyOfRange(dataObjectList, valueStart(dataObjectList, i), valueEnd(dataObjectList, i));
                    LOG.debug("IPB: " + new String(Hex.encodeHex(ipb)));
                }

                if (dataObjectList[i] == tagCdol1) {
                    cdol1 = Arrays.copyOfRange(dataObjectList, valueStart(dataObjectList, i), valueEnd(dataObjectList, i));
                    LOG.debug("CDOL1: " + new String(Hex.encodeHex(cdol1)));
                }

                if (dataObjectList[i] == tagCdol2) {
                    cdol2 = Arrays.copyOfRange(dataObjectList, valueStart(dataObjectList, i), valueEnd(dataObjectList, i));
                    LOG.debug("CDOL2: " + new String(Hex.encodeHex(cdol2)));
                }

                i = nextObject(dataObjectList, i) - 1;
            }
        }

        // if no record was read or any of the tags is null then an exception is thrown.
        if (dataObjectList != null && pan != null && panSeq != null && ipb != null && cvm != null
                && cdol1 != null && cdol2 != null) {
            return;
        }
        throw new CAPException("CONDITIONS NOT SATISFIED - afl", mError + Errors.SR_1);
    }

    /**
     * Send C-APDU and verify the CAP PIN.
     *
     * @param pin to be verified in the SmartCard Token CAP
     * @throws CAPException In case occurs any error in the data received from
     * the card.
     * @throws CAPPinException In case sw are different from 9000
     * @throws CAPchannelException
     */
    protected final void insertPIN_cap(String pin, String mError) throws CAPPinException, CAPException, CAPchannelException {
        if (pin != null) {
            try {

                // A non-hex character in the PIN makes decodeHex throw DecoderException, which is
                // reported as a channel error.
                final byte[] pinValue = encodePINCAP(pin);

                // C-APDU for "verify pin" command
                final byte[] pinAPDU = new byte[pinValue.length + CapAPDU.getINSERT_PIN().length + 1];

                System.arraycopy(CapAPDU.getINSERT_PIN(), 0, pinAPDU, 0, CapAPDU.getINSERT_PIN().length);
                System.arraycopy(pinValue, 0, pinAPDU, CapAPDU.getINSERT_PIN().length, pinValue.length);

                // send to the C-APDU for "verify pin" command
                LOG.debug("Insert PIN CAP");
                final ResponseAPDU pinVerify = cardChannel.transmit(new CommandAPDU(pinAPDU));
                // verify the response code of APDU (9000 if no error occurred)
                LOG.debug("VERIFY PIN: " + new String(Hex.encodeHex(pinVerify.getBytes())));
                final BigInteger i = new BigInteger(String.valueOf(pinVerify.getSW()));
                // Any status word other than 9000, including one reporting tries left, counts as
                // an invalid PIN.
                if (!i.toString(16).equals("9000")) {
                    throw new CAPPinException("Invalid PIN", mError + Errors.SR_1);
                }
            } catch (CardException e) {
                throw new CAPchannelException("CAPDU - verify pin", mError + Errors.SR_2, e);
            } catch (DecoderException e) {
                throw new CAPchannelException("Hex - decodePIN", mError + Errors.SR_3, e);
            }
        } else {
            throw new CAPException("Conditions NOT SATISFIED - pin", mError + Errors.SR_0);
        }
    }

    /**
     * Encodes the PIN digits packed two per byte. In case the PIN length is
     * odd the last byte is completed with the value 0 in the end. The
     * remaining bytes of the array are filled with hex 'FF'.
     *
     * @param pin
     * @return the encoded PIN.
     * @throws org.apache.commons.codec.DecoderException if the String pin is
     * not valid.
     */
    private byte[] encodePINCAP(String pin) throws DecoderException {
        LOG.debug("Encoding PIN CAP");
        // pin CAP converted to byte array
        final int sizePin = (int) Math.round(pin.length() / 2.0);
        final byte[] pinValues = new byte[sizePin];
        // Example for PIN "1234": the packed bytes 12 34 are followed by five 0xFF bytes, 7 bytes
        // in total. The padding scales with the PIN length and is not a fixed block size.
        final byte[] pinAPDU = new byte[sizePin + pin.length() + 1];
        int pos = 0;
        String aux = "";
        byte[] baux;

        // converting the pin from String to byte array
        for (int i = 1; i <= pin.length(); i++) {
            aux += pin.charAt(i - 1);

            if (i % 2 == 0) {
                baux = org.apache.commons.codec.binary.Hex.decodeHex(aux.toCharArray());
                pinValues[pos] = baux[0];
                aux = "";
                pos++;
            } else {
                // An odd final digit is packed as its high nibble, so "5" becomes 0x50.
                if (i == pin.length()) {
                    aux += "0";
                    baux = org.apache.commons.codec.binary.Hex.decodeHex(aux.toCharArray());
                    pinValues[pos] = baux[0];
                    aux = "";
                    pos++;
                }
            }
        }

        // filling the Array that will be need for the APDU send command for the card
        System.arraycopy(pinValues, 0, pinAPDU, 0, sizePin);

        // filling the remaining bytes with 0xFF
        Arrays.fill(pinAPDU, sizePin, pinAPDU.length, (byte) 0xFF);

        return pinAPDU;
    }

    /**
     * Check if "Support CVM List" is set to support the Cardholder
     * Verification. Verify the aip is not null.
     *
     * @param aip Array of bytes of Aplication Interchange Profile
     * @throws CAPException In case of the values of AIP is null and if the
     * "Support CVM List" bit (0x10) is not set.
     */
    private void verifyAIP(byte[] aip, String mError) throws CAPException {
        if (aip != null) {
            // An empty AIP throws ArrayIndexOutOfBoundsException here; only a null AIP gives the
            // "AIP is NULL" exception.
            final byte value = aip[0];

            // isolate the "Support CVM List" bit
            final byte testValue = (byte) (value & (byte) 0x10);

            // the bit must be set, otherwise an exception is thrown.
            if (testValue == (byte) 0x10) {
                LOG.debug("Support CVM list");
            } else {
                throw new CAPException("CVM list not supported", mError + Errors.SR_1);
            }

        } else {
            throw new CAPException("AIP is NULL", mError + Errors.SR_0);
        }
    }

    /**
     * Check if the DFName data stored in TLV is equal to CAP AID value.
     *
     * @param fci to be verified in the SmartCard Token CAP
     * @throws CAPException if the DF Name is not equal to
     * CapAPDU.getCAP_AID().
     */
    private void verifyFci(byte[] fci, String mError) throws CAPException {
        LOG.debug("FCI: " + new String(Hex.encodeHex(fci)));

        final byte tagDF = (byte) 0x84;
        byte[] dfName = null;
        byte length;

        // search the DF Name in the response data
        for (int i = 0; i < fci.length; i++) {
            // Only the first 0x84 byte is taken, wherever it sits. If none is found, dfName stays
            // null and the comparison below fails.
            if (fci[i] == tagDF) {
                length = fci[i + 1];
                dfName = new byte[length];
                System.arraycopy(fci, i + 2, dfName, 0, length);
                LOG.debug("DF NAME: " + new String(Hex.encodeHex(dfName)));
                break;
            }
        }

        // check if the DF Name is equal to AID value
        if (!Arrays.equals(dfName, CapAPDU.getCAP_AID())) {
            throw new CAPException("FCI - invalid AID", mError + Errors.SR_0);
        }
    }

    /**
     * Returns the index of the first value byte of the data object at pos.
     */
    private static int valueStart(byte[] data, int pos) {
        final int p = pos + ((data[pos] & 0x1F) == 0x1F ? 2 : 1);
        if (p >= data.length) {
            return data.length;
        }
        return Math.min(p + 1 + ((data[p] & 0xFF) > 0x80 ? data[p] & 0x7F : 0), data.length);
    }

    /**
     * Returns the index just past the value of the data object at pos.
     */
    private static int valueEnd(byte[] data, int pos) {
        final int start = valueStart(data, pos);
        final int p = pos + ((data[pos] & 0x1F) == 0x1F ? 2 : 1);
        long len = 0;
        if (p < data.length && (data[p] & 0xFF) < 0x80) {
            len = data[p] & 0xFF;
        }
        for (int k = p + 1; k < start; k++) {
            len = Math.min((len << 8) | (data[k] & 0xFF), data.length);
        }
        return (int) Math.min(start + len, data.length);
    }

    /**
     * Returns the index of the next data object, stepping into constructed templates.
     */
    private static int nextObject(byte[] data, int pos) {
        return (data[pos] & 0x20) != 0 ? valueStart(data, pos) : valueEnd(data, pos);
    }

    /**
     * Receives C-APDU string and transmits the change/unlock PIN command to
     * card. The response code is returned to the client application.
     *
     * @param apdu C-APDU enveloping the change/unlock PIN command
     * @return response code returned by card.
     * @throws com.elreno.components.cap.exceptions.CAPException
     * @throws com.elreno.components.cap.exceptions.CAPchannelException
     */
    protected final String send_changeUnlockPIN(String apdu, String mError) throws CAPException, CAPchannelException {
        BigInteger i;

        // The caller's hex is sent as it is; the command's content and length are not checked.
        if (apdu != null && !apdu.equals("")) {
            try {
                final byte[] command;
                // change the C-APDU string to byte array
                LOG.debug("C-APDU to change PIN CAP");
                command = org.apache.commons.codec.binary.Hex.decodeHex(apdu.toCharArray());

                // send to the C-APDU for "change pin" command
                final ResponseAPDU resp = cardChannel.transmit(new CommandAPDU(command));

                // return the response code of APDU as hex (9000 if no error occurred)
                i = new BigInteger(String.valueOf(resp.getSW()));
                // The status word is returned as hex and success is not checked, so the caller
                // must interpret codes such as 63Cx.
                return i.toString(16);

            } catch (CardException e) {
                throw new CAPchannelException("CAPDU - changeUnlockPIN", mError + Errors.SR_1, e);
            } catch (DecoderException e) {
                throw new CAPchannelException("Hex decoded error", mError + Errors.SR_2, e);
            }
        } else {
            throw new CAPException("Expected C-APDU is null", mError + Errors.SR_0);
        }
    }

    /**
     * CAP PIN tries left. To do that C-APDU are sent to the card and check how
     * much tries are left for the CAP PIN.
     *
     * @return int PIN tries left
     * @throws CAPException
     * @throws com.elreno.components.cap.exceptions.CAPchannelException
     */
    protected final int getCAPPinTries(String mError) throws CAPException, CAPchannelException {
        byte num;
        byte numx;
        int numTries;
        ResponseAPDU tries;

        // send APDU to get PIN TRIES LEFT
        try {
            LOG.debug("Get CAP PIN tries");
            tries = cardChannel.transmit(new CommandAPDU(CapAPDU.getGET_PIN_TRIES()));
            if (tries.getData().length == 0) {
                throw new CAPException("PIN tries not returned", mError + Errors.SR_1);
            }

            // the tries left are in the low nibble of the last data byte
            num = tries.getData()[tries.getData().length - 1];
            numx = (byte) (num & (byte) 0x0F);
            numTries = numx;
            LOG.debug("PIN TRIES: " + numTries);

            return numTries;
        } catch (CardException e) {
            throw new CAPchannelException("CAPDU - getCAPPinTries", mError + Errors.SR_0, e);
        }

    }

    /**
     * Check if the CVM List supports the CAP Functions, that is, if any byte
     * of the CVM List is 0x01.
     *
     * @return true if the CVM List supports the CAP Functions
     * @throws CAPException if the CVM List is null
     */
    protected final boolean supportCVM(String mError) throws CAPException {
        boolean flagCVM = false;

        if (cvm != null) {
            for (int i = 0; i < cvm.length; i++) {
                // The loop covers every byte, including the amount fields and CVM codes, so any
                // 0x01 byte counts as support.
                if (cvm[i] == (byte) 0x01) {
                    flagCVM = true;
                }
            }
        } else {
            throw new CAPException("CVM list is NULL", mError + Errors.SR_0);
        }

        return flagCVM;
    }

    /**
     * Sends the C-APDU to the card in order to generate the Application
     * Cryptogram.
     *
     * Executes the GENERATE AC command to the card via transmit C-APDU. This
     * command has three possible References Control Parameters (P1) values: AAC
     * (Request Application Authentication Cryptogram), TC (Request Transaction
     * Certificate) or ARQC (Request Authorization Request Cryptogram).
     *
     * @param apduAC command's C-APDU
     * @return response of the GENERATE AC command.
     * @throws com.elreno.components.cap.exceptions.CAPException
     * @throws com.elreno.components.cap.exceptions.CAPchannelException
     */
    protected final ResponseAPDU generateAC(byte[] apduAC, String mError) throws CAPException, CAPchannelException {
        ResponseAPDU respAC;

        if (apduAC != null) {
            try {
                // The response status is not checked; the CapUtils parsers get whatever bytes come
                // back.
                respAC = cardChannel.transmit(new CommandAPDU(apduAC));
                LOG.debug("GENERATE AC: " + new String(Hex.encodeHex(respAC.getBytes())));

            } catch (CardException e) {
                throw new CAPchannelException("CAPDU - generateAC", mError + Errors.SR_1, e);
            }
        } else {
            throw new CAPException("AC is NULL", mError + Errors.SR_0);
        }

        return respAC;

    }

    /**
     * Getter.
     *
     * @return Primary Account Number value (byte array).
     */
    public final byte[] getPan() {
        // Calling this before a successful loadConfigs throws NullPointerException. The clone
        // keeps callers from changing the stored PAN; the same holds for getPanSeq and getIpb.
        return pan.clone();
    }

    /**
     * Getter.
     *
     * @return Primary Account Number Sequence Number (byte array).
     */
    public final byte[] getPanSeq() {
        return panSeq.clone();
    }

    /**
     * Getter.
     *
     * @return IPB value (byte array).
     */
    public final byte[] getIpb() {
        return ipb.clone();
    }

}
