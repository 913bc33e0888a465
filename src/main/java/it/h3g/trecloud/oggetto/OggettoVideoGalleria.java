package it.h3g.trecloud.oggetto;

import android.content.Intent;
import android.view.View;

import com.peldatra.libreria.chiamate.CustomMultiPartEntity;
import com.peldatra.libreria.utilita.MyDebugger;
import com.peldatra.libreria.vcard.syncml.pim.vcard.ContactStruct;

import it.h3g.trecloud.HomeActivity;
import it.h3g.trecloud.adapter.Holder;
import it.h3g.trecloud.media.video.galleria.VideoGalleriaActivity;
import it.h3g.trecloud.musica.mp3player.DataManager;
import it.h3g.trecloud.musica.mp3player.TreCLoudPlayerService;
import it.h3g.trecloud.stato.Normale;
import it.h3g.trecloud.stato.Selezionato;
import it.h3g.trecloud.utility.Controller;
import it.h3g.trecloud.utility.Id;

import java.io.UnsupportedEncodingException;
import java.util.LinkedList;

import org.apache.http.entity.mime.content.StringBody;

/**
 * Video item taken from the gallery on the device.
 */
public class OggettoVideoGalleria extends Oggetto{
	private static final long serialVersionUID = 1L;

	@Override
	public void uploadSpecifico(CustomMultiPartEntity cmpe) {
		try {
			// Marks the upload with type "2"; no other specific parts are sent.
			cmpe.addPart(Id.TYPE, new StringBody("2"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

	}
	/**
	 * Metodo da chiamare quando il contesto di un oggetto è in uno stato normale.
	 */
	public void click(HomeActivity activity, Normale stato, Holder holder){
		// While the player notification is visible, the music service is sent a KILL action before
		// the video opens.
		if (DataManager.getInstance().notificationVisible){
			Intent i = new Intent(activity, TreCLoudPlayerService.class);
			i.setAction(TreCLoudPlayerService.ACTION_KILL);
			activity.startService(i);
		}
		Intent intent=new Intent();
		intent.setClass(activity, VideoGalleriaActivity.class);
		// The position comes from the holder, not from a playlist index.
		intent.putExtra(Id.POSITION, holder.posizione);
		activity.startActivity(intent);
	}
	/**
	 * Metodo da chiamare quando il contesto di un oggetto è in uno stato selezionato.
	 */
	public void click(HomeActivity activity, Selezionato stato, Holder holder){
		//se è visibile lo nascondo, altrimenti lo mostro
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
		holder.view.invalidate();
	}
	/**
	 * Metodo da chiamare quando il contesto di un oggetto è in uno stato normale e riceve un longclick.
	 */
	public void longClick(HomeActivity activity, Normale stato, Holder holder){
		activity.setStato(new Selezionato());
		holder.selezione.setVisibility(View.VISIBLE);
		holder.trasparenza.setVisibility(View.VISIBLE);
		selected = true;
		holder.view.invalidate();
	}
	/**
	 * Metodo da chiamare quando il contesto di un oggetto è in uno stato selezionato e riceve un longclick.
	 */
	public void longClick(HomeActivity activity, Selezionato stato, Holder holder){
		return;
	}
	/**
	 * Metodo da impostare all'interno del proprio oggetto per la creazione della propria view.
	 * @param activity, l'activity in cui deve essere creata la view
	 */
	public void settaView(final HomeActivity activity, final Holder holder){
		// Overlays are cleared first and then set again below from selected and the current state.
		holder.selezione.setVisibility(View.GONE);
		holder.trasparenza.setVisibility(View.GONE);
		
		MyDebugger.print("TOTAL MEMORY: " + Runtime.getRuntime().totalMemory() + " USED MEMORY: ");
		// The image is loaded from the video's own Url, not from Thumbnail_url.
		Controller.getInstance().imgLoader.DisplayImage(get(Id.URL), holder, true);
		// Listeners are set on every binding so they refer to this item and this holder, and taps
		// go through the activity's state at tap time.
		holder.view.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {				
				activity.getStato().click(activity, OggettoVideoGalleria.this, holder);
			}
		});
		holder.view.setOnLongClickListener(new View.OnLongClickListener(){
			@Override
			public boolean onLongClick(View v) {
				activity.getStato().longClick(activity, OggettoVideoGalleria.this, holder);
				// Returning true consumes the long click, so no normal click follows it.
				return true;
			}
		});

		if (selected) {
			holder.selezione.setVisibility(View.VISIBLE);
			holder.trasparenza.setVisibility(View.VISIBLE);
		}
		//se non sono in stato selezionato
		if (!activity.getStato().isSelezionato()){
			holder.selezione.setVisibility(View.GONE);
			holder.trasparenza.setVisibility(View.GONE);
			selected = false;
		}
	}
	@Override
	public LinkedList<Oggetto> getListaCanzoni() {
		return null;
	}
	@Override
	public void setListaCanzoni(LinkedList<Oggetto> listaCanzoni) {}
	@Override
	public void addCanzone(Oggetto canzone) {}
	@Override
	public ContactStruct getContactStruct() {
		return null;
	}
	@Override
	public void setContactStruct(ContactStruct cs) {	
	}
}
