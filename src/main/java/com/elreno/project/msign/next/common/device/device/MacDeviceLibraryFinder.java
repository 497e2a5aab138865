package com.elreno.project.msign.next.common.device.device;

/**
 * Class responsible to find the device PKCS11 library path in Mac OS X
 */
public class MacDeviceLibraryFinder extends LinuxDeviceLibraryFinder {
	/**
	 * Mac mount points
	 */
	private static final String[] MOUNT_POINTS = new String[] {"/usr/lib", "/usr/local/lib", "/Volumes"};

	/**
	 * Singleton instance
	 */
	private final static DeviceLibraryFinder INSTANCE = new MacDeviceLibraryFinder();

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
	protected MacDeviceLibraryFinder() {}

	/**
	 * Only the list of places to search differs from the Linux finder; the search itself is
	 * inherited.
	 */
	@Override
	public String[] getMountPoints() {
		// Returned as the shared static array, so a caller that writes into it changes the mount
		// points for every later lookup.
		return MOUNT_POINTS;
	}
}
