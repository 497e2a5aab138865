/*
 * Trims the security object file read from the card to its declared size. Bytes 2 and 3 hold a
 * big-endian unsigned 16-bit body length, and adding the 4 header bytes gives the total. That
 * total is copied from the start of the input into a new array.
 */
package com.elreno.components.ccim.cc.prt.ias07.parser;

import com.elreno.components.ccim.cc.prt.common.exception.InvalidSodDataException;

import java.nio.ByteBuffer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SODDataParserIAS07 {

    private final static Logger logger = LoggerFactory.getLogger(SODDataParserIAS07.class);

    // Avoid default constructor
    private SODDataParserIAS07() {}

    public static byte[] processSodFromCitizenCardSodData(byte[] sodDataFileContent) throws InvalidSodDataException {

        if (sodDataFileContent == null || sodDataFileContent.length == 0) {
            logger.error("Invalid sod data file content : null or empty");
            throw new InvalidSodDataException("Invalid sod data file content: null or empty");
        }

        // For example, 0x07 0xD0 gives 2000, so 2004 bytes are copied. Input under 4 bytes throws
        // ArrayIndexOutOfBoundsException here. Input shorter than the computed total makes the
        // arraycopy below throw.
        byte[] byteArray = new byte[] { 0, 0, sodDataFileContent[2], sodDataFileContent[3] };

        int sodBytesLen = ByteBuffer.wrap(byteArray).getInt() + 4; // 4 bytes header

        if (sodBytesLen <= 0) {
            logger.error("Invalid sod data: invalid length");
            throw new InvalidSodDataException("Invalid sod data: invalid length");
        }

        byte[] sodBytesTrim = new byte[sodBytesLen];

        System.arraycopy(sodDataFileContent, 0, sodBytesTrim, 0, (sodBytesLen));

        return sodBytesTrim;
    }
}
