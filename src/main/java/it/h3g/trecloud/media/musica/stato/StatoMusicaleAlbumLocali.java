/*
 * Album view over songs stored on the device. elimina deletes the file of each selected song
 * directly, then reloads local data and returns to the Normale state when that finishes. carica
 * runs only when the connection check passes and the user is logged in. It then queues an upload
 * task for each selected song and returns to Normale.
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

public class StatoMusicaleAlbumLocali extends StatoMusicaleAlbum{

	@Override
	protected LinkedList<OggettoContenitoreMusica> getLista() {
		return Controller.getInstance().listaAlbumLocali;
	}
	
	/**
	 * Count of selected songs from the last elimina or carica, used in the toast text.
	 */
	private int coda;

	@Override
	public void elimina(){
		coda = 0;
		for(int i=0;i<getLista().size();i++){
			OggettoContenitoreMusica ocm = getLista().get(i);
			for(int j=0;j<ocm.getListaCanzoni().size();j++){
				Oggetto oggetto = ocm.getListaCanzoni().get(j);
				if(oggetto.isSelected()){
					// The path comes from the song's URL value. The boolean result of delete() is
					// not checked, so coda counts selected songs, not confirmed deletions.
					new File(oggetto.get(Id.URL)).delete();
					coda++;
				}
			}
		}
		if(coda>0){
			ToastUtility.getInstance().showToast(activity, coda+activity.getResources().getString(R.string.canzoni_sono_state_eliminate));
		}
		
		// Reloads local data so the lists reflect the removed files. The state is reset only in
		// onPostCall.
		ChiamataDatiLocali cdl  = new ChiamataDatiLocali(activity);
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
	public void carica() {
		// If either check fails, an alert is shown and the method returns with nothing queued and
		// the state unchanged.
		if(!ControllaOpzioniConnessione.getInstance().check(activity) || !activity.isLoggato()){
			AlertUtility.getInstance().showAlert(activity, "Per sfruttare le funzioni cloud \u00cb necessario essere loggati e connessi alla rete.", null);
			return;
		}
		coda =0;
		for(int i =0;i<getLista().size();i++){
			OggettoContenitoreMusica ocm = getLista().get(i);
			for(int j=0;j<ocm.getListaCanzoni().size();j++){
				Oggetto oggetto = ocm.getListaCanzoni().get(j);
				if(oggetto.isSelected()){
					// Each song gets its own task in the single-thread pool.
					SingleThreadPool.getInstance().push(new UploaderAsyncTask(activity, oggetto));
					coda++;
				}
			}
		}
		if(coda>0){
			ToastUtility.getInstance().showToast(activity, coda+activity.getResources().getString(R.string.canzoni_sono_state_messe_in_coda));
		}
		// The state is reset even when no song was selected.
		activity.setStato(new Normale());
	}
	
}
