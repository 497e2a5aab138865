package com.elreno.project.msign.next.common.device.iasecc;

/**
 * Stop tags for {@link TLV.Builder}: a value longer than the parser's minimum length is parsed again
 * as nested TLVs unless its tag is listed here. Each list holds the tags whose values the matching
 * parser reads as raw bytes (text, identifiers, paths, access rules), so they are kept as they are.
 */
public final class IASECCConstants
{
    /**
     * FCP (select response): the compact access rules inside the security attributes template A1,
     * 8C for the contact and 9C for the contactless interface.
     */
    public static final int[] STOP_TAGS_SEC_ATTRS = { 0x8C, 0x9C };

    /**
     * EF.DIR: the application identifier (4F) and the application label (50).
     */
    public static final int[] STOP_TAGS_EF_DIR = { 0x4F, 0x50 };

    /**
     * EF.CIAInfo: the manufacturer (UTF8String, 0C) and the label ([0], 80).
     */
    public static final int[] STOP_TAGS_EF_CIAInfo = { 0x0C, 0x80 };

    /**
     * Data container objects: the label (UTF8String, 0C).
     */
    public static final int[] STOP_TAGS_EF_DCOD = { 0x0C };

    /**
     * Authentication objects: the label (UTF8String, 0C).
     */
    public static final int[] STOP_TAGS_EF_AOD = { 0x0C };

    /**
     * Certificates: the identifier and the path (OCTET STRING, 04) and the label (UTF8String, 0C).
     */
    public static final int[] STOP_TAGS_EF_CD = { 0x04, 0x0C };

    /**
     * Private keys: the path and the key identifier (OCTET STRING, 04) and the label (UTF8String, 0C).
     */
    public static final int[] STOP_TAGS_EF_PrKD = { 0x04, 0x0C };

    /**
     * Public keys: the path (OCTET STRING, 04) and the label (UTF8String, 0C).
     */
    public static final int[] STOP_TAGS_EF_PuKD = { 0x04, 0x0C };

    /**
     * Secret keys: the path (OCTET STRING, 04) and the label (UTF8String, 0C).
     */
    public static final int[] STOP_TAGS_EF_SKD = { 0x04, 0x0C };

    private IASECCConstants()
    {
    }
}
