package com.elreno.components.ccim.common.util.bytearray;

/**
 * Byte array helpers for building commands and cutting fields out of card data.
 */
public class ByteArrayUtils {

    private ByteArrayUtils() {
    }

    /**
     * The low 16 bits of the value, big-endian, as the two bytes P1 and P2 of a READ BINARY
     * offset. Example: 1280 gives 05 00.
     */
    public static byte[] intToByteArray(int value) {
        // Only 16 bits survive, so 65536 gives 00 00 and 65791 gives 00 FF.
        return new byte[] { (byte) (value >>> 8), (byte) value };
    }

    /**
     * Copies length bytes starting at offset; a range past the end of the array throws
     * IndexOutOfBoundsException.
     */
    public static byte[] cloneByteArray(byte[] bytes, int offset, int length) {
        // A negative length throws NegativeArraySizeException before any copy is made.
        byte[] copy = new byte[length];
        System.arraycopy(bytes, offset, copy, 0, length);
        return copy;
    }

}
