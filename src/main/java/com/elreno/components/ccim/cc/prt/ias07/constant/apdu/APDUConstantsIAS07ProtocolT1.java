package com.elreno.components.ccim.cc.prt.ias07.constant.apdu;

/**
 * The APDUConstantsIAS07ProtocolT1 provides constants related to APDUs for ISO 7816-9 IAS 0.7 citizen cards that are
 * specific to PROTOCOL T=1
 */
@SuppressWarnings("unused")
public class APDUConstantsIAS07ProtocolT1 {

    /**
     * This is a holder for constants only and is never instantiated.
     */
    private APDUConstantsIAS07ProtocolT1() {}

    /**
     * Each directory identifier is two bytes long and is used as the data of a SELECT command.
     */
    public enum Directory {
        ROOT_DIRECTORY(new byte[]{0x3F, 0x00}),
        PERSONAL_DIRECTORY(new byte[]{0x5F, 0x00});

        private final byte[] apdu;

        Directory(byte[] apdu) {
            this.apdu = apdu;
        }

        /**
         * A copy is returned so that callers cannot change the identifier that the enum shares.
         */
        public byte[] getApdu() {
            return apdu.clone();
        }
    }

    /**
     * Each elementary file identifier is two bytes long. Several File and Directory arrays can be
     * combined to form a path.
     */
    public enum File {
        CERT_ROOT_CA(new byte[]{(byte)0xEF, 0x11}),
        SIGNATURE_CERT_SUB_CA(new byte[]{(byte)0xEF, 0x0F}),
        SIGNATURE_CERT(new byte[]{(byte)0xEF, 0x08}),
        AUTHENTICATION_CERT_SUB_CA(new byte[]{(byte)0xEF, 0x10}),
        AUTHENTICATION_CERT(new byte[]{(byte)0xEF, 0x09}),
        CITIZEN_DATA(new byte[]{(byte)0xEF, 0x02}),
        ADDRESS_DATA(new byte[]{(byte)0xEF, 0x05}),
        SOD_DATA(new byte[]{(byte)0xEF, 0x06});

        private final byte[] apdu;

        File(byte[] apdu) {
            this.apdu = apdu;
        }

        /**
         * A copy is returned because the constant array is shared between all callers.
         */
        public byte[] getApdu() {
            return apdu.clone();
        }
    }

    /**
     * SELECT <b>CITIZEN CARD</b> APPLET which contains the Portuguese EID data objects and operations
     */
    public static final byte[] SELECT_CARD_APPLET = {
        0x00, // CLA, ISO command form
        (byte) 0xA4, // INS, SELECT instruction FILE
        0x04, // P1, Select by AID
        0x00, // P2, No other structures exist under this AID, first occurrence tag
        0x07, // Lc, Input length, AID length
        (byte) 0x60, (byte) 0x46, 0x32,
        (byte) 0xFF, 0x00, 0x00, 0x02 // AID
    };

    /**
     * GENERAL AUTHENTICATE command to get the components of group descriptor values of a finite field cyclic group
     *
     * Publicly available parameter of a Diffie-Hellman key exchange protocol with a key of 1024 bits.
     */
    public static final byte[] GET_DIFFIE_HELLMAN_PARAM_BASE_APDU = {
        0x00, // CLA, ISO command form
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
        (byte) 0x00, // Le, output length expected (the support for extended length is mandatory)
        (byte) 0x00 // Extended Le
    };

    /**
     * Function that can be executed a number of times until an AT value of 0x0050 is returned in
     * Diffie-Hellman public point, where a PIN is entered.
     */
    public static final byte[] VERIFY_KEY_AGREEMENT = {
        0x00, // CLA
        0x22, // INS
        0x41, // P1
        (byte) 0xA6, // P2
        (byte) 0x89, // Lc, data length
        (byte) 0x83, // Tag, Diffie-Hellman base
        0x01, // length of Tag Content
        0x32, // Diffie-Hellman base, number of bits of the key
        (byte) 0x95, // Tag, contact interface capabilities
        0x01, // Tag length
        (byte) 0x80, // Tag, support for modification of the template for public key of the sub-CA
        (byte) 0x91, // Data Object, public key information
        (byte) 0x81, // data object length for 129 bits
        (byte) 0x80 // key modulus, effective authentication certificate key
    };

    /**
     * This is the first READ BINARY of IAS 0.7 document to ensure that. This read binary is for the 4
     * first bytes of the document in order to obtain a byte[2] KICC = {(byte) 0x91, (byte) Kicc} and
     * K = (byte) Kicc. The kicc value will be used as reference value of the subsequent commands
     * in Secure Messaging mode.
     */
    public static final byte[] KICC = {
        0x00, // CLA
        (byte) 0xCB, // INS
        0x00, // P1
        (byte) 0xFF, // P2
        (byte) 0x04, // Lc, data length
        (byte) 0xA6, // Tag, discretionary data template for security relevant information relative to the CA
        0x02, // Length of Tag Data
        (byte) 0x91, // Tag, public key information of signature sub-CA certificate
        0x00, // Le
        0x00  // Extended Le
    };

    /**
     * Verify APDU is used to compare the authentication data (e.g. password) entered with reference data stored in the card
     */
    public static final byte[] PSO_VERIFY = {
        0x00, // CLA
        0x2A, // INS
        0x00, // P1
        (byte) 0xBE, // P2
        (byte) 0xD1  // data length not passed in the command when the data is not present
    };

