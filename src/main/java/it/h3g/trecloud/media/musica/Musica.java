/*
 * Builds the music screen of the home activity in two variants: one for songs on the device
 * (Galleria) and one for songs in the cloud (Cloud). It also clears their selections afterwards.
 * Each costruisci puts a three-button selector (artists, albums, all) above a ListView, a
 * multi-select button in the header and two action buttons in the footer. A selector click
 * installs a new StatoMusicale, leaves selection mode if it was active, and lets that state fill
 * the list. The footer actions call whichever state is current at click time. resetta clears the
 * selected flags in the Controller singleton's lists and refreshes the list's adapter.
 */
package it.h3g.trecloud.media.musica;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;

import com.peldatra.libreria.utilita.AlertUtility;
import com.peldatra.libreria.utilita.MyDebugger;

import it.h3g.trecloud.HomeActivity;
import it.h3g.trecloud.R;
import it.h3g.trecloud.media.Media;
import it.h3g.trecloud.media.musica.stato.StatoMusicale;
import it.h3g.trecloud.media.musica.stato.StatoMusicaleAlbumCloud;
import it.h3g.trecloud.media.musica.stato.StatoMusicaleAlbumLocali;
import it.h3g.trecloud.media.musica.stato.StatoMusicaleArtistiCloud;
import it.h3g.trecloud.media.musica.stato.StatoMusicaleArtistiLocali;
import it.h3g.trecloud.media.musica.stato.StatoMusicaleTuttiCloud;
import it.h3g.trecloud.media.musica.stato.StatoMusicaleTuttiLocali;
import it.h3g.trecloud.stato.Normale;
import it.h3g.trecloud.stato.Selezionato;
import it.h3g.trecloud.tipo.Cloud;
import it.h3g.trecloud.tipo.Galleria;
import it.h3g.trecloud.utility.ControllaOpzioniConnessione;
import it.h3g.trecloud.utility.Controller;

/**
 * The fields below are shared with the click listeners created in costruisci, so a listener reads
 * statoMusicale when it is clicked, not when it was created.
 */
public class Musica extends Media {

	/**
	 * Set at the start of each costruisci; used by the selector listeners and the delete
	 * confirmation dialog.
	 */
	private HomeActivity homeact;
	/**
	 * Replaced by every costruisci call. resetta reads its adapter, so a costruisci call must come
	 * before any resetta.
	 */
	private ListView listview;
	private Button bart, tutti, album;

	/**
	 * Current view mode. Its costruisciti fills listview, and its carica and elimina back the
	 * footer buttons.
	 */
	private StatoMusicale statoMusicale;

