/*
 * Photo pager over the shared cloud photo list, with three bar buttons that download, share or
 * delete the photo on screen. Each page selection rebinds the title and all three click listeners
 * to that photo, so a button acts on the photo being shown. A delete first calls the server. When
 * the call finishes, the photo is removed from the list and the pager is refreshed. The view then
 * moves to the neighbouring photo, or the activity closes when no photos remain.
 */
package it.h3g.trecloud.media.foto.cloud;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.LinearLayout;

import com.peldatra.libreria.chiamate.OnCallListener;
import com.peldatra.libreria.custom.caricamenti.Caricamento;
import com.peldatra.libreria.threadpool.SingleThreadPool;
import com.peldatra.libreria.utilita.ToastUtility;

import it.h3g.trecloud.R;
import it.h3g.trecloud.chiamate.ChiamataElimina;
import it.h3g.trecloud.media.foto.FotoActivity;
import it.h3g.trecloud.oggetto.Oggetto;
import it.h3g.trecloud.trasferimento.DownloaderAsyncTask;
import it.h3g.trecloud.utility.Controller;
import it.h3g.trecloud.utility.Id;

import java.util.LinkedList;

public class FotoCloudActivity extends FotoActivity {

	@Override
	protected void init() {
		// Must come before super.init, which builds the adapter on oggetti.
		oggetti = Controller.getInstance().fotoCloud;
		super.init();
		tastoSx.setImageDrawable(getResources().getDrawable(R.drawable.download_active));
	}

	@Override
	protected void settaPagina(int posizione) {
		final Oggetto o = oggetti.get(posizione);
		nome.setText(o.get(Id.TITLE));
		
		// A left margin of 40 here, a right margin of 40 on tastoDx and equal weight 1 keep the
		// two side buttons mirrored across the bar.
		tastoSx.setImageDrawable(getResources().getDrawable(R.drawable.download_active));
		tastoSx.setPadding(0, 3, 0, 3);
		LinearLayout.LayoutParams par = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		par.setMargins(40, 4, 0, 4);
		par.weight = 1;
		tastoSx.setLayoutParams(par);

		tastoSx.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The download is only queued here; its target path is IMAGE_DIR, a slash and the
				// title passed through formattaUrl.
				SingleThreadPool.getInstance().push(new DownloaderAsyncTask(FotoCloudActivity.this, o, IMAGE_DIR+"/" + Controller.getInstance().formattaUrl(o.get(Id.TITLE))));
				ToastUtility.getInstance().showToast(FotoCloudActivity.this, getString(R.string.il_download_stato_messo_in_coda));
			}
		});

		tastoCx.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
				sharingIntent.setType(o.get(Id.TYPE));
				// The photo's URL string is parsed into the stream Uri, and its TYPE field becomes
				// the MIME type of the share.
				sharingIntent.putExtra(android.content.Intent.EXTRA_STREAM, Uri.parse(o.get(Id.URL)));
				sharingIntent.putExtra(Intent.EXTRA_TEXT, o.get(Id.TITLE));

				startActivity(Intent.createChooser(sharingIntent, getString(R.string.condividi_con)));
			}
		});

		tastoDx.setPadding(0, 3, 0, 3);
		LinearLayout.LayoutParams pars = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		pars.setMargins(0, 4, 40, 4);
		pars.weight = 1;
		tastoDx.setLayoutParams(pars);

		tastoDx.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// ChiamataElimina takes a list, so the single photo is wrapped in one.
				LinkedList<Oggetto> os = new LinkedList<Oggetto>();
				os.add(o);
				ChiamataElimina ce = new ChiamataElimina(FotoCloudActivity.this, os);
				ce.setOnCallListener(new OnCallListener() {

					@Override
					public void onPreCall(Caricamento caricamento) {
					}

					@Override
					public void onPostCall() {
						ToastUtility.getInstance().showToast(FotoCloudActivity.this, getString(R.string.elemento_eliminato_));
						oggetti.remove(o);
						// The pager must learn of the removal before setCurrentItem is given an
						// index into the shorter list.
						adapter.notifyDataSetChanged();
						// The next photo is now at posizione, clamped to the last one. With 3
						// photos, deleting index 2 leaves 2, so 2 becomes 1. Deleting the only
						// photo gives -1.
						int p = posizione;
						if(p >= oggetti.size()) {
							p = oggetti.size()-1;
						}
						// no photos left
						if(p < 0) {
							ToastUtility.getInstance().showToast(FotoCloudActivity.this, getString(R.string.non_ci_sono_foto_da_mostrare_));
							finish();
						}
						else {
							pager.setCurrentItem(p);
							// Binding is done by hand because the index often stays the same:
							// deleting the middle of three photos keeps index 1, so no page
							// selection is raised.
							settaPagina(p);
						}
					}
					
					@Override
					public boolean onCallDone(String json) {
						return false;
					}
				});
				ce.execute();
			}
		});
	}

	@Override
	protected void settaAdapter() {
		adapter = new FotoCloudAdapter(this, oggetti);
		pager.setAdapter(adapter);
	}
}
