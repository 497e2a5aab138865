/*
 * Reads the manufacturer and label from the file with identifier 5032 during construction. Only
 * the first top-level TLV is examined, and its children are searched by tag, whatever their order.
 */
package com.elreno.project.msign.next.common.device.iasecc;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EF_CIAInfo extends EF
{
    private static final Logger LOGGER = LoggerFactory.getLogger(EF_CIAInfo.class.getName());

    public static String EFID = Integer.toHexString(0x5032);

    private String version;
    private String serialNumber;
    private String manufacturer;
    private String label;

    public EF_CIAInfo(byte[] data) throws IOException
    {
        super(EFID);

        List<TLV> tlv = TLV.Builder.fromSequence(data, IASECCConstants.STOP_TAGS_EF_CIAInfo);
        LOGGER.debug("TLV: {}", tlv);

        // The local named version is just the first top-level element; extra elements are ignored,
        // and an empty result throws NoSuchElementException.
        Iterator<TLV> it = tlv.iterator();
        TLV version = it.next();
        List<TLV> values = (List<TLV>) version.getValue();

        // Tag 12 yields the manufacturer and tag 128 the label; both must be present or get()
        // throws NoSuchElementException.
        TLV tagManufacturer = values.stream().filter(t -> t.getTag() == 12)
                                    .findFirst().get();
        TLV tagLabel = values.stream().filter(t -> t.getTag() == 128)
                             .findFirst().get();

        // Version and serial number are not set here and remain null until their setters are
        // called.
        this.manufacturer = tagManufacturer.getStringValue();
        this.label = tagLabel.getStringValue();
    }

    public String getVersion()
    {
        return version;
    }

    public void setVersion(String version)
    {
        this.version = version;
    }

    public String getSerialNumber()
    {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber)
    {
        this.serialNumber = serialNumber;
    }

    public String getManufacturer()
    {
        return manufacturer;
    }

    public void setManufacturer(String manufacturer)
    {
        this.manufacturer = manufacturer;
    }

    public String getLabel()
    {
        return label;
    }

    public void setLabel(String label)
    {
        this.label = label;
    }
}
