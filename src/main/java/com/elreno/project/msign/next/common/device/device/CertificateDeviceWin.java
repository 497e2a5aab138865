/*
 * Base for Windows PKCS#11 devices. Its nested finder searches a fixed list of directories for a
 * named library, tries each candidate path through the parent finder and returns the first hit.
 */
package com.elreno.project.msign.next.common.device.device;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

public abstract class CertificateDeviceWin extends GeneralCertificateDevicePKCS11 {

    public static class WinLocationDeviceLibraryFinder extends WinDeviceLibraryFinder {

        private static final DeviceLibraryFinder INSTANCE = new WinLocationDeviceLibraryFinder();

        /**
         * Only one entry, so the reordering in findLibrary leaves it as the only candidate on
         * every architecture.
         */
        private static final String[] DEFAULT_LOCATION = new String[] {
                "\\Windows\\System32"
        };

        protected WinLocationDeviceLibraryFinder() {
        }

        public static DeviceLibraryFinder getInstance() {
            return INSTANCE;
        }

        public String[] getLocations() {
            return DEFAULT_LOCATION;
        }

        @Override
        public String findLibrary(String library) {
            String found = null;
            final String osArch = System.getProperty("os.arch"); //$NON-NLS-1$
            List<String> locations = new ArrayList<>(Arrays.asList(getLocations()));
            // Entries that contain "System32" or "PROGRA~2" are split out, then placed first when
            // os.arch is "x86" and last otherwise, and the other entries keep their relative
            // order.
            List<String> locations32bits = locations.stream()
                    .filter(l -> l.contains("System32") || l.contains("PROGRA~2")).collect(Collectors.toList());
            locations.removeAll(locations32bits);
            if ("x86".equals(osArch)) { //$NON-NLS-1$
                locations.addAll(0, locations32bits);
            } else {
                locations.addAll(locations32bits);
            }
            for (String location : locations) {
                // For example, library "lib.dll" becomes "\Windows\System32\lib.dll". The first
                // non-null result stops the search, and null is returned when no location matches.
                String libFile = super.findLibrary(String.format("%s\\%s", location, library)); //$NON-NLS-1$
                if (libFile != null) {
                    found = libFile;
                    break;
                }
            }
            return found;
        }

    }

}
