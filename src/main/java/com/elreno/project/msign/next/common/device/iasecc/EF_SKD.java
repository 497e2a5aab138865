/*
 * Builds SecrKeyRef records from secret-key descriptor bytes, one per top-level element: the label
 * comes from the first child and a hex reference from the third. The second child is not read.
 * Records collect in secreKeyRefs for getSecreKeyRefs.
 */
package com.elreno.project.msign.next.common.device.iasecc;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EF_SKD extends EF
{
    private static final Logger LOGGER = LoggerFactory.getLogger(EF_SKD.class.getName());

    /**
     * Filled in element order by the constructor; addSecreKeyRef appends further entries.
     */
    private List<SecrKeyRef> secreKeyRefs = new ArrayList<>();

    public EF_SKD(String efid, byte[] data) throws IOException
    {
        super(efid);

        // Three single-TLV unwraps follow; other shapes throw ClassCastException.
        List<TLV> tlvList = TLV.Builder.fromSequence(data, IASECCConstants.STOP_TAGS_EF_SKD);
        LOGGER.debug("TLV: {}", tlvList);

        for (TLV tlv : tlvList)
        {
            List<TLV> tlvs = (List<TLV>) tlv.getValue();
            // Children are read by index, so fewer than three throws IndexOutOfBoundsException and
            // a different order misplaces values.
            TLV tagFirst = tlvs.get(0);
            List<TLV> tagLabelValues = (List<TLV>) tagFirst.getValue();
            // The label is the first element of the first child's list value.
            TLV tagLabel = tagLabelValues.get(0);
            TLV tagLast = tlvs.get(2);
            TLV tagRef = (TLV) ((TLV) ((TLV) tagLast.getValue())
                                               .getValue()).getValue();
            // With the argument order keyID, label, ref, path, algorithm, the hex reference is
            // stored as path and getRef returns null.
            addSecreKeyRef(new SecrKeyRef(null,
                                         tagLabel.getStringValue(),
                                         null,
                                         tagRef.getHexStringValue(),
                                         null));
        }
    }

    public List<SecrKeyRef> getSecreKeyRefs()
    {
        // Returns the live list, so a caller's edits change this object's contents.
        return secreKeyRefs;
    }

    public void addSecreKeyRef(SecrKeyRef secreKeyRef)
    {
        this.secreKeyRefs.add(secreKeyRef);
    }

    /**
     * Plain holder for one secret-key entry, with no toString override.
     */
    public static class SecrKeyRef
    {
        private String keyID;
        private String label;
        private String ref;
        private String path;
        private String algorithm;

        public SecrKeyRef(String keyID, String label, String ref, String path, String algorithm)
        {
            this.keyID = keyID;
            this.label = label;
            this.ref = ref;
            this.path = path;
            this.algorithm = algorithm;
        }

        public String getKeyID()
        {
            return keyID;
        }

        public void setKeyID(String keyID)
        {
            this.keyID = keyID;
        }

        public String getLabel()
        {
            return label;
        }

        public void setLabel(String label)
        {
            this.label = label;
        }

        public String getRef()
        {
            return ref;
        }

        public void setRef(String ref)
        {
            this.ref = ref;
        }

        public String getPath()
        {
            return path;
        }

        public void setPath(String path)
        {
            this.path = path;
        }

        public String getAlgorithm()
        {
            return algorithm;
        }

        public void setAlgorithm(String algorithm)
        {
            this.algorithm = algorithm;
        }
    }
}
