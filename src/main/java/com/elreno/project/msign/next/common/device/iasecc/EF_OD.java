/*
 * Reads the object directory bytes and records the hex path for the certificate, private-key and
 * authentication-object descriptors, keyed by each entry's outer tag. The caller supplies the
 * application identifier, which is stored unchanged. The remaining paths can only be filled
 * through their setters.
 */
package com.elreno.project.msign.next.common.device.iasecc;

import java.io.IOException;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EF_OD extends EF
{
    private static final Logger LOGGER = LoggerFactory.getLogger(EF_OD.class.getName());
    /**
     * Evaluates to "5031", lowercase hex without leading zeros.
     */
    public static final String EFID = Integer.toHexString(0x5031);

    private String aid;
    /**
     * Each path holds the hex string of the innermost TLV, or null when its tag is absent.
     */
    private String pathPrivateKeys;
    private String pathSecretKeys;
    private String pathPublicKeys;
    private String pathCertificates;
    private String pathDataContainer;
    private String pathAuthObjects;

    public EF_OD(byte[] data, String aid) throws IOException
    {
        super(EFID);

        this.aid = aid;

        // Unlike the other descriptor parsers here, this one passes no stop-tag set.
        List<TLV> tlvList = TLV.Builder.fromSequence(data);
        LOGGER.debug("TLV: {}", tlvList);

        for (TLV tlv : tlvList)
        {
            int tag = tlv.getTag();
            // Each handled entry wraps a TLV whose value is another TLV holding the path; if a tag
            // repeats, the later entry overwrites the earlier path.
            switch (tag)
            {
                // 164 is 0xA4 and fills the certificates path.
                case 164:
                {
                    TLV efcd = (TLV) ((TLV) tlv.getValue()).getValue();
                    this.pathCertificates = efcd.getHexStringValue();
                    break;
                }
                // 160 is 0xA0, the private key descriptor path.
                case 160:
                {
                    TLV efprkd = (TLV) ((TLV) tlv.getValue()).getValue();
                    this.pathPrivateKeys = efprkd.getHexStringValue();
                    break;
                }
                // 168 is 0xA8 and fills the authentication-objects path.
                case 168:
                {
                    TLV aod = (TLV) ((TLV) tlv.getValue()).getValue();
                    this.pathAuthObjects = aod.getHexStringValue();
                    break;
                }
                // Other tags are skipped, so the secret-key, public-key and data-container paths
                // stay null unless set later.
                default:
                    break;
            }
        }
    }

    public String getAid()
    {
        return aid;
    }

    public void setAid(String aid)
    {
        this.aid = aid;
    }

    public String getPathPrivateKeys()
    {
        return pathPrivateKeys;
    }

    public void setPathPrivateKeys(String pathPrivateKeys)
    {
        this.pathPrivateKeys = pathPrivateKeys;
    }

    public String getPathSecretKeys()
    {
        return pathSecretKeys;
    }

    public void setPathSecretKeys(String pathSecretKeys)
    {
        this.pathSecretKeys = pathSecretKeys;
    }

    public String getPathPublicKeys()
    {
        return pathPublicKeys;
    }

    public void setPathPublicKeys(String pathPublicKeys)
    {
        this.pathPublicKeys = pathPublicKeys;
    }

    public String getPathCertificates()
    {
        return pathCertificates;
    }

    public void setPathCertificates(String pathCertificates)
    {
        this.pathCertificates = pathCertificates;
    }

    public String getPathDataContainer()
    {
        return pathDataContainer;
    }

    public void setPathDataContainer(String pathDataContainer)
    {
        this.pathDataContainer = pathDataContainer;
    }

    public String getPathAuthObjects()
    {
        return pathAuthObjects;
    }

    public void setPathAuthObjects(String pathAuthObjects)
    {
        this.pathAuthObjects = pathAuthObjects;
    }
}
