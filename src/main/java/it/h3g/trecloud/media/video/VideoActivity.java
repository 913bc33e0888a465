/*
 * Plays one video full screen, with a header and footer bars that slide in on touch and slide out
 * after a pause. Subclasses supply the item and its buttons: concludiCreazione calls settaOggetto,
 * reads the item's URL, then calls settaTasti. onResume reloads the URI and seeks to the saved
 * position, and onPause saves that position and stops playback. The activity is its own Runnable:
 * compari posts it on the handler, and run hides the bars through scompari.
 */
package it.h3g.trecloud.media.video;

import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.peldatra.libreria.custom.caricamenti.Caricamento;
import com.peldatra.libreria.utilita.AlertUtility;
import com.peldatra.libreria.utilita.MyDebugger;
import com.peldatra.libreria.videocontroller.CustomController;

import it.h3g.trecloud.R;
import it.h3g.trecloud.WydeoActivity;
import it.h3g.trecloud.oggetto.Oggetto;
import it.h3g.trecloud.utility.Id;

public abstract class VideoActivity extends WydeoActivity implements Runnable {

	/**
	 * Milliseconds the bars stay up after the last touch or show.
	 */
	protected static final int	DELAY	= 2000;

	private String						url		= "";
	/**
	 * Handler() binds to the looper of the thread that builds the activity, the main thread, so
	 * run and scompari touch views on the UI thread.
	 */
	protected Handler					handler	= new Handler();
	/**
	 * Static, so one saved position is shared by every instance. onPause stores it, onResume seeks
	 * to it, and onDestroy resets it to 0 when the screen is closing (not when it is recreated).
	 */
	private static int				seek	= 0;

	protected abstract void settaTasti();

	protected abstract void settaOggetto();

	protected TextView						nome;
	protected ImageView						tastoSx;
	protected ImageView						tastoDx;
	protected ImageView						tastoCx;

	protected View								header;
	protected View								footer1;
	protected View								footer2;
	protected LinearLayout				footer3;

	public VideoView							video;
	protected Oggetto							oggetto;

	private Caricamento					caricamento;
	protected CustomController	cm;

	@Override
	protected int setLayout() {
		return R.layout.video_activity;
	}

	@Override
	protected void init() {
		nome = (TextView) findViewById(R.id.video_nome);
		tastoSx = (ImageView) findViewById(R.id.video_tasto_sx);
		tastoDx = (ImageView) findViewById(R.id.video_tasto_dx);
		tastoCx = (ImageView) findViewById(R.id.video_tasto_cx);

		header = findViewById(R.id.video_header);
		footer1 = findViewById(R.id.video_footer);
		footer2 = findViewById(R.id.video_footer_2);
		footer3 = (LinearLayout) findViewById(R.id.video_footer_3);

		// The CustomController is bound to this VideoView and added to footer3, so it slides in
		// and out with the bars.
		video = (VideoView) findViewById(R.id.video_video);
		video.setKeepScreenOn(true);
		caricamento = new Caricamento(VideoActivity.this);
		cm = new CustomController(VideoActivity.this, R.layout.custom_video_controller);
		cm.setVideo(video);
		footer3.addView(cm);
	}

