package com.elreno.components.ccim.commons;

import com.elreno.components.ccim.apdus.Apdus;
import com.elreno.components.ccim.exceptions.InvalidPinFormatException;
import com.elreno.components.ccim.exceptions.PhotoException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.codec.binary.Hex;
import org.jmrtd.lds.FaceImageInfo;
import org.jmrtd.lds.FaceInfo;

/**
 * Helpers for building card commands and decoding card data: PIN APDUs, zero-terminated strings,
 * certificate chains and photo extraction.
 */
public class InteractionMethods {

    /**
     * Generates an APDU using the pin reference and the pin provided.
     * @param pinRef Reference of the Pin
     * @param pin Pin to be inserted
     * @return byte[] complete pin APDU (header, pin reference, length and padded pin)
     * @throws InvalidPinFormatException if pin does not match the required format. Only numbers (between 4 and 8 digits) are allowed.
     */
    public byte[] createPinAPDU(byte pinRef, String pin) throws InvalidPinFormatException {

        // Validation runs first, so a malformed PIN throws before any APDU bytes are written.
        byte[] encodedPin = encodePin(pin);
        // 13 bytes made up of a 3-byte header, the PIN reference, Lc = 8 and 8 data bytes. For
        // example "1234" gives data 31 32 33 34 FF FF FF FF.
        byte[] finalPinAPDU = new byte[13];

        // add header APDU
        System.arraycopy(Apdus.INSERT_PIN_HEADER, 0, finalPinAPDU, 0, 3);

        // add pinRef
        finalPinAPDU[3] = pinRef;

        // add 8 in lc
        finalPinAPDU[4] = 0x08;  // pin must have always 8 bytes

        // add pin
        System.arraycopy(encodedPin, 0, finalPinAPDU, 5, encodedPin.length);

        // add 0xFF as padding
        Arrays.fill(finalPinAPDU, 5 + encodedPin.length, finalPinAPDU.length, (byte) 0xFF);

        return finalPinAPDU;        
    }

