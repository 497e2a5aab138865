package com.elreno.components.ccim.common.util.hex;

import org.apache.commons.codec.DecoderException;
import org.apache.commons.codec.binary.Hex;

/**
 * Conversions between bytes, integers and lower case hex strings.
 */
public class HexUtils {

    private HexUtils() {
    }

    /**
     * Hex text of a value such as a status word, e.g. 0x6A82 gives "6a82".
     */
    public static String intToHexString(int value) {
        // No leading zeros are added, so 0x0A gives "a". Negative values give eight digits, e.g.
        // -1 gives "ffffffff".
        return Integer.toHexString(value);
    }

    /**
     * Decodes a hex string of even length, in either case. Returns null when the text is not
     * valid hex, so callers report it as an invalid parameter.
     */
    public static byte[] hexStringToBytes(String hex) {
        try {
            return Hex.decodeHex(hex);
        } catch (DecoderException e) {
            return null;
        }
    }

    /**
     * The output is lower case, with two characters per byte.
     */
    public static String bytesToHexString(byte[] bytes) {
        return Hex.encodeHexString(bytes);
    }

    /**
     * Encodes length bytes of the array starting at offset.
     */
    public static String bytesToHexString(byte[] bytes, int offset, int length) {
        // true selects lower case, so this output matches the whole-array overload.
        return new String(Hex.encodeHex(bytes, offset, length, true));
    }

}
