/*
 * Gesture listener for a ScalingVideoView. On each double tap it flips the view's fullscreen flag,
 * then tells the mode listener which mode is now active.
 */
package com.peldatra.libreria.scalingvideoview;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Double tap listener: each double tap switches between fullscreen and the normal size. Nothing
 * happens without a mode listener.
 */
public class VideoTapListener extends GestureDetector.SimpleOnGestureListener
{
	private ScalingVideoView scalingVideoView;

	public VideoTapListener(ScalingVideoView videoView)
	{
		this.scalingVideoView = videoView;
	}

	@Override
	public boolean onDoubleTap(MotionEvent e)
	{
		if (scalingVideoView.getModeListener() != null)
		{
			if (!scalingVideoView.isFullscreen())
			{
				scalingVideoView.setFullscreen(true);
				scalingVideoView.getModeListener().fullscreenMode();
			}
			else
			{
				scalingVideoView.setFullscreen(false);
				scalingVideoView.getModeListener().miniscreenMode();
			}
		}
		// Returns true even without a mode listener, so the double tap is consumed either way.
		return true;
	}
}
