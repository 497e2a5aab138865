package com.elreno.components.smartcard;

import java.io.Serializable;
import java.nio.ByteBuffer;

/**
 * Serializable wrapper over the library command APDU. Encoding, validation, equality and hashing
 * all come from the wrapped object.
 */
public class CommandAPDU implements Serializable {

    private static final long serialVersionUID = 1L;

    private javax.smartcardio.CommandAPDU adaptee;

    protected CommandAPDU(javax.smartcardio.CommandAPDU adaptee) {
        this.adaptee = adaptee;
    }

    // Constructs an APDU from a complete byte array representation.
    public CommandAPDU(byte[] apdu) {
        // The array is parsed at once, so a malformed encoding throws IllegalArgumentException
        // here.
        adaptee = new javax.smartcardio.CommandAPDU(apdu);
    }

    //     Constructs an APDU from a byte array representation.
    public CommandAPDU(byte[] apdu, int apduOffset, int apduLength) {
        adaptee = new javax.smartcardio.CommandAPDU(apdu, apduOffset, apduLength);
    }

    // Constructs an APDU from a ByteBuffer representation.
    public CommandAPDU(ByteBuffer apdu) {
        adaptee = new javax.smartcardio.CommandAPDU(apdu);
    }

    // Constructs an APDU with the case 1 structure.
    public CommandAPDU(int cla, int ins, int p1, int p2) {
        // Only the low 8 bits of cla, ins, p1 and p2 are used, so 0x1A4 is sent as 0xA4.
        adaptee = new javax.smartcardio.CommandAPDU(cla, ins, p1, p2);
    }

    // Constructs an APDU with the case 2 structure.
    public CommandAPDU(int cla, int ins, int p1, int p2, int ne) {
        // ne must be 0 to 65536. Values above 256 switch the command to extended length encoding.
        adaptee = new javax.smartcardio.CommandAPDU(cla, ins, p1, p2, ne);
    }

    // Constructs an APDU with the case 3 structure.
    public CommandAPDU(int cla, int ins, int p1, int p2, byte[] data) {
        adaptee = new javax.smartcardio.CommandAPDU(cla, ins, p1, p2, data);
    }

    // Constructs an APDU with the case 3 structure.
    public CommandAPDU(int cla, int ins, int p1, int p2, byte[] data, int dataOffset, int dataLength) {
        adaptee = new javax.smartcardio.CommandAPDU(cla, ins, p1, p2, data, dataOffset, dataLength);
    }

    // Constructs an APDU with the case 4 structure.
    public CommandAPDU(int cla, int ins, int p1, int p2, byte[] data, int ne) {
        // The same range applies to ne, and data longer than 255 bytes also forces extended length
        // fields.
        adaptee = new javax.smartcardio.CommandAPDU(cla, ins, p1, p2, data, ne);
    }

    // Constructs an APDU with the case 4 structure.
    public CommandAPDU(int cla, int ins, int p1, int p2, byte[] data, int dataOffset, int dataLength, int ne) {
        adaptee = new javax.smartcardio.CommandAPDU(cla, ins, p1, p2, data, dataOffset, dataLength, ne);
    }

    public int getCLA() {
        return adaptee.getCLA();
    }

    public int getINS() {
        return adaptee.getINS();
    }

    public int getP1() {
        return adaptee.getP1();
    }

    public int getP2() {
        return adaptee.getP2();
    }

    /**
     * This is the number of data bytes in the command body, which is 0 when the command has no
     * data.
     */
    public int getNc() {
        return adaptee.getNc();
    }

    public byte[] getData() {
        return adaptee.getData();
    }

    public int getNe() {
        return adaptee.getNe();
    }

    public byte[] getBytes() {
        return adaptee.getBytes();
    }

    @Override
    public String toString() {
        return adaptee.toString();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof CommandAPDU) {
            return adaptee.equals(((CommandAPDU) obj).adaptee);
        }
        // Non-wrapper arguments go to the library equals, so an unwrapped CommandAPDU with the
        // same bytes compares equal.
        return adaptee.equals(obj);
    }

    @Override
    public int hashCode() {
        return adaptee.hashCode();
    }

}
