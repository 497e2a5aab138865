/*
 * Turns certificate-descriptor bytes into CertRef records, one per top-level element, read by
 * position from each element's first three children. The first child's first nested value gives
 * the label, the second child wraps the id, and the third holds the reference three wrappers deep.
 * Records collect in certRefs, readable via getCertRefs.
 */
package com.elreno.project.msign.next.common.device.iasecc;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EF_CD extends EF
{
    private static final Logger LOGGER = LoggerFactory.getLogger(EF_CD.class.getName());

    private List<CertRef> certRefs = new ArrayList<>();

    public EF_CD(String efid, byte[] data) throws IOException
    {
        super(efid);

        List<TLV> tlvList = TLV.Builder.fromSequence(data, IASECCConstants.STOP_TAGS_EF_CD, 2);
        LOGGER.debug("TLV: {}", tlvList);

        for (TLV tlv : tlvList)
        {

            List<TLV> tlvs = (List<TLV>) tlv.getValue();

            // Children are taken by index, not by tag: fewer than three throws
            // IndexOutOfBoundsException, and any reordering puts the wrong values in each field.
            TLV tagFirst = tlvs.get(0);
            List<TLV> tagLabelValues = (List<TLV>) tagFirst.getValue();
            TLV tagLabel = tagLabelValues.get(0);

            TLV tagMiddle = tlvs.get(1);
            // The middle child must wrap exactly one TLV; a list value here throws
            // ClassCastException.
            TLV tagId = (TLV) tagMiddle.getValue();

            TLV tagLast = tlvs.get(2);
            // Three nested single-TLV values are unwrapped to reach the innermost reference
            // element.
            TLV tagRef = (TLV) ((TLV) ((TLV) tagLast.getValue())
                                               .getValue()).getValue();

            // The reference hex string goes into the path argument and authority stays null, so
            // getPath, not a ref field, exposes it.
            addCertRef(new CertRef(tagId.getHexStringValue(),
                                           tagLabel.getStringValue(),
                                           null,
                                           tagRef.getHexStringValue()));
        }
    }

    public List<CertRef> getCertRefs()
    {
        // Returns the live list rather than a copy.
        return certRefs;
    }

    public void addCertRef(CertRef certRef)
    {
        this.certRefs.add(certRef);
    }

    public static class CertRef
    {
        private String certID;
        private String label;
        private String authority;
        private String path;

        public CertRef(String certID, String label, String authority, String path)
        {
            this.certID = certID;
            this.label = label;
            this.authority = authority;
            this.path = path;
        }

        public String getCertID()
        {
            return certID;
        }

        public void setCertID(String certID)
        {
            this.certID = certID;
        }

        public String getLabel()
        {
            return label;
        }

        public void setLabel(String label)
        {
            this.label = label;
        }

        public String getAuthority()
        {
            return authority;
        }

        public void setAuthority(String authority)
        {
            this.authority = authority;
        }

        public String getPath()
        {
            return path;
        }

        public void setPath(String path)
        {
            this.path = path;
        }

        @Override
        public String toString()
        {
            return String.format("CD: certID [%s] label [%s] authority [%s] path [%s]",
                                 certID, label, authority, path);
        }
    }

}
