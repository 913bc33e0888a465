/*
 * Lists music albums, one row per OggettoContenitoreMusica, and reads every shown value from the
 * container's first song: album name as title, author as subtitle, a cloud icon for remote songs,
 * and a thumbnail. Row views are reused through a Holder kept in the view tag, and each bind ends
 * by handing the holder to the container's settaView.
 */
package it.h3g.trecloud.media.musica;

import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peldatra.libreria.utilita.MyDebugger;

import it.h3g.trecloud.HomeActivity;
import it.h3g.trecloud.R;
import it.h3g.trecloud.adapter.Holder;
import it.h3g.trecloud.oggetto.OggettoContenitoreMusica;
import it.h3g.trecloud.utility.Controller;
import it.h3g.trecloud.utility.Id;

import java.io.File;
import java.util.LinkedList;

public class AlbumAdapter extends BaseAdapter {

	private HomeActivity activity;
	protected LinkedList<OggettoContenitoreMusica> listaC;

	public AlbumAdapter(HomeActivity activity, LinkedList<OggettoContenitoreMusica> lista) {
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
		// IDs are plain positions, so they shift when the list changes.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		final Holder holder;
		// A new row inflates the layout once and caches its child views in the Holder; a recycled
		// row reuses that Holder without looking the views up again.
		if(convertView==null){


			holder = new Holder();
			View v = activity.getLayoutInflater().inflate(R.layout.oggetto_musica, null);
			holder.view=v;
			holder.titolo = (TextView) v.findViewById(R.id.oggetto_musica_titolo);
			holder.sottotitolo = (TextView) v.findViewById(R.id.oggetto_musica_sottotitolo);
			holder.thumb = (ImageView) v.findViewById(R.id.oggetto_musica_thumb);
			holder.trasparenza = (LinearLayout) v.findViewById(R.id.oggetto_musica_trasparenza);
			holder.selezione = (ImageView) v.findViewById(R.id.oggetto_musica_selezione);
			holder.nuvola = (ImageView) v.findViewById(R.id.oggetto_musica_cloud);
			convertView =  v;
			convertView.setTag(holder);
		}
		else{

			holder = (Holder) convertView.getTag();
		}


		holder.posizione = position;
		// getFirst requires each container to hold at least one song; an empty song list throws
		// NoSuchElementException here.
		holder.titolo.setText(listaC.get(position).getListaCanzoni().getFirst().get(Id.ALBUM));
		holder.sottotitolo.setText(listaC.get(position).getListaCanzoni().getFirst().get(Id.AUTHOR));

		MyDebugger.print("ALBUM ADAPTER, SCARICO THUMBNAIL PER L'ALBUM: " +listaC.get(position).getListaCanzoni().getFirst().get(Id.AUTHOR) + " LINK IMMAGINE " + listaC.get(position).getListaCanzoni().getFirst().get(Id.THUMBNAIL_URL));

		// Any song URL containing "http:" is treated as remote and shows the cloud icon.
		if(listaC.get(position).getListaCanzoni().getFirst().get(Id.URL).contains("http:"))
			holder.nuvola.setVisibility(View.VISIBLE);
		
		final String thumb_url = listaC.get(position).getListaCanzoni().getFirst().get(Id.THUMBNAIL_URL);
		File f = new File(thumb_url);
		
		File cacheDir = activity.getBaseContext().getExternalCacheDir();
		// The cached thumbnail name joins author and album with an underscore and replaces spaces,
		// so author "Some Band" and album "Live Set" give Some_Band_Live_Set in the external cache
		// directory.
		final File thumbPath = new File(cacheDir+"/"+(listaC.get(position).getListaCanzoni().getFirst().get(Id.AUTHOR) + "_" + listaC.get(position).getListaCanzoni().getFirst().get(Id.ALBUM)).replaceAll(" ", "_")) ;

		// Either a local thumbnail file or a cached copy counts as already available, and the one
		// that exists is shown.
		if(f.exists() || thumbPath.exists() ){
			holder.thumb.setImageURI(Uri.parse(f.exists() ? thumb_url : thumbPath.getAbsolutePath()));
		}else{
			// When neither file exists, a remote thumbnail URL is handed to Controller together
			// with the holder, and any other URL gets the default music icon.
			if(thumb_url.contains("http:")){	
				Controller.getInstance().settaPathImmagini(activity, listaC.get(position).getListaCanzoni().getFirst(), holder);
			} else{
				holder.thumb.setImageDrawable(activity.getResources().getDrawable(R.drawable.musica_icon_thumb));
			}
		}
		// The container's settaView runs last, after the title, subtitle and thumbnail are set.
		listaC.get(position).settaView(activity, holder);
		return convertView;
	}
}
