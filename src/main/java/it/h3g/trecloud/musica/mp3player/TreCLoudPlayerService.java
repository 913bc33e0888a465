/*
 * Runs the music player in the background. Activities and notifications send it intents whose
 * action selects a command, and it keeps one MediaPlayer, the index of the current song in the
 * shared Controller playlist, and the notification shown while playing. Changing song goes through
 * playNextSong, which resets or creates the player, sets the URL as source and calls prepareAsync.
 * onPrepared then starts playback and shows or refreshes the notification, and onCompletion moves
 * to the next entry or stops after the last one. Play state lives in static flags, DataManager
 * carries play/pause, buffer and notification state, and closePlayer releases everything before
 * resetService restores the starting values.
 */
package it.h3g.trecloud.musica.mp3player;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnBufferingUpdateListener;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnInfoListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.os.Build;
import android.os.IBinder;

import com.peldatra.libreria.caching.OnFileDownloadedListener;
import com.peldatra.libreria.custom.caricamenti.CaricamentoProgressivoDialog;
import com.peldatra.libreria.threadpool.ScaricaFileProgressivoPoolNoDialog;
import com.peldatra.libreria.threadpool.ThreadPool;
import com.peldatra.libreria.utilita.MyDebugger;
import com.peldatra.libreria.utilita.ToastUtility;

import it.h3g.trecloud.AlertActivity;
import it.h3g.trecloud.AlertCloudErrorActivity;
import it.h3g.trecloud.WydeoActivity;
import it.h3g.trecloud.oggetto.Oggetto;
import it.h3g.trecloud.utility.Controller;
import it.h3g.trecloud.utility.Id;

import java.io.File;
import java.io.IOException;

/**
 * 
 * @description service che gestisce la riproduzione della playlist
 *              e la notifica del lettore.
 * 
 */
public class TreCLoudPlayerService extends Service
		implements OnCompletionListener, OnPreparedListener, OnErrorListener,
		OnInfoListener

