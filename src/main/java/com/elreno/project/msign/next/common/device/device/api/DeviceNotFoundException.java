package com.elreno.project.msign.next.common.device.device.api;

/**
 * Thrown when no device is available to choose from; the message is a message key such as
 * "device.no_available_devices".
 */
public class DeviceNotFoundException extends Exception {

    /**
     * Only the message key is carried; no cause is kept.
     */
    public DeviceNotFoundException(String message) {
        super(message);
    }

}
