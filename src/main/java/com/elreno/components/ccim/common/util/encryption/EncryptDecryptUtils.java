/*
 * Runs a one-shot javax.crypto encryption or decryption. Each call looks up a new Cipher by its
 * transformation string, initialises it with the given key, and processes the whole input in one
 * doFinal. No state is kept between calls.
 */
package com.elreno.components.ccim.common.util.encryption;

import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class EncryptDecryptUtils {

    private EncryptDecryptUtils() {
    }

    public static byte[] encrypt(String cipher, Key encryptionKey, byte[] dataToEncrypt) throws NoSuchPaddingException, NoSuchAlgorithmException, InvalidKeyException, IllegalBlockSizeException, BadPaddingException {
        // The transformation is whatever string the caller passes, for example
        // RSA/ECB/PKCS1Padding, so the local variable's name does not limit it.
        Cipher rsa = Cipher.getInstance(cipher);
        rsa.init(Cipher.ENCRYPT_MODE, encryptionKey);
        return rsa.doFinal(dataToEncrypt);
    }

    public static byte[] decrypt(String cipher, Key decryptionKey, byte[] dataToDecrypt) throws NoSuchPaddingException, NoSuchAlgorithmException, InvalidKeyException, IllegalBlockSizeException, BadPaddingException {
        Cipher rsa = Cipher.getInstance(cipher);
        rsa.init(Cipher.DECRYPT_MODE, decryptionKey);
        return rsa.doFinal(dataToDecrypt);
    }

}
