/*
 * Holds the fixed byte sequences used to talk to the card and hands each one out as a fresh copy,
 * so a caller can fill in or change a returned array without touching the shared template. Most
 * getters only clone a constant. getRestore_MSE, get_MSE_DT and get_PSO_HASH clone a template,
 * patch given positions and, for the hash, append the digest. Three values are mutable static
 * state: the auth PIN reference, the pad character and the change-PIN header. Their setters change
 * what every later caller of this class receives. The class cannot be instantiated and keeps no
 * per-call state.
 */
package com.elreno.projects.middleware.pteid.apdus;

/**
 * This class is responsible for the creation of all APDUS required in the
 * operations with the CardModule.
 */
public final class PteidAPDU {

    private static final byte[] ATR = {0x3B, (byte) 0x95, (byte) 0x95, 0x40,
                                       (byte) 0xFF, (byte) 0xD0, 0x00, 0x54,
                                       0x01, 0x32};
    private static final byte[] APPLET_IAS = {(byte) 0x00, (byte) 0xA4,
                                              (byte) 0x04, (byte) 0x00,
                                              (byte) 0x07, (byte) 0x60,
                                              (byte) 0x46, (byte) 0x32,
                                              (byte) 0xFF, (byte) 0x00, (byte) 0x00, (byte) 0x02};
    /**
     * Not final, but no method here reassigns it; getSelectAppletVersion hands out a clone, so the
     * template stays as declared.
     */
    private static byte[] SELECT_APPLET_VERSION = {0 /* CLA: Free */,
                                                   (byte) 0xCA /* INS: GET DATA */,
                                                   (byte) 0xDF /* TAG: Applet Version */,
                                                   (byte) 0x30 /* TAG */,
                                                   0x08 /* LEN */};
    
    /**
     * Index 3 is a placeholder that getRestore_MSE overwrites on a copy; the stored template keeps
     * 0x00 there.
     */
    private static byte[] RESTORE_MSE = {0 /* CLA: Free */,
                                        (byte) 0x22 /* INS: MSE */,
                                        (byte) 0x73 /* P1: Select DST */,
                                        (byte) 0x00 /* P2: Reference Key */};
    /**
     * get_MSE_DT patches copies of this template at index 7 (mechanism value) and index 10 (key
     * reference). The length bytes at indexes 4 and 6 are never touched, so every patched copy is
     * still eleven bytes with the same layout.
     */
    private static byte[] SET_MSE_TEMPLATE_DST = {0 /* CLA: Free */,
                                                 (byte) 0x22 /* INS: MSE */,
                                                 (byte) 0x41 /* P1: Activate to DST */,
                                                 (byte) 0xB6 /* DST TAG */,
                                                 0x06 /* DST TAG Length */,
                                                 (byte) 0x80 /* Cryptographic mechanism reference */,
                                                 0x01 /* Ref Cripto Length */,
                                                 0x12, /* Value of cryptographic mechanism reference */
                                                 (byte) 0x84 /* Sub-template */,
                                                 0x01 /* Length of Sub-template */,
                                                 0x00 /* Value of Secret Key Reference. */
                                                };
    /**
     * get_PSO_HASH adds the digest length to index 4 and writes it into index 6 of a copy, then
     * appends the digest after index 6. The template itself keeps 0x02 and 0x0.
     */
    private static byte[] PSO_HASH = {0 /* CLA */,
                                     (byte) 0x2A /* INS */,
                                     (byte) 0x90 /* P1 */,
                                     (byte) 0xA0 /* P2 */,
                                     0x02 /* Digest Info Length */,
                                     (byte) 0x90 /* Hash Tag */,
                                     0x0 /* Hash Length */
                                    };

