/*
 * Lists a music library grouped by artist in a ListView. Outside selection mode, a tap on an
 * artist swaps the same ListView over to that artist's songs and shows a shuffle bar labelled with
 * the artist's author value. Taps and long taps are forwarded to the activity's current state with
 * the row's Holder. Tapping a song sets the controller's playlist before it plays. Subclasses
 * provide the artist list via getLista and implement carica and elimina.
 */
package it.h3g.trecloud.media.musica.stato;

import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import it.h3g.trecloud.HomeActivity;
import it.h3g.trecloud.R;
import it.h3g.trecloud.adapter.Holder;
import it.h3g.trecloud.media.musica.ArtistaAdapter;
import it.h3g.trecloud.media.musica.CanzoniAdapter;
import it.h3g.trecloud.oggetto.Oggetto;
import it.h3g.trecloud.oggetto.OggettoContenitoreMusica;
import it.h3g.trecloud.utility.Controller;
import it.h3g.trecloud.utility.Id;

import java.util.Collections;
import java.util.LinkedList;

public abstract class StatoMusicaleArtisti extends StatoMusicale{

	/**
	 * Stored by costruisciti. The subclasses' carica and elimina depend on it, so costruisciti
	 * must be called first.
	 */
	HomeActivity activity;
	
	/**
	 * Shuffle bar from the activity layout. It is hidden on build and made visible when an artist
	 * is opened.
	 */
	private LinearLayout shuf = null;
	
	@Override
	public void costruisciti(final HomeActivity activity,final ListView view) {
		this.activity = activity;
		// Positions in the ListView map directly onto getLista, since the adapter shows that list
		// in order.
		adapter = new ArtistaAdapter(activity,getLista());
		view.setAdapter(adapter);
		shuf=(LinearLayout) activity.findViewById(R.id.layout_shuffle);
		shuf.setVisibility(View.GONE);
		view.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, final View arg1, int arg2,
					long arg3) {
				final OggettoContenitoreMusica artista = getLista().get(arg2);
				// While selecting, the tap goes to the state with the artist and does not drill
				// in.
				if(activity.getStato().isSelezionato())
					activity.getStato().click(activity, artista,(Holder)arg1.getTag());
				else{
					shuf.setVisibility(View.VISIBLE);

					((TextView)shuf.findViewById(R.id.text_shuffle)).setText(artista.get(Id.AUTHOR));
					((ImageView)shuf.findViewById(R.id.button_shuffle)).setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							// The shuffle acts on a copy set as playlist, so the shown songs keep
							// their order, then plays its first song. The Holder passed is the tag
							// of the tapped artist row.
							Controller.getInstance().playlist = new LinkedList<Oggetto>(artista.getListaCanzoni());
							Collections.shuffle(Controller.getInstance().playlist);
							activity.getStato().click(activity, Controller.getInstance().playlist.getFirst(), 
									(Holder)arg1.getTag());
						}
					});
					
					// The same ListView gets a new adapter and new listeners. The artist list
					// comes back only through another costruisciti call.
					adapter = new CanzoniAdapter(activity,artista.getListaCanzoni());
					view.setAdapter(adapter);
					view.setOnItemClickListener(new OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> arg0, View arg1,
								int arg2, long arg3) {
							Oggetto oggetto = artista.getListaCanzoni().get(arg2);
							// The playlist becomes the artist's own song list in displayed order,
							// not a shuffled copy.
							Controller.getInstance().playlist = artista.getListaCanzoni();
							activity.getStato().click(activity, oggetto,(Holder)arg1.getTag());
						}
					});
					view.setOnItemLongClickListener(new OnItemLongClickListener() {

						@Override
						public boolean onItemLongClick(AdapterView<?> arg0,
								View arg1, int arg2, long arg3) {
							Oggetto oggetto = artista.getListaCanzoni().get(arg2);
							activity.getStato().longClick(activity, oggetto, (Holder)arg1.getTag());
							// Returns true to consume the long tap, so it does not also fire a
							// plain tap.
							return true;
						}
					});


				}
			}
		});
		view.setOnItemLongClickListener(new OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				OggettoContenitoreMusica artista = getLista().get(arg2);
				activity.getStato().longClick(activity, artista,(Holder) arg1.getTag());
				// Redraws the row once the state has handled the long tap.
				arg1.invalidate();
				return true;
			}
		});
	}
	
	protected abstract LinkedList<OggettoContenitoreMusica> getLista();
	
}
