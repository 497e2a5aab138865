package com.elreno.components.ccim.apdus;

import com.elreno.components.ccim.cc.prt.ias07.constant.apdu.APDUConstantsIAS07ProtocolT1;
import com.elreno.components.ccim.cc.prt.ias07.constant.apdu.APDUConstantsIAS07ProtocolT1.Directory;
import com.elreno.components.ccim.cc.prt.ias07.constant.apdu.APDUConstantsIAS07ProtocolT1.File;

/**
 * APDUs and file identifiers of the IAS citizen card, as the InteractionManager uses them. The
 * values are those of the IAS 0.7 constants: the SELECT_* file and folder ids are the data of a
 * SELECT (00 A4 00 0C), SELECT_AID is a complete command.
 */
public final class Apdus {

    /** SELECT of the IAS applet by its AID (complete command). */
    public static final byte[] SELECT_AID = APDUConstantsIAS07ProtocolT1.SELECT_CARD_APPLET;

    /**
     * These arrays are shared constants; writing into one changes it for every caller, which is
     * why the builders below clone their templates.
     */
    public static final byte[] SELECT_ROOT_DIRECTORY = Directory.ROOT_DIRECTORY.getApdu();
    public static final byte[] SELECT_PERSONAL_DIRECTORY = Directory.PERSONAL_DIRECTORY.getApdu();

    /** Citizen data file: identity fields, then the authentication key and the photo. */
    public static final byte[] SELECT_PERSONAL_DATA = File.CITIZEN_DATA.getApdu();
    /** The identity file again, selected to read the photo stored after its text fields. */
    public static final byte[] SELECT_EF_ID = File.CITIZEN_DATA.getApdu();
    public static final byte[] SELECT_ADDRESS_DATA = File.ADDRESS_DATA.getApdu();
    /** File of the signature certificate. */
    public static final byte[] SELECT_SIGNATURE_DIRECTORY = File.SIGNATURE_CERT.getApdu();
    public static final byte[] SELECT_CERT_SIGN_SUBCA = File.SIGNATURE_CERT_SUB_CA.getApdu();
    public static final byte[] SELECT_CERT_ROOTCA = File.CERT_ROOT_CA.getApdu();

    /** VERIFY header (CLA, INS, P1); the PIN reference, Lc and padded PIN are added by the caller. */
    public static final byte[] INSERT_PIN_HEADER = APDUConstantsIAS07ProtocolT1.INSERT_PIN_HEADER;

    public static final byte[] COMPUTE_DIGITAL_SIGNATURE = APDUConstantsIAS07ProtocolT1.COMPUTE_DIGITAL_SIGNATURE;

    private Apdus() {
    }

    /**
     * MSE RESTORE of the given security environment (byte 3), e.g. 0x03 gives 00 22 73 03.
     */
    public static byte[] getRestoreMSE(byte refSE) {
        // Cloned so setting the reference byte never alters the shared RESTORE_MSE template.
        byte[] mse = APDUConstantsIAS07ProtocolT1.RESTORE_MSE.clone();
        mse[3] = refSE;
        return mse;
    }

    /**
     * MSE SET of the digital signature template with the given private key reference (byte 10);
     * byte 7 holds the algorithm reference, SHA-1 (0x12) unless the caller changes it.
     */
    public static byte[] getMseDT(byte refKey) {
        // Cloned for the same reason, leaving the template's algorithm byte as it is.
        byte[] mseDT = APDUConstantsIAS07ProtocolT1.SET_MSE_TEMPLATE_DST.clone();
        mseDT[10] = refKey;
        return mseDT;
    }

    /**
     * PSO HASH carrying the digest: Lc grows by the digest length, byte 6 holds that length and
     * the digest follows the header.
     */
    public static byte[] getPsoHash(byte[] digest) {
        byte[] psoHash = APDUConstantsIAS07ProtocolT1.PSO_HASH.clone();
        // Compound assignment narrows to byte: a 20-byte SHA-1 digest adds 20 to Lc and sets byte
        // 6 to 0x14; a total above 255 wraps silently.
        psoHash[4] += digest.length;
        psoHash[6] = (byte) digest.length;

        // The result length is the template length plus the digest length; a null digest throws
        // NullPointerException at digest.length.
        byte[] psoHashCompleted = new byte[psoHash.length + digest.length];
        System.arraycopy(psoHash, 0, psoHashCompleted, 0, psoHash.length);
        System.arraycopy(digest, 0, psoHashCompleted, psoHash.length, digest.length);
        return psoHashCompleted;
    }

}
