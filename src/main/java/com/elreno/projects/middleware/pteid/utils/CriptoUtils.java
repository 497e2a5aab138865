/*
 * Static helpers for secure messaging with a smart card: an 8-byte send sequence counter (SSC),
 * block padding of 0x80 followed by zero bytes, triple-DES CBC with a zero IV, an ISO 9797
 * algorithm 3 MAC, SHA-1 digests, raw RSA, RSA key building and random values. The only shared
 * state is the caller's SSC array, which incrementSSC changes in place. manageDataToMac and
 * macValidate each increment it before computing, so a command MAC and its response MAC must be
 * computed in that order on the same array. Most library failures are logged and rethrown as
 * CriptoException, with a code made of the caller's prefix plus an R_ code chosen by exception
 * type.
 */
package com.elreno.projects.middleware.pteid.utils;

import com.elreno.components.scardinspector.utils.ArraysUtils;
import com.elreno.projects.middleware.pteid.enums.Errors;
import com.elreno.projects.middleware.pteid.exceptions.CriptoException;
import com.elreno.projects.middleware.pteid.exceptions.InvalidVerificationException;
import com.elreno.projects.middleware.pteid.sm.utils.SMCommandsUtils;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.Mac;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.commons.ssl.PKCS8Key;

/**
 * Utilities to manipulate the smart cards cryptography
 */
public final class CriptoUtils {

	/**
	 * Error-code prefix for encriptRSA and getRSAPrKey, the two methods that build their own code;
	 * both append the R_ code directly after it.
	 */
	private static final String CERROR = Errors.ID.toString()+Errors.P_UTILS+Errors.C_CRYPTUTILS+"-";
	private static final Log LOG = LogFactory.getLog(CriptoUtils.class);

	/**
	 * Largest value an 8-byte counter can hold; incrementSSC compares the counter against it to
	 * decide when to wrap.
	 */
	private static final byte[] finalSSC = {
			(byte)0xFF, (byte)0xFF, (byte)0xFF, (byte)0xFF,
			(byte)0xFF, (byte)0xFF, (byte)0xFF, (byte)0xFF
		};

	private CriptoUtils(){
	}

	/**
	 * increments a given SSC by one,
	 * wrapping around to zero when it already holds the final value "FFFFFFFFFFFFFFFF"
	 * @param ssc, original value
	 * 
	 */
	public static void incrementSSC(byte[] ssc){
		// At the maximum, adding one would need a ninth byte, so the counter wraps to all zeros
		// instead.
		if(Arrays.equals(finalSSC, ssc)){
			Arrays.fill(ssc, (byte) 0);
		}else{
			// The counter is incremented as a number and its bytes are copied right-aligned from
			// position 8 - length; earlier positions keep their old content, so ssc must be
			// exactly 8 bytes. Example: a counter ending 00 FF becomes one ending 01 00.
			BigInteger biSCC = ArraysUtils.byteArrayToBigInteger(ssc);
			BigInteger addedBI = biSCC.add(BigInteger.ONE);
			byte[] addedBIBA = ArraysUtils.bigIntToByteArray(addedBI);
			int lenBIBA = addedBIBA.length;
			int zeroLen = 8 - lenBIBA;
			System.arraycopy(addedBIBA, 0, ssc, zeroLen, addedBIBA.length);
		}
	}

	public static byte[] padData(byte[] data){
		// create the padding length byte array
		int len=data.length;
		// The length is rounded up to the next multiple of 8, and at least one byte is always
		// added; copyOf fills the new bytes with zeros and the first of them is set to 0x80.
		// Example: 5 bytes become 8 and 8 bytes become 16.
		byte[] padded=Arrays.copyOf(data, len + (8 - (len % 8)));
		// add 0x80 to that array
		padded[len] = (byte) 0x80;
		return padded;	
	}

	public static byte[] padStripData(byte[] message){
		// Scans from the end for the last 0x80 and cuts there; the bytes after it are not checked
		// to be zero. Example: 41 42 80 00 gives 41 42. Without any 0x80 the result is an empty
		// array.
		for(int i = message.length -1; i >= 0; i--){
			if(message[i] == (byte) 0x80){
				return Arrays.copyOf(message, i);
			}
		}
		return new byte[0];
	}

