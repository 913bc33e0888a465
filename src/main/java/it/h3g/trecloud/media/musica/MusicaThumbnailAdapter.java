/*
 * Shows a list of Oggetto as square cells of a fixed side. Row views are reused through a Holder
 * stored as each view's tag, and each Oggetto draws itself into that holder.
 */
package it.h3g.trecloud.media.musica;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import it.h3g.trecloud.HomeActivity;
import it.h3g.trecloud.R;
import it.h3g.trecloud.adapter.Holder;
import it.h3g.trecloud.oggetto.Oggetto;

import java.util.LinkedList;

public class MusicaThumbnailAdapter extends BaseAdapter
{
	/**
	 * The constructor replaces this default with the caller's list reference, so later edits by
	 * the caller show after notifyDataSetChanged.
	 */
	private LinkedList<Oggetto>	oggetti	= new LinkedList<Oggetto>();
	private HomeActivity		activity;
	/**
	 * Side in pixels of every cell, used for both width and height.
	 */
	private int dimension = 0;
	
	public MusicaThumbnailAdapter(HomeActivity activity, LinkedList<Oggetto> oggetti, int dimension)
	{
		this.activity = activity;
		this.oggetti = oggetti;
		this.dimension = dimension;
	}
	
	public int getCount() { return oggetti.size(); }
	public Object getItem(int position) { return oggetti.get(position); }
	/**
	 * The id is just the position, so an id refers to a different object once the list changes.
	 */
	public long getItemId(int position) { return position; }
	
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View vi = convertView;
		Holder holder;
		
		// Without a view to reuse, the layout is inflated and its child views are looked up once
		// and cached in the holder. A reused view keeps its holder in the tag.
		if (vi == null)
		{
			holder = new Holder();
			
			vi = activity.getLayoutInflater().inflate(R.layout.oggetto_musica, null);
			holder.view=vi;
			holder.titolo=(TextView)vi.findViewById(R.id.oggetto_musica_titolo);
			holder.thumb=(ImageView)vi.findViewById(R.id.oggetto_musica_thumb);
			holder.nuvola = (ImageView)vi.findViewById(R.id.oggetto_musica_cloud);
			holder.selezione = (ImageView)vi.findViewById(R.id.oggetto_musica_selezione);
			holder.trasparenza = (LinearLayout)vi.findViewById(R.id.oggetto_musica_trasparenza);
			// The params are for AbsListView because the parent is a list or grid. A dimension of
			// 120 makes each cell 120 by 120.
			vi.setLayoutParams(new AbsListView.LayoutParams(dimension, dimension));
			
			vi.setTag(holder);
		}
		else holder=(Holder)vi.getTag();
		
		// Rewritten on every call, because a reused holder still carries the position of the row
		// it showed before.
		holder.posizione=position;

		oggetti.get(position).settaView(activity, holder);
		
		return vi;
	}
}