	@Override
	public void costruisci(final HomeActivity activity, final Galleria tipo) {
		MyDebugger.print("COSTRUZIONE DI MUSICA SU GALLERIA");
		this.homeact = activity;
		activity.rimuoviTutto();

		// Set before any listener exists, so the footer buttons have a target. The
		// bart.performClick at the end replaces it with a fresh instance anyway.
		statoMusicale = new StatoMusicaleArtistiLocali();

		((ImageView) activity.findViewById(R.id.home_sfondo))
				.setImageResource(R.drawable.back_musica);
		listview = new ListView(activity);
		listview.setPadding(PADDING, PADDING, PADDING, PADDING);
		listview.setCacheColorHint(Color.TRANSPARENT);
		listview.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
		LayoutInflater vi = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Inflated with no parent, so the layout params of the XML root are not applied; the view
		// is added to contenitore further down.
		View v = vi.inflate(R.layout.music_selector, null);

		ImageView multiselect = getImageView(activity);
		multiselect.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.tasto_nero));
		multiselect.setImageDrawable(activity.getResources().getDrawable(
				R.drawable.multi_select_active));
		multiselect.setPadding(2, 4, 2, 4);
		// The width comes from a dimension resource, so it follows screen density; the height
		// fills the header.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				(int) activity.getResources()
						.getDimension(R.dimen.larghezza_pulsanti_home),
				LayoutParams.MATCH_PARENT);
		lp.setMargins(5, 6, 0, 6);
		multiselect.setLayoutParams(lp);
		multiselect.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Enters selection mode. Any of the three selector buttons drops back to Normale.
				activity.setStato(new Selezionato());
			}
		});

		activity.headerDx.addView(multiselect);

		ImageView upload = getImageView(activity);
		// Only a logged-in user gets a working upload button. Otherwise it is still added to the
		// footer but marked GONE, so it takes no space.
		if(activity.isLoggato()){
			upload.setImageResource(R.drawable.upload_active);
			upload.setBackgroundResource(R.drawable.pulsante_sx);
			upload.setPadding(0, 3, 0, 3);
			LinearLayout.LayoutParams par = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			par.setMargins(40, 4, 0, 4);
			par.weight = 1;
			upload.setLayoutParams(par);
			upload.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Nothing happens if the connection check fails. On success, resetta runs
					// after carica, clearing every selected flag in the local lists and refreshing
					// the list.
					if(ControllaOpzioniConnessione.getInstance().check(activity)){
						statoMusicale.carica();
						resetta(activity, tipo);
					}
				}
			});
		}
		else {
			upload.setVisibility(ImageView.GONE);
		}
		activity.contenitoreFooter.addView(upload);

		ImageView elimina = getImageView(activity);
		elimina.setImageDrawable(activity.getResources().getDrawable(
				R.drawable.elimina_active));
		// When logged in, elimina shares the row with upload. Both have weight 1, with mirrored
		// 40px outer margins (upload on the left, elimina on the right). When not logged in,
		// elimina is alone and wraps its content, widened by 100px of side padding.
		if(activity.isLoggato()){
			elimina.setBackgroundResource(R.drawable.pulsante_dx);
			elimina.setPadding(0, 3, 0, 3);
			LinearLayout.LayoutParams pars = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			pars.setMargins(0, 4, 40, 4);
			pars.weight = 1;
			elimina.setLayoutParams(pars);
		}
		else {
			elimina.setBackgroundResource(R.drawable.tasto_nero);
			elimina.setPadding(100, 3, 100, 3);
			LinearLayout.LayoutParams pars = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			pars.setMargins(0, 4, 0, 4);
			elimina.setLayoutParams(pars);
		}
		elimina.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Deletion runs only from the confirm button of the dialog, and it uses the state
				// that is current at that moment.
				AlertUtility.getInstance().showTwoButtonAlert(homeact, "Proseguire con l'eliminazione dei brani selezionati?", new AlertUtility.OnAlertButtonClick() {
					@Override
					public void onClick() {
						statoMusicale.elimina();
					}
				}, null);
			}
		});
		activity.contenitoreFooter.addView(elimina);

		// The selector is added before the list, so it appears above it.
		activity.contenitore.addView(v);
		activity.contenitore.addView(listview);

		bart = (Button) v.findViewById(R.id.but_artisti);
		tutti = (Button) v.findViewById(R.id.but_tutti);
		album = (Button) v.findViewById(R.id.but_album);

		bart.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The three buttons act as exclusive tabs: exactly one is marked selected after
				// each click.
				bart.setSelected(true);
				tutti.setSelected(false);
				album.setSelected(false);
				statoMusicale = new StatoMusicaleArtistiLocali();
				// Selection mode is left before the new state builds the list, so the rebuilt list
				// starts outside selection mode.
				if (homeact.getStato().isSelezionato())
					homeact.setStato(new Normale());
				statoMusicale.costruisciti(homeact, listview);
			}
		});
		album.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				bart.setSelected(false);
				tutti.setSelected(false);
				album.setSelected(true);
				statoMusicale = new StatoMusicaleAlbumLocali();
				if (homeact.getStato().isSelezionato())
					homeact.setStato(new Normale());
				statoMusicale.costruisciti(homeact, listview);
			}
		});
		tutti.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				bart.setSelected(false);
				tutti.setSelected(true);
				album.setSelected(false);
				statoMusicale = new StatoMusicaleTuttiLocali();
				if (homeact.getStato().isSelezionato())
					homeact.setStato(new Normale());
				statoMusicale.costruisciti(homeact, listview);
			}

		});

		// Runs the artists listener right away, so the screen opens on the local artists view with
		// its tab highlighted.
		bart.performClick();

	}

	@Override
	public void costruisci(final HomeActivity activity, final Cloud tipo) {
		// Same layout as the Galleria variant, but the order differs. The selector is wired and
		// the first view built before the header and footer buttons exist. Download has no login
		// or connection check, and elimina acts with no dialog.
		activity.rimuoviTutto();
		homeact = activity;

		listview = new ListView(activity);
		listview.setPadding(PADDING, PADDING, PADDING, PADDING);
		listview.setCacheColorHint(Color.TRANSPARENT);
		listview.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));

		((ImageView) activity.findViewById(R.id.home_sfondo))
				.setImageResource(R.drawable.back_musica);
		LayoutInflater vi = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View v = vi.inflate(R.layout.music_selector, null);

		activity.contenitore.addView(v);
		activity.contenitore.addView(listview);

		bart = (Button) v.findViewById(R.id.but_artisti);
		tutti = (Button) v.findViewById(R.id.but_tutti);
		album = (Button) v.findViewById(R.id.but_album);

		bart.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				bart.setSelected(true);
				tutti.setSelected(false);
				album.setSelected(false);
				statoMusicale = new StatoMusicaleArtistiCloud();
				if (homeact.getStato().isSelezionato())
					homeact.setStato(new Normale());
				statoMusicale.costruisciti(homeact, listview);
			}
		});
		album.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				bart.setSelected(false);
				tutti.setSelected(false);
				album.setSelected(true);
				statoMusicale = new StatoMusicaleAlbumCloud();
				if (homeact.getStato().isSelezionato())
					homeact.setStato(new Normale());
				statoMusicale.costruisciti(homeact, listview);
			}
		});
		tutti.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				bart.setSelected(false);
				tutti.setSelected(true);
				album.setSelected(false);
				statoMusicale = new StatoMusicaleTuttiCloud();
				if (homeact.getStato().isSelezionato())
					homeact.setStato(new Normale());
				statoMusicale.costruisciti(homeact, listview);
			}

		});
		// Sets statoMusicale to the cloud artists state before the footer listeners, which read it
		// only when clicked, are created.
		bart.performClick();

		ImageView multiselect = getImageView(activity);
		multiselect.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.tasto_nero));
		multiselect.setImageDrawable(activity.getResources().getDrawable(
				R.drawable.multi_select_active));
		multiselect.setPadding(2, 4, 2, 4);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				(int) activity.getResources()
						.getDimension(R.dimen.larghezza_pulsanti_home),
				LayoutParams.MATCH_PARENT);
		lp.setMargins(5, 6, 0, 6);
		multiselect.setLayoutParams(lp);
		multiselect.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				activity.setStato(new Selezionato());
			}
		});

		activity.headerDx.addView(multiselect);

		ImageView download = getImageView(activity);
		download.setImageDrawable(activity.getResources().getDrawable(
				R.drawable.download_active));
		download.setBackgroundDrawable(activity.getResources().getDrawable(
				R.drawable.pulsante_sx));
		download.setPadding(0, 3, 0, 3);
		LinearLayout.LayoutParams par = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		par.setMargins(40, 4, 0, 4);
		par.weight = 1;
		download.setLayoutParams(par);
		download.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Runs carica on the current cloud state. No resetta follows, so selections stay
				// as they were.
				statoMusicale.carica();
			}
		});
		activity.contenitoreFooter.addView(download);

		ImageView elimina = getImageView(activity);
		elimina.setBackgroundDrawable(activity.getResources().getDrawable(
				R.drawable.pulsante_dx));
		elimina.setImageDrawable(activity.getResources().getDrawable(
				R.drawable.elimina_active));
		elimina.setPadding(0, 3, 0, 3);
		LinearLayout.LayoutParams pars = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT , LayoutParams.MATCH_PARENT);
		pars.setMargins(0, 4, 40, 4);
		pars.weight = 1;
		elimina.setLayoutParams(pars);
		elimina.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Deletes immediately through the current cloud state, without the confirmation
				// used in the Galleria variant.
				statoMusicale.elimina();
			}
		});
		activity.contenitoreFooter.addView(elimina);
	}

	/**
	 * Clears every song in musicaCloud. Then, for each selected album and artist, it clears that
	 * entry and every song it holds. For example, a selected album with 3 songs ends with 4 flags
	 * cleared, while an unselected album's own song list is not visited.
	 */
	@Override
	public void resetta(HomeActivity activity, Cloud tipo) {
		MyDebugger.print("RESETTO FILE CLOUD");
		for (int i = 0; i < Controller.getInstance().musicaCloud.size(); i++)
			Controller.getInstance().musicaCloud.get(i).setSelected(false);
		for (int z = 0; z < Controller.getInstance().listaAlbumCloud.size(); z++) {

			if (Controller.getInstance().listaAlbumCloud.get(z).isSelected()) {

				Controller.getInstance().listaAlbumCloud.get(z)
						.setSelected(false);
				for (int k = 0; k < Controller.getInstance().listaAlbumCloud
						.get(z).getListaCanzoni().size(); k++) {
					Controller.getInstance().listaAlbumCloud.get(z)
							.getListaCanzoni().get(k).setSelected(false);

				}
			}
		}

		for (int z = 0; z < Controller.getInstance().listaArtistiCloud.size(); z++) {

			if (Controller.getInstance().listaArtistiCloud.get(z).isSelected()) {

				Controller.getInstance().listaArtistiCloud.get(z)
						.setSelected(false);
				for (int k = 0; k < Controller.getInstance().listaArtistiCloud
						.get(z).getListaCanzoni().size(); k++)
					Controller.getInstance().listaArtistiCloud.get(z)
							.getListaCanzoni().get(k).setSelected(false);

			}
		}

		// The check skips a list that has no adapter yet. The cast assumes whatever costruisciti
		// installed is a BaseAdapter, and notifyDataSetChanged redraws the rows so the cleared
		// flags show.
		if(listview.getAdapter() != null){
			MyDebugger.print("RISETTO L'ADAPTER CLOUD");
			((BaseAdapter)listview.getAdapter()).notifyDataSetChanged();
		}

	}

	@Override
	public void resetta(HomeActivity activity, Galleria tipo) {
		MyDebugger.print("RESETTO FILE GALLERIA");
		for (int i = 0; i < Controller.getInstance().musicaLocali.size(); i++)
			Controller.getInstance().musicaLocali.get(i).setSelected(false);
		for (int z = 0; z < Controller.getInstance().listaAlbumLocali.size(); z++) {

			if (Controller.getInstance().listaAlbumLocali.get(z).isSelected()) {

				Controller.getInstance().listaAlbumLocali.get(z)
						.setSelected(false);
				for (int k = 0; k < Controller.getInstance().listaAlbumLocali
						.get(z).getListaCanzoni().size(); k++) {
					Controller.getInstance().listaAlbumLocali.get(z)
							.getListaCanzoni().get(k).setSelected(false);

				}
			}
		}

		for (int z = 0; z < Controller.getInstance().listaArtistiLocali.size(); z++) {

			if (Controller.getInstance().listaArtistiLocali.get(z).isSelected()) {

				Controller.getInstance().listaArtistiLocali.get(z)
						.setSelected(false);
				for (int k = 0; k < Controller.getInstance().listaArtistiLocali
						.get(z).getListaCanzoni().size(); k++)
					Controller.getInstance().listaArtistiLocali.get(z)
							.getListaCanzoni().get(k).setSelected(false);

			}
		}

		if(listview.getAdapter() != null){
			MyDebugger.print("RISETTO L'ADAPTER GALLERIA");
			((BaseAdapter)listview.getAdapter()).notifyDataSetChanged();
		}
	}

}