{
	/**
	 * Seek command; the SEEK extra carries the position in seconds.
	 */
	public static final String ACTION_SEEK = "trecloud.mp3.player.action.SEEK";
	
	public static final String ACTION_PLAY_PAUSE = "trecloud.mp3.player.action.PLAY_PAUSE";
	
	public static final String ACTION_NEXT = "trecloud.mp3.player.action.NEXT";
	
	public static final String ACTION_PREV = "trecloud.mp3.player.action.PREV";
	
	public static final String ACTION_KILL = "trecloud.mp3.player.action.KILL";
	
	/**
	 * Only moves canzoneAttuale to the "Song" extra; playback changes on the next command that
	 * loads a song.
	 */
	public static final String ACTION_UPDATE_CANZONE = "trecloud.mp3.player.action.UPDATE_CANZONE";
	
	public static final String ACTION_NOTIFY = "trecloud.mp3.player.action.NOTIFY";
	
	public static final String ACTION_RESTORE_ACTIVITY = "trecloud.mp3.player.action.RESTORE_ACTIVITY";
	
	public static final String ACTION_UPDATE_NOTIFICA = "trecloud.mp3.player.action.UPDATE_NOTIFICA";
	
	/**
	 * Starts the song at canzoneAttuale from the beginning, whatever the current state.
	 */
	public static final String ACTION_CHANGE = "trecloud.mp3.player.action.CHANGE";

	/**
	 * Downloads the current song into the music folder and then closes the player.
	 */
	public static final String ACTION_DOWNLOAD_SONG = "trecloud.mp3.player.action.DOWNLOAD_SONG";
	
	public static final String SEEK ="seek";
	
	public static final String SONG = "SONG";
	
	private PreparePlayer pp;
	
	private static final int NOTIFICATION_ID = 666;
	
	/**
	 * True while audio is playing; processPlayPauseRequest uses it to choose between pausing and
	 * resuming.
	 */
	private static boolean play = false;
	
	/**
	 * Index of the current song in Controller's playlist. Every play, next, previous and download
	 * command reads it, so it must stay within the playlist's bounds.
	 */
	public static int canzoneAttuale = 0;
	
	private NotificationManager mNotificationManager;
	
	private AbstractNotifica mNotification = null;

	private MediaPlayer mPlayer = null;
	
	/**
	 * True when the current song's URL contains http; onCompletion then checks that the stream
	 * buffer reached 100 before treating the end as real.
	 */
	private boolean cloud = false;
	
	/**
	 * True once a song has been started, and false again after the last song ends or the player is
	 * closed. It decides whether play resumes the existing player or loads a song first.
	 */
	public static boolean playerRunning = false;
	
	/**
	 * Compared with the extra code in onError to pick the cloud error screen; the calls made
	 * inside this class pass 0.
	 */
	private int errorePlayer = Integer.MIN_VALUE;
	
	/**
	 * crea un mediaplayer se non c'è gia'
	 * 
	 */
	void createMediaPlayerIfNeeded()
		{
			// Listeners are attached only when a new player is built; reset on an existing player
			// returns it to the idle state so a new source can be set.
			if (mPlayer == null)
				{
					mPlayer = new MediaPlayer();
					mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
					
					mPlayer.setOnPreparedListener(this);
					mPlayer.setOnCompletionListener(this);
					mPlayer.setOnErrorListener(this);
					mPlayer.setOnInfoListener(this);

				}
			else
				mPlayer.reset();
		}
	
	/**
	 * 
	 * @description azzero tutto cio che è stato creato fino ad oggi
	 * 
	 */
	public void resetService()
		{
			MyDebugger.print("RESETTO IL SERVICE");
			mNotification = null;
			// Fetched again so that later notify and cancel calls still have a manager after a
			// reset.
			mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			// Dropping the reference makes the next createMediaPlayerIfNeeded build a fresh
			// player, which is needed after closePlayer has released this one.
			mPlayer = null;
			canzoneAttuale = 0;
			play = false;
			playerRunning = false;
		}

	/**
	 * 
	 * prende il services per le notifiche
	 * 
	 */
	@Override
	public void onCreate()
		{
			mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			
			MyDebugger.print("SERVICE ON CREATE!");
		}

	/**
	 * receiver di comandi, i vari comandi sono mandati per intent al service
	 * che cosi li elabora
	 * 
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
		{
			// Each command is an intent action; any action not listed here is ignored.
			String action = intent.getAction();
			
			if(action.equals(ACTION_PLAY_PAUSE))
				processPlayPauseRequest();
			else if (action.equals(ACTION_NEXT))
				processNextRequest();
			else if (action.equals(ACTION_CHANGE))
				processChangeRequest();
			else if (action.equals(ACTION_PREV))
				processPrevRequest();
			else if (action.equals(ACTION_SEEK))
				processSeekRequest(intent.getExtras().getInt(SEEK));
			else if(action.equals(ACTION_NOTIFY))
				processNotify();
			else if(action.equals(ACTION_KILL))
				closePlayer();
			else if(action.equals(ACTION_UPDATE_CANZONE))
				canzoneAttuale = intent.getExtras().getInt("Song");
			else if(action.equals(ACTION_DOWNLOAD_SONG))
				{
					MyDebugger.print("RICEVUTA ACTION DOWNLOAD SONG");
					processDownloadSong();
				}
			else if(action.equals(ACTION_UPDATE_NOTIFICA))
				{
					MyDebugger.print("RICEVUTA ACTION NOTIFICA");
					// Re-posting under the same id replaces the shown notification, so RemoteViews
					// changes made by the progress tick become visible.
					mNotificationManager.notify(NOTIFICATION_ID, mNotification);
				}
			else if(action.equals(ACTION_RESTORE_ACTIVITY))
				processRestoreRequest();
			
			// If the system kills the service, it is not recreated until another command arrives.
			return START_NOT_STICKY;
		}

	/**
	 * 
	 * @description processa la richiesta di download del file
	 * 
	 */
	private void processDownloadSong()
		{
			final String titolo = Controller.getInstance().playlist.get(canzoneAttuale).get(Id.TITLE);
			
			// The file is named after the song title, inside the music folder.
			String destinazione = WydeoActivity.MUSIC_DIR+"/"+titolo+".mp3";
			
			// A title containing path parts such as "../" could point outside the music folder;
			// such downloads are refused and the player closes.
			if(!isInsideDir(WydeoActivity.MUSIC_DIR+"/", destinazione))
				{
					MyDebugger.print("ERRORE DOWNLOAD");
					ToastUtility.getInstance().showToast(TreCLoudPlayerService.this, "Errore durante il download del brano: "+titolo);
					
					closePlayer();
					return;
				}
			
			ScaricaFileProgressivoPoolNoDialog sca = new ScaricaFileProgressivoPoolNoDialog(null, Controller.getInstance().playlist.get(canzoneAttuale).get(Id.URL), destinazione, true);
			
			sca.setOnFileDownloadedListener(new OnFileDownloadedListener()
				{

					@Override
					public void onFileDownloaded()
						{
							MyDebugger.print("DOWNLOAD COMPLETATO");
							ToastUtility.getInstance().showToast(TreCLoudPlayerService.this, "Il brano: "+titolo+" \u00cb stato scaricato.");
						}

					@Override
					public void onDownloadStarted(CaricamentoProgressivoDialog caricamento)
						{
							MyDebugger.print("DOWNLOAD AVVIATO");
							ToastUtility.getInstance().showToast(TreCLoudPlayerService.this, "il download del brano "+titolo+" \u00cb stato avviato");
						}

					@Override
					public void onDownloadError()
						{
							MyDebugger.print("ERRORE DOWNLOAD");
							ToastUtility.getInstance().showToast(TreCLoudPlayerService.this, "Errore durante il download del brano: "+titolo);
						}
					
				});
			// The download runs on the thread pool, and the listener reports its start, end and
			// failure with toasts.
			ThreadPool.getInstance().push(sca);
			
			// The player closes right away, without waiting for the download.
			closePlayer();
		}

	private static boolean isInsideDir(String dir, String path)
		{
			try
				{
					// Canonical paths resolve "." and ".." parts and links, so the check compares
					// real locations.
					String base = new File(dir).getCanonicalPath();
					// Without the trailing separator, a base of /music would also accept
					// /music2/a.mp3.
					if(!base.endsWith(File.separator))
						base += File.separator;
					return new File(path).getCanonicalPath().startsWith(base);
				}
			catch (IOException e)
				{
					// A path that cannot be resolved counts as outside the folder.
					return false;
				}
		}

	/**
	 * 
	 * @description riavvia l'activity, via intent
	 * 
	 */
	void processRestoreRequest()
		{
			// Only acts when the player screen was closed; the screen then resumes at the current
			// song and at the notification's elapsed seconds.
			if(DataManager.getInstance().activityClosed)
				{
					Intent in = new Intent(this, Mp3PlayerActivity.class);
					in.putExtra("Song", canzoneAttuale);
					in.putExtra("resume", true);
					in.putExtra("position", mNotification.getProgress());
					
					MyDebugger.print("LANCIATO INTENT RESTORE ACTIVITY, EXTRA CANZONE: "+in.getExtras().getInt("Song")+" POSIZIONE: "+mNotification.getProgress());
					
					// Required because an activity started from a service has no task of its own.
					in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(in);
				}
		}
	
	/**
	 * 
	 * @description esegue o non esegue playRequest o pauseRequest a seconda
	 * 
	 */
	void processPlayPauseRequest()
		{
			// Three cases: while playing it pauses, while paused with a loaded song it resumes the
			// same player, and when idle it loads and starts the current song. setPlayPause gets
			// true for paused and false for playing.
			if(play)
				{
					processPauseRequest();
					
					play = false;
					
					DataManager.getInstance().setPlayPause(true);
				}
			else
				{
					if(playerRunning)
						{
							processPlayRequest();
							
							play = true;
							
							DataManager.getInstance().setPlayPause(false);
						}
					else /* player inattivo */
						{
							// The flags are set at once, although sound starts only when
							// onPrepared runs.
							playNextSong();
							playerRunning = true;
							play = true;
							
							DataManager.getInstance().setPlayPause(false);
						}
				}
		}

	/**
	 * 
	 * @description ogni volta che si cambia canzone, nello stato di riposo, dobbiamo ripartire
	 * 
	 */
	private void processChangeRequest()
		{
			// Sets the flags before loading, as processPlayPauseRequest does for an idle player.
			playerRunning = true;
			play = true;
			playNextSong();
		}

	/**
	 * 
	 * fa partire la riproduzione
	 * 
	 */
	void processPlayRequest()
		{
			MyDebugger.print("PLAY");
			
			mPlayer.start();
		}

	/**
	 * 
	 * mette in pausa la riproduzione del mediaplayer
	 * 
	 */
	void processPauseRequest()
		{
			MyDebugger.print("PAUSE");
			
			mPlayer.pause();
		}

	/**
	 * 
	 * passa alla traccia successiva
	 */
	void processNextRequest()
		{
			// Reports paused while the next song prepares; onPrepared reports playing again.
			DataManager.getInstance().setPlayPause(true);
			
			MyDebugger.print("CAnzone Attuale: "+canzoneAttuale+" Numero CAnzoni: "+Controller.getInstance().playlist.size());
			
			// At the last song the index stays put and that song restarts: with 5 songs and
			// canzoneAttuale 4, song 4 reloads.
			if (canzoneAttuale != Controller.getInstance().playlist.size()-1)
				{
					MyDebugger.print("NEXT");
					canzoneAttuale ++;
					playNextSong();
				}
			else
				playNextSong();
			
		}
	
	/**
	 *
	 * torna alla traccia precedente
	 */
	void processPrevRequest()
		{
			DataManager.getInstance().setPlayPause(true);
			
			MyDebugger.print("CAnzone Attuale: "+canzoneAttuale+" Numero CAnzoni: "+Controller.getInstance().playlist.size());
			
			// At the first song there is nothing before it, so that song restarts from the
			// beginning.
			if(canzoneAttuale == 0)
				playNextSong();
			else
				{
					canzoneAttuale --;
					playNextSong();
					
					MyDebugger.print("PREV");
				}
		}

	/**
	 * 
	 * sposta la riproduzione alla posizione richiesta (in secondi) e aggiorna la notifica
	 * 
	 */
	void processSeekRequest(int seekTo)
		{
			MyDebugger.print("Seek to " + seekTo);

			if (playerRunning)
				{
					// The request is in seconds and MediaPlayer works in milliseconds, so 90
					// becomes 90000; the notification bar gets the seconds.
					mPlayer.seekTo(seekTo * 1000);

					if (DataManager.getInstance().notificationVisible)
						mNotification.seekTo(seekTo);
				}
			else
				{
					// With playerRunning false, this starts loading the current song when play is
					// false, and the seek is then applied to that player.
					processPlayPauseRequest();
					mPlayer.seekTo(seekTo * 1000);
					playerRunning = true;
					
					if (DataManager.getInstance().notificationVisible)
						mNotification.seekTo(seekTo);
				}

		}

	/**
	 *
	 * mostra la notifica del lettore
	 */
	void processNotify()
		{
			MyDebugger.print("Notify");
			
			// Set before building, so later songs refresh this notification instead of creating a
			// new one.
			DataManager.getInstance().notificationVisible = true;
			
			generateNotification();
		}

	/**
	 * avvia la riproduzione della canzone corrente della playlist
	 */
	void playNextSong()
		{
				MyDebugger.print("PROSSIMA CANZONE: "+canzoneAttuale+" URL CANZONE: "+Controller.getInstance().playlist.get(canzoneAttuale).get(Id.URL));
			
				createMediaPlayerIfNeeded();
				
				// Reset for each song; only URLs that contain http are treated as streamed.
				cloud = false;
				
				DataManager.seekbar_progress = 0;
				DataManager.songBuffer = 0; //azzero il buffer
				
				if(Controller.getInstance().playlist.get(canzoneAttuale).get(Id.URL).contains("http")) //cloud
					{
						MyDebugger.print("CANZONE CLOUD!");
						cloud = true;
						
						// For a stream, the player's own buffering percentage goes into
						// DataManager.songBuffer, which onCompletion compares with 100.
						mPlayer.setOnBufferingUpdateListener(new OnBufferingUpdateListener()
							{
								
								@Override
								public void onBufferingUpdate(MediaPlayer mp, int percent)
									{
										MyDebugger.print("AGGIORNO BUFFER AUDIO, PERCENTUALE = "+percent);
										
										DataManager.songBuffer = percent;
									}
							});
					}
				
				boolean sorgente = false;
				try
					{
						if(pp != null)
							pp.cancel(true); //interrompo un precedente download!
						
						// The URL string is passed as is, so the player streams http sources and
						// opens local ones by path.
						mPlayer.setDataSource(Controller.getInstance().playlist.get(canzoneAttuale).get(Id.URL));
						sorgente = true;
					}
				catch (IllegalStateException e)
					{
						e.printStackTrace();
					}
				catch (IllegalArgumentException e)
					{
						e.printStackTrace();
					}
				catch (IOException e)
					{
						e.printStackTrace();
					}
					
				// Without a source the player stays idle, where prepareAsync throws: the song is
				// reported as not loaded instead.
				if(sorgente)
					mPlayer.prepareAsync();
				else
					onError(mPlayer, 0, 0);
		}

	/**
	 * 
	 * chiamato ad ogni cambio della traccia, in prepared facciamo partire quella nuova
	 * 
	 */
	@Override
	public void onPrepared(MediaPlayer player)
		{
			MyDebugger.print("-----------------------------------------------------------------------");
			MyDebugger.print("--MEDIAPLAYER ONPREPARED--");
			MyDebugger.print("--CANZONE ATTUALE: "+canzoneAttuale+"--");
			MyDebugger.print("--URL CANZONE: "+Controller.getInstance().playlist.get(canzoneAttuale).get(Id.URL)+"--");
			MyDebugger.print("--NOME CANZONE: "+Controller.getInstance().playlist.get(canzoneAttuale).get(Id.TITLE)+"--");
			MyDebugger.print("--ALBUM CANZONE: "+Controller.getInstance().playlist.get(canzoneAttuale).get(Id.ALBUM)+"--");
			MyDebugger.print("--AUTORE CANZONE: "+Controller.getInstance().playlist.get(canzoneAttuale).get(Id.AUTHOR)+"--");
			MyDebugger.print("--DURATA CANZONE: "+Controller.getInstance().playlist.get(canzoneAttuale).get(Id.DURATA)+"--");
			MyDebugger.print("--DIMENSIONE LISTA: "+Controller.getInstance().playlist.size()+"--");
			
			MyDebugger.print("-----------------------------------------------------------------------");
			
			player.start(); //parte il player!
			
			// play mirrors the started player, including when a song starts automatically after
			// the previous one ends.
			play = true;
			
			DataManager.getInstance().setCanzoneCorrente(Controller.getInstance().playlist.get(canzoneAttuale));
			
			// The first prepared song builds the notification through processNotify; later songs
			// refresh the existing one.
			if(DataManager.getInstance().notificationVisible)
				updateNotification(Controller.getInstance().playlist.get(canzoneAttuale));
			else
				processNotify();
			
			DataManager.getInstance().setPlayPause(false);
		}

	/**
	 * 
	 * gestisce il cambio della traccia finita
	 * 
	 * 
	 */
	@Override
	public void onCompletion(MediaPlayer player)
		{
			// A stream whose buffer stopped below 100 percent ended because data ran out, not
			// because the song was over, so it is reported as an error.
			if(cloud && (DataManager.songBuffer < 100))
				{
					MyDebugger.print("IL BUFFER NON E' ARRIVATO ALLA FINE, ERRORE");
					
					onError(player, 0, 0);
				}
			else
				{
					MyDebugger.print("CANZONE COMPLETATA");
					
					// After the last song the player stops and both flags go false, so the next
					// play/pause reloads that last song.
					if(canzoneAttuale == Controller.getInstance().playlist.size()-1)
						{
							MyDebugger.print("Ultima CAnZONe DELLA LISTA, FERMO TUTTO.");
							
							DataManager.getInstance().setPlayPause(true);
							
							mPlayer.stop();
							
							playerRunning = false;
							play = false;
						}
						else
							{
								canzoneAttuale ++;
								playNextSong();
							}
				}
		}

	/**
	 * 
	 * @description aggiorna la notifica setta la progressbar a 0
	 *              e aggiorna la traccia notificata
	 * 
	 */
	void updateNotification(Oggetto song)
		{
			MyDebugger.print("NOTIFICA CREATA PER LA CANZONE: "+song.get(Id.TITLE));
			
			// Set to zero first so the new song's bar starts empty; setView then fills in the song
			// and restarts the tick.
			mNotification.setProgress(0);
			mNotification.setView(song);
			mNotificationManager.notify(NOTIFICATION_ID, mNotification);
		}

	/**
	 * 
	 * genera le informazioni della notifica
	 * 
	 */
	private void generateNotification()
		{
			// Ice Cream Sandwich and later get PlayerNotifica; earlier systems get the
			// plain-layout PlayerNotificaStandard.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
				mNotification = new PlayerNotifica(this, Controller.getInstance().playlist.get(canzoneAttuale));
			else
				mNotification = new PlayerNotificaStandard (this, Controller.getInstance().playlist.get(canzoneAttuale));
			
			// setView fills in the song and starts the progress tick before the first notify.
			mNotification.setView(Controller.getInstance().playlist.get(canzoneAttuale));
			
			MyDebugger.print("TITOLO CANZONE NOTIFICA: "+Controller.getInstance().playlist.get(canzoneAttuale).get(Id.TITLE));
			
			mNotificationManager.notify(NOTIFICATION_ID, mNotification);
		}
	
	/**
	 * 
	 * mostra l'avviso di errore: per l'errore del player cloud apre
	 * la schermata dedicata passando la canzone corrente.
	 * 
	 */
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra)
		{	
			MyDebugger.print("MEDIAPLAYER ON ERROR, WHAT: "+what+" EXTRA: "+extra);
			
			// The calls from playNextSong and onCompletion pass 0 for extra, so they open
			// AlertActivity.
			if(extra == errorePlayer)
				{
					DataManager.getInstance().setPlayPause(true);
					
					Intent dialogIntent = new Intent(getBaseContext(), AlertCloudErrorActivity.class);
					dialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					dialogIntent.putExtra("Song", canzoneAttuale);
					getApplication().startActivity(dialogIntent);
				}
			else
				{
					DataManager.getInstance().setPlayPause(true);
					
					Intent dialogIntent = new Intent(getBaseContext(), AlertActivity.class);
					dialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					getApplication().startActivity(dialogIntent);
				}
			
			// Returning true marks the error as handled, so MediaPlayer does not also call
			// onCompletion.
			return true;
		}
	
	@Override
	public void onDestroy()
		{
			MyDebugger.print("SERVICE ONDESTROY!");
			
			super.onDestroy();
		}
	
	/**
	 *
	 * chiude il media player
	 * 
	 */
	private void closePlayer()
		{
			MyDebugger.print("CHIUDO IL PLAYER");
			
			if (mPlayer != null)
				{
					// reset before release returns the player to idle; resetService later drops
					// the released object.
					mPlayer.reset();
					mPlayer.release();
					
					MyDebugger.print("NOTIFICATION VISIBLE: "+DataManager.getInstance().notificationVisible);
				}
			
			if(DataManager.getInstance().notificationVisible)
				{
					// Stops the progress tick before the notification is removed, so no later tick
					// re-posts it.
					mNotification.killNotifica();
					mNotificationManager.cancel(NOTIFICATION_ID);
				}
		
			DataManager.getInstance().setNotificationClosed();
			
			// Runs last because it nulls mNotification, which the steps above still need.
			resetService();
		}

	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra)
		{
			// Returning false means info events are not handled here.
			return false;
		}

	@Override
	public IBinder onBind(Intent arg0)
		{
			// No binding: the service is driven only through startService intents.
			return null;
		}
	
}
