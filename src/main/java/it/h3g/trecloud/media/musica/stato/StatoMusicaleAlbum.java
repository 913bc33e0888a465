/*
 * Lists a music library grouped by album in a ListView. Outside selection mode, a tap on an album
 * swaps the same ListView over to that album's songs and reveals a shuffle bar labelled with the
 * album name. Taps and long taps are passed to the activity's current state along with the row's
 * Holder. Tapping a song sets the controller's playlist before it plays. Subclasses supply the
 * album list through getLista and implement carica and elimina.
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
import it.h3g.trecloud.media.musica.AlbumAdapter;
import it.h3g.trecloud.media.musica.CanzoniAdapter;
import it.h3g.trecloud.oggetto.Oggetto;
import it.h3g.trecloud.oggetto.OggettoContenitoreMusica;
import it.h3g.trecloud.utility.Controller;
import it.h3g.trecloud.utility.Id;

import java.util.Collections;
import java.util.LinkedList;

public abstract class StatoMusicaleAlbum extends StatoMusicale{

	/**
	 * Set by costruisciti and used by the subclasses' carica and elimina, so costruisciti must run
	 * before either of them.
	 */
	HomeActivity activity;
	
	/**
	 * Shuffle bar found in the activity layout. It is hidden while albums are listed and shown
	 * once an album is opened.
	 */
	private LinearLayout shuf = null;
	
	@Override
	public void costruisciti(final HomeActivity activity, final ListView view) {
		this.activity = activity;
		shuf=(LinearLayout) activity.findViewById(R.id.layout_shuffle);
		shuf.setVisibility(View.GONE);

		// The adapter shows getLista in order, so a ListView position indexes straight into that
		// list.
		adapter = new AlbumAdapter(activity,getLista());
		view.setAdapter(adapter);
		
		view.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, final View arg1, int arg2,
					long arg3) {
				final OggettoContenitoreMusica album = getLista().get(arg2);
				// In selection mode a tap only passes the album to the state and does not open it.
				if(activity.getStato().isSelezionato())
					activity.getStato().click(activity, album,(Holder)arg1.getTag());
				else{

					shuf.setVisibility(View.VISIBLE);

					((TextView)shuf.findViewById(R.id.text_shuffle)).setText(album.get(Id.ALBUM));
					((ImageView)shuf.findViewById(R.id.button_shuffle)).setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							// The shuffle acts on a copy set as playlist, so the shown songs keep
							// their order, then plays its first song. The Holder passed is the tag
							// of the tapped album row, not of a song row.
							Controller.getInstance().playlist = new LinkedList<Oggetto>(album.getListaCanzoni());
							Collections.shuffle(Controller.getInstance().playlist);
							activity.getStato().click(activity, Controller.getInstance().playlist.getFirst(), 
									(Holder)arg1.getTag());
						}
					});

					// Replaces the adapter and both listeners on the same ListView. Nothing here
					// restores the album list, so costruisciti must be called again to show it.
					adapter = new CanzoniAdapter(activity,album.getListaCanzoni());
					view.setAdapter(adapter);
					view.setOnItemClickListener(new OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> arg0, View arg1,
								int arg2, long arg3) {
							Oggetto oggetto = album.getListaCanzoni().get(arg2);
							// Unlike the shuffle, this sets the playlist to the album's own list,
							// in the order shown.
							Controller.getInstance().playlist = album.getListaCanzoni();
							activity.getStato().click(activity, oggetto,(Holder)arg1.getTag());
						}
					});
					view.setOnItemLongClickListener(new OnItemLongClickListener() {

						@Override
						public boolean onItemLongClick(AdapterView<?> arg0,
								View arg1, int arg2, long arg3) {
							Oggetto oggetto = album.getListaCanzoni().get(arg2);
							activity.getStato().longClick(activity, oggetto, (Holder)arg1.getTag());
							// Returning true consumes the long tap, so no plain tap follows it.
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
				OggettoContenitoreMusica album = getLista().get(arg2);
				activity.getStato().longClick(activity, album,(Holder) arg1.getTag());
				// Redraws the long-tapped row after the state has handled it.
				arg1.invalidate();
				return true;
			}
		});
	}
	
	protected abstract LinkedList<OggettoContenitoreMusica> getLista();
	
}
