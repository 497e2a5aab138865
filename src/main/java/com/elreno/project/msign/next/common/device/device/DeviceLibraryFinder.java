package com.elreno.project.msign.next.common.device.device;

/**
 * Class responsible to find the device PKCS11 library path; each platform has its own way to
 * search for it.
 */
public abstract class DeviceLibraryFinder {

	/**
	 * Finds the given library.
	 *
	 * @param library the library file (or file pattern) to look for
	 * @return the full path of the library found, or null when it is not found
	 */
	public abstract String findLibrary(String library);
}
