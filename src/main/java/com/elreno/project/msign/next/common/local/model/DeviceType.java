/*
 * Device kinds, each tied to a lowercase string code. getCertTypeByValue maps a code back to its
 * constant.
 */
package com.elreno.project.msign.next.common.local.model;

public enum DeviceType {

    CC_PTEID("citizencard-pteid"),
    CC_PKCS11("citizencard-pkcs11"),
    MTC_TOKEN("token"),
    SMARTCARD("smartcard"),
    SMARTCARD_BIT4_TOUCHSIGN("smartcard-bit4touchsign"),
    WIN_KEYSTORE("keystore");

    private String type;

    DeviceType(String type) {
        this.type = type;
    }

    public String getStringType() {
        return type;
    }

    /**
     * The match is exact and case-sensitive, so "token" gives MTC_TOKEN but "Token" does not
     * match. Null or an unknown code throws an IllegalArgumentException with no message.
     */
    public static DeviceType getCertTypeByValue(String value) {
        for (DeviceType v : values()) {
            if (v.getStringType().equals(value)) {
                return v;
            }
        }
        throw new IllegalArgumentException();
    }
}
