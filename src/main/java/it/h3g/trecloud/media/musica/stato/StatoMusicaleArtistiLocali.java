/*
 * Acts on the songs selected under the local artists list from Controller: it deletes their files
 * or queues them for upload. Both operations walk every artist and every song in it, and count the
 * selected songs in coda for a toast. Deletion is followed by a local data reload, and when that
 * reload finishes the activity returns to the Normale state. Upload returns to Normale at once, or
 * shows an alert and leaves the state unchanged when the connection or login check fails.
 */
package it.h3g.trecloud.media.musica.stato;

import com.peldatra.libreria.chiamate.OnCallListener;
import com.peldatra.libreria.custom.caricamenti.Caricamento;
import com.peldatra.libreria.threadpool.SingleThreadPool;
import com.peldatra.libreria.utilita.AlertUtility;
import com.peldatra.libreria.utilita.ToastUtility;

import it.h3g.trecloud.R;
import it.h3g.trecloud.chiamate.ChiamataDatiLocali;
import it.h3g.trecloud.oggetto.Oggetto;
import it.h3g.trecloud.oggetto.OggettoContenitoreMusica;
import it.h3g.trecloud.stato.Normale;
import it.h3g.trecloud.trasferimento.UploaderAsyncTask;
import it.h3g.trecloud.utility.ControllaOpzioniConnessione;
import it.h3g.trecloud.utility.Controller;
import it.h3g.trecloud.utility.Id;

import java.io.File;
import java.util.LinkedList;

public class StatoMusicaleArtistiLocali extends StatoMusicaleArtisti{
	
	/**
	 * Number of selected songs handled by the last elimina or carica; each of them resets it to
	 * zero first.
	 */
	private int coda;

	@Override
	public LinkedList<OggettoContenitoreMusica> getLista(){
		return Controller.getInstance().listaArtistiLocali;
	}
	
	@Override
	public void elimina(){
		
	coda = 0;
		
		// Nested walk over artists and their songs; for example, two artists with one and two
		// selected songs give coda 3 and a toast starting with 3.
		for ( int i =0; i <getLista().size(); i++) {
			OggettoContenitoreMusica ocm = getLista().get(i);

			for(int j =0; j <ocm.getListaCanzoni().size(); j++){
				Oggetto o = ocm.getListaCanzoni().get(j);
				if(o.isSelected()){
					// The song's Id.URL value is used as a local file path.
					File file = new File(o.get(Id.URL));
					file.delete();
					coda++;
				}
			}
		}
		if(coda > 0)
			ToastUtility.getInstance().showToast(activity,coda+activity.getResources().getString(R.string.canzoni_sono_state_eliminate));
		// REFRESH
		ChiamataDatiLocali cdl = new ChiamataDatiLocali(activity);
		// The reload's listener shows its loading indicator and switches to Normale when done.
		cdl.setOnCallListener(new OnCallListener() {

			@Override
			public void onPreCall(Caricamento caricamento) {
				caricamento.show();
			}

			@Override
			public void onPostCall() {
				activity.setStato(new Normale());
			}

			@Override
			public boolean onCallDone(String result) {
				return false;
			}
		});
		cdl.execute();
	}

	@Override
	public void carica(){
		// Needs both the connection options check and login; otherwise only the alert runs and the
		// selection state stays.
		if (ControllaOpzioniConnessione.getInstance().check(activity) && activity.isLoggato()) {
			coda = 0;
			for (int i = 0; i < getLista().size(); i++) {
				OggettoContenitoreMusica ocm = getLista().get(i);

				for (int j = 0; j < ocm.getListaCanzoni().size(); j++) {
					Oggetto o = ocm.getListaCanzoni().get(j);
					if (o.isSelected()) {
						SingleThreadPool.getInstance().push(new UploaderAsyncTask(activity, o));
						coda ++;
					}
				}
			}
			if(coda > 0)
				ToastUtility.getInstance().showToast(activity, coda+activity.getResources().getString(R.string.canzoni_sono_state_messe_in_coda));
			activity.setStato(new Normale());
		} else {
			AlertUtility.getInstance().showAlert(activity, activity.getString(R.string.loggati_connettiti), null);
		}
	}
	
	
}