    /**
     * Returned unchanged by getCompute_Digital_Signature, including the zero length byte.
     */
    private static byte[] COMPUTE_DIGITAL_SIGNATURE = {0 /* CLA */,
                                                                (byte) 0x2A /* INS */,
                                                                (byte) 0x9E /* P1 */,
                                                                (byte) 0x9A /* P2 */,
                                                                0x0 /* Length */};
    private static final byte[] SELECT_CPLC = {0 /* CLA: Free */,
                                               (byte) 0xCA /* INS: GET DATA */,
                                               (byte) 0x9F /* P1: */,
                                               (byte) 0x7F /* P2: CPLC */,
                                               0x2D /* Length */};
    /**
     * Only three bytes long; getInsertPinHeader returns a copy of just these three bytes, with
     * nothing appended.
     */
    private static final byte[] INSERT_PIN_HEADER = {0 /* CLA: Free */,
                                                     (byte) 0x20 /* INS: Insert PIN */,
                                                     0 /* P1: REF */};
    /**
     * These two-byte values carry no class or instruction bytes, unlike the full command arrays
     * above; each has its own cloning getter.
     */
    private static final byte[] SELECT_ROOTDIR = {0x3F, 0x00};
    private static final byte[] SELECT_IAS_DIR = {0x5F, 0x00};
    private static final byte[] SELECT_CIA_DIR = {0x4F, 0x00};
    private static final byte[] SELECT_CITIZEN_DATA = {(byte) 0xEF, 0x02};
    private static final byte[] SELECT_CERT_SIGN = {(byte) 0xEF, 0x08};
    private static final byte[] SELECT_CERT_AUTH = {(byte) 0xEF, 0x09};
    private static final byte[] SELECT_CERT_SIGN_SUBCA = {(byte) 0xEF, 0x0F};
    private static final byte[] SELECT_CERT_AUTH_SUBCA = {(byte) 0xEF, 0x10};
    private static final byte[] SELECT_CERT_ROOT = {(byte) 0xEF, 0x11};
    private static final byte[] SELECT_CITIZEN_ADDRESS = {(byte) 0xEF, 0x05};
    private static final byte[] REF_PK_ICC_AA = {(byte) 0x44};
    /**
     * Not final: setRefAuthPinCommand can replace it, and the new value is shared by every later
     * getRefAuthPinCommand call.
     */
    private static byte REF_AUTH_PIN_COMMAND = (byte) 0x81;
    private static final byte REF_AUTH_PUK_COMMAND = (byte) 0x84;
    private static final byte REF_SIGN_PIN_COMMAND = (byte) 0x82;
    private static final byte REF_SIGN_PUK_COMMAND = (byte) 0x85;
    private static final byte REF_ADDR_PIN_COMMAND = (byte) 0x83;
    private static final byte REF_ADDR_PUK_COMMAND = (byte) 0x86;
    private static final byte REF_PRK_AUTH = (byte) 0x02;
    private static byte REF_SE_SIGN = (byte) 0x03;
    private static byte REF_SE_AUTH = (byte) 0x01;
    private static byte REF_PRK_SIGN = (byte) 0x01;
    /**
     * Not final: starts as 0xFF, and setPadChar replaces it for every later getPadChar caller.
     */
    private static byte PAD_CHAR = (byte) 0xFF;
    private static final byte[] INSERT_PUK_HEADER_TO_RESET_PIN = { 0x00 /* CLA: Free */,
                                                                 (byte) 0x2C /* INS: Reset PIN */,
                                                                 0x01 /* P1 */
                                                                 };
    
    private static final byte[] SELECT_NOTEPAD = {(byte)0xEF, 0x07 };
    private static final byte[] SELECT_CIA_INFO = {0x50, 0x32};
    private static final byte[] SELECT_TRACE_CARD = {0x00, 0x03};
    /**
     * Not final: starts as three bytes ending in 0x00, and setHeaderChangePin may replace it with
     * a copy of another array or with null.
     */
    private static byte[] INSERT_HEADER_TO_CHANGE_PIN  = {0x00, 0x24, 0x00};
    private static final byte[] SELECT_SOD = {(byte)0xEF, 0x06 };

    /**
     * Private so the class remains a holder of static members; nothing is meant to create an
     * instance.
     */
    private PteidAPDU() {
    }

    /**
     * Each getter of this form returns a clone, so writing into the returned array cannot alter
     * what other callers receive later.
     */
    public static byte[] getAtr() {
        return ATR.clone();
    }

    public static byte[] getSelectRootdir() {
        return SELECT_ROOTDIR.clone();
    }

    public static byte[] getSelectIasDir() {
        return SELECT_IAS_DIR.clone();
    }

    public static byte[] getSelectCiaDir() {
        return SELECT_CIA_DIR.clone();
    }

    public static byte[] getSelectCitizenData() {
        return SELECT_CITIZEN_DATA.clone();
    }
    
    public static byte[] getSelectCiaInfo() {
        return SELECT_CIA_INFO.clone();
    }

    public static byte[] getSelectCertSign() {
        return SELECT_CERT_SIGN.clone();
    }

    public static byte[] getSelectCertAuth() {
        return SELECT_CERT_AUTH.clone();
    }
    
    public static byte[] getSelectSod() {
        return SELECT_SOD.clone();
    }

    public static byte[] getInsertPinHeader() {
        return INSERT_PIN_HEADER.clone();
    }
    
    public static byte getRefAuthPinCommand() {
        return REF_AUTH_PIN_COMMAND;
    }

    /**
     * Replaces the value returned by getRefAuthPinCommand for the whole class, not just for the
     * caller; no range check is made.
     */
    public static void setRefAuthPinCommand(byte ref) {
        REF_AUTH_PIN_COMMAND = ref;
    }

    public static byte getRefAuthPukCommand() {
        return REF_AUTH_PUK_COMMAND;
    }

    public static byte getRefSignPinCommand() {
        return REF_SIGN_PIN_COMMAND;
    }

    public static byte getRefSignPukCommand() {
        return REF_SIGN_PUK_COMMAND;
    }
    
    public static byte getRefAddrPinCommand() {
        return REF_ADDR_PIN_COMMAND;
    }

    public static byte getRefAddrPukCommand() {
        return REF_ADDR_PUK_COMMAND;
    }

    public static byte[] getRefPkIccAa() {
        return REF_PK_ICC_AA.clone();
    }
    
    public static byte[] getSelectCitizenAddress() {
        return SELECT_CITIZEN_ADDRESS.clone();
    }

