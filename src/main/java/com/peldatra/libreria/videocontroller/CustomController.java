/*
 * Builds a playback control bar for a VideoView. It inflates a layout into itself and wires a
 * play/pause button, 5-second back and forward buttons and a seek bar to the attached video. A
 * video must be attached with setVideo before any button is pressed or updateSeekListener is
 * called, because every listener and run read it. updateSeekListener starts a once-per-second loop
 * on the Handler, in which run pushes the current position into setProgress and reposts itself
 * until stopHandler removes it. stringForTime reuses one shared buffer for every time label.
 */
package com.peldatra.libreria.videocontroller;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.peldatra.libreria.R;

import java.util.Formatter;
import java.util.Locale;

public class CustomController extends LinearLayout implements Runnable {

    /**
     * Created in setView; it schedules this object's run method every DELAY_SEEK milliseconds.
     */
    private Handler handler = null;
    private LinearLayout root = null;
    private ImageView play = null;
    private ImageView prv = null;
    private ImageView nxt = null;
    private SeekBar seekBar = null;
    private TextView tempoTotale = null;
    private TextView tempoCorrente = null;
    /**
     * Null until setVideo is called.
     */
    private VideoView video = null;
    private Context context = null;
    private LinearLayout linear;

    /**
     * Milliseconds between progress refreshes.
     */
    private static final int DELAY_SEEK = 1000;


    /**
     * Backing buffer for mFormatter; it is cleared before each format so labels do not pile up.
     */
    private StringBuilder mFormatBuilder;

    private Formatter mFormatter;




    public CustomController(Context context) {
        super(context);

        this.context = context;

        linear = (LinearLayout) ((LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.controller, null);

        setView();

    }

    /**
     * The given layout must have a LinearLayout root and the same view ids that setView looks up,
     * or the casts and lookups there fail.
     */
    public CustomController(Context context,int idlayout) {
        super(context);

        this.context = context;


        linear = (LinearLayout) ((LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(idlayout,null);

        setView();

    }

    /**
     * Inflation constructor used when the view is declared in XML; it uses the default controller
     * layout.
     */
    public CustomController(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;
        linear = (LinearLayout) ((LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.controller, null);

        setView();

    }

    private void setView() {

        mFormatBuilder = new StringBuilder();
        mFormatter = new Formatter(mFormatBuilder, Locale.getDefault());

        root = this;

        System.out.println("CustomController.setView()");

        // Must run before the findViewById calls, since those search this view's children.
        root.addView(linear);

        play = (ImageView) findViewById(R.id.controller_play_pausa);
        prv = (ImageView) findViewById(R.id.controller_indietro);
        nxt = (ImageView) findViewById(R.id.controller_avanti);
        seekBar = (SeekBar) findViewById(R.id.controller_seek);
        tempoTotale = (TextView) findViewById(R.id.controller_tempo_totale);
        tempoCorrente = (TextView) findViewById(R.id.controller_tempo);

        initListener();

        handler = new Handler();

        // Starts in the selected state, which the play listener treats as playing.
        play.setSelected(true);

    }


    public void setVideo(VideoView vid) {
        this.video = vid;
    }

    /**
     * Needs a known duration. The seek bar max is the duration in milliseconds, so progress values
     * are direct seekTo positions, and the first refresh runs one DELAY_SEEK later.
     */
    public void updateSeekListener() {
        // init seek bar
        handler.postDelayed(this, DELAY_SEEK);
        tempoTotale.setText(stringForTime(video.getDuration()));

        seekBar.setMax(video.getDuration());

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            public void onStopTrackingTouch(SeekBar seekBar) {

            }

            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // setProgress from run also fires this callback with fromUser false; without the
                // check, every tick would seek the video.
                if (fromUser) {
                    video.seekTo(progress);
                }
            }
        });
    }

    private void initListener() {

        play.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // Toggles playback, and the play view's selected state mirrors whether the video
                // is playing.
                if (video.isPlaying()) {
                    System.out.println("pausa");
                    video.pause();
                    play.setSelected(false);
                } else {
                    video.start();
                    play.setSelected(true);
                }

            }
        });

        // Jumps 5000 ms back from the current position.
        prv.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                int pos = video.getCurrentPosition();
                pos -= 5000;
                video.seekTo(pos);
            }
        });

        // Jumps 5000 ms forward from the current position.
        nxt.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                int pos = video.getCurrentPosition();
                pos += 5000;
                video.seekTo(pos);

            }
        });

    }

    /**
     * The secondary progress marks the buffered point. For example, 40 percent of a 200000 ms
     * video gives 80000. Multiplying before dividing keeps that precision.
     */
    public void setProgress(int progress) {
        seekBar.setProgress(progress);
        // Buffered position in milliseconds, derived from the buffer percentage
        int bufferedPosition = (video.getBufferPercentage() * video
                .getDuration()) / 100;
        seekBar.setSecondaryProgress(bufferedPosition);
        tempoCorrente.setText(stringForTime(progress));
    }

    public void show() {
        this.setVisibility(View.VISIBLE);
    }

    public void hide() {
        this.setVisibility(View.GONE);
    }

    /**
     * For example, 3725000 ms gives 3725 s, shown as 1:02:05, while 65000 ms has no hours and is
     * shown as 01:05.
     */
    private String stringForTime(int timeMs) {
        int totalSeconds = timeMs / 1000;

        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;

        // Formatter appends to the builder, so it is emptied first.
        mFormatBuilder.setLength(0);
        return hours > 0 ? mFormatter.format("%d:%02d:%02d", hours, minutes,
                seconds).toString() : mFormatter.format("%02d:%02d", minutes,
                seconds).toString();
    }

    /**
     * Drops any pending run callback, which ends the refresh loop.
     */
    public void stopHandler() {
        if (handler != null) {
            handler.removeCallbacks(this);
        }
    }

    /**
     * Reposts itself each time, so it repeats until stopHandler is called.
     */
    public void run() {
        setProgress(video.getCurrentPosition());
        handler.postDelayed(this, DELAY_SEEK);
    }

    /**
     * Also sets the view's minimum height in pixels.
     */
    public void setPlayResource(int idResource) {
        play.setImageResource(idResource);
        play.setMinimumHeight(500);
    }

    public void setPrevResource(int idResource) {
        prv.setImageResource(idResource);
        prv.setMinimumHeight(50);
    }

    public void setNextResource(int idResource) {
        nxt.setImageResource(idResource);
        nxt.setMinimumHeight(50);
    }

}
