package com.elreno.components.ccim.cc.prt.ias07.constant.apdu;

/**
 * The APDUConstantsIAS07ProtocolT0 provides constants related to APDUs for ISO 7816-9 IAS 0.7 citizen cards that are
 * specific to PROTOCOL T=0
 */
@SuppressWarnings("unused")
public class APDUConstantsIAS07ProtocolT0 {

    /**
     * This is a holder for constants only and is never instantiated.
     */
    private APDUConstantsIAS07ProtocolT0() {}

    /**
     * GENERAL AUTHENTICATE command to get the components of group descriptor values of a finite field cyclic group
     *
     * Publicly available parameter of a Diffie-Hellman key exchange protocol with a key of 1024 bits.
     */
    public static final byte[] GET_DIFFIE_HELLMAN_PARAM_BASE_APDU = {
            0x00, // CLA, ISO command form followed of PROTOCOL T=0
            (byte) 0xCB, // INS, General Authenticate instruction code
            0x00, // P1, Diffie Hellman based parameter
            (byte) 0xFF, // P2, No information given
            (byte) 0x0A, // Lc, Input data length
            (byte) 0xA6, // ID, Key agreement data
            (byte) 0x03, // Length of the contained data
            (byte) 0x83, // AT tag followed by length of the next DO
            (byte) 0x01, // Length of the next DO
            (byte) 0x32, // Number of bits of the key
            (byte) 0x7F, // PK.IFD.DH tag followed by length of the next DO
            (byte) 0x49, // AT tag followed by length of the next DO
            (byte) 0x02, // Diffie-Hellman base
            (byte) 0x00, // P length
            (byte) 0x00 // Le, output length expected (the support for extended length is mandatory)
    };

    /**
     * CVC_Public key Key Modulus APDU command
     * The extended and short APDU commands differ only in the Le field that indicates a length of 0 in this case.
     */
    public static final byte[] CVC_PUBLIC_KEY_MOD = {
        0x00, // CLA
        (byte) 0xCB, // INS
        0x00, // P1
        (byte) 0xFF, // P2
        (byte) 0x0A, // Lc, data length
        (byte) 0xB6, // Tag, discretionary data template for security relevant information relative to the CA
        (byte) 0x03, // Length of template content
        (byte) 0x83, // Tag, certificate profile identifier
        (byte) 0x01, // Length of Tag Content
        (byte) 0x44, // Certificate reference
        (byte) 0x7f, // Tag, public key of signature sub-CA
        (byte) 0x49, // Tag, open point public key - public key templates
        (byte) 0x02, // Data object, public key information
        (byte) 0x81, // Data object, key modulus tag, length in bits
        (byte) 0x00, // Le
    };

    /**
     * CVC_Cublic key Key Exponent short APDU command
     * The extended and short APDU commands differ only in the Le field that indicates a length of 0 in this case.
     */
    public static final byte[] CVC_PUBLIC_KEY_EXPONENT = {
        0x00, // CLA
        (byte) 0xCB, // INS
        0x00, // P1
        (byte) 0xFF, // P2
        (byte) 0x0A, // Lc, data length
        (byte) 0xB6, // Tag, discretionary data template for security relevant information relative to the CA
        (byte) 0x03, // Length of template content
        (byte) 0x83, // Tag, certificate profile identifier
        (byte) 0x01, // Length of Tag Content
        (byte) 0x44, // Certificate reference
        (byte) 0x7f, // Tag, public key of signature sub-CA
        (byte) 0x49, // Tag, open point public key - public key templates
        (byte) 0x02, // Data object, public key information
        (byte) 0x82, // Data object, public exponent tag, length in bits
        (byte) 0x00, // Le
    };

    /**
     * This is the first READ BINARY of IAS 0.7 document to ensure that. This read binary is for the 4
     * first bytes of the document in order to obtain a byte[2] KICC = {(byte) 0x91, (byte) Kicc} and
     * K = (byte) Kicc. The kicc value will be used as reference value of the subsequent commands
     * in Secure Messaging mode.
     * The extended and short APDU commands differ only in the Le field that indicates a length of 0 in this case.
     */
    public static final byte[] KICC = {
        0x00, // CLA
        (byte) 0xCB, // INS
        0x00, // P1
        (byte) 0xFF, // P2
        (byte) 0x04, // Lc, data length
        (byte) 0xA6, // Data Object, discretionary data template for security relevant information relative to the CA
        (byte) 0x02, // Tag Length of DO Content
        (byte) 0x91, // Data Object, public key information
        (byte) 0x00 // Le
    };
}
