/*
 * Supplies the two settings a GeneralCertificateDevicePKCS11 subclass overrides for the Touch&Sign
 * module on macOS: which properties resource to read and which library finder to use.
 */
package com.elreno.project.msign.next.device.spi;

import com.elreno.project.msign.next.common.device.device.DeviceLibraryFinder;
import com.elreno.project.msign.next.common.device.device.GeneralCertificateDevicePKCS11;
import com.elreno.project.msign.next.common.device.device.MacDeviceLibraryFinder;

/**
 * BIT4ID Touch&Sign hardware security module used for MAC OS X platforms.
 *
 */
public class Bit4idTouchSignCertificateDeviceMac extends GeneralCertificateDevicePKCS11 {

    @Override
    public String getConfigurationFilename() {
        return "/touchsign.properties";
    }

    @Override
    public DeviceLibraryFinder getDeviceLibraryFinder() {
        // Shared default finder; unlike the Bit4id device, no whitespace escaping is added to the
        // pattern.
        return MacDeviceLibraryFinder.getInstance();
    }

}
