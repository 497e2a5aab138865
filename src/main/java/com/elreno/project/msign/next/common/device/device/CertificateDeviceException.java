/*
 * Checked exception raised when a device's provider cannot be loaded, probed or set up; it carries
 * a message and an optional cause.
 */
package com.elreno.project.msign.next.common.device.device;

public class CertificateDeviceException extends Exception {

    public CertificateDeviceException(String message) {
        super(message);
    }

    public CertificateDeviceException(String message, Throwable cause) {
        super(message, cause);
    }

    public CertificateDeviceException(Throwable cause) {
        super(cause);
    }

}
