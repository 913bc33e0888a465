/*
 * Builds each page of the photo pager: a full-width image view filled asynchronously by Universal
 * Image Loader from the local file at the photo's Id.URL. A failed load falls back to a
 * placeholder icon and a successful load fades in. A tap on the image reports the page position to
 * the listener inherited from FotoAdapter.
 */
package it.h3g.trecloud.media.foto.galleria;

import android.app.Activity;
import android.graphics.Bitmap;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import it.h3g.trecloud.R;
import it.h3g.trecloud.media.foto.FotoAdapter;
import it.h3g.trecloud.oggetto.Oggetto;
import it.h3g.trecloud.utility.Id;

import java.util.LinkedList;

public class FotoGalleriaAdapter extends FotoAdapter {

	public FotoGalleriaAdapter(Activity activity, LinkedList<Oggetto> foto) {
		super(activity, foto);
	}

	@Override
	public Object instantiateItem(View container, final int position) {
		
		View imageLayout = activity.getLayoutInflater().inflate(R.layout.item_pager_image, null);
		final ImageView iv = (ImageView) imageLayout.findViewById(R.id.image);
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.photo_icon)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.build();
		
		// The width is pinned to the display width in pixels, so each page's image spans one
		// screen horizontally.
		iv.setLayoutParams(new FrameLayout.LayoutParams(activity.getWindowManager().getDefaultDisplay().getWidth(), FrameLayout.LayoutParams.MATCH_PARENT));
		
		ImageLoader.getInstance().displayImage("file://" + foto.get(position).get(Id.URL), iv, options, new ImageLoadingListener() {
			
			@Override
			public void onLoadingStarted(String imageUri, View view) {
			}
			
			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				// Every failure type falls to the default branch, so all failures show the same
				// placeholder.
				switch(failReason.getType()){
					default:
						iv.setImageDrawable(activity.getResources().getDrawable(R.drawable.photo_icon));
				}	
			}
			
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				Animation anim = AnimationUtils.loadAnimation(activity, R.anim.fade_in);
				iv.setAnimation(anim);
				anim.start();
			}
			
			@Override
			public void onLoadingCancelled(String imageUri, View view) {
				
			}
		});
		
		// The listener is read when the page is built, so pages created while it is null get no
		// tap handler.
		if (onPageTappedListener != null) {
			iv.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					onPageTappedListener.onPageTapped(position);	
				}
			});
		}
		
		((ViewPager) container).addView(imageLayout, 0);
        // The inflated layout also serves as the key object the pager passes back for this page.
        return imageLayout;
	}

	
	
}
