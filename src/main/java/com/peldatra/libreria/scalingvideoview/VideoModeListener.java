/*
 * Two callbacks, one per display mode, fired after the view's fullscreen flag has changed.
 */
package com.peldatra.libreria.scalingvideoview;

/**
 * Called when a ScalingVideoView switches between fullscreen and its normal size.
 */
public interface VideoModeListener
{
	public void fullscreenMode();

	public void miniscreenMode();
}
