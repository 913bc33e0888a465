/*
 * Artist view over the cloud library. carica pushes one download task per selected song into a
 * single-thread pool. elimina deletes all selected songs in one call, then refetches cloud data
 * and notifies the current adapter. Both methods store the selected count in coda for a toast and
 * set the activity back to Normale.
 */
package it.h3g.trecloud.media.musica.stato;

import com.peldatra.libreria.chiamate.OnCallListener;
import com.peldatra.libreria.custom.caricamenti.Caricamento;
import com.peldatra.libreria.threadpool.SingleThreadPool;
import com.peldatra.libreria.utilita.MyDebugger;
import com.peldatra.libreria.utilita.ToastUtility;

import it.h3g.trecloud.R;
import it.h3g.trecloud.WydeoActivity;
import it.h3g.trecloud.chiamate.ChiamataDatiCloud;
import it.h3g.trecloud.chiamate.ChiamataElimina;
import it.h3g.trecloud.oggetto.Oggetto;
import it.h3g.trecloud.oggetto.OggettoContenitoreMusica;
import it.h3g.trecloud.stato.Normale;
import it.h3g.trecloud.trasferimento.DownloaderAsyncTask;
import it.h3g.trecloud.utility.Controller;
import it.h3g.trecloud.utility.Id;

import java.util.LinkedList;

public class StatoMusicaleArtistiCloud extends StatoMusicaleArtisti {

	@Override
	protected LinkedList<OggettoContenitoreMusica> getLista() {
		return Controller.getInstance().listaArtistiCloud;
	}
	
	/**
	 * Selected-song count from the most recent carica or elimina. elimina's onPostCall reads it
	 * once the call completes.
	 */
	private int coda;

	@Override
	public void elimina() {
		coda = 0;
		LinkedList<Oggetto> listaDaEliminare = new LinkedList<Oggetto>();
		// Selection is kept on the song objects, so every song under every artist is scanned.
		for(int i=0;i<getLista().size();i++){
			OggettoContenitoreMusica ocm = getLista().get(i);
			for(int j=0;j<ocm.getListaCanzoni().size();j++){
				Oggetto oggetto = ocm.getListaCanzoni().get(j);
				if(oggetto.isSelected()){
					listaDaEliminare.add(oggetto);
					coda++;
				}
			}
		}
		// The whole selection goes in one call, even when the list is empty.
		ChiamataElimina ce = new ChiamataElimina(activity, listaDaEliminare);
		ce.setOnCallListener(new OnCallListener() {

			@Override
			public void onPreCall(Caricamento caricamento) {
				caricamento.show();
			}

			@Override
			public void onPostCall() {
				MyDebugger.print("STATO MUSICAlE ARTISTI CLOUD, ON POST CALL");
				// Refetches cloud data, then leaves selection mode.
				refresh();
				activity.setStato(new Normale());
				if(coda>0){
					// The number goes before the resource text, so 2 selected songs give a toast
					// starting with "2".
					ToastUtility.getInstance().showToast(activity, coda+activity.getResources().getString(R.string.canzoni_sono_state_eliminate));
				}
			}

			@Override
			public boolean onCallDone(String result) {
				return false;
			}
		});
		ce.execute();
	}

	@Override
	public void carica() {
		coda =0;
		for(int i =0;i<getLista().size();i++){
			OggettoContenitoreMusica ocm = getLista().get(i);
			for(int j=0;j<ocm.getListaCanzoni().size();j++){
				Oggetto oggetto = ocm.getListaCanzoni().get(j);
				if(oggetto.isSelected()){
					// Here ".mp3" is added to the title before formattaUrl, so the whole file name
					// including the extension is formatted.
					SingleThreadPool.getInstance().push(new DownloaderAsyncTask(activity, oggetto, 
							WydeoActivity.MUSIC_DIR + "/" + Controller.getInstance().formattaUrl(oggetto.get(Id.TITLE)+".mp3")));
					coda++;
				}
			}
		}
		if(coda>0){
			ToastUtility.getInstance().showToast(activity, coda+activity.getResources().getString(R.string.canzoni_sono_state_messe_in_coda));
		}
		// The state returns to Normale even when no song was selected.
		activity.setStato(new Normale());
	}
	
	/**
	 * Loads cloud data again, and when the call completes it tells the current adapter, artist or
	 * song list, to redraw.
	 */
	protected void refresh(){

		ChiamataDatiCloud cd = new ChiamataDatiCloud(activity);
		cd.setOnCallListener(new OnCallListener() {

			@Override
			public void onPreCall(Caricamento caricamento) {
				MyDebugger.print("REFRESH PRECALL");
			}

			@Override
			public void onPostCall() {
				MyDebugger.print("REFRESH POSTCALL");
				adapter.notifyDataSetChanged();
			}

			@Override
			public boolean onCallDone(String result) {
				MyDebugger.print("REFRESH CASLLDONE");
				return false;
			}
		});
		cd.execute();
	}
	
}
