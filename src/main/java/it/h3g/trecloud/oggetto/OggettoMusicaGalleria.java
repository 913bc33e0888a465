/*
 * A song stored on the device, as one row of the list. uploadSpecifico adds the cover file, when
 * it exists on disk, and the author and album text to a multipart upload. A normal tap opens the
 * MP3 player at the song's index in the Controller playlist. A long tap switches to the selection
 * state, and taps in that state flip the selected flag. settaView fills the thumbnail, the title
 * and an "author - album" subtitle, and sets the marker from the flag.
 */
package it.h3g.trecloud.oggetto;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;

import com.peldatra.libreria.chiamate.CustomMultiPartEntity;
import com.peldatra.libreria.utilita.MyDebugger;
import com.peldatra.libreria.vcard.syncml.pim.vcard.ContactStruct;

import it.h3g.trecloud.HomeActivity;
import it.h3g.trecloud.R;
import it.h3g.trecloud.adapter.Holder;
import it.h3g.trecloud.musica.mp3player.Mp3PlayerActivity;
import it.h3g.trecloud.stato.Normale;
import it.h3g.trecloud.stato.Selezionato;
import it.h3g.trecloud.utility.Controller;
import it.h3g.trecloud.utility.Id;

import java.io.File;
import java.io.IOException;
import java.util.LinkedList;

import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;

public class OggettoMusicaGalleria extends Oggetto{
	private static final long serialVersionUID = 1L;

	@Override
	public void uploadSpecifico(CustomMultiPartEntity cmpe) {
		//faccio l'upload di copertina, autore e album
		try {
			// The cover is sent only if its file exists; author and album are always attempted.
			File thumb = new File(get(Id.THUMBNAIL_URL));
			if(thumb.exists()) {
				MyDebugger.print("THUMBNAIL TROVATA");
				ContentBody cbFile = new FileBody(thumb);
				cmpe.addPart(Id.UP_THUMB, cbFile);
			}
			
			MyDebugger.print("UPLOAD SPECIFICO MUSICA, URL: " + get(Id.URL) 
				+ " ARTISTA: "  + get(Id.AUTHOR) + " ALBUM " + get(Id.ALBUM) + "URL IMMAGINE: " + get(Id.THUMBNAIL_URL));
			// If building a part throws, the exception is printed and the parts after it are
			// skipped, so a failure on the author leaves the album out too.
			cmpe.addPart(Id.AUTHOR, new StringBody(get(Id.AUTHOR)));
			cmpe.addPart(Id.ALBUM, new StringBody(get(Id.ALBUM)));
			
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}

	@Override
	public void click(HomeActivity activity, Normale stato, Holder holder) {
		//prendo la posizione della canzone da passare poi al player
		int posizione = Controller.getInstance().playlist.indexOf(this);

		MyDebugger.print("-----------------------------------------------------------");
		MyDebugger.print("NOME CANZONE: " + get(Id.TITLE) + " " + get(Id.ALBUM));
		MyDebugger.print("CREO INTENT PER IL PLAYER, CANZONE NUMERO: " + posizione );
		MyDebugger.print("-----------------------------------------------------------");
		// The index, -1 if the song is not in the playlist, goes to the player as the "Song" extra
		// with "resume" false.
		Intent i = new Intent(activity, Mp3PlayerActivity.class);
		i.putExtra("Song", posizione);
		i.putExtra("resume", false);
		activity.startActivity(i);
	}
	@Override
	public void click(HomeActivity activity, Selezionato stato, Holder holder) {
		//cambio lo stato di selezione
		selected = !selected;
		// The flag is flipped first and the marker follows it; only the marker changes here, and
		// the overlay is left as it was.
		if (isSelected())
			holder.selezione.setVisibility(View.VISIBLE);
		else
			holder.selezione.setVisibility(View.GONE);
	}
	@Override
	public void longClick(HomeActivity activity, Normale stato, Holder holder) {
		MyDebugger.print("LONG CLICK SU OGGETTO MUSICA GALLERIA, HOLDER = " + holder.toString());
		// Setting the new state first sends later taps to the Selezionato overloads.
		activity.setStato(new Selezionato());
		holder.selezione.setVisibility(View.VISIBLE);
		selected = true;
	}
	@Override
	public void longClick(HomeActivity activity, Selezionato stato, Holder holder) {
		// A long tap while already selecting only logs.
		MyDebugger.print("LONG CLICK SU OGGETTO MUSICA GALLERIA, STATO SELEZIONATO");
	}

	@Override
	public void settaView(final HomeActivity activity, Holder holder)  {
		MyDebugger.print("SELE " + isSelected());
		// decodeFile returns null when the path is missing or not a decodable image, and then the
		// thumbnail placeholder is shown.
		Bitmap thumb = BitmapFactory.decodeFile(get(Id.THUMBNAIL_URL));
		if (thumb == null)
			holder.thumb.setImageDrawable(activity.getResources().getDrawable(R.drawable.musica_icon_thumb));
		else
			holder.thumb.setImageBitmap(thumb);

		holder.titolo.setText(get(Id.TITLE));
		holder.sottotitolo.setText(get(Id.AUTHOR) + " - " + get(Id.ALBUM));

		//se isSelected() = true, seleziono impostando la visibilita a 0, altrimenti la metto a 8
		MyDebugger.print("RICREO LA VIEW DELL'OGGETTO MUSICA GALLERIA, ISSELECTED: " + isSelected());
		if (isSelected()) 
			holder.selezione.setVisibility(View.VISIBLE);
		else 
			holder.selezione.setVisibility(View.GONE);

		// The image is set a second time from the same path: the file's URI if it exists,
		// otherwise the musica_icon drawable. This replaces whatever was set above.
		String url = get(Id.THUMBNAIL_URL);
		File f = new File(url);

		if ( f.exists() )
			holder.thumb.setImageURI(Uri.parse(url));
		else holder.thumb.setImageDrawable(activity.getResources().getDrawable(R.drawable.musica_icon));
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
