/*
 * Grid adapter that shows each photo as a square cell of a fixed pixel size. Cell views are reused
 * through a Holder kept in the view's tag, and each Oggetto fills its own cell.
 */
package it.h3g.trecloud.media.foto;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import it.h3g.trecloud.HomeActivity;
import it.h3g.trecloud.R;
import it.h3g.trecloud.adapter.Holder;
import it.h3g.trecloud.oggetto.Oggetto;

import java.util.LinkedList;

public class FotoThumbnailAdapter extends BaseAdapter {

	private LinkedList<Oggetto> oggetti = new LinkedList<Oggetto>();
	private HomeActivity activity;
	private int dimension = 0;

	public FotoThumbnailAdapter(HomeActivity activity,
			LinkedList<Oggetto> oggetti, int dimension) {
		this.activity = activity;
		// The caller's list is kept by reference, so changes made to it show up after
		// notifyDataSetChanged.
		this.oggetti = oggetti;
		this.dimension = dimension;
	}

	@Override
	public int getCount() {
		return oggetti.size();
	}

	@Override
	public Object getItem(int position) {
		return oggetti.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are plain positions, so they shift when items are removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		if (convertView == null) {
			holder = new Holder();
			View v = activity.getLayoutInflater().inflate(
					R.layout.oggetto_foto, null);
			holder.view = v;
			holder.thumb = (ImageView) v.findViewById(R.id.oggetto_foto_thumb);
			holder.nuvola = (ImageView) v
					.findViewById(R.id.oggetto_foto_cloud);
			holder.selezione = (ImageView) v
					.findViewById(R.id.oggetto_foto_selezione);
			holder.trasparenza = (LinearLayout) v
					.findViewById(R.id.oggetto_foto_trasparenza);

			// dimension sets both sides, so 120 gives 120 by 120 cells; it is applied only to new
			// views, and reused views keep it.
			v.setLayoutParams(new AbsListView.LayoutParams(dimension, dimension));

			convertView = v;
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// A reused view still holds its previous position, so the position is overwritten before
		// the item binds the holder.
		holder.posizione = position;
		oggetti.get(position).settaView(activity, holder);

		return convertView;
	}


}
