/*
 * Holds a file length and a file identifier read from file control parameters;
 * FCP.Builder.fromBinary parses the raw bytes, checks the outer tag and extracts both values.
 * Instances can also be built directly or adjusted through setters.
 */
package com.elreno.project.msign.next.common.device.iasecc;

import java.io.IOException;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FCP
{
    private static final Logger LOGGER = LoggerFactory.getLogger(FCP.class.getName());

    private int fileLength;
    private int fileIdentifier;

    public FCP(int fileLength, int fileIdentifier)
    {
        this.fileLength = fileLength;
        this.fileIdentifier = fileIdentifier;
    }

    public int getFileLength()
    {
        return fileLength;
    }

    public void setFileLength(int fileLength)
    {
        this.fileLength = fileLength;
    }

    public int getFileIdentifier()
    {
        return fileIdentifier;
    }

    public void setFileIdentifier(int fileIdentifier)
    {
        this.fileIdentifier = fileIdentifier;
    }

    public static class Builder
    {
        public static FCP fromBinary(byte[] data) throws IOException
        {
            // The cast requires a single TLV result; a list would throw ClassCastException before
            // the tag check.
            TLV tlv = (TLV) TLV.Builder.fromBinary(data, IASECCConstants.STOP_TAGS_SEC_ATTRS, 3);
            LOGGER.debug("TLV: {}", tlv);

            // 0x62 is the FCP template tag
            if (tlv.getTag() != 98)
            {
                throw new IllegalArgumentException("Invalid data - not FCP tag");
            }

            List<TLV> tlvs = (List<TLV>) tlv.getValue();
            // Tag 128 (0x80) gives the length and tag 131 (0x83) the identifier; if either is
            // missing, get() throws NoSuchElementException.
            TLV fileLength = tlvs.stream().filter(t -> t.getTag() == 128).findFirst().get();
            TLV fileIdentifier = tlvs.stream().filter(t -> t.getTag() == 131).findFirst().get();

            return new FCP(fileLength.getShortValue(), fileIdentifier.getShortValue());
        }
    }
}
