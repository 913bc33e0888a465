/*
 * Lists artists, one row per OggettoContenitoreMusica, and reads the artist name and the remote
 * marker from the container's first song. It follows the album list but uses the oggetto_artista
 * layout, with no thumbnail or subtitle. Each row's views are cached in a Holder stored as the
 * view tag.
 */
package it.h3g.trecloud.media.musica;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import it.h3g.trecloud.HomeActivity;
import it.h3g.trecloud.R;
import it.h3g.trecloud.adapter.Holder;
import it.h3g.trecloud.oggetto.OggettoContenitoreMusica;
import it.h3g.trecloud.utility.Id;

import java.util.LinkedList;

public class ArtistaAdapter extends BaseAdapter {
	
	private HomeActivity activity;
	protected LinkedList<OggettoContenitoreMusica> listaC;
	

	public ArtistaAdapter(HomeActivity activity, LinkedList<OggettoContenitoreMusica> lista) {
		this.activity = activity;
		this.listaC = lista;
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
			View v = activity.getLayoutInflater().inflate(R.layout.oggetto_artista, null);
			holder.view=v;
			holder.titolo = (TextView) v.findViewById(R.id.oggetto_artista_titolo);
			// The title height is capped at 50 pixels, so long names cannot stretch the row.
			holder.titolo.setMaxHeight(50);
			holder.selezione = (ImageView) v.findViewById(R.id.oggetto_artista_selezione);
			holder.nuvola = (ImageView) v.findViewById(R.id.oggetto_artista_nuvola);
			convertView =  v;
			convertView.setTag(holder);

		}
		else{

			holder = (Holder) convertView.getTag();
		}
		// The first song decides the cloud icon: a URL containing "http:" marks the artist as
		// remote. getFirst needs every container to hold at least one song.
		if(listaC.get(position).getListaCanzoni().getFirst().get(Id.URL).contains("http:"))
			holder.nuvola.setVisibility(View.VISIBLE);
		holder.posizione = position;

		holder.titolo.setText(listaC.get(position).getListaCanzoni().getFirst().get(Id.AUTHOR));
		// settaView receives the holder after the position and title are set.
		listaC.get(position).settaView(activity, holder);
		return convertView;
	}
}
