package com.elreno.components.scardinspector.utils;

import com.elreno.components.scardinspector.exceptions.APDURespException;
import com.elreno.components.scardinspector.exceptions.CardTerminalUtilsException;
import com.elreno.components.scardinspector.exceptions.GeneralCardsUtilsException;
import com.elreno.components.scardinspector.exceptions.SuperScardInspectorException;
import com.elreno.components.smartcard.CardChannel;
import com.elreno.components.smartcard.CardException;
import com.elreno.components.smartcard.CommandAPDU;
import com.elreno.components.smartcard.ResponseAPDU;
import com.elreno.project.msign.next.common.device.pcsc.APDUFormat;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * General Cards Utilities class
 * 
 *
 */
public final class GeneralCardsUtils {
    
    private static final Log LOG = LogFactory.getLog(GeneralCardsUtils.class);

    private static final APDUFormat APDU = new APDUFormat();
    
    
    private static final String MSG_CANNOT_READ_CARD = "Cannot read data from card";
    private static final String MSG_CANNOT_WRITE_BUFFER = "Cannot write data to output buffer";
    private static final String MSG_WRITE_BUFFER_PROBLEM = "Problem occurred while writting data on the output buffer";
    private static final String MSG_READ_NOT_FINISHED = "Read not finished. Looping";
    private static final String MSG_CANNOT_CLOSE_BUFFER = "Cannot close buffer";
    private static final String MSG_CLOSE_BUFFER_PROBLEM = "Problem occurred when close buffer";
    private static final String MSG_RETURNING_READ_DATA = "Returning read data";
    private static final int READBUFFLENGTH = 256;
    private static final int WRITEBUFFLENGTH = 256;
    
    private GeneralCardsUtils() {
	super();
    }

    /**
     * Execute a command APDU to read binary data.
     * @param channel: pcsc card channel
     * @return Data that was read from card.
     * @throws GeneralCardsUtilsException an exception is throw when a problem occurs pcsc channel or writting in memory stream.
     */
    public static byte[] readBinary(final CardChannel channel) throws GeneralCardsUtilsException{
	// Reads from offset 0 up to 0x7FFF (32767) bytes, the highest offset a two-byte P1/P2 can hold
	// with its top bit clear.
	return readBinary(channel, 0x0000, 0x7FFF);
    }
    
    /**
     * Execute a command APDU to read binary data.
     * @param channel: pcsc card channel
     * @param dataLength: The data length to read from card.
     * @return Data that was read from card.
     * @throws GeneralCardsUtilsException an exception is throw when a problem occurs pcsc channel or writting in memory stream.
     */
    public static byte[] readBinary(final CardChannel channel, final int dataLength) throws GeneralCardsUtilsException{
	return readBinary(channel, 0x0000, dataLength);
    }
    