	public static byte[] macISO9797ALG3(byte[] keyBytes, byte[] data, final String mError) throws CriptoException {
		byte[] toReturn = null;
		try{
			// The raw key bytes are used directly as a triple-DES key, and the "BC" provider
			// supplies the ISO9797ALG3MAC algorithm.
			SecretKey key = new SecretKeySpec(keyBytes, "DESede");

			Mac mac = Mac.getInstance("ISO9797ALG3MAC","BC");

			mac.init(key);

			toReturn = mac.doFinal(data);
		}catch (NoSuchAlgorithmException e) {
			LOG.error(e.getMessage(), e);
			throw new CriptoException(e.getMessage(), mError+"_"+Errors.R_00, e);
		} catch (NoSuchProviderException e) {
			LOG.error(e.getMessage(), e);
			throw new CriptoException(e.getMessage(), mError+"_"+Errors.R_10, e);
		} catch (InvalidKeyException e) {
			LOG.error(e.getMessage(), e);
			throw new CriptoException(e.getMessage(), mError+"_"+Errors.R_20, e);
		}
		return toReturn;
	}

	public static void macValidate(byte[] ssc, byte[] mac, byte[] skMac, final String error) throws InvalidVerificationException {

		// The counter is incremented before recomputing, so the response is checked with the value
		// one above the one used for the command MAC.
		incrementSSC(ssc);

		// the response ends with the MAC object (8E 08 MAC), computed over the SSC and the padded
		// data objects before it
		int macStart = mac.length - 10;
		try {
			// The last 10 bytes must be tag 8E, a length byte and the 8 MAC bytes. Responses that
			// are too short or lack the tag are rejected, and the MAC is recomputed over the SSC
			// followed by the padded bytes before the tag. Example: in a 14-byte response, 4 data
			// bytes are padded to 8 and the MAC covers 16 bytes. When macStart is 0, managePads
			// gets null and the MAC covers only the SSC.
			if (macStart < 0 || mac[macStart] != (byte) 0x8E || !Arrays.equals(Arrays.copyOfRange(mac, macStart + 2, mac.length),
					macISO9797ALG3(skMac, ArraysUtils.concatByteArrays(ssc, managePads(macStart > 0 ? Arrays.copyOf(mac, macStart) : null, null)), error))) {
				throw new InvalidVerificationException("The response MAC is not valid", error);
			}
		} catch (CriptoException e) {
			throw new InvalidVerificationException(e.getMessage(), error, e);
		}
	}

	public static byte[] digest(byte[] toDigest, final String error) throws CriptoException{
		MessageDigest md;
		try {
			// A new SHA-1 instance is created on each call, giving a 20-byte result.
			md = MessageDigest.getInstance("SHA-1");
			byte[] digest = md.digest(toDigest);
			return digest;
		} catch (NoSuchAlgorithmException e) {
			throw new CriptoException(e.getMessage(), error, e);
		}
	}

	public static byte[] encriptDESede(byte[] keyBytes, byte[] data, final String mError) throws CriptoException{
		byte[] encription = null;
		// The CBC cipher uses NoPadding, so the input must already be a whole number of 8-byte
		// blocks, such as padData output; otherwise code R_00 is raised before any cipher work.
		if(data.length % 8 != 0){
			LOG.error("Cannot encript the data because it's length is not a multiple of the key length");
			throw new CriptoException("Cannot encript the data because it's length is not a multiple of the key length", mError+"_"+Errors.R_00);
		}
		try{
			SecretKey key = new SecretKeySpec(keyBytes, "DESede");

			// Each call starts its CBC chain from an all-zero IV, so equal key and input always
			// give equal output.
			byte [] ivVect = new byte[8];
			Arrays.fill(ivVect, (byte) 0);

			IvParameterSpec iv = new IvParameterSpec(ivVect);

			// With NoPadding the output has the same length as the input. Each library exception
			// maps to its own code, from R_10 to R_70.
			Cipher cipher = Cipher.getInstance("DESede/CBC/NoPadding","BC");

			cipher.init(Cipher.ENCRYPT_MODE, key, iv);

			encription = cipher.doFinal(data);	
		} catch (NoSuchAlgorithmException e) {
			LOG.error(e.getMessage(), e);
			throw new CriptoException(e.getMessage(), mError+"_"+Errors.R_10, e);
		} catch (NoSuchPaddingException e) {
			LOG.error(e.getMessage(), e);
			throw new CriptoException(e.getMessage(), mError+"_"+Errors.R_20, e);
		} catch (InvalidKeyException e) {
			LOG.error(e.getMessage(), e);
			throw new CriptoException(e.getMessage(), mError+"_"+Errors.R_30, e);
		} catch (NoSuchProviderException e) {
			LOG.error(e.getMessage(), e);
			throw new CriptoException(e.getMessage(), mError+"_"+Errors.R_40, e);
		} catch (IllegalBlockSizeException e) {
			LOG.error(e.getMessage(), e);
			throw new CriptoException(e.getMessage(), mError+"_"+Errors.R_50, e);
		} catch (BadPaddingException e) {
			LOG.error(e.getMessage(), e);
			throw new CriptoException(e.getMessage(), mError+"_"+Errors.R_60, e);
		} catch (InvalidAlgorithmParameterException e) {
			LOG.error(e.getMessage(), e);
			throw new CriptoException(e.getMessage(), mError+"_"+Errors.R_70, e);
		}

		return encription;
	}

