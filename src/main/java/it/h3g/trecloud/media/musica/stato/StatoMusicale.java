/*
 * Abstract contract for a music list screen: costruisciti binds the shared adapter to a ListView,
 * while carica and elimina act on selected songs.
 */
package it.h3g.trecloud.media.musica.stato;

import android.widget.BaseAdapter;
import android.widget.ListView;

import it.h3g.trecloud.HomeActivity;

public abstract class StatoMusicale {

	protected BaseAdapter adapter;
	
	public abstract void costruisciti(HomeActivity activity, ListView view);
	
	public abstract void carica();
	
	public abstract void elimina();
	
}
