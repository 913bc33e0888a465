/*
 * Music artist item that only holds a list of song items through a getter, a setter and an adder.
 * Every tap, long press, bind and upload hook is empty, and it returns no contact struct.
 */
package it.h3g.trecloud.oggetto;

import com.peldatra.libreria.chiamate.CustomMultiPartEntity;
import com.peldatra.libreria.vcard.syncml.pim.vcard.ContactStruct;

import it.h3g.trecloud.HomeActivity;
import it.h3g.trecloud.adapter.Holder;
import it.h3g.trecloud.stato.Normale;
import it.h3g.trecloud.stato.Selezionato;

import java.util.LinkedList;

public class OggettoMusicaArtista extends Oggetto {

	/**
	 * Starts null: setListaCanzoni must supply a list before addCanzone, which appends to it
	 * directly.
	 */
	private LinkedList<Oggetto> listaCanzoni;

	public LinkedList<Oggetto> getListaCanzoni() {
		// Returns the held list itself, so callers see and share the same songs.
		return listaCanzoni;
	}

	public void setListaCanzoni(LinkedList<Oggetto> listaCanzoni) {
		// Keeps the caller's list by reference rather than copying it.
		this.listaCanzoni = listaCanzoni;
	}

	public void addCanzone(Oggetto o) {
		listaCanzoni.add(o);
	}

	@Override
	public void click(HomeActivity activity, Normale stato, Holder holder) {

	}

	@Override
	public void click(HomeActivity activity, Selezionato stato, Holder holder) {

	}

	@Override
	public void longClick(HomeActivity activity, Normale stato, Holder holder) {

	}

	@Override
	public void longClick(HomeActivity activity, Selezionato stato, Holder holder) {

	}

	@Override
	public void settaView(HomeActivity activity, Holder holder) {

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
