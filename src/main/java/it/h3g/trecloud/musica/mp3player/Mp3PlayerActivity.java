/*
 * Player screen for the song picked by the "Song" intent extra. It forwards every button press and
 * seek to TreCLoudPlayerService as an intent carrying an action constant, and it mirrors the
 * playback position with its own tick, once per second. It registers listeners on DataManager, so
 * song changes, play/pause state and the notification closing are pushed back into the view. For a
 * streamed song (URL containing "http"), the tick advances only while the position is within the
 * buffered range from calcolaBuffer, and the loading dialog is shown otherwise. The tick is
 * stopped on pause, on back and on destroy.
 */
package it.h3g.trecloud.musica.mp3player;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.peldatra.libreria.custom.caricamenti.Caricamento;
import com.peldatra.libreria.utilita.MyDebugger;

import it.h3g.trecloud.R;
import it.h3g.trecloud.listeners.OnCanzoneCambiataListener;
import it.h3g.trecloud.listeners.OnNotificationClosedListener;
import it.h3g.trecloud.listeners.OnPlayPauseActivityListener;
import it.h3g.trecloud.oggetto.Oggetto;
import it.h3g.trecloud.utility.Controller;
import it.h3g.trecloud.utility.Id;

import java.io.File;
import java.util.Formatter;
import java.util.Locale;

public class Mp3PlayerActivity extends Activity implements Runnable{
	
	/**
	 * Runs this activity's run() tick on the main thread; callers remove the pending tick before
	 * posting a new one, so ticks do not stack.
	 */
	private Handler handler;
	
	private ImageView img_alb;
	private ImageView close;
	private ImageView prev;
	private ImageView play;
	private ImageView next;
	
	private TextView gruppo;
	private TextView titolo;
	private TextView album;
	private TextView durata;
	
	private SeekBar prog;	
	
	private Caricamento car;
	
	/**
	 * Playlist index taken from the "Song" extra; it is used to look up the song in Controller's
	 * playlist and is passed on to the service.
	 */
	int songN;
	
	/**
	 * Elapsed position shown on the seek bar, in the same units as DURATA; run() adds 1 each
	 * second, and a song change resets it to 0.
	 */
	private int progress = 0;
	private boolean onPause = true;
	/**
	 * True when the shown song's URL contains "http"; it switches both seeking and ticking to the
	 * buffered-range rules.
	 */
	private boolean canzoneCloud = false;
	
	/**
	 * Reused by stringForTime, which clears the builder before each format.
	 */
	private StringBuilder	mFormatBuilder = new StringBuilder();
	private Formatter		mFormatter = new Formatter(mFormatBuilder, Locale.getDefault());
	private int currentDurata = 0;
	
	
    @Override
    public void onCreate(Bundle savedInstanceState){
    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.mp3player_activity);
    
    	// Clears the closed flag so that DataManager pushes song and play/pause changes to this
    	// screen again.
    	DataManager.getInstance().activityClosed = false;
    	handler = new Handler();
    	
    	//variabili dall'intent
    	songN = getIntent().getExtras().getInt("Song");
    	
