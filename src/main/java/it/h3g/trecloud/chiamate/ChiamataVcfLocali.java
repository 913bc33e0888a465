/*
 * Loads the phone's contacts into the Controller through OttieniContatti and wraps each one as a
 * local contact object. The three contact lists are cleared first, OttieniContatti fills CSLocali,
 * and its listener copies the results into rlc and vcfLocali once the call ends.
 */
package it.h3g.trecloud.chiamate;

import android.app.Activity;

import com.peldatra.libreria.chiamate.OnCallListener;
import com.peldatra.libreria.custom.caricamenti.Caricamento;
import com.peldatra.libreria.utilita.MyDebugger;
import com.peldatra.libreria.vcard.provider.OttieniContatti;

import it.h3g.trecloud.oggetto.OggettoContattoLocale;
import it.h3g.trecloud.utility.Controller;

public class ChiamataVcfLocali {
	private Activity activity;

	public ChiamataVcfLocali(Activity activity) {
		this.activity = activity;
	}

	public void ottieniVCFLocali() {
		MyDebugger.print("EFFETTUO CHIAMATA CONTATTI LOCALI");

		/**
		 * La chiamata ci riempie la lista di ContactStruct che integriamo poi nel vcfLocali
		 */

		Controller.getInstance().CSLocali.clear();
		Controller.getInstance().vcfLocali.clear();
		Controller.getInstance().rlc.clear();

		final OttieniContatti oc = new OttieniContatti(activity, Controller.getInstance().CSLocali, true);

		MyDebugger.print("DIMENSIONE CSLOCALI: " + Controller.getInstance().CSLocali.size());
		OnCallListener ocl = new OnCallListener() {
			
			@Override
			public void onPreCall(Caricamento caricamento) {
				// Hides the loading dialog it receives, so the contact read runs without it.
				caricamento.dismiss();
			}
			
			@Override
			public void onPostCall() {
				// rlc is replaced by the list the reader kept, not refilled; each ContactStruct is
				// then wrapped, and one that fails is skipped without stopping the rest.
				Controller.getInstance().rlc = oc.getReadLocalContactList();
				for(int i = 0; i < Controller.getInstance().CSLocali.size(); i++){
					try{
						OggettoContattoLocale obj = new OggettoContattoLocale();
						obj.setContactStruct(Controller.getInstance().CSLocali.get(i));
						MyDebugger.print("CREO OGGETTI CONTATTO, NOME " + Controller.getInstance().CSLocali.get(i).name);
						Controller.getInstance().vcfLocali.add(obj);
					}catch(Exception e){}
				}
				MyDebugger.print("DIMENSIONE RLC LOCALI: " + Controller.getInstance().rlc.size());
				MyDebugger.print("DIMENSIONE CS LOCALI: " + Controller.getInstance().CSLocali.size());
				MyDebugger.print("DIMENSIONE VCF LOCALI: " + Controller.getInstance().vcfLocali.size());
			}
			
			@Override
			public boolean onCallDone(String result) {
				return false;
			}
		};
		
		// Set before execute, so the callbacks reach this listener.
		oc.setOnCallListener(ocl);

		oc.execute();
	}
}
