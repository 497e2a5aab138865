package com.elreno.components.ccim.cc.prt.common.utils.card;

import java.nio.charset.StandardCharsets;

/**
 * The CitizenCardStringUtils class provides helper methods for String type data.
 */
public class CitizenCardStringUtils {

    /**
     * This is a helper class with static methods only and is never instantiated.
     */
    private CitizenCardStringUtils() {}

    /**
     * Extracts a String from a byte array and truncate it based on the String length
     *
     * @param stringByteArray Byte array from the string
     * @param pos Position where the string starts
     * @param length String field length
     * @return String extracted from the array of bytes with size truncated by the field length
     */
    public static String stringFromCard(byte[] stringByteArray, int pos, int length) {
        int len = 0;
        // The scan stops at the first zero byte or after length bytes, whichever comes first, so a
        // field with no terminator keeps all of its length bytes.
        while ((len < length) && stringByteArray[pos + len] != 0) {
            len++;
        }
        // Decoding uses only the bytes before the terminator. Example: length 4 with bytes 41 42
        // 00 43 gives "AB".
        return new String(stringByteArray, pos, len, StandardCharsets.UTF_8);
    }
}
