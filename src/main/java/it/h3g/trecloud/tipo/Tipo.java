/*
 * Source type whose build and reset steps forward to a Media with itself attached.
 */
package it.h3g.trecloud.tipo;

import it.h3g.trecloud.HomeActivity;
import it.h3g.trecloud.media.Media;

public abstract class Tipo {
	public abstract void costruisci(HomeActivity activity, Media media);
	public abstract void resetta(HomeActivity activity, Media media);
}
