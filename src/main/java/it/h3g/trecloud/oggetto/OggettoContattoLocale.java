/*
 * Phone-local contact item that keeps a parsed ContactStruct next to its string fields. A plain
 * tap scans the Controller's rlc list, reads each entry and opens the contact screen at the first
 * entry whose name matches this contact's struct name. In selection mode, taps toggle the check
 * mark, and a long press enters selection mode selected. On upload it adds its name and a fixed
 * surname part.
 */
package it.h3g.trecloud.oggetto;

import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;

import com.peldatra.libreria.chiamate.CustomMultiPartEntity;
import com.peldatra.libreria.utilita.MyDebugger;
import com.peldatra.libreria.vcard.syncml.pim.vcard.ContactStruct;

import it.h3g.trecloud.HomeActivity;
import it.h3g.trecloud.R;
import it.h3g.trecloud.VcfActivity;
import it.h3g.trecloud.adapter.Holder;
import it.h3g.trecloud.stato.Normale;
import it.h3g.trecloud.stato.Selezionato;
import it.h3g.trecloud.utility.Controller;
import it.h3g.trecloud.utility.Id;

import java.io.UnsupportedEncodingException;
import java.util.LinkedList;

import org.apache.http.entity.mime.content.StringBody;

public class OggettoContattoLocale extends Oggetto{

	private ContactStruct cs;

	public OggettoContattoLocale(){
		super();
	}

	@Override
	public void click(HomeActivity activity, Normale stato, Holder holder) {

		//cerco RLC corrispondente in Controller
		int pos=Controller.getInstance().vcfLocali.indexOf(this);

		MyDebugger.print("OGGETTO VCF, POS: "+pos);

		// Each entry is read and compared by name, ignoring case. A failure on one entry is
		// printed and the scan moves on, so one bad entry does not stop the search. With no match,
		// nothing opens.
		for(int i=0; i<Controller.getInstance().rlc.size(); i++){
			try {
				ContactStruct csStruct = Controller.getInstance().rlc.get(i).readLight(activity);
				// Relies on setContactStruct having been called, since the comparison reads
				// this.cs.name.
				if(csStruct.name.equalsIgnoreCase(this.cs.name)){
					MyDebugger.print("RLC CORRISPONDENTE: "+i);

					Intent in=new Intent(activity, VcfActivity.class);
					in.putExtra(Id.POSITION, i);
					activity.startActivity(in);	
					return;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void click(HomeActivity activity, Selezionato stato, Holder holder) {

		// Flipped before the image is chosen so the check mark matches the new state.
		selected=!selected;

		if(isSelected()) holder.selezione.setImageResource(R.drawable.spunta_verde);
		else holder.selezione.setImageResource(R.drawable.spunta_verde_unselected);
	}

	@Override
	public void longClick(HomeActivity activity, Normale stato,Holder holder) {

		holder.selezione.setImageResource(R.drawable.spunta_verde);
		Vibrator vb=(Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
		vb.vibrate(50);
		activity.setStato(new Selezionato());
		selected=true;
		holder.view.invalidate();

	}

	@Override
	public void longClick(HomeActivity activity, Selezionato stato,Holder holder) {
	}

	@Override
	public void settaView(HomeActivity activity, Holder holder) {

		MyDebugger.print("SETTOVIEW OGGETTO CONTATTO LOCALE");

		if(isSelected()) holder.selezione.setImageResource(R.drawable.spunta_verde);
		else holder.selezione.setImageResource(R.drawable.spunta_verde_unselected);

		// Invalidated after the image is set so the row is redrawn with the current selection.
		holder.view.invalidate();	
	}

	@Override
	public void uploadSpecifico(CustomMultiPartEntity cmpe) {
		MyDebugger.print("AGGIUNGO NAME E SURNAME ALL'UPLOAD, NOME: "+this.get(Id.CONTACTNAME)+" "+this.get(Id.SURNAME));
		try {
			// The contact name is sent under the CONTACTNAME key.
			cmpe.addPart(Id.CONTACTNAME, new StringBody(this.get(Id.CONTACTNAME)));

			// The surname part always carries a single dot, whatever surname the item holds.
			cmpe.addPart(Id.SURNAME, new StringBody("."));

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	@Override
	public LinkedList<Oggetto> getListaCanzoni() {
		return null;
	}

	@Override
	public void setListaCanzoni(LinkedList<Oggetto> listaCanzoni) {

	}

	@Override
	public void addCanzone(Oggetto oggettoMusica) {

	}

	@Override
	public ContactStruct getContactStruct() {
		return cs;
	}
	
	@Override
	public void setContactStruct(ContactStruct cs) {
		// Must be set before a plain tap, which matches on cs.name.
		this.cs = cs;
	}

}
