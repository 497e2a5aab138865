/*
 * Wraps a javax.smartcardio.ResponseAPDU holding a card's reply and exposes its data and
 * status-word bytes. CardChannel.transmit builds one from the platform response, or callers can
 * build one from raw bytes.
 */
package com.elreno.components.smartcard;

import java.io.Serializable;

public class ResponseAPDU implements Serializable {

    private static final long serialVersionUID = 1L;

    private javax.smartcardio.ResponseAPDU adaptee;

    protected ResponseAPDU(javax.smartcardio.ResponseAPDU adaptee) {
        this.adaptee = adaptee;
    }

    // Constructs an APDU from a complete byte array representation.
    public ResponseAPDU(byte[] apdu) {
        // The platform constructor rejects arrays shorter than the two trailing status bytes.
        adaptee = new javax.smartcardio.ResponseAPDU(apdu);
    }

    public int getNr() {
        // Nr counts only data bytes, which is the total length minus the two status bytes; a
        // 5-byte response gives 3.
        return adaptee.getNr();
    }

    public byte[] getData() {
        return adaptee.getData();
    }

    public int getSW1() {
        return adaptee.getSW1();
    }

    public int getSW2() {
        return adaptee.getSW2();
    }

    /**
     * SW joins both status bytes, with SW1 high: SW1 0x90 and SW2 0x00 give 0x9000.
     */
    public int getSW() {
        return adaptee.getSW();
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
        if (obj instanceof ResponseAPDU) {
            return adaptee.equals(((ResponseAPDU) obj).adaptee);
        }
        return adaptee.equals(obj);
    }

    @Override
    public int hashCode() {
        return adaptee.hashCode();
    }

}
