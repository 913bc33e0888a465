/*
 * Process-wide singleton that holds the current song and play/pause state, and passes changes on
 * to listeners registered by the player screen and the notification. Setting the song calls the
 * song-change listener unless activityClosed is true. Setting play/pause calls the activity
 * listener under the same rule, and calls the notification listener only while notificationVisible
 * is true. The static seekbar_progress and songBuffer hold the screen's elapsed position and the
 * buffered percentage, which calcolaBuffer turns into song units. resetDataManager drops the
 * instance, so the next getInstance builds one with no listeners and default flags, while the
 * static counters keep their values.
 */
package it.h3g.trecloud.musica.mp3player;

import com.peldatra.libreria.utilita.MyDebugger;

import it.h3g.trecloud.listeners.OnCanzoneCambiataListener;
import it.h3g.trecloud.listeners.OnNotificationClosedListener;
import it.h3g.trecloud.listeners.OnPlayPauseActivityListener;
import it.h3g.trecloud.listeners.OnPlayPauseNotificationListener;
import it.h3g.trecloud.oggetto.Oggetto;
import it.h3g.trecloud.utility.Id;

public class DataManager {
	
	private static DataManager instance = null;
	
	private OnCanzoneCambiataListener onCanzoneCambiataListener;
	private OnPlayPauseActivityListener onPlayPauseActivityListener;
	private OnPlayPauseNotificationListener onPlayPauseNotificationListener;
	private OnNotificationClosedListener onNotificationClosedListener;
	
	private Oggetto canzoneCorrente;
	
	/**
	 * Last position written by the player screen's tick; the seek check reads it to decide whether
	 * a user seek falls inside the buffered range.
	 */
	public static int seekbar_progress = 0;
	/**
	 * Read as a percentage of the current song that is buffered; the player screen shows its
	 * loader only while this is below 100.
	 */
	public static int songBuffer = 0;
	
	public boolean onPause = true;
	public boolean notificationVisible = false;
	
	/**
	 * Set true when the player screen goes away, so that song and play/pause changes are no longer
	 * pushed to its listeners; the screen's onCreate sets it back to false.
	 */
	public boolean activityClosed = false;
	
	private DataManager(){
		
	}
	
	public static DataManager getInstance(){
		if (instance == null) {
			instance = new DataManager();
		}
		return instance;
	}
	
	/**
	 * Converts songBuffer from a percentage into units of the song's DURATA. For example, DURATA
	 * "200" gives 2.0, and with songBuffer 40 this becomes 80.0, truncated to 80. It needs a
	 * current song whose DURATA parses as an integer.
	 */
	public int calcolaBuffer(){
		double progpercent = Integer.parseInt(canzoneCorrente.get(Id.DURATA) ) / 100D;
		double buffer = songBuffer;
		double update =  progpercent * buffer;
		int updateint = (int) update;
		MyDebugger.print("CANZONE: "+canzoneCorrente.get(Id.TITLE)+canzoneCorrente.get(Id.DURATA));
		return updateint;
	}
	
	
	public Oggetto getCanzoneCorrente() {
		return canzoneCorrente;
	}
	/**
	 * Stores the song before notifying, so a listener that calls getCanzoneCorrente already sees
	 * the new song.
	 */
	public void setCanzoneCorrente(Oggetto canzoneCorrente) {
		this.canzoneCorrente = canzoneCorrente;
		if (onCanzoneCambiataListener != null && !activityClosed)
			this.onCanzoneCambiataListener.onCanzoneCambiata(canzoneCorrente);
		
	}
	public OnCanzoneCambiataListener getOnCanzoneCambiataListener() {
		return onCanzoneCambiataListener;
	}
	public void setOnCanzoneCambiataListener(OnCanzoneCambiataListener onCanzoneCambiataListener) {
		this.onCanzoneCambiataListener = onCanzoneCambiataListener;
	}
	
	public void setPlayPause(Boolean pausa){
		this.onPause = pausa;
		if (onPlayPauseActivityListener != null && !activityClosed)
			this.onPlayPauseActivityListener.onPlayPause(pausa);
		if (onPlayPauseNotificationListener != null && notificationVisible)
			this.onPlayPauseNotificationListener.onPlayPause(pausa);
	}
	
	public OnPlayPauseActivityListener getOnPlayPauseActivityListener() {
		return onPlayPauseActivityListener;
	}

	public void setOnPlayPauseActivityListener(	OnPlayPauseActivityListener onPlayPauseActivityListener) {
		this.onPlayPauseActivityListener = onPlayPauseActivityListener;
	}

	public OnPlayPauseNotificationListener getOnPlayPauseNotificationListener() {
		return onPlayPauseNotificationListener;
	}

	public void setOnPlayPauseNotificationListener(	OnPlayPauseNotificationListener onPlayPauseNotificationListener) {
		this.onPlayPauseNotificationListener = onPlayPauseNotificationListener;
	}
	
	/**
	 * Clears visibility before calling the closed listener, which the player screen uses to finish
	 * itself; after this, play/pause changes stop reaching the notification.
	 */
	public void setNotificationClosed(){
		notificationVisible = false;
		this.onNotificationClosedListener.onNotificationClosed();
	}

	public OnNotificationClosedListener getOnNotificationClosedListener() {
		return onNotificationClosedListener;
	}

	public void setOnNotificationClosedListener(OnNotificationClosedListener onNotificationClosedListener) {
		this.onNotificationClosedListener = onNotificationClosedListener;
	}
	
	public static void resetDataManager(){
		instance = null;
	}

}
