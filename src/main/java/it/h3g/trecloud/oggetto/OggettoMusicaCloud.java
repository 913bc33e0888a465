/*
 * A song entry held in the cloud, as one row of the home list. A normal tap looks the entry up in
 * the shared Controller playlist and opens the MP3 player at that index. A long tap switches the
 * activity to the selection state and marks the row; later taps toggle the marker, the overlay and
 * the selected flag together. settaView shows an album thumbnail already on disk, or asks the
 * Controller to fetch the images when none is found or no image value is set.
 */
package it.h3g.trecloud.oggetto;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.peldatra.libreria.chiamate.CustomMultiPartEntity;
import com.peldatra.libreria.utilita.MyDebugger;
import com.peldatra.libreria.vcard.syncml.pim.vcard.ContactStruct;

import it.h3g.trecloud.HomeActivity;
import it.h3g.trecloud.adapter.Holder;
import it.h3g.trecloud.musica.mp3player.Mp3PlayerActivity;
import it.h3g.trecloud.stato.Normale;
import it.h3g.trecloud.stato.Selezionato;
import it.h3g.trecloud.utility.Controller;
import it.h3g.trecloud.utility.Id;

import java.io.File;
import java.util.LinkedList;

public class OggettoMusicaCloud extends Oggetto{

	private static final long serialVersionUID = 1L;

	@Override
	public void uploadSpecifico(CustomMultiPartEntity cmpe) {
		
	}

	@Override
	public void click(HomeActivity activity, Normale stato, Holder holder) {
		//prendo la posizione della canzone da passare poi al player
		int posizione = Controller.getInstance().playlist.indexOf(this);
		MyDebugger.print("-----------------------------------------------------------");
		MyDebugger.print("NOME CANZONE: " + get(Id.TITLE) + " " + get(Id.ALBUM));
		MyDebugger.print("CREO INTENT PER IL PLAYER, CANZONE NUMERO: " + posizione);
		MyDebugger.print("-----------------------------------------------------------");
		Intent i = new Intent(activity, Mp3PlayerActivity.class);
		// The player is sent the index under the "Song" extra and "resume" set to false, so these
		// key names must match what the receiver reads.
		i.putExtra("Song", posizione);
		i.putExtra("resume", false);
		activity.startActivity(i);
	}
	@Override
	public void click(final HomeActivity activity, Selezionato stato, Holder holder) {
		// The marker's current visibility, not the selected flag, decides the toggle, so the two
		// must stay in step; settaView restores the marker from the flag whenever the row is
		// bound.
		if (holder.selezione.getVisibility() == View.VISIBLE){
			holder.selezione.setVisibility(View.GONE);
			holder.trasparenza.setVisibility(View.GONE);
			selected = false;
		}
		else {
			holder.selezione.setVisibility(View.VISIBLE);
			holder.trasparenza.setVisibility(View.VISIBLE);
			selected = true;
		}
		// Forces the row to redraw so the visibility changes take effect.
		holder.view.invalidate();
	}
	@Override
	public void longClick(HomeActivity activity, Normale stato, Holder holder) {
		// The state changes first, so from now on taps go to the Selezionato overloads of these
		// methods.
		activity.setStato(new Selezionato());
		holder.selezione.setVisibility(View.VISIBLE);
		holder.trasparenza.setVisibility(View.VISIBLE);
		selected = true;
		holder.view.invalidate();
	}
	@Override
	public void longClick(HomeActivity activity, Selezionato stato, Holder holder) {
		// A long tap while already selecting does nothing.
		return;
	}

	@Override
	public void settaView(final HomeActivity activity, Holder holder)  {
		File cacheDir = activity.getBaseContext().getExternalCacheDir();
		MyDebugger.print("SELE " + isSelected());
		// THUMBNAIL_URL is used here as a local file path, not a web address.
		File f = new File(get(Id.THUMBNAIL_URL));
		// The cache file name joins author and album, with spaces turned into underscores: author
		// "Pink Floyd" and album "The Wall" give cacheDir/Pink_Floyd_The_Wall.
		File thumbPath = new File(cacheDir + "/" + (get(Id.AUTHOR) + "_" + get(Id.ALBUM)).replaceAll(" ", "_"));
		//se non sono stati trovati i file delle thumb sulla memoria, le scarico
		if((!f.exists() && !thumbPath.exists()) || get(Id.IMAGE) == null)
			Controller.getInstance().settaPathImmagini(activity, this, holder);
		else {
			// This branch runs only when at least one of the two files exists and an image value
			// is set; the thumbnail path wins over the cache file.
			holder.thumb.setImageURI(Uri.parse(f.exists() ? get(Id.THUMBNAIL_URL) : thumbPath.getAbsolutePath()));
		}
			MyDebugger.print("IL FILE THUMB DELL'ALBUM: " + get(Id.ALBUM) + " ESISTE!, NON SCARICO");
		holder.titolo.setText(get(Id.TITLE));

		//se isSelected() = true, seleziono impostando la visibilita a 0, altrimenti la metto a 8
		MyDebugger.print("RICREO LA VIEW DELL'OGGETTO MUSICA GALLERIA, ISSELECTED: " + isSelected());
		// Both branches set the marker, so it follows the selected flag whatever the holder showed
		// before.
		if (isSelected()) 
			holder.selezione.setVisibility(View.VISIBLE);
		else 
			holder.selezione.setVisibility(View.GONE);
		// The overlay goes with the marker, as in click and longClick.
		holder.trasparenza.setVisibility(holder.selezione.getVisibility());
	}

	@Override
	public LinkedList<Oggetto> getListaCanzoni() {
		return null;
	}

	@Override
	public void setListaCanzoni(LinkedList<Oggetto> listaCanzoni) {
		
	}

	@Override
	public void addCanzone(Oggetto canzone) {
		
	}

	@Override
	public ContactStruct getContactStruct() {
		return null;
	}

	@Override
	public void setContactStruct(ContactStruct cs) {
		
	}
}
