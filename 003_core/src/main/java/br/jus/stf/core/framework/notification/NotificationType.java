package br.jus.stf.core.framework.notification;

/**
 * Representation of the user notification types.
 */
public enum NotificationType {

	/**
	 * The user notification responsible for sending commands to the user interface.
	 */
	UI_EVENT,
	
	/**
	 * The user notification sent to all user feed messages.
	 */
	FEED;
	
}
