/*
 * Ongoing player notification built on a custom RemoteViews layout. Its buttons send
 * TreCLoudPlayerService intents for next, previous, close and play/pause, and tapping its body
 * sends ACTION_RESTORE_ACTIVITY. It keeps its own progress counter, and each tick advances the bar
 * and sends ACTION_UPDATE_NOTIFICA, because RemoteViews changes only appear when the notification
 * is posted again. The play/pause listener it registers on DataManager swaps the button icon and
 * starts or stops the tick. setView fills in the texts, art and bar and starts ticking;
 * killNotifica clears the update intent and stops ticking.
 */
package it.h3g.trecloud.musica.mp3player;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.widget.RemoteViews;

import com.peldatra.libreria.utilita.MyDebugger;

import it.h3g.trecloud.R;
import it.h3g.trecloud.listeners.OnPlayPauseNotificationListener;
import it.h3g.trecloud.oggetto.Oggetto;
import it.h3g.trecloud.utility.Id;

import java.io.File;

public class PlayerNotifica extends AbstractNotifica implements Runnable{
	
	private Oggetto song;
	private Service ser;
	private int bar_progress = 0;
	private Handler handler = new Handler();
	private Intent intent;

	/****
	 * 
	 * Costruttore della notifica
	 * @param s
	 * @param oggetto
	 */
	public PlayerNotifica(Service s,Oggetto oggetto){
		
		
		song = oggetto;
		ser = s;
		
		contentView = new RemoteViews(s.getPackageName(), R.layout.notification_layout);
	    icon = R.drawable.notifica_play;
	    tickerText = "Riproduco il brano: "+song.get(Id.TITLE);
	    when = System.currentTimeMillis();
	       
		// FLAG_NO_CLEAR keeps clear-all from removing the notification.
		flags |= Notification.FLAG_NO_CLEAR;
		
		Intent restore_intent = new Intent(s, TreCLoudPlayerService.class);
		restore_intent.setAction(TreCLoudPlayerService.ACTION_RESTORE_ACTIVITY);
		// Every PendingIntent here uses request code 0 and flags 0; they differ by action, so none
		// of them replaces another.
		PendingIntent pendingIntent = PendingIntent.getService(s, 0, restore_intent, 0);
	    
		this.contentIntent = pendingIntent;
		
		// Also creates the update intent that the listener below sends, so it must run first.
		generateIntents();
		
	
		 // DataManager holds a single listener, so registering here replaces any listener set by
		 // an earlier notification.
		 DataManager.getInstance().setOnPlayPauseNotificationListener(new OnPlayPauseNotificationListener() {
			
			@Override
			public void onPlayPause(Boolean pausa) {
				
				if (pausa) {
					MyDebugger.print("NOTIFICA, SETTO IMMAGINE PAUSA");
					contentView.setImageViewResource(R.id.Image_play, android.R.drawable.ic_media_play);
					handler.removeCallbacks(PlayerNotifica.this);
					// Sends the update intent after changing the icon, so the new icon gets
					// posted.
					ser.startService(intent);
				} else {
					MyDebugger.print("NOTIFICA, SETTO IMMAGINE PLAY");
					contentView.setImageViewResource(R.id.Image_play, android.R.drawable.ic_media_pause);
					handler.removeCallbacks(PlayerNotifica.this);
					handler.postDelayed(PlayerNotifica.this, 1000);
					ser.startService(intent);
				}
			}
		});

	}
	