    /**
     * Execute a command APDU to read binary data.
     * @param channel: pcsc card channel
     * @param begin: offset
     * @param dataLength: The data length to read from card.
     * @return Data that was read from card.
     * @throws GeneralCardsUtilsException an exception is throw when a problem occurs pcsc channel or writting in memory stream.
     */
    public static byte[] readBinary(final CardChannel channel, final int begin, final int dataLength)
	    throws GeneralCardsUtilsException {
	LOG.debug(String.format("Reading binary data: offset [%d], length [%d]", begin, dataLength));
	
	ByteArrayOutputStream oStream = new ByteArrayOutputStream(dataLength);
	boolean finished = false;
	// dataLength is an end offset, not a count. With a non-zero begin, the loop reads dataLength
	// minus begin bytes.
	int bytesReadSoFar = begin;
	while (bytesReadSoFar < dataLength && !finished) {
	    // The offset goes in P1 (high byte) and P2 (low byte). Example: 300 gives 0x01 and 0x2C.
	    byte[] offset = intToByteArray(bytesReadSoFar);
	    int bytesLeft = dataLength - bytesReadSoFar;
	    // When bytesLeft reaches 256 or more, the Le byte is cast from 256 and becomes 0x00, which
	    // asks the card for up to 256 bytes.
	    byte[] command = new byte[] { (byte) 0x00, (byte) 0xb0, offset[0], offset[1], (byte) Math.min(bytesLeft,
		    READBUFFLENGTH) };
	    ResponseAPDU resp;
	    try {
		resp = sendAPDUCommand(channel, new CommandAPDU(command));
		// Status 0x6282 ends the loop but still keeps the data returned with it.
		if (resp.getSW() == 0x6282) {
		    finished = true;
		} else if (resp.getSW() != 0x9000) {
		    throw new GeneralCardsUtilsException(
			    "Error The card responded with an error while trying to read the data: " + resp.toString());
		}
		byte[] data = resp.getData();
		// Any reply shorter than 256 bytes is taken as the end of the data.
		if (data.length < READBUFFLENGTH) {
		    finished = true;
		}
		try {
		    oStream.write(data);
		} catch (IOException e) {
		    LOG.error(GeneralCardsUtils.MSG_CANNOT_WRITE_BUFFER, e);
		    throw new GeneralCardsUtilsException(GeneralCardsUtils.MSG_WRITE_BUFFER_PROBLEM, e);
		}
		bytesReadSoFar += data.length;
		LOG.debug("Read " + bytesReadSoFar + " bytes of data from card so far");
	    } catch (SuperScardInspectorException e) {
		LOG.error(GeneralCardsUtils.MSG_CANNOT_READ_CARD, e);
		throw new GeneralCardsUtilsException("Problem occurred while reading data from card with datalength", e);
	    }
	}

	LOG.debug(MSG_RETURNING_READ_DATA);
	try {
	    return oStream.toByteArray();
	} finally {
	    try {
		oStream.close();
	    } catch (IOException e) {
		LOG.error(MSG_CANNOT_CLOSE_BUFFER, e);
	    }
	}
    }
    
    /**
     * Writes the data to the card in blocks of up to 255 bytes.
     * @param data the data to write
     * @param cChannel the card channel
     * @throws GeneralCardsUtilsException if the card rejects a block or the channel fails
     */
    public static void writeBinary(final byte[] data, final CardChannel cChannel)
	    throws GeneralCardsUtilsException {

	boolean moreBlocks = true;
	byte[] apdu;
	byte[] apduFinal = null;
	byte[] dataux;
	// bufferData counts the bytes not yet sent and pos is their start in data. Each full block
	// carries 255 bytes.
	int bufferData = data.length;

	int pos = 0x00;
	byte offCountP2 = 0x00;
	byte offCountP1 = 0x00;

	// The final short block sets this false.
	while (moreBlocks) {

	    ResponseAPDU resp;
	    try {
		// Remaining data fits in one command: send it and stop looping
		if (bufferData < WRITEBUFFLENGTH) {
		    // P1 and P2 hold the offset the full blocks advanced to.
		    offCountP1 = (byte) (pos >>> 8);
		    offCountP2 = (byte) pos;
		    apdu = new byte[] { (byte) 0x00, (byte) 0xd6, offCountP1,
			    offCountP2, (byte) bufferData };
		    apduFinal = new byte[bufferData + apdu.length];
		    System.arraycopy(apdu, 0, apduFinal, 0x00, apdu.length);
		    System.arraycopy(data, pos, apduFinal, apdu.length,
			    bufferData);
		    moreBlocks = false;
		    resp = sendAPDUCommand(cChannel, new CommandAPDU(
			    apduFinal));
		    if (resp.getSW() != 0x9000) {
			LOG.error(GeneralCardsUtils.MSG_CANNOT_WRITE_BUFFER);
			throw new GeneralCardsUtilsException(
				"Cannot write data to output buffer");
		    }
		   LOG.debug("Done");
		    
		} else {
		    	apdu = new byte[] { (byte) 0x00, (byte) 0xd6, offCountP1,
			    offCountP2, (byte) 0xff };
		    	apduFinal = new byte[0xff + apdu.length];
			System.arraycopy(apdu, 0x00, apduFinal, 0x00, apdu.length);
			dataux = new byte[0xff];
			System.arraycopy(data, pos, dataux, 0x00, 0xff);
			System.arraycopy(dataux, 0x00, apduFinal, apdu.length,
				dataux.length);
			pos += 0xff;
			bufferData -= 0xff;
			// P1 and P2 take the high and low byte of the next offset. Example: after two blocks 0x01 and 0xFE.
			offCountP1 = (byte) (pos >>> 8);
			offCountP2 = (byte) pos;
		    
		    resp = sendAPDUCommand(cChannel, new CommandAPDU(
			    apduFinal));
		    if (resp.getSW() != 0x9000) {
			LOG.error(GeneralCardsUtils.MSG_CANNOT_WRITE_BUFFER);
			throw new GeneralCardsUtilsException(
				"Cannot write data to output buffer");
		    } else{
			LOG.debug(pos);
		    
		    }
		    
		}

	    } catch (SuperScardInspectorException e) {
		LOG.error(GeneralCardsUtils.MSG_CANNOT_WRITE_BUFFER, e);
		throw new GeneralCardsUtilsException(
			GeneralCardsUtils.MSG_WRITE_BUFFER_PROBLEM, e);
	    }
	}
    }
    
