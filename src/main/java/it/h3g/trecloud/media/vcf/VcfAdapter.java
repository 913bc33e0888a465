/*
 * Adapts a list of local contacts to a ListView, showing each contact's name and letting each item
 * set up its own row through its Holder. Its search filter works on Controller.vcfLocali as the
 * source and swaps the adapter's list for the matches, so positions reported by the ListView refer
 * to the filtered list that getListaVcf returns.
 */
package it.h3g.trecloud.media.vcf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.peldatra.libreria.utilita.MyDebugger;

import it.h3g.trecloud.HomeActivity;
import it.h3g.trecloud.R;
import it.h3g.trecloud.adapter.Holder;
import it.h3g.trecloud.oggetto.Oggetto;
import it.h3g.trecloud.oggetto.OggettoContattoLocale;
import it.h3g.trecloud.utility.Controller;

import java.util.ArrayList;

public class VcfAdapter extends BaseAdapter implements Filterable
{
	/**
	 * Starts as Controller's list and is replaced by each filter result, so it is either that same
	 * object or a new list of matches.
	 */
	private ArrayList<Oggetto> listaVcf;
	private HomeActivity activity;

	public VcfAdapter(HomeActivity activity, ArrayList<Oggetto> listaContatti) 
	{
		this.activity=activity;
		this.listaVcf=listaContatti;
	}

	@Override
	public int getCount() {
		return listaVcf.size();
	}

	@Override
	public Object getItem(int item) {
		return listaVcf.get(item);
	}

	/**
	 * The row's position doubles as its id.
	 */
	@Override
	public long getItemId(int id) {
		return id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup group) 
	{
		Holder holder=null;
		// A new row is inflated only when no recycled view is given; recycled rows reuse the
		// Holder kept in their tag.
		if(convertView==null)
		{
			holder=new Holder();
			View v = activity.getLayoutInflater().inflate(R.layout.oggetto_vcf_layout,
					null);
			holder.view = v;
			holder.titolo = (TextView) v.findViewById(R.id.text_vcf_nome);
			holder.selezione = (ImageView) v.findViewById(R.id.image_vcf_selection);
			// Set only when the row is first inflated; a recycled row keeps the position it was
			// created for.
			holder.posizione=position;
			holder.nuvola=(ImageView) v.findViewById(R.id.image_vcf_cloud);
		
			
			
			convertView=v;
			convertView.setTag(holder);
		}
		else
		{
			holder=(Holder) convertView.getTag();
		}
		holder.titolo.setText(listaVcf.get(position).getContactStruct().name);
		// After the title is set, the item gets the holder to update the rest of its row.
		listaVcf.get(position).settaView(activity,holder);
		
		return convertView;		
	}
	@Override
	public Filter getFilter() 
	{
		Filter filter = new Filter() {

			@SuppressWarnings("unchecked")
			@Override
			protected void publishResults(CharSequence constraint,
					FilterResults results) {

				// Runs on the UI thread and replaces the list the adapter shows and getListaVcf
				// returns.
				listaVcf = (ArrayList<Oggetto>) results.values;
				notifyDataSetChanged();
			}

			@Override
			protected FilterResults performFiltering(CharSequence prefix) {

				// Each run searches Controller's full list, read here on the filter's thread; only
				// publishResults, on the UI thread, replaces the adapter's list.
				ArrayList<Oggetto> tutti = Controller.getInstance().vcfLocali;

				FilterResults results = new FilterResults();
				ArrayList<Oggetto> filtrati = new ArrayList<Oggetto>();
				if (prefix != null && prefix.toString().length() > 0) 
				{
					OggettoContattoLocale contatto;
					for (int index = 0; index < tutti.size(); index++) 
					{
						// The cast requires every item in vcfLocali to be an
						// OggettoContattoLocale. Matching is a case-insensitive substring test:
						// "ar" matches "Mario".
						contatto = (OggettoContattoLocale) tutti.get(index);
						MyDebugger.print("----------------si.getFirstName()---------"+contatto.getContactStruct().name);
						MyDebugger.print("----------------prefix---------"+prefix.toString());
						if (contatto.getContactStruct().name.toLowerCase().contains (prefix.toString().toLowerCase())) 
						{
							filtrati.add(contatto);
						}
					}
					results.values = filtrati;
					results.count = filtrati.size();
				} 
				else
				{
					// An empty or null query returns the full Controller list.
					synchronized (tutti)
					{
						results.values = tutti;
						results.count = tutti.size();
					}
				}

				return results;
			}
		};

		return filter;
	}
	/**
	 * The click listeners use this to map a row position to the item currently shown there.
	 */
	public ArrayList<Oggetto> getListaVcf() {
		return listaVcf;
	}
}
