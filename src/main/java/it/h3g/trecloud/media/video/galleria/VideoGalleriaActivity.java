/*
 * Plays a video saved on the device, taken from the shared list Controller.videoLocali. Upload is
 * offered only to a logged-in user whose "video" preference is on. Otherwise the left button is
 * hidden and the right delete button is restyled to stand alone. Share sends the local file, and
 * delete removes the file and then its entry.
 */
package it.h3g.trecloud.media.video.galleria;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.LinearLayout;

import com.peldatra.libreria.threadpool.SingleThreadPool;
import com.peldatra.libreria.utilita.AlertUtility;
import com.peldatra.libreria.utilita.ConservaDati;
import com.peldatra.libreria.utilita.MyDebugger;
import com.peldatra.libreria.utilita.ToastUtility;

import it.h3g.trecloud.R;
import it.h3g.trecloud.media.video.VideoActivity;
import it.h3g.trecloud.trasferimento.UploaderAsyncTask;
import it.h3g.trecloud.utility.ControllaOpzioniConnessione;
import it.h3g.trecloud.utility.Controller;
import it.h3g.trecloud.utility.Id;

import java.io.File;

public class VideoGalleriaActivity extends VideoActivity {

	@Override
	protected void settaTasti() {
		nome.setText(oggetto.get(Id.TITLE));

		// The preference key is "video".
		if (isLoggato() && ConservaDati.getInstance(Id.MYPREF).loadBoolean(this, Id.VIDEO.toLowerCase())) {
			tastoSx.setImageDrawable(getResources().getDrawable(R.drawable.upload_active));
			tastoSx.setBackgroundResource(R.drawable.pulsante_sx);
			tastoSx.setPadding(0, 0, 0, 3);
			LinearLayout.LayoutParams par = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
			par.setMargins(40, 0, 0, 4);
			par.weight = 1;
			tastoSx.setLayoutParams(par);
			tastoSx.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The connection-options check runs before queuing. When it fails, only an
					// alert is shown and the button stays active.
					if (ControllaOpzioniConnessione.getInstance().check(VideoGalleriaActivity.this)) {
						// The upload goes on the same single-thread pool, so it waits behind other
						// queued transfers.
						SingleThreadPool.getInstance().push(new UploaderAsyncTask(VideoGalleriaActivity.this, oggetto));
						ToastUtility.getInstance().showToast(VideoGalleriaActivity.this, getString(R.string.l_upload_stato_messo_in_coda_));
						tastoSx.setEnabled(false);
						tastoSx.setSelected(true);
					} else {
						AlertUtility.getInstance().showAlert(VideoGalleriaActivity.this, "ERRORE DI RETE ", null);
					}
				}
			});
		} else {
			tastoSx.setVisibility(View.GONE);
		}

		tastoCx.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent sharingIntent = new Intent(Intent.ACTION_SEND);
				sharingIntent.setType(oggetto.get(Id.TYPE));
				// URL holds a file path here, so it is wrapped with Uri.fromFile and not parsed as
				// a URI.
				sharingIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(oggetto.get(Id.URL))));
				sharingIntent.putExtra(Intent.EXTRA_TEXT, oggetto.get(Id.TITLE));
				startActivity(Intent.createChooser(sharingIntent, getString(R.string.condividi_con)));
			}
		});

		// This is the same condition as the upload button, so the delete button's style always
		// matches whether upload is shown. When upload is on, the button shares the row with
		// weight 1. When it is off, it wraps its content with 100 px side padding.
		if (isLoggato() && ConservaDati.getInstance(Id.MYPREF).loadBoolean(this, Id.VIDEO.toLowerCase())) {
			tastoDx.setBackgroundResource(R.drawable.pulsante_dx);
			LinearLayout.LayoutParams pars = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
			tastoDx.setPadding(0, 0, 0, 3);
			pars.setMargins(0, 0, 40, 4);
			pars.weight = 1;
			tastoDx.setLayoutParams(pars);
		} else {
			tastoDx.setBackgroundResource(R.drawable.tasto_nero);
			tastoDx.setPadding(100, 0, 100, 3);
			LinearLayout.LayoutParams pars = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			pars.setMargins(0, 0, 0, 4);
			tastoDx.setLayoutParams(pars);
		}

		tastoDx.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MyDebugger.print("Eliminazione di " + oggetto.get(Id.URL));
				// Here "Url" is a file path. File.delete returns false rather than throwing; then
				// an error is shown and the entry stays.
				if (!new File(oggetto.get(Id.URL)).delete()) {
					AlertUtility.getInstance().showAlert(VideoGalleriaActivity.this, getString(R.string.si_verificato_un_errore_), null);
					return;
				}
				// The entry leaves videoLocali only after the file is deleted, so the list never
				// shows a file that is gone.
				Controller.getInstance().videoLocali.remove(oggetto);
				ToastUtility.getInstance().showToast(VideoGalleriaActivity.this, getString(R.string.video_eliminato_));
				finish();
			}
		});
	}

	@Override
	protected void settaOggetto() {
		// Id.POSITION indexes videoLocali, not videoCloud as in the cloud screen.
		oggetto = Controller.getInstance().videoLocali.get(getIntent().getExtras().getInt(Id.POSITION));
	}
}