	@Override
	public void generateIntents(){
		
		MyDebugger.print("CREO INTENT NOTIFICA");
		
		Intent int_next = new Intent(ser, TreCLoudPlayerService.class);
		int_next.setAction(TreCLoudPlayerService.ACTION_NEXT);
		
		PendingIntent pend_next = PendingIntent.getService(ser, 0, int_next, 0);
		contentView.setOnClickPendingIntent(R.id.Image_next, pend_next);
		
		Intent int_prev = new Intent(ser, TreCLoudPlayerService.class);
		int_prev.setAction(TreCLoudPlayerService.ACTION_PREV);
		
		PendingIntent pend_prev = PendingIntent.getService(ser, 0, int_prev, 0);
		contentView.setOnClickPendingIntent(R.id.Image_prev, pend_prev);
		
		Intent int_kill = new Intent(ser, TreCLoudPlayerService.class);
		int_kill.setAction(TreCLoudPlayerService.ACTION_KILL);
		
		PendingIntent pend_kill = PendingIntent.getService(ser, 0, int_kill, 0);
		contentView.setOnClickPendingIntent(R.id.btn_close, pend_kill);
		
		
		Intent int_play = new Intent(ser, TreCLoudPlayerService.class);
		int_play.setAction(TreCLoudPlayerService.ACTION_PLAY_PAUSE);
		
		PendingIntent pend_play = PendingIntent.getService(ser, 0, int_play, 0);
		contentView.setOnClickPendingIntent(R.id.Image_play, pend_play);
		
		// Kept as a plain Intent rather than a PendingIntent, because the tick and the play/pause
		// listener send it directly.
		intent = new Intent();
		intent.setClass(ser, TreCLoudPlayerService.class);
		intent.setAction(TreCLoudPlayerService.ACTION_UPDATE_NOTIFICA);
		
	}
	
	
	/***
	 * 
	 * imposta la view
	 */
	@Override
	public void setView(Oggetto oggetto){
		this.song = oggetto;
		// The counter starts again at 0 for the new song; the bar's max is DURATA parsed as an
		// integer, so each tick advances the bar by one unit.
		bar_progress = 0;
		MyDebugger.print("TITOLO CANZONE: "+oggetto.get(Id.TITLE)+" DURATA: "+oggetto.get(Id.DURATA));
		contentView.setTextViewText(R.id.text_author,  oggetto.get(Id.AUTHOR));
		contentView.setTextViewText(R.id.text_title, oggetto.get(Id.TITLE));
		// The thumbnail is used only when THUMBNAIL_URL names an existing file; otherwise the
		// placeholder is shown.
		File f = new File(oggetto.get(Id.THUMBNAIL_URL));
		if (f.exists()) {
			contentView.setImageViewUri(R.id.image_album, Uri.parse(oggetto.get(Id.THUMBNAIL_URL)));
		} else {
			contentView.setImageViewResource(R.id.image_album, R.drawable.musica_icon_thumb);
		}
		
		contentView.setProgressBar(R.id.progressBar1, Integer.parseInt(oggetto.get(Id.DURATA)), bar_progress, false);
		
		handler.removeCallbacks(this);
		handler.postDelayed(this, 1000);
		
	}

	@Override
	public void run() {
		
		
		// For example, after 3 ticks on a song with DURATA "200", the bar shows 3 of 200.
		bar_progress = bar_progress + 1;
		MyDebugger.print("NOTIFICA, BAR PROGRESS: "+bar_progress);
		contentView.setProgressBar(R.id.progressBar1, Integer.parseInt(song.get(Id.DURATA)), bar_progress, false);
				
		handler.postDelayed(this, 1000);
		ser.startService(intent);
	}
	
	@Override
	public void killNotifica(){
		
		// Clears the visibility flag so DataManager stops forwarding play/pause here, then cancels
		// the tick.
		intent = null;
		DataManager.getInstance().notificationVisible = false;
		handler.removeCallbacks(PlayerNotifica.this);
	}

	@Override
	public void StopNotifica() {
		
		// Only stops the tick; unlike killNotifica, it leaves the update intent and the visibility
		// flag as they are.
		handler.removeCallbacks(this);
		
	}

	@Override
	public void seekTo(int seekTo) {
		
		// Only replaces the counter; the bar shows it at the next tick, so seekTo(60) followed by
		// one tick shows 61.
		bar_progress = seekTo;
		
	}



	@Override
	public int getProgress() {
		return bar_progress;
	}

	@Override
	public void setProgress(int prog) {
		// Same effect as seekTo: the new value appears at the next tick, plus one.
		bar_progress = prog;
	}

	
	
	
}
