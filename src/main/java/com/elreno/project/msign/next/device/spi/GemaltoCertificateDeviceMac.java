/*
 * Gives the PKCS#11 base class the Gemalto settings resource name and the shared macOS library
 * finder, which are the only two points where it differs from its siblings.
 */
package com.elreno.project.msign.next.device.spi;

import com.elreno.project.msign.next.common.device.device.DeviceLibraryFinder;
import com.elreno.project.msign.next.common.device.device.GeneralCertificateDevicePKCS11;
import com.elreno.project.msign.next.common.device.device.MacDeviceLibraryFinder;

/**
 * Gemalto hardware security module used for MAC OS X platforms.
 *
 */
public class GemaltoCertificateDeviceMac extends GeneralCertificateDevicePKCS11 {

    @Override
    public String getConfigurationFilename() {
        return "/gemalto.properties";
    }

    @Override
    public DeviceLibraryFinder getDeviceLibraryFinder() {
        // Same finder instance the Safenet and Touch&Sign devices return.
        return MacDeviceLibraryFinder.getInstance();
    }
}