    /**
     * Writes the data to the card at offset zero in a single command.
     * @param data the data to write
     * @param cChannel the card channel
     * @throws GeneralCardsUtilsException if the card rejects the command or the channel fails
     */
    public static void updateBinary(final byte[] data, final CardChannel cChannel)
	    throws GeneralCardsUtilsException {

	byte[] apdu;
	byte[] apduFinal = null;
	int bufferData = data.length;

	// There is a single command with offset zero. The length is cast to a byte, so data longer
	// than 255 bytes gives a wrong Lc.
	apdu = new byte[] { (byte) 0x00, (byte) 0xd6, 0x00,
		0x00, (byte) bufferData };
	apduFinal = new byte[bufferData + apdu.length];
	System.arraycopy(apdu, 0, apduFinal, 0x00, apdu.length);
	System.arraycopy(data, 0x00, apduFinal, apdu.length, bufferData);
	ResponseAPDU resp;
	try {
	    resp = sendAPDUCommand(cChannel, new CommandAPDU(
		    apduFinal));
	    if (resp.getSW() != 0x9000) {
		LOG.error(GeneralCardsUtils.MSG_CANNOT_WRITE_BUFFER);
		throw new GeneralCardsUtilsException(
			GeneralCardsUtils.MSG_WRITE_BUFFER_PROBLEM);
	    } 
	    else{
		LOG.debug("File updated with successful");
	    }
	} catch (SuperScardInspectorException e) {
	    LOG.error(GeneralCardsUtils.MSG_CANNOT_WRITE_BUFFER, e);
	    throw new GeneralCardsUtilsException(
		    GeneralCardsUtils.MSG_WRITE_BUFFER_PROBLEM, e);
	}
    }

    /**
     * Convert integer to byte array
     * @param value the value to be convert
     * @return the value converted to byte array
     */
    private static byte[] intToByteArray(final int value) {
	// Only the low 16 bits are kept. Example: 0x12345 gives {0x23, 0x45}.
	return new byte[] { (byte) (value >>> 8), (byte) value };
    }


    /**
     * Verifies a response APDU for possible error codes and throws an
     * APDURespException
     * @param resp the response to process
     * @param errorMessage error message
     * @param errorCode the error code of the exception
     * @throws APDURespException an exception is thrown in an error situation
     */
    public static void processResp(final ResponseAPDU resp, final String errorMessage, final String errorCode)
	    throws APDURespException {

	// Any status other than 0x9000 is treated as an error, including warning statuses.
	if (resp.getSW() != 0x9000)
	    throw new APDURespException(errorMessage, errorCode);
    }

    /**
     * The common method to call APDUs
     * @param cardChannel the card channel
     * @param commandAPDU the command APDU
     * @return the response
     * @throws CardTerminalUtilsException an exception is thrown in an error situation
     * @throws APDURespException an exception is thrown in an error situation
     */
    public static ResponseAPDU sendAPDUCommand(final CardChannel cardChannel, final CommandAPDU commandAPDU)
	    throws CardTerminalUtilsException, APDURespException {
	ResponseAPDU resp;
	try {
	    LOG.debug(String.format(">>> [%s]", APDU.format(commandAPDU)));

	    // A transmit failure comes out as CardTerminalUtilsException. The status word is not
	    // checked here.
	    resp = cardChannel.transmit(commandAPDU);

	    LOG.debug(String.format("<<< [%s]", APDU.format(resp)));

	} catch (CardException e) {
	    LOG.error(e.getMessage(), e);
	    throw new CardTerminalUtilsException(e.getMessage(), e);
	}
	return resp;
    }
}
