/*
 * Cloud-stored contact item. A plain tap finds the matching entry in the Controller's cloud
 * contact list and opens its detail screen. In selection mode, taps toggle a green check mark, and
 * a long press installs selection mode with this item already selected. It has no songs, contact
 * struct or upload parts.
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
import it.h3g.trecloud.VcfCloudActivity;
import it.h3g.trecloud.adapter.Holder;
import it.h3g.trecloud.stato.Normale;
import it.h3g.trecloud.stato.Selezionato;
import it.h3g.trecloud.utility.Controller;
import it.h3g.trecloud.utility.Id;

import java.util.LinkedList;

public class OggettoContattoCloud extends Oggetto {

	public OggettoContattoCloud(){
		super();
	}

	@Override
	public void click(HomeActivity activity, Normale stato,Holder holder) {
		// Linear scan over the cloud list. The first entry whose joined name matches wins, and its
		// index goes out as the position extra. If nothing matches, no screen opens.
		for(int i = 0; i < Controller.getInstance().vcfCloud.size(); i++){

			// Name and surname are joined with no separator, so Mario plus Rossi gives MarioRossi,
			// compared case-insensitively with this item's own pair. A missing key joins as the
			// text null.
			String nameSurname= Controller.getInstance().vcfCloud.get(i).get(Id.CONTACTNAME)+Controller.getInstance().vcfCloud.get(i).get(Id.SURNAME);
			String thisNamesurname = get(Id.CONTACTNAME)+get(Id.SURNAME);

			MyDebugger.print("CLICK SU CONTATTO CLOUD, ns = "+nameSurname+" thisns: "+this.get(Id.CONTACTNAME)+this.get(Id.SURNAME));

			if(nameSurname.equalsIgnoreCase(thisNamesurname)){

				MyDebugger.print("RLC CORRISPONDENTE: "+i);

				Intent in=new Intent(activity, VcfCloudActivity.class);
				in.putExtra(Id.POSITION, i);
				activity.startActivity(in);
				return;
			}
		}
	}

	@Override
	public void uploadSpecifico(CustomMultiPartEntity cmpe) {
	}

	@Override
	public void click(HomeActivity activity, Selezionato stato,Holder holder) {
		// The flag is flipped first so the image chosen below reflects the new state.
		selected=!selected;
		MyDebugger.print("CLICCATO CONTATTO: "+this.get(Id.SURNAME)+" URL: "+this.get(Id.URL));

		// Selection is shown by swapping between a checked and an unchecked image, not by hiding
		// the view.
		if(isSelected()) holder.selezione.setImageResource(R.drawable.spunta_verde);
		else holder.selezione.setImageResource(R.drawable.spunta_verde_unselected);
		holder.view.invalidate();
	}

	@Override
	public void longClick(HomeActivity activity, Normale stato,Holder holder) {
		// The check is drawn before the state switch, and the flag is set to true, so the tapped
		// row is the first selected one.
		holder.selezione.setImageResource(R.drawable.spunta_verde);
		Vibrator vb=(Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
		vb.vibrate(50);
		// Installs a fresh Selezionato state in the activity.
		activity.setStato(new Selezionato());
		selected=true;
		holder.view.invalidate();
	}

	@Override
	public void longClick(HomeActivity activity, Selezionato stato,Holder holder) {
	}

	@Override
	public void settaView(HomeActivity activity, Holder holder) {
		// Only the check image is refreshed on bind; the flag itself is left as it is.
		if(isSelected()) holder.selezione.setImageResource(R.drawable.spunta_verde);
		else holder.selezione.setImageResource(R.drawable.spunta_verde_unselected);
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
		return null;
	}

	@Override
	public void setContactStruct(ContactStruct cs) {
		
	}

}
