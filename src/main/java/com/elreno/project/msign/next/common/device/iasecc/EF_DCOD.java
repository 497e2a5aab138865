/*
 * Extracts a single label from data-object descriptor bytes by descending through first elements
 * only; objID and path are left for callers to set.
 */
package com.elreno.project.msign.next.common.device.iasecc;

import java.io.IOException;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EF_DCOD extends EF
{
    private static final Logger LOGGER = LoggerFactory.getLogger(EF_DCOD.class.getName());

    private String objID;
    private String label;
    private String path;

    public EF_DCOD(String efid, byte[] data) throws IOException
    {
        super(efid);

        // Unlike in EF_AOD, the parse result is cast to one TLV, so a list result throws
        // ClassCastException.
        TLV tlv = (TLV) TLV.Builder.fromBinary(data, IASECCConstants.STOP_TAGS_EF_DCOD, 3);
        LOGGER.debug("TLV: {}", tlv);
        List<TLV> firstList = (List<TLV>) tlv.getValue();
        // Only the first entry and its first attribute are read; any further data objects in the
        // file are ignored.
        TLV attr = firstList.iterator().next();
        List<TLV> attrList = (List<TLV>) attr.getValue();
        TLV label = attrList.iterator().next();
        this.label = label.getStringValue();
    }

    public String getObjID()
    {
        return objID;
    }

    public void setObjID(String objID)
    {
        this.objID = objID;
    }

    public String getLabel()
    {
        return label;
    }

    public void setLabel(String label)
    {
        this.label = label;
    }

    public String getPath()
    {
        return path;
    }

    public void setPath(String path)
    {
        this.path = path;
    }
}
