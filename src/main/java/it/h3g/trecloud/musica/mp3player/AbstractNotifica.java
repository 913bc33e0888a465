/*
 * Declares the player notification's contract: building its click intents, showing a song,
 * stopping or removing its per-second updates, and reading or moving its progress counter.
 */
package it.h3g.trecloud.musica.mp3player;

import android.app.Notification;

import it.h3g.trecloud.oggetto.Oggetto;

/***
 * 
 * Classe astratta notifica per il player
 */
public abstract class  AbstractNotifica extends Notification{
		
	
	public abstract void generateIntents();
	
	public abstract void setView(Oggetto song);
	
	public abstract void killNotifica();
	
	public abstract void StopNotifica();
	
	public abstract void seekTo(int position);
	
	public abstract int getProgress();
	
	public abstract void setProgress(int prog);

	

}
