package com.elreno.project.msign.next.device.spi;

import com.elreno.project.msign.next.common.device.device.DeviceLibraryFinder;
import com.elreno.project.msign.next.common.device.device.GeneralCertificateDevicePKCS11;
import com.elreno.project.msign.next.common.device.device.MacDeviceLibraryFinder;

/**
 * Bit4ID certificate device used for MAC OS X platforms
 *
 */
public class Bit4idCertificateDeviceMac extends GeneralCertificateDevicePKCS11 {

    /**
     * The name is read as a resource path, so the leading slash anchors it at the classpath root.
     */
    @Override
    public String getConfigurationFilename() {
        return "/bit4id.properties";
    }

    @Override
    public DeviceLibraryFinder getDeviceLibraryFinder() {
        return Bit4idMacDeviceLibraryFinder.getInstance();
    }

    /**
     * Device library finder used to find the required device libraries under MAC OS X platforms
     *
     */
    private static class Bit4idMacDeviceLibraryFinder extends MacDeviceLibraryFinder {

        /**
         * Eagerly created singleton; the private constructor keeps it the only instance.
         */
        private static final DeviceLibraryFinder INSTANCE = new Bit4idMacDeviceLibraryFinder();

        /**
         * Directories searched for the library, in this order; the array is shared, so callers
         * must not modify it.
         */
        private static final String[] MOUNT_POINTS = new String[]{"/Volumes","/usr/lib", "/usr/local/lib"};

        private Bit4idMacDeviceLibraryFinder() {

        }

        public static DeviceLibraryFinder getInstance() {
            return INSTANCE;
        }

        /**
         * Every whitespace character becomes a backslash-escaped space, e.g. "my lib" gives "my\
         * lib"; a tab is also turned into an escaped space.
         */
        @Override
        public String findLibrary(String filepattern) {
            // escape whitespace in the library path
            return super.findLibrary(filepattern.replaceAll("\\s", "\\ "));
        }

        @Override
        public String[] getMountPoints() {
            return MOUNT_POINTS;
        }

    }
}
