/*
 * Builds the player notification from a plain layout and keeps its progress bar moving while a
 * song plays. setView fills in title, author and album art for a song, then restarts a
 * once-per-second tick on the handler. Each run advances the counter, redraws the bar and sends
 * ACTION_UPDATE_NOTIFICA to the player service, which re-posts the notification so the change
 * appears. A listener registered with DataManager stops the tick on pause and restarts it on
 * resume. The service reads and sets the counter through getProgress, setProgress and seekTo, and
 * stops the tick with StopNotifica or killNotifica.
 */
package it.h3g.trecloud.musica.mp3player;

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

public class PlayerNotificaStandard extends AbstractNotifica
	implements Runnable
	{
		/**
		 * Elapsed seconds shown on the bar: run adds one per tick, setView resets it to 0, and
		 * seekTo and setProgress overwrite it.
		 */
		private int bar_progress = 0;
		/**
		 * Created with the object, so the ticks run on the looper of the thread that builds the
		 * notification.
		 */
		private Handler handler = new Handler();
		private Service ser;
		/**
		 * Intent that run sends to the service on every tick; generateIntents builds it and
		 * killNotifica clears it.
		 */
		private Intent intent;
		private Oggetto song;
		
		public PlayerNotificaStandard(Service service, Oggetto song)
			{
				this.song = song;
				this.ser = service;
				
				contentView = new RemoteViews(service.getPackageName(), R.layout.standard_notification_layout);
				
				icon = R.drawable.notifica_play;
				tickerText = "Riproduco il brano: "+song.get(Id.TITLE);
				when = System.currentTimeMillis();
				
				// The user cannot swipe the notification away while the player owns it.
				flags |= android.app.Notification.FLAG_NO_CLEAR;
				
				Intent restore_intent = new Intent(service, TreCLoudPlayerService.class);
				restore_intent.setAction(TreCLoudPlayerService.ACTION_RESTORE_ACTIVITY);
				
				// Tapping the notification sends ACTION_RESTORE_ACTIVITY back to the service,
				// which reopens the player screen if it was closed.
				PendingIntent pendingIntent = PendingIntent.getService(service, 0, restore_intent, 0);
				contentIntent = pendingIntent;
				
				DataManager.getInstance().setOnPlayPauseNotificationListener(new OnPlayPauseNotificationListener() {
					
					@Override
					public void onPlayPause(Boolean pausa)
						{
							 if(pausa)
								 handler.removeCallbacks(PlayerNotificaStandard.this);
							 else
								 {
									// Removing first keeps a second resume from starting a
									// parallel tick chain that would advance the bar twice a
									// second.
									handler.removeCallbacks(PlayerNotificaStandard.this);
									handler.postDelayed(PlayerNotificaStandard.this, 1000);
								 }
								
							
						}
					
				  });
				
				// Must stay last: run reads intent, so it has to exist before setView schedules
				// the first tick.
				generateIntents();
			}
		
		/**
		 *
		 * @description aggiorna la notifica con i dati della nuova canzone
		 *
		 */
		@Override
		public void setView(Oggetto song)
			{
				this.song = song;
				
				MyDebugger.print("NOTIFICA, CAMBIO CANZONE, DURATA: "+song.get(Id.DURATA));
				bar_progress = 0;
				
				MyDebugger.print("TITOLO CANZONE: "+song.get(Id.TITLE));
				contentView.setTextViewText(R.id.text_author, song.get(Id.AUTHOR));
				contentView.setTextViewText(R.id.text_title, song.get(Id.TITLE));
				
				// Album art is used only when the thumbnail path names an existing local file;
				// otherwise a built-in icon is shown.
				File f = new File(song.get(Id.THUMBNAIL_URL));
				if(f.exists())
					contentView.setImageViewUri(R.id.image_album, Uri.parse(song.get(Id.THUMBNAIL_URL)));
				else
					contentView.setImageViewResource(R.id.image_album, R.drawable.musica_icon_thumb);
				
				// The bar's maximum is the song's duration: with DURATA "180" and progress 60, the
				// bar is one third full. parseInt throws if DURATA is not an integer string.
				contentView.setProgressBar(R.id.progressBar1, Integer.parseInt(song.get(Id.DURATA)), bar_progress, false);
				
				handler.removeCallbacks(this);
				handler.postDelayed(this, 1000);
			}
		
		/**
		 *
		 * @description aggiorna la progressbar
		 *
		 */
		@Override
		public void run()
			{
				bar_progress ++;
				
				contentView.setProgressBar(R.id.progressBar1, Integer.parseInt(song.get(Id.DURATA)), bar_progress, false);
				// Reposting itself keeps the chain at one tick per second until a removeCallbacks
				// stops it.
				handler.postDelayed(this, 1000);
				
				// The service re-posts the notification on receiving this intent, because changing
				// contentView alone does not refresh what is shown.
				ser.startService(intent);
				
				MyDebugger.print("AGGIORNO LA PROGRESSBAR, DURATA CANZONE: "+song.get(Id.DURATA)+" PROGRESSO: "+bar_progress);
			}

		/**
		 *
		 * @description dismette la notifica, resetantola
		 *
		 */
		@Override
		public void killNotifica()
			{
				intent = null;
				DataManager.getInstance().notificationVisible = false;
				handler.removeCallbacks(this);
			}

		/**
		 *
		 * @description ferma l'aggiornamento della progressbar
		 *
		 */
		@Override
		public void StopNotifica()
			{
				handler.removeCallbacks(this);
			}

		/**
		 *
		 * @param seekTo
		 * setta l'indice della progress bar in base al seek
		 */
		@Override
		public void seekTo(int seekTo)
			{
				MyDebugger.print("NOTIFICA, SEEK TO: "+seekTo);
				// The value is in seconds, because the service passes the seek position before
				// converting it to milliseconds; the next tick continues counting from here.
				bar_progress = seekTo;
			}

		@Override
		public void generateIntents()
			{
				intent = new Intent();
				
				intent.setClass(ser, TreCLoudPlayerService.class);
				intent.setAction(TreCLoudPlayerService.ACTION_UPDATE_NOTIFICA);
			}

		@Override
		public int getProgress()
			{
				return bar_progress;
			}

		@Override
		public void setProgress(int prog)
			{
				bar_progress=prog;
			}
		
		
	}
