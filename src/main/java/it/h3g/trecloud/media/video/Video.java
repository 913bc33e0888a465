/*
 * Builds the videos screen in two modes: videos on the device (Galleria) and videos in the cloud
 * (Cloud). Each costruisci puts a thumbnail grid, backed by the matching list in Controller, into
 * the activity's container. It also adds header buttons for multi-select and recording, and footer
 * buttons that act on the entries marked selected. Local mode uploads or deletes files, while
 * cloud mode downloads, or deletes through a remote call. The adapter field is shared with the
 * resetta methods, which clear selections and redraw, so costruisci must run before resetta.
 */
package it.h3g.trecloud.media.video;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.peldatra.libreria.chiamate.OnCallListener;
import com.peldatra.libreria.custom.caricamenti.Caricamento;
import com.peldatra.libreria.threadpool.SingleThreadPool;
import com.peldatra.libreria.utilita.AlertUtility;
import com.peldatra.libreria.utilita.ConservaDati;
import com.peldatra.libreria.utilita.MyDebugger;
import com.peldatra.libreria.utilita.ToastUtility;

import it.h3g.trecloud.HomeActivity;
import it.h3g.trecloud.R;
import it.h3g.trecloud.WydeoActivity;
import it.h3g.trecloud.chiamate.ChiamataElimina;
import it.h3g.trecloud.media.Media;
import it.h3g.trecloud.media.video.galleria.VideoThumbnailAdapter;
import it.h3g.trecloud.oggetto.Oggetto;
import it.h3g.trecloud.stato.Normale;
import it.h3g.trecloud.stato.Selezionato;
import it.h3g.trecloud.tipo.Cloud;
import it.h3g.trecloud.tipo.Galleria;
import it.h3g.trecloud.trasferimento.DownloaderAsyncTask;
import it.h3g.trecloud.trasferimento.UploaderAsyncTask;
import it.h3g.trecloud.utility.ControllaOpzioniConnessione;
import it.h3g.trecloud.utility.Controller;
import it.h3g.trecloud.utility.Id;

import java.io.File;
import java.util.LinkedList;

public class Video extends Media
{
	private GridView gridview;
	/**
	 * Set by whichever costruisci ran last; both resetta methods redraw through it.
	 */
	private VideoThumbnailAdapter adapter;

