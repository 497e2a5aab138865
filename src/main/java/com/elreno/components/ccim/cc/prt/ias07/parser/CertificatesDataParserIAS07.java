/*
 * Trims a certificate file read from the card down to the certificate itself. Bytes 2 and 3 are
 * read as a big-endian unsigned 16-bit body length and 4 header bytes are added. That many bytes
 * are then copied from the start of the input into a new array.
 */
package com.elreno.components.ccim.cc.prt.ias07.parser;

import com.elreno.components.ccim.cc.prt.common.exception.InvalidCertificateDataException;

import java.nio.ByteBuffer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CertificatesDataParserIAS07 {

    private final static Logger logger = LoggerFactory.getLogger(CertificatesDataParserIAS07.class);

    // Avoid default constructor
    private CertificatesDataParserIAS07() {}

    public static byte[] processCertificateFromCitizenCardCertificateData(byte[] certificateDataFileContent)
            throws InvalidCertificateDataException {

        if (certificateDataFileContent == null || certificateDataFileContent.length == 0) {
            logger.error("Invalid certificate data file content: null or empty");
            throw new InvalidCertificateDataException("Invalid certificate data file content: null or empty");
        }

        // Padding the two length bytes to four with zeros lets getInt read them as an unsigned
        // value: 0x03 0x10 gives 784, for 788 bytes in all. Input shorter than 4 bytes throws
        // ArrayIndexOutOfBoundsException here. Input shorter than the computed total makes the
        // arraycopy below throw.
        byte[] byteArray = new byte[] { 0, 0, certificateDataFileContent[2], certificateDataFileContent[3] };

        int certificateBytesLen = ByteBuffer.wrap(byteArray).getInt() + 4; // 4 bytes header

        if (certificateBytesLen <= 0) {
            logger.error("Invalid certificate data: invalid length");
            throw new InvalidCertificateDataException("Invalid certificate data: invalid length");
        }

        byte[] certificateBytesTrim = new byte[certificateBytesLen];

        System.arraycopy(certificateDataFileContent, 0, certificateBytesTrim, 0, (certificateBytesLen));

        return certificateBytesTrim;
    }
}
