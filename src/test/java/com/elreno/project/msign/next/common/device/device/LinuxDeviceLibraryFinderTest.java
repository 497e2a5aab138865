/*
 * Checks that the Linux finder looks for a relative pattern under each mount point it is given and
 * returns the matching file's full path, or null; the overridden getMountPoints aims it at a
 * temporary directory.
 */
package com.elreno.project.msign.next.common.device.device;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LinuxDeviceLibraryFinderTest {

    @Test
    void findsTheLibraryUnderTheFirstMountPointThatHoldsIt(@TempDir Path mountPoint) throws Exception {
        Path library = Files.createFile(Files.createDirectory(mountPoint.resolve("My Token")).resolve("libtoken.dylib"));
        DeviceLibraryFinder finder = new LinuxDeviceLibraryFinder() {
            @Override
            public String[] getMountPoints() {
                // The first entry is never created, so a match shows that a missing mount point is
                // passed over.
                return new String[]{mountPoint.resolve("absent").toString(), mountPoint.toString()};
            }
        };

        // The space is escaped with a backslash in the pattern, while the expected result is the
        // plain path of the created file.
        assertEquals(library.toString(), finder.findLibrary("My\\ Token/libtoken.dylib"));
        assertEquals(library.toString(), finder.findLibrary("*/libtoken.dylib"));
        assertNull(finder.findLibrary("libother.dylib"));
    }
}
