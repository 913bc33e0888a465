/*
 * Pager adapter for cloud photos that builds each page on demand. It inflates an image layout as
 * wide as the screen and loads the photo's poster URL through Universal Image Loader. A spinner
 * shows while loading. On success the image fades in, and on failure the photo icon is shown. Taps
 * on the image are passed, with the page position, to the listener held by the base adapter.
 */
package it.h3g.trecloud.media.foto.cloud;

import android.app.Activity;
import android.graphics.Bitmap;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.peldatra.libreria.utilita.MyDebugger;

import it.h3g.trecloud.R;
import it.h3g.trecloud.media.foto.FotoAdapter;
import it.h3g.trecloud.oggetto.Oggetto;
import it.h3g.trecloud.utility.Id;

import java.util.LinkedList;

public class FotoCloudAdapter extends FotoAdapter {

	public FotoCloudAdapter(Activity activity, LinkedList<Oggetto> foto) {
		super(activity, foto);
	}

	@Override
	public Object instantiateItem(View container, final int position) {
		MyDebugger.print("FOTOCLOUDADAPTER LINK POSTER: "+foto.get(position).get(Id.POSTER_URL)+"FOTOCLOUDADAPTER LINK THUMBNAIL: "+foto.get(position).get(Id.THUMBNAIL_URL));

		
		View imageLayout = activity.getLayoutInflater().inflate(R.layout.item_pager_image, null);
		final ImageView iv = (ImageView) imageLayout.findViewById(R.id.image);
		final ProgressBar spinner = (ProgressBar) imageLayout.findViewById(R.id.loading);
		// An empty URI shows the photo icon at once, and IN_SAMPLE_INT decodes large posters at an
		// integer sampling factor to save memory.
		DisplayImageOptions options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.photo_icon)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();
		
		MyDebugger.print("CLICCATA FOTO: "+position+" "+foto.get(position).get(Id.URL));
		// The width is the display width in pixels, and the height fills the frame.
		iv.setLayoutParams(new FrameLayout.LayoutParams(activity.getWindowManager().getDefaultDisplay().getWidth(), FrameLayout.LayoutParams.MATCH_PARENT));
		ImageLoader.getInstance().displayImage(foto.get(position).get(
				Id.POSTER_URL), iv, options,
				new ImageLoadingListener() {

					@Override
					public void onLoadingStarted(String imageUri, View view) {
						spinner.setVisibility(View.VISIBLE);
					}

					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason arg1) {
						// A failed load hides the spinner and falls back to the same icon used for
						// an empty URI.
						spinner.setVisibility(View.GONE);
						iv.setImageDrawable(activity
								.getResources()
								.getDrawable(R.drawable.photo_icon));
					}

					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap arg2) {
						spinner.setVisibility(View.GONE);
						Animation anim = AnimationUtils.loadAnimation(activity, R.anim.fade_in);
						// The fade starts only when the bitmap has arrived, not when the page is
						// created.
						iv.setAnimation(anim);
						anim.start();
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
					}
				});
		
		// The listener is read when the page is built, so pages created before
		// setOnPageTappedListener get no click handler.
		if(onPageTappedListener != null) {
			iv.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					onPageTappedListener.onPageTapped(position);
				}
			});
		}
		
		((ViewPager) container).addView(imageLayout, 0);
		
		// The inflated layout is returned as this page's key object.
		return imageLayout;
	}

}
