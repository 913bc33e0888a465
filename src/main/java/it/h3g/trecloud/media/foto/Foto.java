/*
 * Builds the photo section of the home screen in two variants: the local gallery, backed by
 * Controller's fotoLocali, and the cloud, backed by fotoCloud. Each costruisci clears the activity
 * and adds a thumbnail grid, header buttons for multi-select and camera capture, and footer
 * buttons that act on every item marked selected. In the gallery those buttons upload or delete
 * files; in the cloud they download items or delete them on the server. After an action, resetta
 * clears all selection flags and refreshes the grid through the adapter field, so costruisci must
 * have run before any resetta.
 */
package it.h3g.trecloud.media.foto;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;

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

public class Foto extends Media
{
	/**
	 * Both fields are replaced on every costruisci, so they always refer to the grid built last.
	 */
	private GridView gridview;
	private FotoThumbnailAdapter adapter;
	
	@Override
	public void costruisci(final HomeActivity activity, final Galleria tipo)
	{
		MyDebugger.print("COSTRUZIONE DI FOTO SU GALLERIA");
		activity.rimuoviTutto();
		
		((ImageView)activity.findViewById(R.id.home_sfondo)).setImageResource(R.drawable.back_pictures);
		
		gridview = new GridView(activity);
		gridview.setVerticalSpacing(10);
		gridview.setHorizontalSpacing(10);
		gridview.setPadding(PADDING, PADDING, PADDING, PADDING);
		// Calling getElementsPerRow here also fills the static dimension on first use, and the
		// adapter below reads it; reading dimension before this call could see 0.
		gridview.setNumColumns(getElementsPerRow(activity));
		// A transparent cache colour hint lets the home_sfondo background show through
		// while scrolling.
		gridview.setCacheColorHint(Color.TRANSPARENT);
		gridview.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		// Thumbnails are sized to dimension, the per-cell width derived in Media.
		adapter = new FotoThumbnailAdapter(activity, Controller.getInstance().fotoLocali, dimension);	
		gridview.setAdapter(adapter);
		activity.contenitore.addView(gridview);
		
		// getImageView supplies a fixed 80 px width, which the params set below replace.
		ImageView multiselect = getImageView(activity);
		multiselect.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.pulsante_sx));
		multiselect.setImageDrawable(activity.getResources().getDrawable(R.drawable.multi_select_active));
		multiselect.setPadding(2, 3, 2, 3);
		// Header buttons take their width from a dimension resource and fill the header's height.
		LayoutParams lp = new LayoutParams((int)activity.getResources().getDimension(R.dimen.larghezza_pulsanti_home), LayoutParams.MATCH_PARENT);
		lp.setMargins(5, 6, 0, 6);

		multiselect.setLayoutParams(lp);
		multiselect.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				activity.setStato(new Selezionato());
			}
		});
		activity.headerDx.addView(multiselect);
		
		ImageView takefoto = getImageView(activity);
		takefoto.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.pulsante_dx));
		takefoto.setImageDrawable(activity.getResources().getDrawable(R.drawable.take_photo_active));
		takefoto.setPadding(2, 4, 2, 4);
		LayoutParams lpp = new LayoutParams((int)activity.getResources().getDimension(R.dimen.larghezza_pulsanti_home), LayoutParams.MATCH_PARENT);
		lpp.setMargins(0, 6, 5, 6);
		takefoto.setLayoutParams(lpp);
		takefoto.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// The file name comes from a counter stored under preference key "100", default 0;
				// with counter 7 it is the app name followed by 7 and .jpg inside IMAGE_DIR. The
				// counter is only read here.
				int tag = ConservaDati.getInstance(Id.MYPREF).loadInt(activity, "100", 0);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(WydeoActivity.IMAGE_DIR, activity.getResources().getString(R.string.app_name) + tag + ".jpg")));
				
				// The camera result returns to the activity's onActivityResult under Id.IMAGE_RES,
				// not to this class.
				activity.startActivityForResult(intent, Id.IMAGE_RES);	
			}
		});
		activity.headerDx.addView(takefoto);
		
		
		//Pulsante upload.
		ImageView upload = getImageView(activity);
		// The upload button exists only for a logged-in user; the delete button's layout below
		// depends on the same check.
		if(activity.isLoggato())
		{
			upload.setImageDrawable(activity.getResources().getDrawable(R.drawable.upload_active));
			upload.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.pulsante_sx));
			upload.setPadding(0, 3, 0, 3);
			LayoutParams l = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			l.setMargins(40, 4, 0, 4);
			l.weight = 1;
			upload.setLayoutParams(l);
			upload.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// Login is checked again at tap time, together with the connection, since the
					// footer was built earlier and that state can change.
					if(ControllaOpzioniConnessione.getInstance().check(activity) && activity.isLoggato())
					{
						int coda = 0;
						for(int i=0;i<Controller.getInstance().fotoLocali.size();i++)
						{
							if(Controller.getInstance().fotoLocali.get(i).isSelected())
							{
								coda ++;
								// Each selected photo becomes its own UploaderAsyncTask, pushed in
								// list order.
								SingleThreadPool.getInstance().push(new UploaderAsyncTask(activity, Controller.getInstance().fotoLocali.get(i)));
							}
						}
						// The toast appears only when something was queued; with three selected
						// photos it reads 3 followed by the resource text.
						if(coda>0)ToastUtility.getInstance().showToast(activity, coda + activity.getResources().getString(R.string._foto_sono_state_messe_in_coda_));
						// Selections are cleared and the normal state restored even when nothing
						// was selected.
						resetta(activity, tipo);
						activity.setStato(new Normale());
					}
					else
					{
						AlertUtility.getInstance().showAlert(activity, "Per sfruttare le funzioni cloud Ë necessario essere loggati e connessi alla rete.", null);
					}
				}
			});
			activity.contenitoreFooter.addView(upload);
		}
		
		//Bottone elimina.
		ImageView elimina = getImageView(activity);
		elimina.setImageDrawable(activity.getResources().getDrawable(R.drawable.elimina_active));
		elimina.setPadding(0, 3, 0, 3);
		// When logged in, delete shares the footer with upload: each has weight 1 and a mirrored
		// 40 px outer margin. When logged out, delete stands alone, wrapping its content with wide
		// side padding.
		if(activity.isLoggato())
		{
			elimina.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.pulsante_dx));
			LayoutParams l = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			l.setMargins(0, 4, 40, 4);
			l.weight = 1;
			elimina.setLayoutParams(l);
		}
		else
		{
			elimina.setBackgroundResource(R.drawable.tasto_nero);
			elimina.setPadding(100, 3, 100, 3);
			LayoutParams l = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			l.setMargins(0, 4, 0, 4);
			elimina.setLayoutParams(l);
		}
		elimina.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				int coda = 0;
				// Selected entries are removed while iterating forward, and stepping i back after
				// each removal re-checks the index the next entry shifted into. With selected
				// items at 2 and 3, removing 2 moves 3 to index 2; i goes back to 1, and the
				// loop's increment checks index 2 again.
				for(int i=0;i<Controller.getInstance().fotoLocali.size();i++)
				{
					if(Controller.getInstance().fotoLocali.get(i).isSelected())
					{
						// A file that cannot be deleted keeps its entry, and is not counted.
						File f = new File(Controller.getInstance().fotoLocali.get(i).get(Id.URL));
						if(!f.delete())
							continue;
						coda ++;
						Controller.getInstance().fotoLocali.remove(i);
						i--;
					}
				}
				if(coda>0)ToastUtility.getInstance().showToast(activity, coda + activity.getResources().getString(R.string._foto_sono_state_eliminate_));
				// Clears the selection of every remaining entry, including those whose file
				// survived.
				resetta(activity, tipo);
			}
		});
		activity.contenitoreFooter.addView(elimina);
	}

	@Override
	public void costruisci(final HomeActivity activity, final Cloud tipo)
	{
		MyDebugger.print("COSTRUZIONE DI FOTO SU CLOUD");
		activity.rimuoviTutto();
		
		((ImageView)activity.findViewById(R.id.home_sfondo)).setImageResource(R.drawable.back_pictures);
		
		gridview = new GridView(activity);
		gridview.setVerticalSpacing(10);
		gridview.setHorizontalSpacing(10);
		gridview.setPadding(PADDING, PADDING, PADDING, PADDING);
		// As in the gallery variant, this call must come before dimension is read for the adapter.
		gridview.setNumColumns(getElementsPerRow(activity));
		gridview.setCacheColorHint(Color.TRANSPARENT);
		gridview.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		// The cloud grid shows fotoCloud, so the selection flags and the footer actions below
		// refer to server items.
		adapter = new FotoThumbnailAdapter(activity, Controller.getInstance().fotoCloud, dimension);	
		gridview.setAdapter(adapter);
		activity.contenitore.addView(gridview);
		
		ImageView multiselect = getImageView(activity);
		multiselect.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.pulsante_sx));
		multiselect.setImageDrawable(activity.getResources().getDrawable(R.drawable.multi_select_active));
		multiselect.setPadding(2, 4, 2, 4);
		LayoutParams lp = new LayoutParams((int)activity.getResources().getDimension(R.dimen.larghezza_pulsanti_home), LayoutParams.MATCH_PARENT);
		lp.setMargins(5, 6, 0, 6);

		multiselect.setLayoutParams(lp);
		multiselect.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				activity.setStato(new Selezionato());
			}
		});
		activity.headerDx.addView(multiselect);
		
		ImageView takefoto = getImageView(activity);
		takefoto.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.pulsante_dx));
		takefoto.setImageDrawable(activity.getResources().getDrawable(R.drawable.take_photo_active));
		takefoto.setPadding(2, 4, 2, 4);
		LayoutParams lpp = new LayoutParams((int)activity.getResources().getDimension(R.dimen.larghezza_pulsanti_home), LayoutParams.MATCH_PARENT);
		lpp.setMargins(0, 6, 5, 6);
		takefoto.setLayoutParams(lpp);
		takefoto.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// Capture saves to the same IMAGE_DIR path as in the gallery variant, even from
				// the cloud view.
				int tag = ConservaDati.getInstance(Id.MYPREF).loadInt(activity, "100", 0);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(WydeoActivity.IMAGE_DIR, activity.getResources().getString(R.string.app_name) + tag + ".jpg")));
				
				activity.startActivityForResult(intent, Id.IMAGE_RES);	
			}
		});
		activity.headerDx.addView(takefoto);
		
		//Download button.
		ImageView download = getImageView(activity);
		download.setImageDrawable(activity.getResources().getDrawable(R.drawable.download_active));
		download.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.pulsante_sx));
		download.setPadding(0, 3, 0, 3);
		LayoutParams pars = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		pars.setMargins(40, 4, 0, 4);
		pars.weight = 1;
		download.setLayoutParams(pars);
		download.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				int coda = 0;
				for(int i=0;i<Controller.getInstance().fotoCloud.size();i++)
				{
					Oggetto o = Controller.getInstance().fotoCloud.get(i);
					if(o.isSelected())
					{
						coda ++;
						// Each download targets IMAGE_DIR joined with the item's title as
						// formatted by formattaUrl.
						SingleThreadPool.getInstance().push(new DownloaderAsyncTask(activity, o, WydeoActivity.IMAGE_DIR + "/" + Controller.getInstance().formattaUrl(o.get(Id.TITLE))));
					}
				}
				// Counted and toasted the same way as uploads, using the same queued-photos text.
				if(coda>0)ToastUtility.getInstance().showToast(activity, coda + activity.getResources().getString(R.string._foto_sono_state_messe_in_coda_));
				resetta(activity, tipo);
				activity.setStato(new Normale());
			}
		});
		activity.contenitoreFooter.addView(download);
		
		
		ImageView elimina = getImageView(activity);
		elimina.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.pulsante_dx));
		elimina.setImageDrawable(activity.getResources().getDrawable(R.drawable.elimina_active));
		elimina.setPadding(0, 3, 0, 3);
		LayoutParams par = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		par.setMargins(0, 4, 40, 4);
		par.weight = 1;
		elimina.setLayoutParams(par);
		elimina.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Selected items are gathered into a separate list for the server call; fotoCloud
				// itself stays untouched until onPostCall.
				LinkedList<Oggetto> os = new LinkedList<Oggetto>();
				
				for(int i=0;i<Controller.getInstance().fotoCloud.size();i++)
				{
					Oggetto o = Controller.getInstance().fotoCloud.get(i);
					if(o.isSelected())
						os.add(o);
				}
				
				ChiamataElimina ce = new ChiamataElimina(activity, os);
				ce.setOnCallListener(new OnCallListener()
				{
					@Override
					public void onPreCall(Caricamento caricamento)
					{
						
					}
					@Override
					public boolean onCallDone(String result)
					{
						return false;
					}

					@Override
					public void onError()
					{
						// The error callback only shows an alert; it neither changes fotoCloud nor
						// clears selections.
						AlertUtility.getInstance().showAlert(activity, "Si Ë verificato un errore, riprovare.", null);
					}

					@Override
					public void onPostCall()
					{
						// Removes every item still marked selected, with the same step-back after
						// each removal as the gallery delete. This relies on selections not
						// changing between the tap and the end of the call.
						for(int i=0;i<Controller.getInstance().fotoCloud.size();i++)
						{
							Oggetto o = Controller.getInstance().fotoCloud.get(i);
							if(o.isSelected())
							{
								Controller.getInstance().fotoCloud.remove(i);
								i--;
							}
						}
						resetta(activity, tipo);
						activity.setStato(new Normale());
					}
				});
				ce.execute();
			}
		});
		activity.contenitoreFooter.addView(elimina);
	}

	@Override
	public void resetta(HomeActivity activity, Galleria tipo)
	{
		// Clears the flag on every local photo, then redraws through adapter, which must have been
		// set by a costruisci call.
		for(int i=0;i<Controller.getInstance().fotoLocali.size();i++)
		{
			Controller.getInstance().fotoLocali.get(i).setSelected(false);
		}
		
		adapter.notifyDataSetChanged();
	}

	@Override
	public void resetta(HomeActivity activity, Cloud tipo)
	{
		// adapter is whichever grid was built last, so the refresh here redraws that grid.
		for(int i=0;i<Controller.getInstance().fotoCloud.size();i++)
		{
			Controller.getInstance().fotoCloud.get(i).setSelected(false);
		}
		
		adapter.notifyDataSetChanged();
	}
}
