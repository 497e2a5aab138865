package com.elreno.project.msign.next.security;

import java.security.PrivateKey;

import org.apache.commons.codec.binary.Hex;

/**
 * 
 * Citizen Card private key. <br/>
 */
public class CCPrivateKey implements PrivateKey
{
    /** key used for signing operation */
    public static final String SIGN_KEY = "SIGN";
    
    /** key used for authentication */
    public static final String AUTH_KEY = "AUTH";
    
    /** Key reference */
    private byte ref;
    
    /** Key format */
    private String format;

    /**
     * Creates a new key with the given reference type for getEncoded method.
     * 
     * @param ref the key reference.
     * @param format the key format.
     */
    public CCPrivateKey(byte ref, String format)
    {
        // The key holds only the card's one-byte key reference, never key material, so signing has
        // to go through the card by that reference.
        this.ref = ref;
        this.format = format;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.security.Key#getAlgorithm()
     */
    public String getAlgorithm()
    {
        return "RSA";
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.security.Key#getFormat()
     */
    public String getFormat()
    {
        return format;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.security.Key#getEncoded()
     */
    public byte[] getEncoded()
    {
        // The "encoding" is the single reference byte, not a PKCS#8 structure; code that expects a
        // real encoded key cannot use it.
        return new byte[] { ref };
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#toString()
     */
    public String toString()
    {
        // Prints the format and the reference in hex, for example "Private key SIGN [xx]" with the
        // reference byte in two hex digits.
        return String.format("Private key %s [%s]", getFormat(),  new String(Hex.encodeHex(getEncoded())));
    }
}
