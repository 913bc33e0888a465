/*
 * Lists contacts as rows of a list widget and narrows them with a text search. getView inflates a
 * row only when no recycled one is given, keeps its widgets in a Holder stored as the row's tag,
 * writes the name and lets the Oggetto apply its own look through settaView. getFilter's
 * background step matches the query against Controller's full contact list. publishResults then
 * swaps the adapter's list and redraws, so getCount, getItem and getView always read whichever
 * list was last published.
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
import it.h3g.trecloud.oggetto.OggettoContattoCloud;
import it.h3g.trecloud.utility.Controller;
import it.h3g.trecloud.utility.Id;

import java.util.ArrayList;

public class VcfCloudAdapter extends BaseAdapter implements Filterable
{
	private HomeActivity activity;
	private ArrayList<Oggetto> listaVcf;
	
	public VcfCloudAdapter(HomeActivity activity,ArrayList<Oggetto> listaVcf )
	{
		this.activity=activity;
		this.listaVcf=listaVcf;
		
	}

	@Override
	public int getCount() {
		
		return listaVcf.size();
	}

	@Override
	public Object getItem(int arg0) {
		
		return listaVcf.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		
		// The position doubles as the id, so an entry's id changes whenever filtering changes the
		// list.
		return arg0;
	}

	@Override
	public View getView(int arg0, View conv, ViewGroup arg2) 
	{
		Holder holder;
		
		
		// A null conv means there is no recycled row; otherwise the row and its Holder are reused,
		// skipping the inflate and the findViewById lookups.
		if(conv==null)
		{
			holder = new Holder();
			final View v = activity.getLayoutInflater().inflate(R.layout.oggetto_vcf_layout, null);
			holder.view=v;
			holder.titolo= (TextView) v.findViewById(R.id.text_vcf_nome);
			holder.selezione=(ImageView) v.findViewById(R.id.image_vcf_selection);
			holder.posizione=arg0;
			holder.nuvola=(ImageView) v.findViewById(R.id.image_vcf_cloud);
			
			
			conv=v;
			conv.setTag(holder);
		}
		else
			holder=(Holder) conv.getTag();
		
		
		
		MyDebugger.print("OGGETTO VCF CLOUD SELEZIONATO: "+listaVcf.get(arg0).isSelected());
		
		
		holder.nuvola.setVisibility(View.VISIBLE);
		
		holder.titolo.setText(listaVcf.get(arg0).get(Id.CONTACTNAME)+" "+listaVcf.get(arg0).get(Id.SURNAME));
		
		listaVcf.get(arg0).settaView(activity, holder);
		
		
		
		return conv;
	}

	@Override
	public Filter getFilter() {
		
		return new Filter()
		{

			@SuppressWarnings("unchecked")
			@Override
			protected void publishResults(CharSequence constraint, Filter.FilterResults results) 
			{
				// A null result becomes an empty list, so getCount and getView never see null.
				if (results.values == null)
					  listaVcf = new ArrayList<Oggetto>();
					else
					  listaVcf = (ArrayList<Oggetto>) results.values;
				
				notifyDataSetChanged();
			}

			@Override
			protected Filter.FilterResults performFiltering(CharSequence prefix) 
			{
				
				// Each run searches Controller's full list, read here on the filter's thread; only
				// publishResults, on the UI thread, replaces the adapter's list.
				ArrayList<Oggetto> tutti = Controller.getInstance().vcfCloud;
			
				Filter.FilterResults results = new Filter.FilterResults();

				ArrayList<Oggetto> filtrati = new ArrayList<Oggetto>();

				// Matching is a case-insensitive substring test on the first name, then on the
				// surname if the entry has one; e.g. "ros" keeps an entry whose surname is Rossi.
				// With a null or empty query the result is Controller's list itself, not a copy,
				// so after publishing the adapter shares that list.
				if (prefix != null && prefix.toString().length() > 0) {

				  for (int index = 0; index < tutti.size(); index++) 
				  {
				      OggettoContattoCloud si = (OggettoContattoCloud) tutti.get(index);
				      MyDebugger.print("----------------si.getFirstName()---------"+si.get(Id.CONTACTNAME)+" "+si.get(Id.SURNAME));
				      MyDebugger.print("----------------prefix---------"+prefix.toString());
				      if (si.get(Id.CONTACTNAME).toLowerCase().contains(prefix.toString().toLowerCase()))				    	  
				        filtrati.add(si);
				      else if(si.containsKey(Id.SURNAME) && si.get(Id.SURNAME).toLowerCase().contains(prefix.toString().toLowerCase()) )
				    	  filtrati.add(si);
				      
				  }
				  results.values = filtrati;
				  results.count = filtrati.size();

				}
				else 
				{
				  synchronized (tutti) 
				  {
				    results.values = tutti;
				    results.count = tutti.size();
				  }
				}
				
				return results;
			}
		};
	}

	/**
	 * Returns the list currently shown, which is the last filter result and not necessarily the
	 * full list.
	 */
	public ArrayList<Oggetto> getListaVcf() {
		
		return listaVcf;
	}

}
