/*
 * Normal, non-selecting state: click and long click pass themselves to the tapped object so it can
 * act on this state, and costruisci lays out the home screen for browsing.
 */
package it.h3g.trecloud.stato;

import android.view.View;

import it.h3g.trecloud.HomeActivity;
import it.h3g.trecloud.adapter.Holder;
import it.h3g.trecloud.media.Media;
import it.h3g.trecloud.oggetto.Oggetto;
import it.h3g.trecloud.tipo.Tipo;

public class Normale extends Stato {

	@Override
	public void click(HomeActivity activity, Oggetto oggetto, Holder holder) {
		oggetto.click(activity, this, holder);
	}

	@Override
	public void longClick(HomeActivity activity, Oggetto oggetto, Holder holder) {
		oggetto.longClick(activity, this, holder);
	}

	@Override
	public boolean isSelezionato() {
		return false;
	}

	@Override
	public void costruisci(HomeActivity activity, Tipo tipo, Media media) {
		// Mirror image of the selection layout: the done button and footer container hide, the
		// right header and footer show, and only then does the type reset its media.
		activity.tastoFatto.setVisibility(View.GONE);
		activity.headerDx.setVisibility(View.VISIBLE);
		activity.footer.setVisibility(View.VISIBLE); 
		activity.contenitoreFooter.setVisibility(View.GONE);
		tipo.resetta(activity, media);
	}

}
