package it.h3g.trecloud.listeners;

import it.h3g.trecloud.oggetto.Oggetto;

/**
 * Listener per notificare che la traccia corrente è cambiata.
 *
 */
public interface OnCanzoneCambiataListener 
{
	/**
	 * Passa l'oggeto della canzone da usare come nuova traccia corrente
	 * @param oggetto
	 */
	public void onCanzoneCambiata(Oggetto oggetto);
}