    /**
     * Extracts the String information from a byte array. It starts to search for the empty terminator of the string.
     *
     * @param data byte array from the card
     * @param iBegin byte where the string starts
     * @param iEnd byte where the string ends
     * @return String content read from the card
     */
    public static String stringFromCard(byte[] data, int iBegin, int iEnd) throws UnsupportedEncodingException {

        int i = 0;
        // The scan stops at the first zero byte or at iEnd, whichever comes first, so a field with
        // no terminator is cut to exactly iEnd - iBegin bytes.
        while ((i < iEnd - iBegin) && (data[iBegin + i] != 0x00)) {
            i++;
        }

        try {
            return new String(data, iBegin, i, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw e;
        }
    }

    /**
     * Extracts the String information from a byte array stored in the card, starting from the 'iBegin' position until it reachs a empty character.
     * @param data byte array from the card
     * @param iBegin byte where the String starts
     * @return String content read from the card
     */
    public static String stringFromCard(byte[] data, int iBegin) throws UnsupportedEncodingException {

        int iEndIndexToCopy = iBegin;

        // No upper bound is checked, so the data must contain a zero byte at or after iBegin;
        // otherwise this throws ArrayIndexOutOfBoundsException.
        while (data[iEndIndexToCopy] != 0x00) {
            iEndIndexToCopy++;
        }

        try {
            return new String(data, iBegin, iEndIndexToCopy - iBegin, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw e;
        }
    }

    /**
     * Creates a list with certificates received as parameter.
     * @param certificates byte array of certificates.
     * @return Certificate chain
     * @throws CertificateException Certificate content is invalid
     */
    public List<Certificate> createChain(byte[]... certificates) throws CertificateException {

        // The certificates keep the order of the arguments. A null entry throws and no partial
        // list is returned.
        List<Certificate> listCerts = new ArrayList<>();

        // loop through array of certificates (byte[])
        for (byte[] cert : certificates) {
            listCerts.add(createX509certificate(cert));
        }

        return listCerts;
    }

    /**
     * Remove the CBEFF part of the picture stored in the card.
     * @param photoFile array of bytes to be processed.
     * @throws PhotoException if the photo file has a non-supported format.
     * @return byte array
     */
    public byte[] getPhotoWithoutCBEFF(byte[] photoFile) throws PhotoException {

        try {
            // The CBEFF header is taken to be 34 bytes long, and the image block of photoSize
            // bytes follows it. If photoSize is 0 the slice is empty and FaceInfo parsing fails.
            int photoSize = getPhotoSize(photoFile);
            byte[] photo_withoutCBEFF = Arrays.copyOfRange(photoFile, 34, (34 + photoSize));

            InputStream in = new ByteArrayInputStream(photo_withoutCBEFF);
            FaceInfo face = new FaceInfo(in);
            List<FaceImageInfo> faces = face.getFaceImageInfos();

            // Only the first face image is used. The cast assumes this library returns a
            // ByteArrayInputStream, for which available() gives the remaining byte count.
            ByteArrayInputStream imageStream = (ByteArrayInputStream) faces.get(0).getImageInputStream();
            final byte[] byFileData = new byte[imageStream.available()];
            imageStream.read(byFileData, 0, imageStream.available());

            return byFileData;
        } catch (IOException e) {
            throw new PhotoException("Photo not supported", e);
        }
    }

    /**
     * Convert a byte[] in a java.security.cert.Certificate object
     * @param cert byte array from the card
     * @return java.security.cert.Certificate
     * @throws CertificateException if the input is not a valid certificate or if the required X509 format is not available.
     */
    private Certificate createX509certificate(byte[] cert) throws CertificateException {

        // confirm the certificate doesn't have null value
        if (cert == null) {
            throw new CertificateException("Certificate is NULL");
        }

        try {
            // A new factory is created for each call, so a CertificateException from getInstance
            // or from parsing is rethrown wrapped with the same message.
            CertificateFactory certsFactory = CertificateFactory.getInstance("X509");
            ByteArrayInputStream certStream = new ByteArrayInputStream(cert);
            Certificate certX509 = certsFactory.generateCertificate(certStream);
            return certX509;
        } catch (CertificateException e) {
            throw new CertificateException(e.getMessage(), e);
        }
    }

    /**
     * Encode a pin in byte according to given regular expression (\d{4,8}).
     * @param pin PIN to be converted in byte
     * @throws InvalidPinFormatException if pin does not match the required format. Only numbers (between 4 and 8 digits) are allowed.
     * @return the pin digits as ASCII bytes
     */
    private byte[] encodePin(String pin) throws InvalidPinFormatException {

        // password matching regular expression
        String regex = "\\d{4,8}"; //numbers (between 4 and 8 digits)

        // check it against the pin, get the matcher object
        Pattern pattern = Pattern.compile(regex);
        // A null pin throws NullPointerException here, before the format check.
        Matcher matcher = pattern.matcher(pin);

        // is the pin valid
        if (!matcher.matches()) {
            throw new InvalidPinFormatException("Pin does not match the required format. Only numbers (between 4 and 8 digits) are allowed.");
        }

        // create pin vector of bytes with the size of the pin
        byte[] encodedPIN = new byte[pin.length()];

        // change pin string to byte[] with encoded bits
        //      ex.: 1234 = {0x31, 0x32, 0x33, 0x34}
        //      ex.: 12345 = {0x31, 0x32, 0x33, 0x34, 0x35}
        //      ex.: 123456 = {0x31, 0x32, 0x33, 0x34, 0x35, 0x36}
        //      ex.: 1234567 = {0x31, 0x32, 0x33, 0x34, 0x35, 0x36, 0x37}
        //      ex.: 12345678 = {0x31, 0x32, 0x33, 0x34, 0x35, 0x36, 0x37, 0x38}
        for (int i = 0; i < pin.length(); i++) {
            // Once the pattern has matched, each character is already '0'..'9' (0x30..0x39), so
            // OR-ing with 0x30 leaves it unchanged.
            encodedPIN[i] = (byte) ((char) 0x30 | pin.charAt(i));
        }

        // return
        return encodedPIN;

    }

    /**
     * Calculates the Photo's size.
     * @param photoFile Photo to be processed.
     * @throws PhotoException If file content does not match the expected format.
     * @return Photo's size
     */
    private final int getPhotoSize(byte[] photoFile) throws PhotoException {

        try {
            byte[] tag_BDB_length = {0x5f, 0x2e};
            int photoBlockSize = 0;

            // Searches only the first 34 bytes for the tag 5F 2E. Bytes i+3 and i+4 are read as a
            // big-endian 16-bit length and the length byte at i+2 is skipped; for example 0x12
            // 0x34 gives 4660. If the tag is not found, the method returns 0.
            loop:
            for (int i = 0; i < 34; i++) {
                if (tag_BDB_length[0] == photoFile[i] && tag_BDB_length[1] == photoFile[i + 1]) {

                    String val1 = new String(Hex.encodeHex(new byte[]{photoFile[i + 3]}));
                    String val2 = new String(Hex.encodeHex(new byte[]{photoFile[i + 4]}));
                    String val = val1 + val2;
                    photoBlockSize = Integer.parseInt(val, 16);
                    break loop;
                }
            }

            // return photo size
            return photoBlockSize;
        }
        catch (Exception e) {
            // This also catches an index out of range when the tag sits near the end of a short
            // array, and reports it as an unsupported photo.
            throw new PhotoException("Photo not supported", e);
        }
    }

}
