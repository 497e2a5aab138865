package com.elreno.project.msign.next.common.device.device;

import com.elreno.project.msign.next.common.local.util.ExternalAppProperties;

import java.io.File;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Class responsible to find the device PKCS11 library in Windows machines
 */
public class WinDeviceLibraryFinder extends DeviceLibraryFinder {
	/**
	 * Logger.
	 */
    private static final Log LOGGER = LogFactory.getLog(WinDeviceLibraryFinder.class.getName());

	/**
	 * Singleton instance
	 */
	private final static DeviceLibraryFinder INSTANCE = new WinDeviceLibraryFinder();

	/**
	 * Gets the singleton instance.
	 *
	 * @return {@link DeviceLibraryFinder}
	 */
	public static DeviceLibraryFinder getInstance() {
		return INSTANCE;
	}

	/**
	 * Protected constructor.
	 */
	protected WinDeviceLibraryFinder() {}

	/**
	 * Tries each configured drive in order and returns the first full path that exists, or null
	 * when none does or no drive is configured.
	 */
	@Override
	public String findLibrary(String library) {
		String ret = null;

		for (String drive : getDrives()) {
			// The drive letter is joined to the path with a colon, so drive "C" and library
			// "\\lib\\x.dll" give "C:\\lib\\x.dll"; library should therefore start with a
			// separator.
			String tryFind = String.format("%s:%s", drive, library);

			LOGGER.info(String.format("Trying to find library [%s]...", tryFind));

			File file = new File(tryFind);

			if (file.exists()) {
				ret = tryFind;

				LOGGER.info("Found!");

				// Stops at the first match, so drive order decides which copy is used when several
				// drives hold the library.
				break;
			}
		}

		return ret;
	}

	/**
	 * Gets the Windows units.
	 * In Windows environments, each unit can be represented by a letter, for example, "A".
	 * This letter, or unit name, is the prefix of the drivers drive
	 *
	 * @return an array of Strings
	 */
	public String[] getDrives() {
		// Drive letters come from external properties rather than from the file system, so
		// unlisted drives are never searched.
		return ExternalAppProperties.getInstance().getDrivers();
	}
}