    public static byte[] getSelectNotepad() {
        return SELECT_NOTEPAD.clone();
    }

    public static byte[] getSelectCertAuthSubca() {
        return SELECT_CERT_AUTH_SUBCA.clone();
    }

    public static byte[] getSelectCertSignSubca() {
        return SELECT_CERT_SIGN_SUBCA.clone();
    }

    public static byte[] getAppletIas() {
        return APPLET_IAS.clone();
    }
    
    public static byte[] getINSERT_PUK_HEADER_TO_RESET_PIN() {
        return INSERT_PUK_HEADER_TO_RESET_PIN.clone();
    }

    public static byte[] getSelectCertRoot() {
        return SELECT_CERT_ROOT.clone();
    }
    
    public static byte[] getSelectTraceCard() {
        return SELECT_TRACE_CARD.clone();
    }
    
    public static byte[] getSelectCPLC() {
        return SELECT_CPLC.clone();
    }

    public static byte[] getSelectAppletVersion() {
        return SELECT_APPLET_VERSION.clone();
    }

    /**
     * Copies RESTORE_MSE and sets index 3 to refSE. For refSE 0x03 (getREF_SE_SIGN) the result is
     * 00 22 73 03. Any byte is accepted without a check.
     */
    public static byte[] getRestore_MSE(final byte refSE) {
        byte []mseClone = RESTORE_MSE.clone();
        mseClone [3] = refSE;
        return mseClone;
    }

    /**
     * Builds an eleven-byte copy of SET_MSE_TEMPLATE_DST with the key reference and mechanism byte
     * filled in; the template is never modified.
     */
    public static byte[] get_MSE_DT(final byte refKEY, String digestAlgorithm) {
        byte[] mseDTclone = SET_MSE_TEMPLATE_DST.clone();
        // The key reference goes into the last byte. With getREF_PrK_Sign (0x01), the copy ends in
        // 01.
        mseDTclone [10] = refKEY;
        //cryptographic mechanism reference
        if ("SHA1".equals(digestAlgorithm)) {
            // Only the exact string "SHA1" selects 0x12. String.equals is case-sensitive and
            // returns false for null, so null, "sha1" and "SHA-1" all fall through to the 0x42
            // branch.
            mseDTclone[7] = 0x12;
        } else {
            mseDTclone[7] = 0x42;
        }

        return mseDTclone;
    }
    
    /**
     * Returns header plus digest: a copy of PSO_HASH with index 4 raised by the digest length and
     * index 6 set to that length, followed by the digest. For a 20-byte digest, index 4 becomes 2
     * + 20 = 22 (0x16), index 6 becomes 0x14, and the result is 7 + 20 = 27 bytes long.
     */
    public static byte[] get_PSO_HASH(byte[] aMessageDigest) {
        byte[] psoHashClone = PSO_HASH.clone();
        // Byte arithmetic keeps only the low eight bits. Index 4 holds 2 + length correctly as an
        // unsigned byte up to a length of 253, and a 254-byte digest wraps it to 0x00. Index 6
        // wraps from a length of 256. A null digest throws NullPointerException here.
        psoHashClone[4] += aMessageDigest.length;
        psoHashClone[6] = (byte) aMessageDigest.length;
        // The header is copied first and the digest is placed right after it, starting at index 7.
        byte []psoHashcompleted = new byte[psoHashClone.length + aMessageDigest.length];
        System.arraycopy(psoHashClone, 0, psoHashcompleted, 0, psoHashClone.length);
        System.arraycopy(aMessageDigest, 0, psoHashcompleted, psoHashClone.length, aMessageDigest.length);
        return psoHashcompleted;
    }
    
    public static byte[] getCompute_Digital_Signature() {
        return COMPUTE_DIGITAL_SIGNATURE.clone();
    }
    
    public static byte getREF_SE_SIGN() {
        return REF_SE_SIGN;
    }

    public static byte getREF_SE_AUTH() {
        return REF_SE_AUTH;
    }
    
    public static byte getREF_PrK_Sign() {
        return REF_PRK_SIGN;
    }
    
    public static byte getREF_PrK_Auth() {
        return REF_PRK_AUTH;
    }
    
    /**
     * Changes the pad byte for every later getPadChar call on this class; PteidAPDU101 keeps its
     * own separate value.
     */
    public static void setPadChar(byte padChar) {
        PAD_CHAR = padChar;
    }
    
    public static byte getPadChar() {
        return PAD_CHAR;
    }

    /**
     * Stores a copy, so later edits to the caller's array do not reach the stored header; null is
     * stored as is.
     */
    public static void setHeaderChangePin(byte[] ref) {
        if (ref == null) {
            INSERT_HEADER_TO_CHANGE_PIN = null;
        } else {
            INSERT_HEADER_TO_CHANGE_PIN = ref.clone();
        }
    }  
    
    /**
     * Clones on each call. If setHeaderChangePin last stored null, the clone call throws
     * NullPointerException until a non-null header is set again.
     */
    public static byte[] getINSERT_HEADER_TO_CHANGE_PIN() {
        return INSERT_HEADER_TO_CHANGE_PIN.clone();
    }
}
