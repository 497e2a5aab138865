package com.elreno.projects.middleware.pteid.notification;

/**
 * This class is to hold the notification system instance
 *
 */
public class Listener {

	private static Listener instance = null;

	/**
	 * Private constructor: instances can only be created inside this class.
	 */
	private Listener(){

	}

}