    	// Cancelling the loading dialog sends ACTION_KILL to the service.
    	car = new Caricamento(Mp3PlayerActivity.this);
        car.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface arg0) {
				arg0.dismiss();
				MyDebugger.print("CARICAMENTO ANNULLATO, CHIUDO ACTIVITY!");
				Intent i = new Intent(Mp3PlayerActivity.this, TreCLoudPlayerService.class);
				i.setAction(TreCLoudPlayerService.ACTION_KILL);
	    	    startService(i);	    	    
			}
		});
        
        // Views must be bound before initListener attaches click and seek handlers to them.
        init();
    	initListener();
        
    	// With "resume" set, only the given position and the view are restored, and no start
    	// intent is sent; otherwise the service receives the index and a start request.
    	if (getIntent().getExtras().getBoolean("resume")) {
    		
    		resumePlayer(getIntent().getExtras().getInt("position"), songN);
    		
    	} else {
    		
    		Handler hand2 = new Handler();
    		// After a 100 ms delay, shows the loader for a streamed song, then sends
    		// ACTION_UPDATE_CANZONE with the index before ACTION_CHANGE, so the index is sent
    		// first.
    		hand2.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					if(Controller.getInstance().playlist.get(songN).get(Id.URL).contains("http")){
		    			car.show();
		    		}
		    		Intent i = new Intent(Mp3PlayerActivity.this,TreCLoudPlayerService.class);
		    		i.putExtra("Song", songN);
		    		i.setAction(TreCLoudPlayerService.ACTION_UPDATE_CANZONE);
		    		startService(i);
		    		startPlayer();
				}
			}, 100);
    	}
    	
    	
  
    }
    
    private void resumePlayer(int posizione,int indiceCanzone){
    	
    	// Set before refreshView, which writes progress to the bar after setting its max; for
    	// example, position 90 on a 240-second song shows 90 of 240.
    	progress = posizione;
    	MyDebugger.print("ACTIVITY RESUME PLAYER, POSIZIONE: "+posizione);
    	prog.setProgress(posizione);
		onPause = false;
		refreshView(Controller.getInstance().playlist.get(indiceCanzone));
    }
    
    
    private void startPlayer(){
    	Intent intent = new Intent();
	    intent.setClass(getApplicationContext(),TreCLoudPlayerService.class);
	    intent.setAction(TreCLoudPlayerService.ACTION_CHANGE);
	    startService(intent);
	    // Marks the screen as playing without starting the tick; the tick starts when refreshView
	    // runs or when the play/pause listener reports play.
	    onPause = false;
    }
    
   
    
    /***
     * 
     * inizializza la view dell'activity
     */
    private void init(){
    	   	
    	img_alb = (ImageView)findViewById(R.id.image_album);
    	
    	close = (ImageView)findViewById(R.id.image_close);
    	
    	prog = (SeekBar)findViewById(R.id.seekBar1);
    	
    	prev = (ImageView)findViewById(R.id.but_prev);
    	play = (ImageView)findViewById(R.id.but_play);
    	next = (ImageView)findViewById(R.id.but_next);
   
    	gruppo = (TextView)findViewById(R.id.text_gruppo);
    	titolo = (TextView)findViewById(R.id.text_titolo);
    	album = (TextView)findViewById(R.id.text_album);
    	durata = (TextView)findViewById(R.id.text_durata);
    	

    	
    }
    
    /***
     *
     * inizializza i listener per l'activity
     */
    private void initListener(){
    	
    	DataManager.getInstance().setOnCanzoneCambiataListener(new OnCanzoneCambiataListener() {
			@Override
			public void onCanzoneCambiata(Oggetto song) {
				// The counter restarts at 0 before the redraw, because refreshView writes progress
				// to the bar.
				progress = 0;
				refreshView(song);
				
			}
		});
    	
    	DataManager.getInstance().setOnPlayPauseActivityListener(new OnPlayPauseActivityListener() {
			
			@Override
			public void onPlayPause(Boolean pausa) {
				// Pausing cancels the tick, and resuming reschedules it one second later; the icon
				// shows the action the next tap will perform.
				if (pausa) {
		    		onPause = true;
		    		handler.removeCallbacks(Mp3PlayerActivity.this);
		    		play.setImageResource(android.R.drawable.ic_media_play);
		    	} else {
		    		onPause = false;
		    		handler.removeCallbacks(Mp3PlayerActivity.this);
		    		handler.postDelayed(Mp3PlayerActivity.this, 1000);
		    		play.setImageResource(android.R.drawable.ic_media_pause);
		    	}
			}
		});
    	
    	DataManager.getInstance().setOnNotificationClosedListener(new OnNotificationClosedListener() {
			
			@Override
			public void onNotificationClosed() {
				MyDebugger.print("CHIUSA NOTIFICA, CHIUDO L'ACTIVITY");
				// Marks the screen closed at once so DataManager stops calling it, then finishes
				// it 100 ms later.
				DataManager.getInstance().activityClosed = true;
	    		new Handler().postDelayed(new Runnable() {
					
					@Override
					public void run() {
						MyDebugger.print("CHIUSA NOTIFICA, CHIUDO L'ACTIVITY");
						finish();
						
					}
				}, 100);
				
			}
		});
    	
        prev.setOnClickListener(new View.OnClickListener() {
	    	   
	    	   @Override
	    	   public void onClick(View v) {
	    		   
	    		   Intent intent = new Intent();
	    		   intent.setClass(getApplicationContext(),TreCLoudPlayerService.class);
	    		   intent.setAction(TreCLoudPlayerService.ACTION_PREV);
	    		   startService(intent);
	    		   onPause = false;
	    		   

	    	   }
      });
    
       prog.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {           
           
           @Override
           public void onStopTrackingTouch(SeekBar seekBar) {}
           
           @Override
           public void onStartTrackingTouch(SeekBar seekBar) {}
           
           @Override
           public void onProgressChanged(SeekBar seekBar, 
               int progr, boolean fromUser){
        	   if(fromUser){
        		  
        		   // For a streamed song, a seek is sent only when both the requested position and
        		   // the last ticked position are below the buffered amount. For example, with 80
        		   // buffered, a drag to 60 is sent, while a drag to 100 sends nothing.
        		   if (canzoneCloud) {
        			
        			   if (progr < DataManager.getInstance().calcolaBuffer() && DataManager.seekbar_progress < DataManager.getInstance().calcolaBuffer()) {

		           			Intent intent = new Intent();
		           			intent.setClass(getApplicationContext(),TreCLoudPlayerService.class);
		           			intent.putExtra(TreCLoudPlayerService.SEEK, progr);
		           			intent.setAction(TreCLoudPlayerService.ACTION_SEEK);
		           			startService(intent);
		           			// Any progress callback that setProgress triggers arrives with
		           			// fromUser false, so no second seek is sent.
		           			progress = progr;
							prog.setProgress(progress);
						}
        			   
        		   } else{

        			    Intent intent = new Intent();
	           			intent.setClass(getApplicationContext(),TreCLoudPlayerService.class);
	           			intent.putExtra(TreCLoudPlayerService.SEEK, progr);
	           			intent.setAction(TreCLoudPlayerService.ACTION_SEEK);
	           			startService(intent);
	           			progress = progr;
	           			prog.setProgress(progress);
        		   }
    
        		   
    	       }
           }
       });
    	        
	   		play.setOnClickListener(new View.OnClickListener() {
		    	   
		    	   @Override
		    	   public void onClick(View v) {
		
		    		   Intent intent = new Intent();
		    		   intent.setClass(getApplicationContext(),TreCLoudPlayerService.class);
		    		   intent.setAction(TreCLoudPlayerService.ACTION_PLAY_PAUSE);
		    		   startService(intent);
		    		   
		    		   // Toggles the local flag and the tick at once, without waiting for the
		    		   // service; the icon is changed only by the DataManager listener.
		    		   if (onPause) {
		    				onPause = false;
		    				handler.removeCallbacks(Mp3PlayerActivity.this);
		    				handler.postDelayed(Mp3PlayerActivity.this, 1000);
		    				
		    			} else {
		    				
		    				onPause = true;
		    				handler.removeCallbacks(Mp3PlayerActivity.this);
		    				
		    			}
	
		    	   }
	    });
	   		
        next.setOnClickListener(new View.OnClickListener() {
	    	   
	    	   @Override
	    	   public void onClick(View v) {

	    		   Intent intent = new Intent();
	    		   intent.setClass(getApplicationContext(),TreCLoudPlayerService.class);
	    		   intent.setAction(TreCLoudPlayerService.ACTION_NEXT);
	    		   startService(intent);
	    		   // No tick is started here; a song change reported through DataManager restarts
	    		   // it through refreshView.
	    		   onPause = false;
	    		   
	    	   }
	    });
        
        close.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			
			    Intent i = new Intent(Mp3PlayerActivity.this, TreCLoudPlayerService.class);
			    i.setAction(TreCLoudPlayerService.ACTION_KILL);
	    	    startService(i);
			}
		});
                
    }
    
    
    
    /***
     * 
     * aggiorno il view del player
     */
    public void refreshView(Oggetto s){
    	MyDebugger.print("VIEW CANZONE AGGIORNATA, DURATA: "+s.get(Id.DURATA));
    	// Resets canzoneCloud first, so a local song shown after a streamed one uses the plain
    	// tick; for a streamed song the loader appears and the buffered bar is cleared until run()
    	// fills it.
    	canzoneCloud = false;
    	if(s.get(Id.URL).contains("http")){
    		if (car != null && !car.isShowing())
				car.show();
    		prog.setSecondaryProgress(0);
    		canzoneCloud = true;
    		
    	}
	    // Album art changes only when an IMAGE path is present: an existing file is loaded by URI,
	    // otherwise the placeholder is shown; a null path leaves the previous art in place.
	    if(s.get(Id.IMAGE) != null){
	    	File f = new File(s.get(Id.IMAGE));
		    if(f.exists()){
		     	img_alb.setImageURI(Uri.parse(s.get(Id.IMAGE) ));
		    }else{
		     	img_alb.setImageDrawable(getResources().getDrawable(R.drawable.musica_icon));
		    }
		 }
	   
    	gruppo.setText(s.get(Id.AUTHOR));
    	titolo.setText(s.get(Id.TITLE));
    	album.setText(s.get(Id.ALBUM));
    	
    	MyDebugger.print("PLAYER ACTIVITY, CURRENT DURATA: "+currentDurata);
    	// DURATA sets both the duration label and the bar's max, so a value that is not numeric
    	// throws here.
    	currentDurata = Integer.parseInt(s.get(Id.DURATA));
    	MyDebugger.print("PLAYER ACTIVITY, CURRENT DURATA2: "+currentDurata);
    	durata.setText(stringForTime(currentDurata));
    	prog.setMax(currentDurata);
    	prog.setProgress(progress);
    	// Reschedules the tick one second after the redraw, removing any tick still pending.
    	handler.removeCallbacks(this);
    	handler.postDelayed(this, 1000);
    	
    	
     
   }
    
    /**
     * Takes seconds: 3725 gives "1:02:05" and 125 gives "02:05".
     */
    private String stringForTime(int timeSec){
    	
    	
        int totalSeconds = timeSec;
        // Hours are not wrapped, so 90000 gives "25:00:00".
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;

        // Formatter appends to the shared builder, so without this reset each call would return
        // all earlier results as well.
        mFormatBuilder.setLength(0);
        if ( hours > 0)
            return mFormatter.format("%d:%02d:%02d", hours, minutes, seconds).toString();
        else
            return mFormatter.format("%02d:%02d", minutes, seconds).toString();
    
   }
    
    @Override
	public void onBackPressed() {
    	// Marks the screen closed and stops the tick before the default back handling runs.
    	DataManager.getInstance().activityClosed = true;
    	handler.removeCallbacks(this);
		super.onBackPressed();
		// On API 14 and later, finish() is also called explicitly.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
			this.finish();
	}

    @Override
    public void onDestroy(){
    	
    	// Dismisses the loader so the dialog does not outlive the activity.
    	if(car.isShowing())car.dismiss();
    	handler.removeCallbacks(this);
    	super.onDestroy();
    	this.finish();
    
    }

	@Override
	public void run() {
		
			// The secondary bar shows the buffered amount, and the position advances only while
			// progress is at most that amount. For example, with 80 buffered, progress 80 becomes
			// 81, while progress 81 stalls and shows the loader unless songBuffer has reached 100.
			if (canzoneCloud) {
				prog.setSecondaryProgress(DataManager.getInstance().calcolaBuffer());
				if (progress <= DataManager.getInstance().calcolaBuffer()) {
					if (car.isShowing())
						car.dismiss();
					progress = progress + 1;
					prog.setProgress(progress);
					DataManager.seekbar_progress = progress;
				} else if (!car.isShowing() && DataManager.songBuffer < 100)
					car.show();
			} else {
				// A local song advances unconditionally, one unit per tick.
				progress = progress + 1;
				prog.setProgress(progress);
				DataManager.seekbar_progress = progress;
			}
			
			// Reposts itself in both branches, so only removeCallbacks stops the tick.
			handler.postDelayed(this, 1000);

	
	}
	
	/***
	 * 
	 * mostra il caricamento
	 */
	public void showCaricamento(){
		// Shows the loader only if it exists and is not already visible; hideCaricamento keeps the
		// dialog so it can be shown again.
		if (car != null && !car.isShowing())
			car.show();
	}
	
	/***
	 * 
	 * nasconde il caricamento
	 */
	public void hideCaricamento(){
		if (car != null && car.isShowing())
			car.hide();
	}

    
 
  
}
