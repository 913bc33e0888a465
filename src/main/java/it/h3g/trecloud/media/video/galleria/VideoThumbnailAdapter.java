/*
 * Feeds a grid of square video thumbnails from a list of Oggetto. Each cell is inflated once and
 * then reused, with its views cached in a Holder stored as the view's tag. Drawing each cell is
 * passed to the item's settaView.
 */
package it.h3g.trecloud.media.video.galleria;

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

public class VideoThumbnailAdapter extends BaseAdapter {

	private LinkedList<Oggetto>	oggetti	= new LinkedList<Oggetto>();
	private int									dimension	= 0;

	private HomeActivity				activity;

	public VideoThumbnailAdapter(HomeActivity activity, LinkedList<Oggetto> oggetti, final int dimension) {
		this.activity = activity;
		// The caller's list itself is kept, not a copy, so later changes to it show up after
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
		// The ID is the position, so IDs are not stable when items are added or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			holder = new Holder();

			View v = activity.getLayoutInflater().inflate(R.layout.oggetto_video, null);
			holder.view = v;
			holder.thumb = (ImageView) v.findViewById(R.id.oggetto_video_thumb);
			holder.nuvola = (ImageView) v.findViewById(R.id.oggetto_video_cloud);
			holder.selezione = (ImageView) v.findViewById(R.id.oggetto_video_selezione);
			holder.trasparenza = (LinearLayout) v.findViewById(R.id.oggetto_video_trasparenza);

			// Inflating with a null parent drops the layout's own size, so
			// AbsListView.LayoutParams sets a dimension-by-dimension square here.
			v.setLayoutParams(new AbsListView.LayoutParams(dimension, dimension));

			convertView = v;
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// The position is set on every call, because a reused view may now show a different item.
		holder.posizione = position;

		oggetti.get(position).settaView(activity, holder);

		return convertView;
	}
}
