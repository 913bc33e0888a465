/*
 * Shows a pager of local photos in which each page has a title and three buttons: upload, share
 * and delete. settaPagina rebinds all three buttons to the photo at the given position, so each
 * call replaces the previous page's listeners. settaAdapter builds the pager adapter over oggetti,
 * the same list the delete handler edits. Deleting removes the file and then the list entry,
 * refreshes the adapter, and re-enters settaPagina for the page now shown, or closes the screen
 * when no photos remain.
 */
package it.h3g.trecloud.media.foto.galleria;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.LinearLayout;

import com.peldatra.libreria.threadpool.SingleThreadPool;
import com.peldatra.libreria.utilita.AlertUtility;
import com.peldatra.libreria.utilita.MyDebugger;
import com.peldatra.libreria.utilita.ToastUtility;

import it.h3g.trecloud.R;
import it.h3g.trecloud.media.foto.FotoActivity;
import it.h3g.trecloud.oggetto.Oggetto;
import it.h3g.trecloud.trasferimento.UploaderAsyncTask;
import it.h3g.trecloud.utility.ControllaOpzioniConnessione;
import it.h3g.trecloud.utility.Id;

import java.io.File;

public class FotoGalleriaActivity extends FotoActivity {
	
	@Override
	protected void settaPagina(final int posizione) {
		
		// Every listener below acts on the captured o, not on posizione, so a click targets the
		// photo this call was made for.
		final Oggetto o = oggetti.get(posizione);
		
		nome.setText(o.get(Id.TITLE));
		
		//E' LOGGATO MOSTRA IL TASTO UPLOAD
		if(isLoggato()){
			
			// When logged in, the upload and delete buttons split the row equally (weight 1 each),
			// with a 40-pixel margin on each outer edge.
			tastoSx.setImageDrawable(getResources().getDrawable(R.drawable.upload_active));
			tastoSx.setBackgroundDrawable(getResources().getDrawable(R.drawable.pulsante_sx));
			tastoSx.setPadding(0, 3, 0, 3);
			LinearLayout.LayoutParams par = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
			par.setMargins(40, 4, 0, 4);
			par.weight = 1;
			tastoSx.setLayoutParams(par);

			
			tastoSx.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
									
					// Upload is queued only when the connection check passes, and the toast
					// reports only that the task was queued, not that it finished.
					if(ControllaOpzioniConnessione.getInstance().check(FotoGalleriaActivity.this)){
						
						SingleThreadPool.getInstance().push(new UploaderAsyncTask(FotoGalleriaActivity.this, o));
						ToastUtility.getInstance().showToast(FotoGalleriaActivity.this, getString(R.string.l_upload_stato_messo_in_coda_));
						
					} else {
						
						AlertUtility.getInstance().showAlert(FotoGalleriaActivity.this, "ERRORE DI RETE ", null);
						
					}
					
				}
			});
			
		} else {
			
			tastoSx.setVisibility(View.GONE);
			
		}
		
		tastoCx.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The photo is shared as a file stream: Id.URL is read as a local path and Id.TYPE
				// as the MIME type, and the title is sent as text.
				final Intent sharingIntent = new Intent(Intent.ACTION_SEND);
				sharingIntent.setType(o.get(Id.TYPE));
				sharingIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(o.get(Id.URL))));
				sharingIntent.putExtra(Intent.EXTRA_TEXT, o.get(Id.TITLE));
				startActivity(Intent.createChooser(sharingIntent, getString(R.string.condividi_con)));	
			}
		});
		
		if(isLoggato()){
			
			tastoDx.setBackgroundDrawable(getResources().getDrawable(R.drawable.pulsante_dx));
			tastoDx.setPadding(0, 3, 0, 3);
			LinearLayout.LayoutParams pars = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
			pars.setMargins(0, 4, 40, 4);
			pars.weight = 1;
			tastoDx.setLayoutParams(pars);
			
		} else {
			
			// When logged out, the upload button is gone, so the delete button is sized to its
			// content with 100 pixels of side padding instead of taking half the row.
			tastoDx.setBackgroundResource(R.drawable.tasto_nero);
			tastoDx.setPadding(100, 3, 100, 3);
			LinearLayout.LayoutParams pars = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			pars.setMargins(0, 4, 0, 4);
			tastoDx.setLayoutParams(pars);
			
		}
		
		
		tastoDx.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MyDebugger.print("Eliminazione di " + o.get(Id.URL));
				File f = new File(o.get(Id.URL));
				// A file that cannot be deleted keeps its page, and an error is shown.
				if (!f.delete()) {
					AlertUtility.getInstance().showAlert(FotoGalleriaActivity.this, getString(R.string.si_verificato_un_errore_), null);
					return;
				}
			
				// The list entry is removed only after the file is deleted, and the adapter is
				// notified before the pager position changes, so the pager already sees the
				// shorter list.
				oggetti.remove(o);
				adapter.notifyDataSetChanged();
				// The photo that followed is now at posizione. When the deleted page was the last
				// one, p is clamped to the new last index.
				// Example: size 3, posizione 2; after removal the size is 2, p=2 becomes 1.
				int p = posizione;
				if (p >= oggetti.size()) {
					p = oggetti.size() - 1;
				}
				// An empty gallery has no page to show, so the activity ends instead of calling
				// settaPagina with p equal to -1.
				if (oggetti.isEmpty()) {
					ToastUtility.getInstance().showToast(FotoGalleriaActivity.this, getString(R.string.non_ci_sono_foto_da_mostrare_));
					finish();
				} else {
					pager.setCurrentItem(p);
					settaPagina(p);
				}
			}
		});
	}
	
	@Override
	protected void settaAdapter(){
		// The adapter is built over oggetti, the list the delete handler shrinks before calling
		// notifyDataSetChanged.
		adapter = new FotoGalleriaAdapter(this, oggetti);
		pager.setAdapter(adapter);
	}

}
