/*
 * Plays one URL at a time, showing a Caricamento dialog while loading and keeping the URL and
 * position so the host can pause and restart playback. startVideo records the URL, installs error
 * and completion handlers and starts. onPause saves the position, and onResume reloads and seeks
 * back only if onPause had paused a playing video. Touches go to whichever scale and gesture
 * detectors are set, with a VideoTapListener-based gesture detector by default. VideoScaleListener
 * reads and flips the fullscreen flag and calls the mode listener.
 */
package com.peldatra.libreria.scalingvideoview;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.Toast;
import android.widget.VideoView;

import com.peldatra.libreria.R;
import com.peldatra.libreria.custom.caricamenti.Caricamento;
import com.peldatra.libreria.utilita.MyDebugger;

/**
 * VideoView that passes touches to optional scale and gesture detectors. It shows a loading dialog
 * from startVideo until onPrepared fires, or until an error reaches the VideoListener.
 */
public class ScalingVideoView extends VideoView implements View.OnTouchListener, MediaPlayer.OnPreparedListener
{
	private Context context;

	private ScaleGestureDetector scaleDetector = null;
	private GestureDetector gestureDetector = null;

	private VideoListener videoListener = null;
	private VideoModeListener modeListener = null;
	
	/**
	 * Made once in init and shared by every load, pause and error path.
	 */
	private Caricamento caricamento = null;

	/**
	 * Written by startVideo and onPause and read by onResume; empty until the first startVideo.
	 */
	private String lastUrl = "";
	private int lastSeek = 0;
	private boolean paused = false;
	private boolean fullscreen = false;

	public ScalingVideoView(final Context context)
	{
		super(context);
		init(context);
		setOnTouchListener(this);
		// Registering itself as prepared listener lets onPrepared close the loading dialog; a
		// later setOnPreparedListener call would replace it and leave the dialog open after
		// loading.
		setOnPreparedListener(this);
	}

	public ScalingVideoView(final Context context, final AttributeSet attrs)
	{
		super(context, attrs);
		init(context);
		setOnTouchListener(this);
		setOnPreparedListener(this);
	}

	public ScalingVideoView(final Context context, final AttributeSet attrs, final int defStyle)
	{
		super(context, attrs, defStyle);
		init(context);
		setOnTouchListener(this);
		setOnPreparedListener(this);
	}

	private void init(final Context context)
	{
		this.context = context;
		
		caricamento = new Caricamento(context);
		caricamento.setOnCancelListener(new DialogInterface.OnCancelListener()
		{
			@Override
			public void onCancel(final DialogInterface dialog)
			{
				Toast.makeText(ScalingVideoView.this.context, "Caricamento annullato.", Toast.LENGTH_LONG).show();
				// Cancelling the dialog also stops playback, so loading does not go on behind it.
				stopVideoPlayback();
			}
		});

		VideoTapListener tap = new VideoTapListener(this);
		GestureDetector gd = new GestureDetector(tap);
		gd.setOnDoubleTapListener(tap);
		setGestureDetector(gd);
	}

	public void onResume()
	{
		// True only after onPause paused a playing video; the dialog onPause showed is dismissed
		// right after start.
		if (paused)
		{
			paused = false;
			setVideoURI(Uri.parse(lastUrl));
			seekTo(lastSeek);
			start();
			caricamento.dismiss();
		}
	}
	
	public void onDestroy() 
	{
		System.out.println("DESTROY");
	}

	public void onPause()
	{
		System.out.println("PAUSE");
		if (isPlaying())
		{
			paused = true;
			lastSeek = getCurrentPosition();
			// HLS playlists restart from 0; for example, pausing a .m3u8 stream at 42000 ms stores
			// 0.
			if (lastUrl.endsWith(".m3u8"))
			{
				lastSeek = 0;
			}

			pause();
			caricamento.show();
		}
	}

	public void startVideo(final Context context, final String url)
	{
		caricamento.show();
		MyDebugger.print("PLAYING VIDEO " + url);
		lastUrl = url;
		lastSeek = 0;
		// The handlers follow videoListener as it is at this call; setting one later only takes
		// effect from the next startVideo.
		if (videoListener != null)
		{
			setOnErrorListener(new MediaPlayer.OnErrorListener()
			{
				@Override
				public boolean onError(final MediaPlayer mp, final int what, final int extra)
				{
					// onPrepared may never come, so the loading dialog is closed here.
					caricamento.dismiss();
					videoListener.onErrorListener();
					// Returning true marks the error handled, so VideoView shows no dialog of its
					// own and the completion handler is not called.
					return true;
				}
			});

			setOnCompletionListener(new MediaPlayer.OnCompletionListener()
			{
				@Override
				public void onCompletion(final MediaPlayer mp)
				{
					videoListener.onCompletionListener();
				}
			});
			videoListener.onStartListener();
		}
		else
		{
			setOnErrorListener(new MediaPlayer.OnErrorListener()
			{
				@Override
				public boolean onError(final MediaPlayer mp, final int what, final int extra)
				{
					// Built from the context passed to startVideo; the loading dialog stays up
					// until OK is pressed.
					final AlertDialog allerta = new AlertDialog.Builder(context).create();
					allerta.setTitle(getResources().getString(R.string.video_error_title));
					allerta.setMessage(getResources().getString(R.string.video_error_message));
					allerta.setButton("OK", new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(final DialogInterface dialog, final int which)
						{
							caricamento.dismiss();
							allerta.dismiss();
							stopVideoPlayback();
						}
					});
					allerta.show();
					return true;
				}
			});

			setOnCompletionListener(new MediaPlayer.OnCompletionListener()
			{
				@Override
				public void onCompletion(final MediaPlayer mp)
				{
					caricamento.dismiss();
					stopVideoPlayback();
				}
			});
		}
		// Clearing paused means an onResume after a fresh start does nothing.
		paused = false;
		setVideoURI(Uri.parse(lastUrl));
		seekTo(lastSeek);
		start();
	}

	public void stopVideoPlayback()
	{
		stopPlayback();
		clearFocus();
		clearAnimation();
		destroyDrawingCache();
	}

	public ScaleGestureDetector getScaleDetector()
	{
		return scaleDetector;
	}

	public GestureDetector getGestureDetector()
	{
		return gestureDetector;
	}

	public void setScaleDetector(final ScaleGestureDetector scaleDetector)
	{
		this.scaleDetector = scaleDetector;
	}

	public void setGestureDetector(final GestureDetector gestureDetector)
	{
		this.gestureDetector = gestureDetector;
	}

	@Override
	public boolean onTouch(final View v, final MotionEvent event)
	{
		if (scaleDetector != null)
		{
			scaleDetector.onTouchEvent(event);
		}
		if (gestureDetector != null)
		{
			gestureDetector.onTouchEvent(event);
		}
		// Every touch is consumed, so both detectors receive each whole gesture.
		return true;
	}

	public VideoListener getVideoListener()
	{
		return videoListener;
	}

	public VideoModeListener getModeListener()
	{
		return modeListener;
	}

	public boolean isFullscreen()
	{
		return fullscreen;
	}

	public void setFullscreen(final boolean fullscreen)
	{
		this.fullscreen = fullscreen;
	}

	public void setVideoListener(final VideoListener videoListener)
	{
		this.videoListener = videoListener;
	}
	
	public void setModeListener(final VideoModeListener modeListener)
	{
		this.modeListener = modeListener;
	}

	@Override
	public void onPrepared(MediaPlayer mp)
	{
		caricamento.dismiss();
	}
}
