package com.elreno.project.msign.next.common.device.pcsc.security.spi;

import java.security.PrivateKey;

/**
 * Private key kept on the card: holds only the key identifier, the path and the label read from the
 * private key directory, never key material.
 */
public class PCSCPrivateKey implements PrivateKey {

    /**
     * These three fields are read only by toString.
     */
    private final String id;
    private final String path;
    private final String label;

    /**
     * None of the values is checked, so a null id, path or label prints as "null".
     */
    public PCSCPrivateKey(String id, String path, String label) {
        this.id = id;
        this.path = path;
        this.label = label;
    }

    /**
     * The private key directory entry gives no algorithm, so none is known.
     */
    @Override
    public String getAlgorithm() {
        return null;
    }

    /**
     * The key cannot leave the card, so it has no encoding.
     */
    @Override
    public String getFormat() {
        return null;
    }

    @Override
    public byte[] getEncoded() {
        // Always null, for the same reason as getFormat; callers must handle a missing encoding.
        return null;
    }

    @Override
    public String toString() {
        return String.format("PCSC private key: id [%s] label [%s] path [%s]", id, label, path);
    }
}