	public static byte[] decriptDESede(byte[] keyBytes, byte[] data, final String mError) throws CriptoException{
		byte[] decription = null;
		// Same block-length rule as encriptDESede, with the same codes. The result still carries
		// the 0x80 padding, which padStripData can remove.
		if(data.length % 8 != 0){
			LOG.error("Cannot decript the data because it's length is not a multiple of the key length");
			throw new CriptoException("Cannot decript the data because it's length is not a multiple of the key length", mError+"_"+Errors.R_00);
		}
		try{
			SecretKey key = new SecretKeySpec(keyBytes, "DESede");

			byte [] ivVect = new byte[8];
			Arrays.fill(ivVect, (byte) 0);

			IvParameterSpec iv = new IvParameterSpec(ivVect);
			
			Cipher cipher = Cipher.getInstance("DESede/CBC/NoPadding","BC");

			cipher.init(Cipher.DECRYPT_MODE, key, iv);

			decription = cipher.doFinal(data);	
		} catch (NoSuchAlgorithmException e) {
			LOG.error(e.getMessage(), e);
			throw new CriptoException(e.getMessage(), mError+"_"+Errors.R_10, e);
		} catch (NoSuchPaddingException e) {
			LOG.error(e.getMessage(), e);
			throw new CriptoException(e.getMessage(), mError+"_"+Errors.R_20, e);
		} catch (InvalidKeyException e) {
			LOG.error(e.getMessage(), e);
			throw new CriptoException(e.getMessage(), mError+"_"+Errors.R_30, e);
		} catch (NoSuchProviderException e) {
			LOG.error(e.getMessage(), e);
			throw new CriptoException(e.getMessage(), mError+"_"+Errors.R_40, e);
		} catch (IllegalBlockSizeException e) {
			LOG.error(e.getMessage(), e);
			throw new CriptoException(e.getMessage(), mError+"_"+Errors.R_50, e);
		} catch (BadPaddingException e) {
			LOG.error(e.getMessage(), e);
			throw new CriptoException(e.getMessage(), mError+"_"+Errors.R_60, e);
		} catch (InvalidAlgorithmParameterException e) {
			LOG.error(e.getMessage(), e);
			throw new CriptoException(e.getMessage(), mError+"_"+Errors.R_70, e);
		}

		return decription;
	}

