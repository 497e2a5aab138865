/*
 * Builds PrivKeyRef records from private-key descriptor bytes, one per top-level element, taking
 * the label from the first child and a hex reference from the third. The second child is not read.
 * Records accumulate in privKeyRefs and are returned by getPrivKeyRefs.
 */
package com.elreno.project.msign.next.common.device.iasecc;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EF_PrKD extends EF
{
    private static final Logger LOGGER = LoggerFactory.getLogger(EF_PrKD.class.getName());

    private List<PrivKeyRef> privKeyRefs = new ArrayList<>();

    public EF_PrKD(String efid, byte[] data) throws IOException
    {
        super(efid);

        List<TLV> tlvList = TLV.Builder.fromSequence(data, IASECCConstants.STOP_TAGS_EF_PrKD, 2);
        LOGGER.debug("TLV: {}", tlvList);

        for (TLV tlv : tlvList)
        {

            List<TLV> tlvs = (List<TLV>) tlv.getValue();

            // Children are selected by position: fewer than three throws
            // IndexOutOfBoundsException.
            TLV tagFirst = tlvs.get(0);
            List<TLV> tagLabelValues = (List<TLV>) tagFirst.getValue();
            // The first child's value must be a list; its first element is read as the label.
            TLV tagLabel = tagLabelValues.get(0);

            TLV tagLast = tlvs.get(2);
            // Two unwraps here versus three in EF_CD and EF_SKD: the third child wraps one TLV
            // whose value is the reference TLV.
            TLV tagRef = (TLV) ((TLV) tagLast.getValue())
                                               .getValue();
            String ref = tagRef.getHexStringValue();

            // Arguments run keyID, label, ref, path, algorithm, so the hex string lands in path
            // while keyID, ref and algorithm are null.
            addPrivKeyRef(new PrivKeyRef(null,
                                           tagLabel.getStringValue(),
                                           null,
                                           ref,
                                           null));
        }
    }

    public List<PrivKeyRef> getPrivKeyRefs()
    {
        // Returns the live list, not a copy.
        return privKeyRefs;
    }

    public void addPrivKeyRef(PrivKeyRef privKeyRef)
    {
        this.privKeyRefs.add(privKeyRef);
    }


    /**
     * Plain holder for one private-key entry; toString formats all five fields for logs.
     */
    public static class PrivKeyRef
    {
        private String keyID;
        private String label;
        private String ref;
        private String path;
        private String algorithm;

        public PrivKeyRef(String keyID, String label, String ref, String path, String algorithm)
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

        @Override
        public String toString()
        {
            return String.format("PrKD: keyID [%s] label [%s] ref [%s] path [%s] alg [%s]",
                                           keyID, label, ref, path, algorithm);
        }
    }
}
