/*
 * Builds RSA public keys and hex strings from card responses and from the citizen data file. One
 * method hex-encodes everything in a response after a given offset. Another slices a 128-byte
 * modulus and a 3-byte exponent out of two separate responses and feeds them to the JCA RSA
 * KeyFactory. getCardAuthPublicKey does the same slicing on the citizen data buffer and returns
 * the encoded key as hex. Key creation failures surface as the checked NoSuchAlgorithmException or
 * InvalidKeySpecException.
 */
package com.elreno.components.ccim.cc.prt.ias07.parser;

import com.elreno.components.ccim.cc.prt.common.exception.InvalidCitizenDataException;
import com.elreno.components.smartcard.ResponseAPDU;
import com.elreno.components.ccim.common.util.bytearray.ByteArrayUtils;
import com.elreno.components.ccim.common.util.hex.HexUtils;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.RSAPublicKeySpec;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AuthenticationDataParserIAS07 {

    private final static Logger logger = LoggerFactory.getLogger(AuthenticationDataParserIAS07.class);

    // Avoid default constructor
    private AuthenticationDataParserIAS07() {
    }

    /**
     * Returns null only when the response carries no data; otherwise it returns the bytes from
     * offset to the end. For example, 20 data bytes with offset 4 give a 16-byte slice. An offset
     * equal to the length gives an empty slice, and a larger one makes the array size negative and
     * throws NegativeArraySizeException.
     */
    public static String processDiffieHellmanParamFromCitizenCardData(ResponseAPDU responseApdu, int offset) {

        byte[] responseApduBytes = responseApdu.getData();
        if (responseApduBytes == null) {
            return null;
        }

        byte[] dhParamBytesOffset = new byte[responseApduBytes.length - offset];

        System.arraycopy(responseApduBytes, offset, dhParamBytesOffset, 0, (responseApduBytes.length - offset));

        return HexUtils.bytesToHexString(dhParamBytesOffset);
    }

    /**
     * Returns the hex form of getEncoded(). For an RSA key from KeyFactory this is the X.509
     * SubjectPublicKeyInfo encoding, not the bare modulus and exponent.
     */
    public static String processCVCPublicKeyHexEncodedFromCitizenCardData(ResponseAPDU cvcPublicKeyModAPDUResponse, ResponseAPDU cvcPublicKeyExponentAPDUResponse)
            throws NoSuchAlgorithmException, InvalidKeySpecException {

        PublicKey publicKey = processCVCPublicKeyFromCitizenCardData(cvcPublicKeyModAPDUResponse, cvcPublicKeyExponentAPDUResponse);

        return HexUtils.bytesToHexString(publicKey.getEncoded());
    }

    public static PublicKey processCVCPublicKeyFromCitizenCardData(ResponseAPDU cvcPublicKeyModAPDUResponse, ResponseAPDU cvcPublicKeyExponentAPDUResponse)
            throws NoSuchAlgorithmException, InvalidKeySpecException {

        byte[] cvcPublicKeyModAPDUResponseBytes = cvcPublicKeyModAPDUResponse.getData();

        byte[] cvcPublicKeyModAPDUResponseBytesBytes = cvcPublicKeyExponentAPDUResponse.getData();

        // The modulus starts one byte later in its response than the exponent does in its own.
        // Argument order matters because each offset applies only to its own response.
        int offsetMod = 14;

        int offsetExp = 13;

        byte[] cvcPublicKeyModBytes = ByteArrayUtils.cloneByteArray(cvcPublicKeyModAPDUResponseBytes, offsetMod, 128);

        byte[] cvcPublicKeyExponentBytes = ByteArrayUtils.cloneByteArray(cvcPublicKeyModAPDUResponseBytesBytes, offsetExp, 3);

        // Signum 1 keeps the value positive even when the first modulus byte has its high bit set,
        // which a two's-complement reading would turn negative.
        BigInteger rsaN = new BigInteger(1, cvcPublicKeyModBytes); // already in bytes
        BigInteger rsaE = new BigInteger(1, cvcPublicKeyExponentBytes); // already in bytes

        KeyFactory factory = KeyFactory.getInstance("RSA");

        return factory.generatePublic(new RSAPublicKeySpec(rsaN, rsaE)); // public key
    }

    public static String getCardAuthPublicKey(byte[] citizenData) throws NoSuchAlgorithmException, InvalidKeySpecException, InvalidCitizenDataException {

        if (citizenData == null || citizenData.length == 0) {
            logger.error("Invalid citizen data file content: null or empty");
            throw new InvalidCitizenDataException("Invalid citizen data file content: null or empty");
        }

        // In the same citizen data buffer, the modulus at 1372 begins where the third 30-byte MRZ
        // line ends. The exponent at 1500 ends at 1503, where the photo header blocks begin.
        byte[] cardAuthKeyModulusBytes = ByteArrayUtils.cloneByteArray(citizenData, 1372, 128);

        byte[] cardAuthKeyExponentBytes = ByteArrayUtils.cloneByteArray(citizenData, 1500, 3);

        BigInteger rsaN = new BigInteger(1, cardAuthKeyModulusBytes); // already in bytes
        BigInteger rsaE = new BigInteger(1, cardAuthKeyExponentBytes); // already in bytes

        KeyFactory factory = KeyFactory.getInstance("RSA");

        PublicKey publicKey = factory.generatePublic(new RSAPublicKeySpec(rsaN, rsaE)); // public key

        return HexUtils.bytesToHexString(publicKey.getEncoded());
    }
}