    /**
     * Command to verify the signature sub-CA certificate.
     */
    public static final byte[] SE_VERIFY_CERT = {
        0x00, // CLA
        0x22, // INS (Manage Security Environment instruction code)
        0x41, // P1 (hash algorithm dependent on the certificate supported by the algorithm)
        (byte) 0xB6, // P2 (-certificate profile or identifier-)
        0x06, // Lc length of the Data
        (byte) 0x83, // Tag, Diffie-Hellman base
        0x01, // length of Tag Content (CD.CVCA = Signature certificate of the smart card)
        0x44, // type of the certificate to verify, signature certificate of the CA
        (byte) 0x95, // Tag, result certificate from PSO:VERIFY CERTIFICATE
        0x01, // length of tag content
        (byte) 0x80, //  hash algorithm
    };

    /**
     * MANAGE SECURITY ENVIRONMENT command to set up the external authentication.
     */
    public static final byte[] MSE_SET_EXTERNAL_AUTH = {
        0x00, // CLA
        0x22, // INS (Adjust Security Method)
        0x41, // P1 public key of the auxiliary key algorithm
        (byte) 0xA4, // P2 (-certificate profile or identifier-)
        0x0D, // Lc length of the Data
        (byte) 0x95, // CLA, CBC block cipher(AESIDEA)
        0x01, // algorithm used for authentication
        (byte) 0x80, // authentication cryptogram
        (byte) 0x83, // Tag, Diffie-Hellman base
        0x08, // challenge counter
    };

    /**
     * GET CHALLENGE command from the IFD.
     */
    public static final byte[] CHALLENGE_GET = {
        (byte) 0x80, // CLA, secure messaging
        (byte) 0x84, // INS
        0x00, // P1
        0x00, // P2
        0x08, // number of expected octets
    };

    /**
     * This is the same external authentication step as CHALLENGE_GET and uses the same CLA byte.
     * Its last byte is kept as written.
     */
    public static final byte[] VALIDATE_EXTERNAL_AUTHENTICATE = {
        (byte) 0x80, // CLA, secure messaging
        (byte) 0x82, // INS, to initiate the Generate Authentication command
        0x00, // P1, algorithm used for authentication
        0x00, // P2 (-certificate profile or identifier-)
        (byte) 0x88, // number of expected octets
    };
    
    /**
     * CVC_Public key Key Modulus extended APDU command
     * The extended and short APDU commands differ only in the Le field that indicates a length of 0 in extended.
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
        0x00, // Extended Lenght, Extended Le
    };

    /**
     * CVC_Public key Key Exponent extended APDU command
     * The extended and short APDU commands differ only in the Le field that indicates a length of 0 in extended.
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
        0x00, // Extended Lenght, Extended Le
    };
    
    /**
     * A PIN that is shorter than the padded length is filled to the right with this byte.
     */
    public static final byte PAD_CHAR = (byte)0xFF; // Pin is padded with this character up to 16 positions.
    /**
     * This header is incomplete. The P2 reference byte, the length and the PIN data are added by
     * the caller before the command is sent.
     */
    public static final byte[] INSERT_PIN_HEADER = {
        0x00, // CLA, no secure messaging
        0x20, // INS, verify instruction form
        0x00, // P1, send entered PIN
        // P2 below, Length of the Command Data, reference of the private key for the user authentication
    };

    /**
     * The three PIN references are the P2 values for INSERT_PIN_HEADER. Each one picks which PIN
     * the card checks.
     */
    public static final byte REF_AUTHENTICATION_PIN = (byte)0x81;
    public static final byte REF_SIGNATURE_PIN = (byte)0x82;
    public static final byte REF_ADDRESS_PIN = (byte)0x83;
    /**
     * The private key references and the security environment references are kept separate. Their
     * byte values overlap (0x01), so a byte alone does not tell them apart.
     */
    public static final byte REF_PRIVATE_KEY_AUTHENTICATION = 0x02;
    public static final byte REF_PRIVATE_KEY_SIGNATURE = 0x01;
    public static final byte REF_SE_AUTH = 0x01;
    public static final byte REF_SE_SIGN = 0x03;

    /**
     * This is an incomplete MSE RESTORE. The security environment number, such as REF_SE_AUTH or
     * REF_SE_SIGN, is added as the next byte.
     */
    public static final byte[] RESTORE_MSE = {
        0x00, // CLA, no secure messaging
        0x22, // INS, Manage Security Environment
        0x73, // P1, restore
        0x00, // P2
    };

    /**
     * Lc 0x06 counts the two 3-byte data objects that follow (tag 0x80 and tag 0x84). If either
     * object changes, Lc must be updated to match.
     */
    public static final byte[] SET_MSE_TEMPLATE_DST = {
        0x00,       // CLA
        0x22,       // INS, Manage Security Environment
        0x41,       // P1, signature mode and adjusting algorithm reference
        (byte)0xB6, // P2
        0x06,       // Lc
        (byte)0x80, 0x01, 0x12,
        (byte)0x84, 0x01, 0x00
    };

    /**
     * Perform Hash command from the IFD.
     */
    public static final byte[] PSO_HASH = {
            0x00, // CLA
            0x2A, // INS, Perform Hash.
            (byte)0x90, // P1, end of transaction flag
            (byte)0xA0, // P2, input is additional data
            0x02, // Lc
            (byte)0x90, 0x00
    };

    /**
     * PERFORM SECURITY OPERATION: COMPUTE DIGITAL SIGNATURE command.
     */
    public static final byte[] COMPUTE_DIGITAL_SIGNATURE = {
        0x00, // CLA
        0x2A, // INS
        (byte)0x9E, // P1
        (byte)0x9A, // P2, data field contains a command template
        0x00  // Le
    };

}
