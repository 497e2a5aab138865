/*
 * Builds PubKeyRef records from public-key descriptor bytes, one per top-level element, with the
 * label from the first child and a hex reference from the third. The third child wraps a TLV whose
 * value is a list, and the first element of that list is used. Records are kept in pubKeyRefs.
 */
package com.elreno.project.msign.next.common.device.iasecc;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EF_PuKD extends EF
{
    private static final Logger LOGGER = LoggerFactory.getLogger(EF_PuKD.class.getName());

    private List<PubKeyRef> pubKeyRefs = new ArrayList<>();

    public EF_PuKD(String efid, byte[] data) throws IOException
    {
        super(efid);

        List<TLV> tlvList = TLV.Builder.fromSequence(data, IASECCConstants.STOP_TAGS_EF_PuKD);
        LOGGER.debug("TLV: {}", tlvList);

        for (TLV tlv : tlvList)
        {

            List<TLV> tlvs = (List<TLV>) tlv.getValue();

            // Access is by position: an element with fewer than three children throws
            // IndexOutOfBoundsException, and the second child is ignored.
            TLV tagFirst = tlvs.get(0);
            List<TLV> tagLabelValues = (List<TLV>) tagFirst.getValue();
            TLV tagLabel = tagLabelValues.get(0);

            TLV tagLast = tlvs.get(2);
            // The casts require the third child to wrap exactly one TLV whose value is a list;
            // other shapes throw ClassCastException.
            List<TLV> values = (List<TLV>) ((TLV) tagLast.getValue()).getValue();
            // Only the first list element is read; any further ones are ignored, and an empty list
            // throws NoSuchElementException.
            TLV tagRef = (TLV) values.iterator().next();

            // The hex reference is passed in the path position, leaving keyID, ref and algorithm
            // null.
            addPubKeyRef(new PubKeyRef(null,
                                         tagLabel.getStringValue(),
                                         null,
                                         tagRef.getHexStringValue(),
                                         null));
        }
    }

    public List<PubKeyRef> getPubKeyRefs()
    {
        return pubKeyRefs;
    }

    public void addPubKeyRef(PubKeyRef pubKeyRef)
    {
        this.pubKeyRefs.add(pubKeyRef);
    }

    /**
     * Holds one public-key entry; without a toString override, debug output shows the default
     * Object form.
     */
    public static class PubKeyRef
    {
        private String keyID;
        private String label;
        private String ref;
        private String path;
        private String algorithm;

        public PubKeyRef(String keyID, String label, String ref, String path, String algorithm)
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
