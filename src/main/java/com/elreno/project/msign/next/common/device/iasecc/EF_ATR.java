/*
 * Parses the bytes read from the file with identifier 2f01 into a TLV structure and logs it at
 * debug level; no parsed field is kept.
 */
package com.elreno.project.msign.next.common.device.iasecc;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EF_ATR extends EF
{
    private static final Logger LOGGER = LoggerFactory.getLogger(EF_ATR.class.getName());

    public static String EFID = Integer.toHexString(0x2F01);

    public EF_ATR(byte[] data) throws IOException
    {
        super(EFID);

        Object tlv = TLV.Builder.fromBinary(data);
        LOGGER.debug("TLV: {}", tlv);

    }
}
