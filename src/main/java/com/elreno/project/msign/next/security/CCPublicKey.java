package com.elreno.project.msign.next.security;

import java.security.PublicKey;

import org.apache.commons.codec.binary.Hex;

/**
 * 
 * Citizen Card public key. <br/>
 */
public class CCPublicKey implements PublicKey
{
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
    public CCPublicKey(byte ref, String format)
    {
        // Like CCPrivateKey, this stores only the one-byte card reference and a format label; it
        // holds no public key material.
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
        // Returns a one-element array with the reference byte, not an X.509 encoding, so standard
        // key factories cannot parse it.
        return new byte[] { this.ref };
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#toString()
     */
    public String toString()
    {
        return String.format("Public key %s [%s]", getFormat(),  new String(Hex.encodeHex(getEncoded())));
    }
}