	@Override
	protected void initListener() {
		// Returning true consumes each touch, so every touch only shows the bars or extends their
		// timer.
		video.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				compari(false);
				return true;
			}
		});

		video.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				// Finishing on completion ends the screen when playback reaches the end.
				finish();
			}
		});

		video.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				// Runs once the media is prepared, so the controller's seek bar can read the
				// duration. It also dismisses the loading dialog shown for remote URLs.
				cm.updateSeekListener();
				caricamento.dismiss();
			}
		});

		video.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {

				// Returning false below makes VideoView also call the completion listener, which
				// finishes the activity too.
				AlertUtility.getInstance().showAlert(VideoActivity.this, getString(R.string.si_verificato_un_errore_), new AlertUtility.OnAlertButtonClick() {
					@Override
					public void onClick() {
						finish();
					}
				});
				return false;
			}
		});

		// When the user cancels the loading dialog, playback stops and the screen closes.
		caricamento.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				Toast.makeText(VideoActivity.this, R.string.caricamento_annullato, Toast.LENGTH_LONG).show();
				video.stopPlayback();
				finish();
			}
		});
	}

	@Override
	protected void concludiCreazione() {
		settaOggetto();
		// Must run after settaOggetto, which sets oggetto.
		url = oggetto.get(Id.URL);
		MyDebugger.print("URL " + url);
		// settaTasti runs after url is set and reads the same oggetto. compari(true) then shows
		// the bars at start and schedules the first hide.
		settaTasti();

		compari(true);
	}

	@Override
	protected void onDestroy() {
		if (isFinishing())
			seek = 0;
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		// The URI is set again on each resume because onPause calls stopPlayback, which releases
		// the player. Example: pausing at 45000 ms saves seek=45000, and the next resume reloads
		// the URI and seeks there.
		if (video != null) {
			MyDebugger.print("STARTING VIDEO...");
			video.setVideoURI(Uri.parse(url));
			video.seekTo(seek);
			video.requestFocus();
			// The loading dialog is shown only for URLs starting with "http", which includes
			// "https", so local files start without it.
			if (url.startsWith("http")) {
				caricamento.show();
			}
			video.start();
		}
		super.onResume();
	}

	@Override
	protected void onPause() {
		if (video != null) {
			MyDebugger.print("PAUSING VIDEO...");
			// The position must be read before stopPlayback, which resets the player.
			seek = video.getCurrentPosition();
			video.stopPlayback();
		}
		super.onPause();
	}

	protected void scompari() {
		// Runs only when the bars are visible. The views are set to GONE only when an animation
		// ends, so they stay on screen while sliding out.
		if (footer1.getVisibility() == View.VISIBLE) {
			Animation slide_up_out = AnimationUtils.loadAnimation(VideoActivity.this, R.anim.slide_up_out);
			Animation slide_down_out = AnimationUtils.loadAnimation(VideoActivity.this, R.anim.slide_down_out);

			// The same listener is on both animations, so onAnimationEnd fires once for each.
			// Setting GONE twice changes nothing.
			Animation.AnimationListener l = new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					footer1.setVisibility(View.GONE);
					footer2.setVisibility(View.GONE);
					footer3.setVisibility(View.GONE);
					header.setVisibility(View.GONE);
				}
			};

			slide_down_out.setAnimationListener(l);
			slide_up_out.setAnimationListener(l);

			footer1.startAnimation(slide_down_out);
			footer2.startAnimation(slide_down_out);
			footer3.startAnimation(slide_down_out);
			header.startAnimation(slide_up_out);
		}
	}

	/**
	 * Example: a touch at t=0 with the bars hidden slides them in, and they hide at t=2000. A
	 * touch at t=1500 finds them visible and skips the animation, so the hide moves to t=3500.
	 */
	protected void compari(boolean ever) {
		// Shows the bars when hidden, or always when ever is true.
		if (footer1.getVisibility() == View.GONE || ever) {
			Animation slide_up_in = AnimationUtils.loadAnimation(VideoActivity.this, R.anim.slide_up_in);
			Animation slide_down_in = AnimationUtils.loadAnimation(VideoActivity.this, R.anim.slide_down_in);

			// Views are made VISIBLE before their animations start, since an animation on a GONE
			// view is not drawn.
			footer1.setVisibility(View.VISIBLE);
			footer2.setVisibility(View.VISIBLE);
			footer3.setVisibility(View.VISIBLE);
			header.setVisibility(View.VISIBLE);

			footer1.startAnimation(slide_up_in);
			footer2.startAnimation(slide_up_in);
			footer3.startAnimation(slide_up_in);
			header.startAnimation(slide_down_in);
		}
		// Every call moves the hide to DELAY (2000 ms) later, removing the one already pending.
		handler.removeCallbacks(VideoActivity.this);
		handler.postDelayed(VideoActivity.this, DELAY);
	}

	@Override
	public void run() {
		scompari();
	}
}
