/*
 * Handles the flat cloud song list from Controller: it deletes selected songs through a server
 * call and queues them for download. elimina gathers the selected songs and sends them in one
 * ChiamataElimina. When that call completes, it starts a cloud data reload, returns to Normale and
 * shows a count toast. refresh redraws the adapter only after its ChiamataDatiCloud finishes.
 * carica queues one download per selected song and returns to Normale at once.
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
import it.h3g.trecloud.stato.Normale;
import it.h3g.trecloud.trasferimento.DownloaderAsyncTask;
import it.h3g.trecloud.utility.Controller;
import it.h3g.trecloud.utility.Id;

import java.util.LinkedList;

public class StatoMusicaleTuttiCloud extends StatoMusicaleTutti{

	@Override
	protected LinkedList<Oggetto> getLista() {	
		return Controller.getInstance().musicaCloud;
	}
	
	/**
	 * Kept as a field because elimina's toast reads it in onPostCall, after elimina has returned.
	 */
	private int coda;
	@Override
	public void elimina(){
		coda = 0;
		// Only selected songs are sent; the list holds the same Oggetto references as getLista().
		LinkedList<Oggetto> listaDaEliminare = new LinkedList<Oggetto>();
		for( int i = 0; i < getLista().size(); i ++ ){
			Oggetto o = getLista().get(i);
			if (o.isSelected()){
				listaDaEliminare.add(o);
				coda++;
			}
		}
		ChiamataElimina ce = new ChiamataElimina(activity,listaDaEliminare);
		ce.setOnCallListener(new OnCallListener() {

			@Override
			public void onPreCall(Caricamento caricamento) {

				caricamento.show();

			}

			@Override
			public void onPostCall() {
				MyDebugger.print("STATO MUSICAlE TUTTI CLOUD, ON POST CALL");
				// refresh only starts its call here; the list redraw happens later, in refresh's
				// own onPostCall.
				refresh();
				activity.setStato(new Normale());
				if(coda > 0)
					ToastUtility.getInstance().showToast(activity,coda+activity.getResources().getString(R.string.canzoni_sono_state_eliminate));

			}

			@Override
			public boolean onCallDone(String result) {
				return false;
			}
		});
		ce.execute();

	
	}
	protected void refresh() {
		ChiamataDatiCloud cd = new ChiamataDatiCloud(activity);
		cd.setOnCallListener(new OnCallListener() {

			@Override
			public void onPreCall(Caricamento caricamento) {
				MyDebugger.print("REFRESH PRECALL");
			}

			@Override
			public void onPostCall() {
				MyDebugger.print("REFRESH POSTCALL");
				// Redraws the rows from the adapter's list once the reload has completed.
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
	
	@Override
	public	void carica(){
		coda=0;
		for ( int i = 0; i < getLista().size(); i++) {
			Oggetto o = getLista().get(i);
			if (o.isSelected()) {
				// Each download goes to MUSIC_DIR joined with the title as formatted by
				// formattaUrl and an .mp3 extension; tasks are pushed to SingleThreadPool in list
				// order.
				SingleThreadPool.getInstance().push(new DownloaderAsyncTask(activity, o, WydeoActivity.MUSIC_DIR + "/" + Controller.getInstance().formattaUrl(o.get(Id.TITLE)) + ".mp3"));
				coda++;
			}
		}
		if(coda > 0)
			ToastUtility.getInstance().showToast(activity,coda+activity.getResources().getString(R.string.canzoni_sono_state_messe_in_coda));
		activity.setStato(new Normale());
	}

}
