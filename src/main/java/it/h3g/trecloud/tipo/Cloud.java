/*
 * Cloud type: building and resetting both hand this type to the media, which does the work.
 */
package it.h3g.trecloud.tipo;

import it.h3g.trecloud.HomeActivity;
import it.h3g.trecloud.media.Media;

public class Cloud extends Tipo {

	@Override
	public void costruisci(HomeActivity activity, Media media) {
		media.costruisci(activity, this);
	}

	@Override
	public void resetta(HomeActivity activity, Media media) {
		media.resetta(activity, this);
	}

}
