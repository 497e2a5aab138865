package com.elreno.project.msign.next.common.device.device;

import java.io.IOException;
import java.lang.ProcessBuilder.Redirect;
import java.nio.charset.Charset;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Class responsible to find the device PKCS11 library path in Linux machines: the library is
 * looked for under each mount point, through the shell, so the library may be given as a shell
 * file pattern (whitespace escaped with a backslash).
 */
public class LinuxDeviceLibraryFinder extends DeviceLibraryFinder {
	/**
	 * Logger.
	 */
	private static final Log LOGGER = LogFactory.getLog(LinuxDeviceLibraryFinder.class.getName());

	/**
	 * Linux mount points
	 */
	private static final String[] MOUNT_POINTS = new String[] {"/usr/lib", "/usr/local/lib", "/media"};

	/**
	 * Tries each mount point in order and returns the first path the shell lists for
	 * "mountpoint/library", or null when none matches.
	 */
	@Override
	public String findLibrary(String library) {
		for (String mountPoint : getMountPoints()) {
			// With mount point "/usr/lib" and library "lib*.so", the shell is asked to list
			// "/usr/lib/lib*.so".
			String tryFind = String.format("%s/%s", mountPoint, library);

			LOGGER.info(String.format("Trying to find library [%s]...", tryFind));

			try {
				// ls -1d prints one path per line, and names a matching directory itself instead
				// of listing its contents.
				Process process = new ProcessBuilder("/bin/sh", "-c", "ls -1d " + tryFind)
						.redirectError(Redirect.DISCARD).start();
				// Standard output is read to the end before waitFor, so the child cannot stall on
				// a full pipe.
				List<String> found = IOUtils.readLines(process.getInputStream(), Charset.defaultCharset());

				// A nonzero exit or no output moves on to the next mount point. With several
				// matches, the first line is used.
				if (process.waitFor() == 0 && !found.isEmpty()) {
					LOGGER.info(String.format("Found [%s]!", found.get(0)));
					return found.get(0);
				}
			} catch (IOException e) {
				// A failure at one mount point is logged, and the search goes on.
				LOGGER.warn(String.format("Could not search library [%s]", tryFind), e);
			} catch (InterruptedException e) {
				// The interrupt flag is restored, and the whole search stops.
				Thread.currentThread().interrupt();
				return null;
			}
		}

		return null;
	}

	/**
	 * Gets the places where the library is searched.
	 *
	 * @return an array of directories
	 */
	public String[] getMountPoints() {
		return MOUNT_POINTS;
	}
}
