/*
 * Cloud photo tile in a grid. Binding a holder loads the remote thumbnail into a square view,
 * shows the cloud badge, and wires tap and long-press listeners that hand the event to the
 * activity's current state together with this photo. A plain tap opens the cloud photo viewer at
 * the holder's position. In selection mode, taps toggle the check mark and a translucent overlay,
 * and a long press enters selection mode selected. Once selection mode is left, the flag is
 * cleared the next time the tile is bound.
 */
package it.h3g.trecloud.oggetto;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.peldatra.libreria.chiamate.CustomMultiPartEntity;
import com.peldatra.libreria.vcard.syncml.pim.vcard.ContactStruct;

import it.h3g.trecloud.HomeActivity;
import it.h3g.trecloud.R;
import it.h3g.trecloud.adapter.Holder;
import it.h3g.trecloud.media.Media;
import it.h3g.trecloud.media.foto.cloud.FotoCloudActivity;
import it.h3g.trecloud.stato.Normale;
import it.h3g.trecloud.stato.Selezionato;
import it.h3g.trecloud.utility.Id;

import java.util.LinkedList;

public class OggettoFotoCloud extends Oggetto {

	/**
	 * Shows the photo icon while loading and for an empty URI, and caches loaded images in memory
	 * and on disk.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
	.showStubImage(R.drawable.photo_icon)
	.showImageForEmptyUri(R.drawable.photo_icon)
	.cacheInMemory()
	.cacheOnDisc()
	.build();

	public OggettoFotoCloud() {
		super();
	}

	@Override
	public void click(HomeActivity activity, Normale stato, Holder holder) {

		Intent intent = new Intent();
		intent.setClass(activity, FotoCloudActivity.class);
		// The holder's position tells the viewer which photo to open.
		intent.putExtra(Id.POSITION, holder.posizione);
		activity.startActivity(intent);

	}

	@Override
	public void click(HomeActivity activity, Selezionato stato, Holder holder) {

		// Toggles by what the check mark currently shows, then sets the flag to match, so the view
		// and the flag agree after the tap.
		if(holder.selezione.getVisibility()==View.VISIBLE){
			holder.selezione.setVisibility(View.GONE);
			holder.trasparenza.setVisibility(View.GONE);
			selected=false;
		}
		else{
			holder.selezione.setVisibility(View.VISIBLE);
			holder.trasparenza.setVisibility(View.VISIBLE);
			selected=true;
		}
		holder.view.invalidate();
	}

	@Override
	public void longClick(HomeActivity activity, Normale stato, Holder holder) {

		// Switches the activity to selection mode, then marks this tile selected with both markers
		// visible.
		activity.setStato(new Selezionato());
		holder.selezione.setVisibility(View.VISIBLE);
		holder.trasparenza.setVisibility(View.VISIBLE);
		selected=true;
		holder.view.invalidate();

	}

	@Override
	public void longClick(HomeActivity activity, Selezionato stato, Holder holder) {

	}

	@Override
	public void settaView(final HomeActivity activity, final Holder holder) {

		// Badge shown and both markers hidden first, so a reused holder starts clean before
		// selection is reapplied below.
		holder.nuvola.setVisibility(View.VISIBLE);
		holder.selezione.setVisibility(View.GONE);
		holder.trasparenza.setVisibility(View.GONE);

		// Square thumbnail with side Media.dimension in both directions.
		holder.thumb.setLayoutParams(new RelativeLayout.LayoutParams(Media.dimension,Media.dimension));

		ImageLoader.getInstance()
		.displayImage(get(Id.THUMBNAIL_URL), holder.thumb, options, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				Animation anim = AnimationUtils.loadAnimation(activity, R.anim.grow_to_fit);
				holder.view.setAnimation(anim);
				anim.start();
			}
		});

		// Set again on each bind so the view's clicks refer to the item bound last.
		holder.view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				activity.getStato().click(activity, OggettoFotoCloud.this, holder);
			}
		});
		holder.view.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View arg0) {
				activity.getStato().longClick(activity, OggettoFotoCloud.this, holder);
				// Returning true consumes the long press, so no plain click follows it.
				return true;
			}
		});

		// Order matters: hide, show again if selected, then hide and clear the flag when the
		// activity is not in selection mode. So when selection ends, each tile drops its selection
		// as it is rebound.
		if(isSelected()){
			holder.selezione.setVisibility(View.VISIBLE);
			holder.trasparenza.setVisibility(View.VISIBLE);
		}
		if(!activity.getStato().isSelezionato()){
			holder.selezione.setVisibility(View.GONE);
			holder.trasparenza.setVisibility(View.GONE);
			selected = false;
		}
	}

	@Override
	public void uploadSpecifico(CustomMultiPartEntity cmpe) {
	}

	@Override
	public LinkedList<Oggetto> getListaCanzoni() {
		return null;
	}

	@Override
	public void setListaCanzoni(LinkedList<Oggetto> listaCanzoni) {

	}

	@Override
	public void addCanzone(Oggetto oggettoMusica) {

	}

	@Override
	public ContactStruct getContactStruct() {
		return null;
	}

	@Override
	public void setContactStruct(ContactStruct cs) {
		
	}

}
