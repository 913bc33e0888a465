/*
 * Turns a pinch into a fullscreen toggle on a ScalingVideoView: the finger span is recorded at the
 * start and end of the gesture, and only the sign of the difference matters.
 */
package com.peldatra.libreria.scalingvideoview;

import android.view.ScaleGestureDetector;

public class VideoScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener
{
	private ScalingVideoView scalingVideoView;

	private int initialSpan = 0;
	private int finalSpan = 0;

	public VideoScaleListener(ScalingVideoView videoView)
	{
		this.scalingVideoView = videoView;
	}

	@Override
	public boolean onScaleBegin(ScaleGestureDetector detector)
	{
		initialSpan = (int) detector.getCurrentSpan();
		return super.onScaleBegin(detector);
	}

	@Override
	public void onScaleEnd(ScaleGestureDetector detector)
	{
		finalSpan = (int) detector.getCurrentSpan();

		// Spans are truncated to int. For example, 200 to 450 px gives +250 and enters fullscreen,
		// while an equal span changes nothing. Without a mode listener nothing happens.
		if ((finalSpan - initialSpan) > 0)
		{
			if (!scalingVideoView.isFullscreen() && scalingVideoView.getModeListener() != null)
			{
				scalingVideoView.setFullscreen(true);
				scalingVideoView.getModeListener().fullscreenMode();
			}
		}

		if ((finalSpan - initialSpan) < 0)
		{
			if (scalingVideoView.isFullscreen() && scalingVideoView.getModeListener() != null)
			{
				scalingVideoView.setFullscreen(false);
				scalingVideoView.getModeListener().miniscreenMode();
			}
		}

		super.onScaleEnd(detector);
		initialSpan = 0;
		finalSpan = 0;
	}

	@Override
	public boolean onScale(ScaleGestureDetector detector)
	{
		return super.onScale(detector);
	}
}
