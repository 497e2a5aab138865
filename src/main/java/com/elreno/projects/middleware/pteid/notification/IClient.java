package com.elreno.projects.middleware.pteid.notification;

/**
 * This interface is to implement objects that want to be used in the notification system
 *
 *
 */
public interface IClient {

	/**
	 * Receives notification. / The Actions to process the notifications should be taken here
	 *
	 *
	 * @param data the notification data
	 */
	public void receive(String data);



}
