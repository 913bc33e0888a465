/*
 * Callbacks a player reports to its owner: an error, reaching the end, and the start of playback.
 */
package com.peldatra.libreria.scalingvideoview;

/**
 * Playback events of a ScalingVideoView.
 */
public interface VideoListener
{
	public void onErrorListener();

	public void onCompletionListener();

	public void onStartListener();
}
