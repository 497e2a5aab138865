/*
 * Parses a binary list of authentication-object entries into AuthObject records during
 * construction, one per top-level element. The constructor walks each element's tag-48 children by
 * position: the first supplies the label, the PUK id and an optional PIN id, and the second
 * supplies the reference byte. Results accumulate in a list that callers read through
 * getAuthObjects or extend with addAuthObject.
 */
package com.elreno.project.msign.next.common.device.iasecc;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EF_AOD extends EF
{
    private static final Logger LOGGER = LoggerFactory.getLogger(EF_AOD.class.getName());

    private List<AuthObject> authObjects = new ArrayList<>();

    public EF_AOD(String efid, byte[] data) throws IOException
    {
        super(efid);

        // The cast requires the parser to return a list for this input; a single TLV would throw
        // ClassCastException here.
        List<TLV> elements = (List<TLV>) TLV.Builder.fromBinary(data, IASECCConstants.STOP_TAGS_EF_AOD, 3);
        LOGGER.debug("TLV: {}", elements);

        for (TLV elemTlv : elements)
        {
            List<TLV> pinElements = (List<TLV>) elemTlv.getValue();
            // The first sequence holds the PIN attributes, the next one its reference
            Iterator<TLV> iter = pinElements.stream().filter(t -> t.getTag() == 48).iterator();

            // Only tag-48 children are counted, so other tags between the two sequences are
            // skipped; fewer than two tag-48 children makes next() throw NoSuchElementException.
            TLV pinAuthObj = iter.next();
            List<TLV> parts = (List<TLV>) pinAuthObj.getValue();
            // Label (tag 12) and PUK id (tag 3) are mandatory: an absent tag makes get() on the
            // empty Optional throw NoSuchElementException and aborts the whole parse.
            String label = parts.stream().filter(t -> t.getTag() == 12).findFirst()
                                .get().getStringValue();
            int pukId = parts.stream().filter(t -> t.getTag() == 3)
                             .findFirst().get().getShortValue();
            Optional<TLV> pinOptional = parts.stream().filter(t -> t.getTag() == 4)
                                             .findFirst();
            // Tag 4 is optional; without it pinId becomes -1, which toString prints as ffffffff.
            int pinId = pinOptional.isPresent() ? pinOptional.get().getByteValue() : -1;
            TLV ref = iter.next();
            int pinRef = ref.getByteValue();
            // Path is always null from this parser; it is only filled through setPath.
            AuthObject aod = new AuthObject(pinId, pukId, label, pinRef, null);
            addAuthObject(aod);
        }
    }

    public List<AuthObject> getAuthObjects()
    {
        // Returns the live list, so changes made by the caller are seen by this object.
        return authObjects;
    }

    public void addAuthObject(AuthObject authObject)
    {
        this.authObjects.add(authObject);
    }

    public static class AuthObject
    {
        private int pinID;
        private int pukID;
        private String label;
        private int ref;
        private String path;

        public AuthObject(int pinID, int pukID, String label, int ref, String path)
        {
            this.pinID = pinID;
            this.pukID = pukID;
            this.label = label;
            this.ref = ref;
            this.path = path;
        }

        public int getPinID()
        {
            return pinID;
        }

        public void setPinID(int pinID)
        {
            this.pinID = pinID;
        }

        public int getPukID()
        {
            return pukID;
        }

        public void setPukID(int pukID)
        {
            this.pukID = pukID;
        }

        public String getLabel()
        {
            return label;
        }

        public void setLabel(String label)
        {
            this.label = label;
        }

        public int getRef()
        {
            return ref;
        }

        public void setRef(int ref)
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

        @Override
        public String toString()
        {
            return String.format("AOD: pinID [%s] pukID [%s] label [%s] ref [%s] path [%s]",
                                 Integer.toHexString(pinID), Integer.toHexString(pukID),
                                 label, Integer.toHexString(ref), path);
        }
    }
}
