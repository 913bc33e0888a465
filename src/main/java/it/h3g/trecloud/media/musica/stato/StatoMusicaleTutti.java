/*
 * Base for states that show a flat song list in a ListView, with a shuffle bar above it.
 * costruisciti must run first: it stores the activity and the list, builds a CanzoniAdapter over
 * the subclass's getLista(), and wires shuffle, tap and long press to the activity's current
 * state. Because each handler looks up activity.getStato() at event time, events go to whichever
 * state is active at that moment. Tap and shuffle set Controller's playlist before delegating, so
 * the state's click sees the list to play from.
 */
package it.h3g.trecloud.media.musica.stato;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import it.h3g.trecloud.HomeActivity;
import it.h3g.trecloud.R;
import it.h3g.trecloud.adapter.Holder;
import it.h3g.trecloud.media.musica.CanzoniAdapter;
import it.h3g.trecloud.oggetto.Oggetto;
import it.h3g.trecloud.utility.Controller;

import java.util.Collections;
import java.util.LinkedList;

public abstract class StatoMusicaleTutti extends StatoMusicale{
	
	protected HomeActivity activity;
	protected ListView listview;
	private LinearLayout shuf = null;

	@Override
	public void costruisciti(HomeActivity activity,ListView list) {
		this.activity = activity;
		this.listview = list;
		shuf = (LinearLayout) activity.findViewById(R.id.layout_shuffle);
		shuf.setVisibility(View.VISIBLE);
		adapter = new CanzoniAdapter(activity,getLista());
		TextView tv =(TextView) activity.findViewById(R.id.text_shuffle);
		tv.setText("Tutti i brani");
		ImageView button = (ImageView) shuf.findViewById(R.id.button_shuffle);
		button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Needed because getFirst on an empty shuffled copy would throw.
				if (getLista() == null || getLista().size() == 0)
					return;
				// playlist is a copy of getLista(), so the shuffle leaves the displayed list, which
				// taps index by position, in its order.
				Controller.getInstance().playlist = new LinkedList<Oggetto>(getLista());
				Collections.shuffle(Controller.getInstance().playlist);
				activity.getStato().click(activity, Controller.getInstance().playlist.getFirst(), 
						(Holder) v.getTag());
				
			}
		});
		list.setAdapter(adapter);
		list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View view, int arg2, long i) { 
				activity.getStato().longClick(activity, getLista().get(arg2), 
						(Holder) view.getTag());
				view.invalidate();
				// Returning true consumes the long press, so the tap listener does not also fire.
				return true;
			}
		});
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Unlike shuffle, the playlist here is the displayed list itself, so its order
				// matches the row positions.
				Controller.getInstance().playlist = getLista();
				activity.getStato().click(activity, getLista().get(position), 
						(Holder) view.getTag());
				
			}
		});
	}
	
	/**
	 * Supplies the list that is shown and played; it is read again on each event, so changes to it
	 * are seen on the next tap.
	 */
	protected abstract LinkedList<Oggetto> getLista();
	
}