	@Override
	public void costruisci(final HomeActivity activity, final Galleria tipo) {
		
		
		MyDebugger.print("COSTRUZIONE DI VIDEO SU GALLERIA");
		
		activity.rimuoviTutto();
		
		((ImageView)activity.findViewById(R.id.home_sfondo)).setImageResource(R.drawable.back_videos);
		
		gridview = new GridView(activity);
		
		gridview.setVerticalSpacing(10);
		gridview.setHorizontalSpacing(10);
		gridview.setPadding(PADDING, PADDING, PADDING, PADDING);
		// The column count, PADDING and the thumbnail size passed to the adapter below are
		// inherited from Media.
		gridview.setNumColumns(getElementsPerRow(activity));
		// A transparent cache colour hint keeps the grid from painting a solid colour over
		// the background image while scrolling.
		gridview.setCacheColorHint(Color.TRANSPARENT);
		gridview.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
			
		// The adapter reads Controller's videoLocali list directly, so removals made by the
		// buttons below show once notifyDataSetChanged is called.
		adapter = new VideoThumbnailAdapter(activity, Controller.getInstance().videoLocali, dimension);

		gridview.setAdapter(adapter);

		activity.contenitore.addView(gridview);

		
		ImageView multiselect = getImageView(activity);
		
		multiselect.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.pulsante_sx));
		multiselect.setImageDrawable(activity.getResources().getDrawable(R.drawable.multi_select_active));
		multiselect.setPadding(2, 4, 2, 4);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((int)activity.getResources().getDimension(R.dimen.larghezza_pulsanti_home), LinearLayout.LayoutParams.MATCH_PARENT);
		lp.setMargins(5, 6, 0, 6);
		multiselect.setLayoutParams(lp);
		multiselect.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) 
			{
				// Multi-select only switches the activity into the Selezionato state; the footer
				// buttons then act on whatever entries are marked selected.
				activity.setStato(new Selezionato());				
			}
		});
		activity.headerDx.addView(multiselect);
		
		
		ImageView takevideo = getImageView(activity);
		takevideo.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.pulsante_dx));
		takevideo.setImageDrawable(activity.getResources().getDrawable(R.drawable.take_video_active));
		takevideo.setPadding(2, 4, 2, 4);
		LinearLayout.LayoutParams lpp = new LinearLayout.LayoutParams((int)activity.getResources().getDimension(R.dimen.larghezza_pulsanti_home), LinearLayout.LayoutParams.MATCH_PARENT);
		lpp.setMargins(0, 6, 5, 6);
		takevideo.setLayoutParams(lpp);
		takevideo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) 
			{
				final Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
				
				// The output file is the app name, then the integer stored under key "200" (0 if
				// none), then ".mp4", inside WydeoActivity.VIDEO_DIR; e.g. a stored 3 gives the
				// app name followed by 3.mp4. The recording returns to the activity under
				// Id.VIDEO_RES.
				int tag = ConservaDati.getInstance(Id.MYPREF).loadInt(activity, "200", 0);
				intent.putExtra( MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File( WydeoActivity.VIDEO_DIR, activity.getResources().getString(R.string.app_name)+tag+".mp4")));
				activity.startActivityForResult(intent, Id.VIDEO_RES);			
			}
		});
		activity.headerDx.addView(takevideo);
		
		
		
		

		// Upload appears only when the user is logged in and the stored video flag is on; the same
		// test decides the delete button's layout below.
		if(activity.isLoggato() && ConservaDati.getInstance(Id.MYPREF).loadBoolean(activity, Id.VIDEO.toLowerCase()))
		{
			ImageView upload = getImageView(activity);
			upload.setImageDrawable(activity.getResources().getDrawable(R.drawable.upload_active));
			upload.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.pulsante_sx));
			upload.setPadding(0, 3, 0, 3);
			LinearLayout.LayoutParams par = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
			par.setMargins(40, 4, 0, 4);
			par.weight = 1;
			
			upload.setLayoutParams(par);
			upload.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) 
				{
					MyDebugger.print("CLICK UPLOAD");
					// Connection and login are checked again at click time, since the screen may
					// have been built while the conditions were different.
					if(ControllaOpzioniConnessione.getInstance().check(activity) && activity.isLoggato())
					{
						int coda = 0;
						// Each selected video is pushed as its own UploaderAsyncTask onto the
						// single-thread pool; coda counts them, e.g. three selected puts "3" in
						// front of the queued message.
						for(int i =0;i<Controller.getInstance().videoLocali.size();i++)
						{
							if(Controller.getInstance().videoLocali.get(i).isSelected())
							{
								coda++;
								SingleThreadPool.getInstance().push(new UploaderAsyncTask(activity, Controller.getInstance().videoLocali.get(i)));	
							}
						}
						
						// Selections are cleared only when something was queued, but the state
						// returns to Normale either way.
						if(coda>0)
						{
							ToastUtility.getInstance().showToast(activity, coda+activity.getResources().getString(R.string.video_sono_stati_messi_in_coda_));
							resetta(activity,tipo);
						}
						
						activity.setStato(new Normale());
						
						MyDebugger.print("VIDEO_SELEZIONATI "+coda);
					}
					else
					{
						AlertUtility.getInstance().showAlert(activity, "Per sfruttare le funzioni cloud \u00cb necessario essere loggati e connessi alla rete.", null);

					}
				}
			});
			activity.contenitoreFooter.addView(upload);
		}
		
		
		
		
		ImageView elimina = getImageView(activity);
		// With upload shown, both footer buttons take weight 1 and mirrored 40-pixel outer
		// margins, so they split the row. Without it, delete stands alone, sized to its content on
		// a black background with 100-pixel side padding.
		if(activity.isLoggato() && ConservaDati.getInstance(Id.MYPREF).loadBoolean(activity, Id.VIDEO.toLowerCase()))
		{
			elimina.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.pulsante_dx));
			elimina.setPadding(0, 3, 0, 3);
			LinearLayout.LayoutParams pars = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
			pars.setMargins(0, 4, 40, 4);
			pars.weight = 1;
			
			elimina.setLayoutParams(pars);			
		}
		else
		{
			elimina.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.tasto_nero));
			elimina.setPadding(100, 3, 100, 3);
			LinearLayout.LayoutParams pars = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			pars.setMargins(0, 4, 0, 4);
			
			elimina.setLayoutParams(pars);
		}
		
		elimina.setImageDrawable(activity.getResources().getDrawable(R.drawable.elimina_active));
		elimina.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) 
			{
				int coda = 0;
				for(int i = 0; i<Controller.getInstance().videoLocali.size();i++)
				{
					if(Controller.getInstance().videoLocali.get(i).isSelected())
					{
						// A file that cannot be deleted keeps its entry, and is not counted.
						File f = new File(Controller.getInstance().videoLocali.get(i).get(Id.URL));
						if(!f.delete())
							continue;
						coda++;
						
						// Removing at i shifts the next entry into index i, so i-- makes the loop
						// check that index again. E.g. with [A,B,C] and A and B selected, A is
						// removed at 0, then B, now at 0, is removed on the next pass.
						Controller.getInstance().videoLocali.remove(i);
						
						i--;
					}
				}
				
				// When no file was deleted, nothing is reset, and the selection and state stay as
				// they were.
				if(coda>0)
				{
					ToastUtility.getInstance().showToast(activity, coda+activity.getResources().getString(R.string._video_sono_stati_eliminati_));
					activity.setStato(new Normale());
					resetta(activity,tipo);
				}
			}
		});
		activity.contenitoreFooter.addView(elimina);
		
		
		
	}
	
	@Override
	public void costruisci(final HomeActivity activity, final Cloud tipo) 
	{
		MyDebugger.print("COSTRUZIONE DI VIDEO SU GALLERIA");
		
		activity.rimuoviTutto();
		
		((ImageView)activity.findViewById(R.id.home_sfondo)).setImageResource(R.drawable.back_videos);
		
		gridview = new GridView(activity);
		
		gridview.setVerticalSpacing(10);
		gridview.setHorizontalSpacing(10);
		gridview.setPadding(PADDING, PADDING, PADDING, PADDING);
		gridview.setNumColumns(getElementsPerRow(activity));
		gridview.setCacheColorHint(Color.TRANSPARENT);
		gridview.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
			
		// The same grid as the local screen, but backed by Controller's videoCloud list.
		adapter = new VideoThumbnailAdapter(activity, Controller.getInstance().videoCloud, dimension);

		gridview.setAdapter(adapter);

		activity.contenitore.addView(gridview);

		
		ImageView multiselect = getImageView(activity);
		
		multiselect.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.pulsante_sx));
		multiselect.setImageDrawable(activity.getResources().getDrawable(R.drawable.multi_select_active));
		multiselect.setPadding(2, 4, 2, 4);
		
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((int)activity.getResources().getDimension(R.dimen.larghezza_pulsanti_home), LinearLayout.LayoutParams.MATCH_PARENT);
		lp.setMargins(5, 6, 0, 6);
		multiselect.setLayoutParams(lp);
		multiselect.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) 
			{
				activity.setStato(new Selezionato());				
			}
		});
		activity.headerDx.addView(multiselect);
		
		
		
		ImageView takevideo = getImageView(activity);
		takevideo.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.pulsante_dx));
		takevideo.setImageDrawable(activity.getResources().getDrawable(R.drawable.take_video_active));
		takevideo.setPadding(2, 4, 2, 4);
		LinearLayout.LayoutParams lpp = new LinearLayout.LayoutParams((int)activity.getResources().getDimension(R.dimen.larghezza_pulsanti_home), LinearLayout.LayoutParams.MATCH_PARENT);
		lpp.setMargins(0, 6, 5, 6);
		takevideo.setLayoutParams(lpp);
		takevideo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) 
			{
				final Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
				
				int tag = ConservaDati.getInstance(Id.MYPREF).loadInt(activity, "200", 0);
				intent.putExtra( MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File( WydeoActivity.VIDEO_DIR, activity.getResources().getString(R.string.app_name)+tag+".mp4")));
				activity.startActivityForResult(intent, Id.VIDEO_RES);			
			}
		});
		activity.headerDx.addView(takevideo);
		
		
		

		
		// Cloud mode has no upload button; download and delete always appear, each with weight 1,
		// so they split the footer.
		ImageView download = getImageView(activity);
		download.setImageDrawable(activity.getResources().getDrawable(R.drawable.download_active));
		download.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.pulsante_sx));
		download.setPadding(0, 3, 0, 3);
		LinearLayout.LayoutParams par = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		par.setMargins(40, 4, 0, 4);
		par.weight = 1;
		
		download.setLayoutParams(par);
		
		download.setOnClickListener(new View.OnClickListener() 
		{
			
			@Override
			public void onClick(View v) 
			{
				
				
				int coda = 0;
				for(int i=0;i<Controller.getInstance().videoCloud.size();i++)
				{
					Oggetto o = Controller.getInstance().videoCloud.get(i);
					if(o.isSelected())
					{
						coda++;
						// Each selected entry is queued as a download whose target is VIDEO_DIR
						// plus its title passed through Controller.formattaUrl.
						SingleThreadPool.getInstance().push(new DownloaderAsyncTask(activity, o, WydeoActivity.VIDEO_DIR+"/"+Controller.getInstance().formattaUrl(o.get(Id.TITLE))));
					}
				}
				
				if(coda>0)
					ToastUtility.getInstance().showToast(activity, coda+activity.getResources().getString(R.string.video_sono_stati_messi_in_coda_));
				
				// Unlike local upload, selections are cleared and the state reset even when
				// nothing was selected.
				resetta(activity,tipo);
				activity.setStato(new Normale());
			}
		});
		
		activity.contenitoreFooter.addView(download);
		
		
		ImageView elimina = getImageView(activity);
		elimina.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.pulsante_dx));
		elimina.setImageDrawable(activity.getResources().getDrawable(R.drawable.elimina_active));
		elimina.setPadding(0, 3, 0, 3);
		LinearLayout.LayoutParams pars = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		pars.setMargins(0, 4, 40, 4);
		pars.weight = 1;
		
		elimina.setLayoutParams(pars);
		elimina.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) 
			{
				
				// Selected entries are gathered first and sent in a single ChiamataElimina; the
				// local list is left untouched until onPostCall.
				final LinkedList<Oggetto> os = new LinkedList<Oggetto>();
				
				for(int i=0;i<Controller.getInstance().videoCloud.size();i++)
				{
					Oggetto o = Controller.getInstance().videoCloud.get(i);
					if(o.isSelected())
						os.add(o);
				}

				ChiamataElimina ce = new ChiamataElimina(activity, os);
				ce.setOnCallListener(new OnCallListener() {
					@Override
					public void onPreCall(Caricamento caricamento) {
						
					}
					
					@Override
					public void onPostCall() {
						// Removes the entries still marked selected, using the same i-- step as
						// the local delete so that shifted entries are not skipped.
						for(int i=0;i<Controller.getInstance().videoCloud.size();i++)
						{
							Oggetto o = Controller.getInstance().videoCloud.get(i);
							if(o.isSelected())
							{
								Controller.getInstance().videoCloud.remove(i);
								i--;
							}
						}
						resetta(activity,tipo);	
						activity.setStato(new Normale());
						
					}
					
					@Override
					public boolean onCallDone(String result) {
						return false;
					}
					
					@Override
					public void onError() {
	
						// onError itself only shows an alert and changes neither the list nor the
						// selection.
						AlertUtility.getInstance().showAlert(activity, "Si \u00cb verificato un errore, riprovare.", null);
						
					}
				});
				ce.execute();
				
			}
		});
		activity.contenitoreFooter.addView(elimina);

	}

	@Override
	public void resetta(HomeActivity activity, Cloud tipo) {
		
		
		// Clears the selection on every cloud entry, then redraws through the adapter field, which
		// needs a costruisci to have run first.
		for(int i=0;i<Controller.getInstance().videoCloud.size();i++)
		{
			Controller.getInstance().videoCloud.get(i).setSelected(false);
		}
		
		adapter.notifyDataSetChanged();
		
	}

	@Override
	public void resetta(HomeActivity activity, Galleria tipo) {
		
		// Clears the selection on every local entry, then redraws through the same shared adapter
		// field.
		for(int i=0;i<Controller.getInstance().videoLocali.size();i++)
		{
			Controller.getInstance().videoLocali.get(i).setSelected(false);
		}
		
		adapter.notifyDataSetChanged();
		
		
	}

}
