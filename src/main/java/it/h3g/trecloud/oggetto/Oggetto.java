/*
 * Abstract list item for the home screen whose text fields live in the item itself: it is a
 * HashMap from string keys to string values, so two items with the same entries compare equal.
 * Subclasses supply behaviour for taps and long presses in each of two states, for binding a row
 * holder, and for adding their own parts to an upload.
 */
package it.h3g.trecloud.oggetto;

import com.peldatra.libreria.chiamate.CustomMultiPartEntity;
import com.peldatra.libreria.vcard.syncml.pim.vcard.ContactStruct;

import it.h3g.trecloud.HomeActivity;
import it.h3g.trecloud.adapter.Holder;
import it.h3g.trecloud.stato.Normale;
import it.h3g.trecloud.stato.Selezionato;

import java.util.HashMap;
import java.util.LinkedList;

/**
 * Astrazione degli oggetti utilizzati nella visualizzazione.
 */
public abstract class Oggetto extends HashMap<String, String>{

	/**
	 * Selection flag shared by all subclasses; they flip it on taps and in settaView.
	 */
	protected boolean selected = false;
	
	public void setSelected(boolean b){
		selected = b;
	}
	
	public boolean isSelected(){
		return selected;
	}

	/**
	 * Click and long press are overloaded on the state type, so the caller's static type of the
	 * state picks the handler.
	 */
	public abstract void click(HomeActivity activity, Normale stato,Holder holder);

	public abstract void click(HomeActivity activity, Selezionato stato,Holder holder);

	public abstract void longClick(HomeActivity activity, Normale stato,Holder holder);

	public abstract void longClick(HomeActivity activity, Selezionato stato,Holder holder);

	public abstract void settaView(HomeActivity activity, Holder holder);

	public abstract void uploadSpecifico(CustomMultiPartEntity cmpe);

	public abstract ContactStruct getContactStruct();
	public abstract LinkedList<Oggetto> getListaCanzoni();

	public abstract void setContactStruct(ContactStruct cs);
	public abstract void setListaCanzoni(LinkedList<Oggetto> l);
	public abstract void addCanzone(Oggetto oggettoMusica);
	
}
