/*
 * Plays a video stored in the cloud, taken from the shared list Controller.videoCloud. The left
 * button queues a download, the center one shares the remote URL, and the right one deletes the
 * item on the server. After a delete, the item is removed from the list and the screen closes.
 */
package it.h3g.trecloud.media.video.cloud;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.LinearLayout;

import com.peldatra.libreria.chiamate.OnCallListener;
import com.peldatra.libreria.custom.caricamenti.Caricamento;
import com.peldatra.libreria.threadpool.SingleThreadPool;
import com.peldatra.libreria.utilita.ToastUtility;

import it.h3g.trecloud.R;
import it.h3g.trecloud.WydeoActivity;
import it.h3g.trecloud.chiamate.ChiamataElimina;
import it.h3g.trecloud.media.video.VideoActivity;
import it.h3g.trecloud.oggetto.Oggetto;
import it.h3g.trecloud.trasferimento.DownloaderAsyncTask;
import it.h3g.trecloud.utility.Controller;
import it.h3g.trecloud.utility.Id;

import java.util.LinkedList;

public class VideoCloudActivity extends VideoActivity {

	@Override
	protected void settaTasti() {
		nome.setText(oggetto.get(Id.TITLE));
		tastoSx.setImageDrawable(getResources().getDrawable(R.drawable.download_active));
		tastoSx.setPadding(0, 0, 0, 3);
		LinearLayout.LayoutParams par = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		par.setMargins(40, 0, 0, 4);
		par.weight = 1;
		tastoSx.setLayoutParams(par);
		tastoSx.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The download is queued on the single-thread pool, so transfers run one after
				// another. The target is VIDEO_DIR plus the title passed through formattaUrl.
				SingleThreadPool.getInstance().push(new DownloaderAsyncTask(VideoCloudActivity.this, oggetto, 
						WydeoActivity.VIDEO_DIR + "/" + Controller.getInstance().formattaUrl(oggetto.get(Id.TITLE))));
				ToastUtility.getInstance().showToast(VideoCloudActivity.this, getString(R.string.il_download_stato_messo_in_coda));
				// Disabling the button stops the same item from being queued again on this screen,
				// and selected shows it as done.
				tastoSx.setEnabled(false);
				tastoSx.setSelected(true);
			}
		});

		tastoCx.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent sharingIntent = new Intent(Intent.ACTION_SEND);
				sharingIntent.setType(oggetto.get(Id.TYPE));
				// The remote URL is shared as it is. Its MIME type comes from the item's TYPE
				// field.
				sharingIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(oggetto.get(Id.URL)));
				sharingIntent.putExtra(Intent.EXTRA_TEXT, oggetto.get(Id.TITLE));
				startActivity(Intent.createChooser(sharingIntent, getString(R.string.condividi_con)));
			}
		});
		
		tastoDx.setPadding(0, 0, 0, 3);
		LinearLayout.LayoutParams pars = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		pars.setMargins(0, 0, 40, 4);
		pars.weight = 1;
		tastoDx.setLayoutParams(pars);
		tastoDx.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// ChiamataElimina takes a list, so the single item is wrapped in a one-element
				// list.
				LinkedList<Oggetto> os = new LinkedList<Oggetto>();
				os.add(oggetto);

				ChiamataElimina ce = new ChiamataElimina(VideoCloudActivity.this, os);
				ce.setOnCallListener(new OnCallListener() {
					@Override
					public boolean onCallDone(String xml) {
						return false;
					}

					@Override
					public void onPreCall(Caricamento caricamento) {
					}

					@Override
					public void onPostCall() {
						ToastUtility.getInstance().showToast(VideoCloudActivity.this, getString(R.string.elemento_eliminato_));
						// The local list is changed only after the call completes, then the screen
						// closes.
						Controller.getInstance().videoCloud.remove(oggetto);
						ToastUtility.getInstance().showToast(VideoCloudActivity.this, getString(R.string.video_eliminato_));
						finish();
					}
				});
				ce.execute();
			}
		});
	}

	@Override
	protected void settaOggetto() {
		// The launching intent must carry Id.POSITION, an index into videoCloud. The list must not
		// change between launch and this call, or a different item, or none, is picked.
		oggetto = Controller.getInstance().videoCloud.get(getIntent().getExtras().getInt(Id.POSITION));
	}
}
