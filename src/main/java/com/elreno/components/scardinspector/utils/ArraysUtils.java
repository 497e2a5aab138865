package com.elreno.components.scardinspector.utils;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Array utilities class.
 * 
 * 
 */
public final class ArraysUtils {

    private ArraysUtils() {
	    super();
    }

    /**
     * Divide an array of bytes in n sub array with fixed length.
     * 
     * @param data buffer
     * @param blockLen block length
     * @return Array of data blocks
     */
    public static byte[][] getDataBlocks(byte[] data, int blockLen) {
	byte[][] toReturn = (byte[][]) null;
	if (data != null) {
	    // A length that is not an exact multiple of blockLen gives null rather than a short last
	    // block. A blockLen of zero throws ArithmeticException. Example: 10 bytes with blockLen 4
	    // gives null, and 8 bytes gives two blocks of 4.
	    if (data.length % blockLen == 0) {
		int blockSIndex = 0;
		int blockEIndex = blockLen;
		int numBlocks = data.length / blockLen;
		toReturn = new byte[numBlocks][blockLen];
		for (int i = 0; i < numBlocks; i++) {
		    toReturn[i] = Arrays.copyOfRange(data, blockSIndex,
			    blockEIndex);
		    blockSIndex = blockEIndex;
		    blockEIndex += blockLen;
		}
	    }
	}
	return toReturn;
    }

    /**
     * Split provided data using provided blocks length.
     * 
     * @param data the data to slice
     * @param len the len of data blocks.
     * @return A List of provided data sliced.
     */
    public static List<byte[]> splitData(final byte[] data, final int len) {
	int localOffSet = 0;
	List<byte[]> splitedData = new ArrayList<byte[]>();
	// Strict less-than keeps a tail that exactly fills a block out of the loop, so the check below
	// adds it. Example: 8 bytes with len 4 gives [0..4) here and [4..8) below.
	while (localOffSet + len < data.length) {
	    byte[] segment = Arrays.copyOfRange(data, localOffSet, localOffSet
		    + len);
	    splitedData.add(segment);
	    localOffSet += len;
	}
	// This is always true once the loop ends, so a last segment is always added. Empty data gives
	// a single empty array.
	if (localOffSet + len >= data.length) {
	    splitedData.add(Arrays.copyOfRange(data, localOffSet, data.length));
	}

	return splitedData;
    }

    /**
     * 
     * Extract from from a specific array the necessary data.
     * 
     * @param data data array
     * @param offset start
     * @param length data length
     * @return available data
     */
    public static byte[] extractDataFromByteArray(byte[] data, int offset,
	    int length) {
	byte[] toReturn = new byte[length];
	System.arraycopy(data, offset, toReturn, 0, length);
	return toReturn;
    }

    /**
     * Concat two provided byte arrays.
     * 
     * @param first: the first array
     * @param second: lastArray
     * @return A concatenation between two provided arrays.
     */
    public static byte[] concatByteArrays(final byte[] first, final byte[] second) {
	byte[] concatData = new byte[first.length + second.length];
	System.arraycopy(first, 0, concatData, 0, first.length);
	System.arraycopy(second, 0, concatData, first.length, second.length);
	return concatData;
    }

    /**
     * RemoveBigInteger additionalZero.
     * 
     * @param data
     *            data to remove
     * @return the data without additional zero
     */
    public static byte[] removeHeadZero(final byte[] data) {
	byte[] toReturn = null;
	if (data != null) {
	    // Drops only one leading zero. A single zero byte is kept so the result is never empty. An
	    // empty array throws here.
	    if (data[0] == 0 && data.length != 1) {
		toReturn = new byte[data.length - 1];
		System.arraycopy(data, 1, toReturn, 0, data.length - 1);
	    } else {
		toReturn = data;
	    }
	}
	return toReturn;
    }

    /**
     * Transform a Big Int to a byte Array.
     * 
     * @param bigInt
     *            Big Interger to be transformed
     * @return a byte array
     */
    public static byte[] bigIntToByteArray(final BigInteger bigInt) {
	// BigInteger.toByteArray adds a sign byte of zero when the top bit is set. Example: 255 gives
	// {0x00, 0xFF}, which becomes {0xFF}.
	return removeHeadZero(bigInt.toByteArray());
    }

    /**
     * 
     *Trasnforma ByteArray para BigInteger.
     *
     * @param bytes the bytes array, to transform
     * @return BigInteger
     **/
    public static BigInteger byteArrayToBigInteger(byte[] bytes) {
	// The leading zero byte makes BigInteger read the bytes as unsigned. Example: {0xFF} gives
	// 255, not -1.
	byte[] temp = new byte[bytes.length + 1];
	System.arraycopy(bytes, 0, temp, 1, bytes.length);
	return new BigInteger(temp);
    }
}
