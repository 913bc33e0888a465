/*
 * Callback with no arguments, raised when a notification is closed.
 */
package it.h3g.trecloud.listeners;

public interface OnNotificationClosedListener
{
	public void onNotificationClosed();
}
