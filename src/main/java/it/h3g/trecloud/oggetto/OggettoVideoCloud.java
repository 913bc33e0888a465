package it.h3g.trecloud.oggetto;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.peldatra.libreria.chiamate.CustomMultiPartEntity;
import com.peldatra.libreria.utilita.MyDebugger;
import com.peldatra.libreria.vcard.syncml.pim.vcard.ContactStruct;

import it.h3g.trecloud.HomeActivity;
import it.h3g.trecloud.R;
import it.h3g.trecloud.adapter.Holder;
import it.h3g.trecloud.media.video.cloud.VideoCloudActivity;
import it.h3g.trecloud.musica.mp3player.DataManager;
import it.h3g.trecloud.musica.mp3player.TreCLoudPlayerService;
import it.h3g.trecloud.stato.Normale;
import it.h3g.trecloud.stato.Selezionato;
import it.h3g.trecloud.utility.Id;

import java.util.LinkedList;

/**
 * Video list item whose thumbnail is loaded from Thumbnail_url through ImageLoader.
 */
public class OggettoVideoCloud extends Oggetto{
	private static final long serialVersionUID = 1L;
	/**
	 * The video icon is shown while loading and when the URI is empty; images are cached in memory
	 * and on disk.
	 */
	private DisplayImageOptions options =  new DisplayImageOptions.Builder()
	.showStubImage(R.drawable.video_icon)
	.showImageForEmptyUri(R.drawable.video_icon)
	.cacheInMemory()
	.cacheOnDisc()
	.build();
	
	@Override
	public void uploadSpecifico(CustomMultiPartEntity cmpe) {}
	/**
	 * Metodo da chiamare quando il contesto di un oggetto è in uno stato normale.
	 */
	public void click(HomeActivity activity, Normale stato, Holder holder){
		// While the player notification is visible, a KILL action is sent to the music service
		// before the video opens.
		if (DataManager.getInstance().notificationVisible){
			MyDebugger.print("LA NOTIFICA E' ATTIVA, UCCIDO IL SERVICE");
			Intent i = new Intent(activity, TreCLoudPlayerService.class);
			i.setAction(TreCLoudPlayerService.ACTION_KILL);
			activity.startService(i);
		}
		Intent intent=new Intent();
		intent.setClass(activity, VideoCloudActivity.class);
		// The position comes from the holder, not from a playlist index.
		intent.putExtra(Id.POSITION, holder.posizione);
		activity.startActivity(intent);
	}
	/**
	 * Metodo da chiamare quando il contesto di un oggetto è in uno stato selezionato.
	 */
	public void click(final HomeActivity activity, Selezionato stato, Holder holder){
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
	 * @param holder, l'holder contenente le view
	 */
	public void settaView( final HomeActivity activity, final Holder holder){
		// Overlays are cleared first and then set again below from selected and the current state.
		holder.nuvola.setVisibility(View.VISIBLE);
		holder.selezione.setVisibility(View.GONE);
		holder.trasparenza.setVisibility(View.GONE);
		
		ImageLoader.getInstance().displayImage(get(Id.THUMBNAIL_URL), holder.thumb, options, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				// Plays the grow animation only once the image has finished loading.
				Animation anim = AnimationUtils.loadAnimation(activity, R.anim.grow_to_fit);
				holder.view.setAnimation(anim);
				anim.start();
			}
		});
		
		// Listeners are set on every binding so they refer to this item and this holder, and taps
		// go through whatever state the activity has at tap time.
		holder.view.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {				
				activity.getStato().click(activity, OggettoVideoCloud.this, holder);
			}
		});
		holder.view.setOnLongClickListener(new View.OnLongClickListener(){
			@Override
			public boolean onLongClick(View v) {
				activity.getStato().longClick(activity, OggettoVideoCloud.this, holder);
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