	/**
	 * This RSA encription is a INTERNAl, NO PADDING, possible issues
	 * @param keyBytes
	 * @param data
	 * @return
	 * @throws CriptoException
	 */
	public static byte[] encriptRSA(byte[] keyBytes, byte[] data) throws CriptoException {
		// The code is CERROR plus this method's code, with R_ codes appended without a separator.
		String mError = CERROR+Errors.M_ENCRIPTRSA;;
		byte[] toReturn = null;
		try{
			// The key is read as PKCS#8 DER bytes, such as those returned by getRSAPrKey.
			// Encrypting with the private key and no padding is the raw private-exponent operation
			// on the data.
			PrivateKey privKey = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(keyBytes));
			
			Cipher cipher = Cipher.getInstance("RSA/None/NoPadding","BC");
			cipher.init(Cipher.ENCRYPT_MODE, privKey);
			toReturn = cipher.doFinal(data);
		}catch (InvalidKeySpecException e) {
			LOG.error(e.getMessage(), e);
			throw new CriptoException(e.getMessage(), mError+Errors.R_00, e);
		} catch (NoSuchAlgorithmException e) {
			LOG.error(e.getMessage(), e);
			throw new CriptoException(e.getMessage(), mError+Errors.R_10, e);
		} catch (NoSuchProviderException e) {
			LOG.error(e.getMessage(), e);
			throw new CriptoException(e.getMessage(), mError+Errors.R_20, e);
		} catch (NoSuchPaddingException e) {
			LOG.error(e.getMessage(), e);
			throw new CriptoException(e.getMessage(), mError+Errors.R_30, e);
		} catch (InvalidKeyException e) {
			LOG.error(e.getMessage(), e);
			throw new CriptoException(e.getMessage(), mError+Errors.R_40, e);
		} catch (IllegalBlockSizeException e) {
			LOG.error(e.getMessage(), e);
			throw new CriptoException(e.getMessage(), mError+Errors.R_50, e);
		} catch (BadPaddingException e) {
			LOG.error(e.getMessage(), e);
			throw new CriptoException(e.getMessage(), mError+Errors.R_60, e);
		}
		return toReturn;
	}

	/**
	 * This RSA decription is a INTERNAl, NO PADDING, possible issues
	 * @param keyBytes
	 * @param data
	 * @return
	 * @throws CriptoException
	 */
	public static byte[] decriptRSA(byte[] keyBytes, byte[] data, final String mError) throws CriptoException {
		byte[] toReturn = null;		
		try{
			// The key is read as X.509 SubjectPublicKeyInfo DER bytes, such as those from
			// createRSAPubKey. Raw decryption with the public key reverses encriptRSA for a
			// matching key pair.
			PublicKey publicKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(keyBytes));

			Cipher cipher = Cipher.getInstance("RSA/None/NoPadding","BC");
			cipher.init(Cipher.DECRYPT_MODE, publicKey);
			toReturn = cipher.doFinal(data);
		}catch (InvalidKeySpecException e) {
			LOG.error(e.getMessage(), e);
			throw new CriptoException(e.getMessage(), mError+"_"+Errors.R_00, e);
		} catch (NoSuchAlgorithmException e) {
			LOG.error(e.getMessage(), e);
			throw new CriptoException(e.getMessage(), mError+"_"+Errors.R_10, e);
		} catch (NoSuchProviderException e) {
			LOG.error(e.getMessage(), e);
			throw new CriptoException(e.getMessage(), mError+"_"+Errors.R_20, e);
		} catch (NoSuchPaddingException e) {
			LOG.error(e.getMessage(), e);
			throw new CriptoException(e.getMessage(), mError+"_"+Errors.R_30, e);
		} catch (InvalidKeyException e) {
			LOG.error(e.getMessage(), e);
			throw new CriptoException(e.getMessage(), mError+"_"+Errors.R_40, e);
		} catch (IllegalBlockSizeException e) {
			LOG.error(e.getMessage(), e);
			throw new CriptoException(e.getMessage(), mError+"_"+Errors.R_50, e);
		} catch (BadPaddingException e) {
			LOG.error(e.getMessage(), e);
			throw new CriptoException(e.getMessage(), mError+"_"+Errors.R_60, e);
		}

		return toReturn;
	}

	public static byte[] createRSAPubKey(byte[] mod, byte[] exp, final String mError) throws CriptoException{
		byte[] toReturn = null;
		// Modulus and exponent bytes are turned into numbers by ArraysUtils before the key is
		// built.
		BigInteger biMod = ArraysUtils.byteArrayToBigInteger(mod);
		BigInteger biExp = ArraysUtils.byteArrayToBigInteger(exp);
		try {
			PublicKey publicKey = KeyFactory.getInstance("RSA").generatePublic(new RSAPublicKeySpec(biMod, biExp));
			// getEncoded on an RSA public key gives the X.509 encoding that decriptRSA expects.
			toReturn = publicKey.getEncoded();
		} catch (InvalidKeySpecException e) {
			LOG.error(e.getMessage(), e);
			throw new CriptoException(e.getMessage(), mError+"_"+Errors.R_00, e);
		} catch (NoSuchAlgorithmException e) {
			LOG.error(e.getMessage(), e);
			throw new CriptoException(e.getMessage(), mError+"_"+Errors.R_10, e);
		}

		return toReturn;
	}

	public static byte[] getRSAPrKey(byte[] encryptedPKInfo, char[] password) throws CriptoException{
		PKCS8EncodedKeySpec pkcs8KeySpec;
		String mError = CERROR+Errors.M_CREATERSAPRIV;

		try {
			// PKCS8Key reads the encrypted PKCS#8 structure and decrypts it with the password; the
			// decrypted bytes are returned in the PKCS#8 form encriptRSA reads. Unlike the other
			// methods, failures here are not logged.
			PKCS8Key pkcs8Key = new PKCS8Key(new ByteArrayInputStream(encryptedPKInfo), password);
			pkcs8KeySpec = new PKCS8EncodedKeySpec(pkcs8Key.getDecryptedBytes());
			return pkcs8KeySpec.getEncoded();
		}  catch (GeneralSecurityException e) {
			throw new CriptoException(e.getMessage(), mError+Errors.R_00, e);
		}
	}




	public static byte[] manageEncription(byte[] toCipherNoPad, byte[] skEnk, final String mError) throws CriptoException{
		byte[] ciphered = null;

		// padData always adds padding, so input of any length, including empty, becomes a valid
		// block multiple before encryption.
		byte[] toCipherPadded = padData(toCipherNoPad);

		ciphered = encriptDESede(skEnk, toCipherPadded, mError);			

		// The ciphertext is wrapped by SMCommandsUtils.addTagCripto before it is returned.
		return SMCommandsUtils.addTagCripto(ciphered);
	}
	
	private static byte[] managePads(byte[] edfb, byte[] le) {
		// pad all the data is used to compose the macced data
		byte[] paddedData;
		// With neither part the result is empty, with no padding block. With one part only that
		// part is padded. With both they are joined and padded once. Example: 11 body bytes plus 1
		// Le byte make 12, padded to 16.
		if(edfb == null && le == null){
			paddedData = new byte[0];
		}else if(edfb != null && le == null){
			paddedData = CriptoUtils.padData(edfb);
		}else if(edfb == null && le != null){
			paddedData = CriptoUtils.padData(le);
		}else{
			paddedData = CriptoUtils.padData(ArraysUtils.concatByteArrays(edfb,le));
		}
		return paddedData;
	}
	
	/**
	 * Contruct the data to mac
	 */
	public static byte[] manageDataToMac(byte[] ssc, byte[] macKeyBytes, byte[] header, byte[] edfb, byte[] le, final String mError) throws CriptoException {
                
		// Incrementing first means the command uses the counter plus one, and the following
		// macValidate uses plus two.
		incrementSSC(ssc);

		// The header is padded on its own, so it fills whole blocks before the body data. Example:
		// a 4-byte header becomes 8 bytes.
		byte[] paddedHeader = padData(header);

		byte[] dataToMac = managePads(edfb,le);
		
		// construct the data to mac
		byte[] data = ArraysUtils.concatByteArrays(ssc, paddedHeader);
		// MAC input is SSC, then the padded header, then the padded body and Le.
		data = ArraysUtils.concatByteArrays(data, dataToMac);

		byte[] macced = macISO9797ALG3(macKeyBytes, data, mError);

		// The MAC is wrapped by SMCommandsUtils.addTagMac before it is returned.
		byte[] tagMac = SMCommandsUtils.addTagMac(macced);

		return tagMac;
	}
	
	public static BigInteger generateRandom() throws NoSuchAlgorithmException {
		// create a random using SHA1 to generate an Hard random
		SecureRandom randomGen = SecureRandom.getInstance("SHA1PRNG");
		// draw random values of random bit length until one is greater than one
		BigInteger random = new BigInteger("-1");

		// The value starts at -1 so the loop runs at least once, and it repeats while the value is
		// 1 or less, so the result is at least 2. The bit length is drawn from 0 to 158, so the
		// value is below 2^158; a bit length of 0 gives 0 and is retried.
		while (random.compareTo(BigInteger.ONE) < 1) {
			random = new BigInteger(randomGen.nextInt(159), randomGen);
		}
		return random;

	}

	public static byte[] generatePRND(final String error) throws CriptoException{
		try {
			// Fills 106 bytes from a new SHA1PRNG instance on each call. A missing algorithm is
			// rethrown with the caller's code, without logging.
			byte[] prnd = new byte[106];
            SecureRandom randomGen = SecureRandom.getInstance("SHA1PRNG");
            randomGen.nextBytes(prnd);
            return prnd;
		} catch (NoSuchAlgorithmException e) {
			throw new CriptoException(e.getMessage(), error, e);
		}	
	}

}
