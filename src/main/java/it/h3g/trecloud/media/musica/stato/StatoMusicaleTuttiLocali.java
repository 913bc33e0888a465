/*
 * Handles the flat list of local songs from Controller. It deletes the selected songs' files, or
 * queues them for upload when the connection check passes and the user is logged in. After
 * deletion a local data reload runs, and when it finishes the adapter is redrawn and the activity
 * returns to Normale. Upload returns to Normale at once, or shows an alert and keeps the current
 * state.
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
import it.h3g.trecloud.stato.Normale;
import it.h3g.trecloud.trasferimento.UploaderAsyncTask;
import it.h3g.trecloud.utility.ControllaOpzioniConnessione;
import it.h3g.trecloud.utility.Controller;
import it.h3g.trecloud.utility.Id;

import java.io.File;
import java.util.LinkedList;

public class StatoMusicaleTuttiLocali extends StatoMusicaleTutti {


	@Override
	protected LinkedList<Oggetto> getLista() {
		return Controller.getInstance().musicaLocali;
	}

	/**
	 * Count of selected songs handled by the last elimina or carica, shown in its toast.
	 */
	private int coda;
	@Override
	public void elimina() {
		coda=0;
		for (int j = 0; j < getLista().size(); j++) {
			Oggetto o = getLista().get(j);
			if (o.isSelected()) {
				// The song's Id.URL value is read as a local file path.
				File file = new File(o.get(Id.URL));
				file.delete();
				coda ++;
			}
		}
			// The toast is shown before the reload starts, not after it finishes.
			if(coda > 0)
				ToastUtility.getInstance().showToast(activity,coda+activity.getResources().getString(R.string.canzoni_sono_state_eliminate));
			// REFRESH
			ChiamataDatiLocali cdl = new ChiamataDatiLocali(activity);
			cdl.setOnCallListener(new OnCallListener() {

				@Override
				public void onPreCall(Caricamento caricamento) {
					caricamento.show();
				}

				@Override
				public void onPostCall() {
					// Redraws the rows once the reload has finished, then leaves the selection
					// state.
					adapter.notifyDataSetChanged();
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
		// Reset before the check, so a failed check leaves coda at zero.
		coda =0;
		if (ControllaOpzioniConnessione.getInstance().check(activity) && activity.isLoggato()) {

			for (int i = 0; i < getLista().size(); i++) {
				Oggetto o = getLista().get(i);
				if (o.isSelected()) {
					SingleThreadPool.getInstance().push(
							new UploaderAsyncTask(activity, o));
					coda++;
				}
			}
			if (coda > 0)
				ToastUtility
						.getInstance()
						.showToast(
								activity,
								coda
										+ activity
												.getResources()
												.getString(
														R.string.canzoni_sono_state_messe_in_coda));
			activity.setStato(new Normale());
		} else {
			// On a failed check nothing is queued and the state is not changed.
			AlertUtility
					.getInstance()
					.showAlert(
							activity,
							"Per sfruttare le funzioni cloud \u00cb necessario essere loggati e connessi alla rete.",
							null);
		}
	}
	

}
