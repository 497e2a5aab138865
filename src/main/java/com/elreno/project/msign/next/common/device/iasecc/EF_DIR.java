/*
 * Lists the applications recorded in the file with identifier 2f00, building one CIA entry per
 * top-level element with its identifier as a hex string and its description as text.
 */
package com.elreno.project.msign.next.common.device.iasecc;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EF_DIR extends EF
{
    private static final Logger LOGGER = LoggerFactory.getLogger(EF_DIR.class.getName());

    /**
     * Integer.toHexString yields lowercase hex without leading zeros, so this is "2f00".
     */
    public static String EFID = Integer.toHexString(0x2F00);

    private List<CIA> ciaList = new ArrayList<>();

    public EF_DIR(byte[] data) throws IOException
    {
        super(EFID);

        List<TLV> tlv = TLV.Builder.fromSequence(data, IASECCConstants.STOP_TAGS_EF_DIR);
        LOGGER.debug("TLV: {}", tlv);

        for (TLV tlvDir : tlv)
        {
            List<TLV> innerTLVs = (List<TLV>) tlvDir.getValue();
            // Tags 79 and 80 are both required in every entry; a missing one throws
            // NoSuchElementException and the constructor fails.
            TLV aid = innerTLVs.stream().filter(t -> t.getTag() == 79).findFirst().get();
            TLV desc = innerTLVs.stream().filter(t -> t.getTag() == 80).findFirst().get();
            addCia(new CIA(aid.getHexStringValue(), desc.getStringValue()));
        }
    }

    public List<CIA> getCiaList()
    {
        // Returns the live list, not a copy.
        return ciaList;
    }

    public void addCia(CIA cia)
    {
        this.ciaList.add(cia);
    }

    /**
     * Holds one application's identifier in hex and its description text.
     */
    public static class CIA
    {
        private String aid;
        private String appDesc;

        public CIA(String aid, String appDesc)
        {
            this.aid = aid;
            this.appDesc = appDesc;
        }

        public String getAid()
        {
            return aid;
        }

        public void setAid(String aid)
        {
            this.aid = aid;
        }

        public String getAppDesc()
        {
            return appDesc;
        }

        public void setAppDesc(String appDesc)
        {
            this.appDesc = appDesc;
        }
    }
}
