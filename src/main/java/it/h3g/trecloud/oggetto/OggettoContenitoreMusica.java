/*
 * Music container whose selection is copied to every song it holds, so selecting or deselecting it
 * marks all its children the same way. Plain taps do nothing. Taps in selection mode toggle it,
 * and a long press enters selection mode selected. Each rebind of its row reapplies its flag to
 * the children. The check mark is shown or hidden through visibility rather than by swapping
 * images.
 */
package it.h3g.trecloud.oggetto;

import android.view.View;

import com.peldatra.libreria.chiamate.CustomMultiPartEntity;
import com.peldatra.libreria.utilita.MyDebugger;
import com.peldatra.libreria.vcard.syncml.pim.vcard.ContactStruct;

import it.h3g.trecloud.HomeActivity;
import it.h3g.trecloud.adapter.Holder;
import it.h3g.trecloud.stato.Normale;
import it.h3g.trecloud.stato.Selezionato;

import java.util.LinkedList;

/**
 * Contenitore di oggetti musicali: la sua selezione
 * viene propagata alle canzoni contenute.
 * */
public class OggettoContenitoreMusica extends Oggetto {

	private LinkedList<Oggetto> listaCanzoni;

	public OggettoContenitoreMusica(){
		super();
		// Starts with an empty list so addCanzone works without a prior setter call.
		listaCanzoni = new LinkedList<Oggetto>();
	}


	public LinkedList<Oggetto> getListaCanzoni() {
		return listaCanzoni;
	}

	public void setListaCanzoni(LinkedList<Oggetto> listaCanzoni) {
		// Replaces the list by reference; later propagation follows the new list.
		this.listaCanzoni = listaCanzoni;
	}

	public void addCanzone(Oggetto o){
		listaCanzoni.add(o);
	}


	@Override
	public void click(HomeActivity activity, Normale stato, Holder holder) {

	}

	@Override
	public void click(HomeActivity activity, Selezionato stato, Holder holder) {

		selected=!selected;

		// Runs after the toggle so the children receive the new value.
		selezionaFigli();

		MyDebugger.print("CLICK SU OGGETTO CONTENITORE MUSICA, SELECTED: "+isSelected());

		if(isSelected()) holder.selezione.setVisibility(View.VISIBLE);
		else holder.selezione.setVisibility(View.GONE);

	}

	@Override
	public void longClick(HomeActivity activity, Normale stato, Holder holder) {

		MyDebugger.print("LONG CLICK SU OGGETTO MUSICA GALLERIA, HOLDER = "+holder.toString());

		activity.setStato(new Selezionato());

		holder.selezione.setVisibility(View.VISIBLE);
		// The flag is set before selezionaFigli so the children are marked selected.
		selected=true;
		holder.view.invalidate();

		selezionaFigli();
	}

	@Override
	public void longClick(HomeActivity activity, Selezionato stato, Holder holder) {

	}

	@Override
	public void settaView(HomeActivity activity, Holder holder) {
		MyDebugger.print("RICREO LA VIEW DELL'OGGETTO CONTENITORE, ISSELECTED: "+isSelected());
		if(isSelected()) holder.selezione.setVisibility(View.VISIBLE);
		else holder.selezione.setVisibility(View.GONE);
		// Rebinding propagates again, so songs added since the last click take on the container's
		// state.
		selezionaFigli();

	}


	/**
	 * Copies the container's flag to each child in order; an empty list leaves nothing to do.
	 */
	private void selezionaFigli() {
		for(int i=0; i<listaCanzoni.size(); i++){
			listaCanzoni.get(i).setSelected(selected);
		}
	}


	@Override
	public void uploadSpecifico(CustomMultiPartEntity cmpe) {

	}


	@Override
	public ContactStruct getContactStruct() {
		return null;
	}


	@Override
	public void setContactStruct(ContactStruct cs) {

	}

}
