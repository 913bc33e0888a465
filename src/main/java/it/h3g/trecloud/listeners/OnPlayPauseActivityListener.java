/*
 * Play/pause callback for an activity, carrying a Boolean play flag.
 */
package it.h3g.trecloud.listeners;

public interface OnPlayPauseActivityListener
{
	public void onPlayPause(Boolean play);
}
