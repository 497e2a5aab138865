/*
 * Checked exception with a message and an optional cause; PKCS11SignerEngine.sign catches it and
 * converts it into error results for every document.
 */
package com.elreno.project.msign.next.core.exception;

public class DeviceIsNotFoundException extends Exception {
    public DeviceIsNotFoundException(String message, Exception error) {
        super(message, error);
    }

    public DeviceIsNotFoundException(String message) {
        super(message);
    }
}
