/*
 * Lists single songs, one Oggetto per row, in the same oggetto_musica layout the album list uses.
 * Unlike the album and artist lists, it reads each song directly. Every bind resets the thumbnail
 * to the default music icon before the song's own settaView fills the row.
 */
package it.h3g.trecloud.media.musica;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import it.h3g.trecloud.HomeActivity;
import it.h3g.trecloud.R;
import it.h3g.trecloud.adapter.Holder;
import it.h3g.trecloud.oggetto.Oggetto;
import it.h3g.trecloud.utility.Id;

import java.util.LinkedList;

public class CanzoniAdapter extends BaseAdapter {
	
	private HomeActivity activity;
	/**
	 * The caller's list is stored by reference, so getCount and getView follow changes made to it.
	 */
	protected LinkedList<Oggetto> listaC;
	

	public CanzoniAdapter(HomeActivity activity, LinkedList<Oggetto> listaC) {
		this.activity = activity;
		this.listaC = listaC;
	}

	@Override
	public int getCount() {
		return listaC.size();
	}

	@Override
	public Object getItem(int position) {
		return listaC.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		final Holder holder;
		if(convertView==null){


			holder = new Holder();
			View v = activity.getLayoutInflater().inflate(R.layout.oggetto_musica, null);
			holder.view=v;

			holder.titolo = (TextView) v.findViewById(R.id.oggetto_musica_titolo);
			holder.sottotitolo = (TextView) v.findViewById(R.id.oggetto_musica_sottotitolo);
			holder.thumb = (ImageView) v.findViewById(R.id.oggetto_musica_thumb);
			holder.selezione = (ImageView) v.findViewById(R.id.oggetto_musica_selezione);
			holder.trasparenza = (LinearLayout) v.findViewById(R.id.oggetto_musica_trasparenza);
			holder.nuvola = (ImageView) v.findViewById(R.id.oggetto_musica_cloud);
			convertView =  v;
			convertView.setTag(holder);

		}
		else{

			holder = (Holder) convertView.getTag();
		}

		// A URL containing "http:" marks the song as remote and shows the cloud icon.
		if(listaC.get(position).get(Id.URL).contains("http:"))
			holder.nuvola.setVisibility(View.VISIBLE);
		holder.posizione = position;
		
		// The placeholder is set on every bind, so a recycled row keeps the previous song's image
		// only if settaView puts one back.
		holder.thumb.setImageDrawable(activity.getResources().getDrawable(R.drawable.musica_icon_thumb));
		
		// settaView runs last, after the position is stored in the holder.
		listaC.get(position).settaView(activity, holder);

		return convertView;
	}


}
