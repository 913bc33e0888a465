/*
 * Bundle of a view, its image, text and layout child widgets, and an int position, with public
 * fields and no behavior; callers fill and read them directly.
 */
package it.h3g.trecloud.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class Holder {
	
	public View view;
	public ImageView immagineAlbum;
	public TextView titolo;
	public TextView sottotitolo;
	public ImageView nuvola;
	public ImageView thumb;
	public int posizione;
	public LinearLayout trasparenza;
	public ImageView selezione;

}
