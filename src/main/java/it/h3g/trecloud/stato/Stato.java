/*
 * Screen state the home activity runs in: each state decides how clicks reach an object, whether
 * items count as selected, and how the screen is laid out for a type and media.
 */
package it.h3g.trecloud.stato;

import it.h3g.trecloud.HomeActivity;
import it.h3g.trecloud.adapter.Holder;
import it.h3g.trecloud.media.Media;
import it.h3g.trecloud.oggetto.Oggetto;
import it.h3g.trecloud.tipo.Tipo;

public abstract class Stato {
	public abstract void click(HomeActivity activity, Oggetto oggetto, Holder holder);
	public abstract void longClick(HomeActivity activity, Oggetto oggetto, Holder holder);
	public abstract boolean isSelezionato();
	public abstract void costruisci(HomeActivity activity, Tipo tipo, Media media);
}
