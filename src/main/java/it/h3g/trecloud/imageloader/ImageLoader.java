/*
 * Puts a placeholder icon in a cell's thumbnail, then queues a RenderizzaVideoThumbnailPool task
 * on the shared ThreadPool to render a frame of the file into that same view. The listener only
 * plays the optional grow animation once a frame arrives. When no frame comes, nothing else is
 * done.
 */
package it.h3g.trecloud.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.peldatra.libreria.caching.OnImageDownloadedListener;
import com.peldatra.libreria.threadpool.RenderizzaVideoThumbnailPool;
import com.peldatra.libreria.threadpool.ThreadPool;

import it.h3g.trecloud.R;
import it.h3g.trecloud.adapter.Holder;

import java.io.File;

/**
 * Shows the thumbnail of a local video: a frame of the file, rendered off the UI thread by
 * RenderizzaVideoThumbnailPool. The context is not used: the Controller that creates this loader
 * is not attached to the framework.
 */
public class ImageLoader {

	public ImageLoader(Context context) {
	}

	/**
	 * @param url the video file's path
	 * @param anima plays grow_to_fit on the cell once the frame is shown
	 */
	public void DisplayImage(String url, final Holder holder, final boolean anima) {
		// The icon is set first, so a reused cell does not go on showing another video's frame
		// while rendering runs.
		holder.thumb.setImageResource(R.drawable.video_icon);
		RenderizzaVideoThumbnailPool task = new RenderizzaVideoThumbnailPool(holder.thumb, new File(url));
		task.setOnImageDownloaded(new OnImageDownloadedListener() {
			@Override
			public void onImageDownloaded(Bitmap image) {
				if (anima) {
					// The animation is loaded from the cell's own context, since this loader keeps
					// none.
					Animation anim = AnimationUtils.loadAnimation(holder.view.getContext(), R.anim.grow_to_fit);
					holder.view.setAnimation(anim);
					anim.start();
				}
			}

			@Override
			public void onImageNotDownloaded() {
			}
		});
		ThreadPool.getInstance().push(task);
	}
}
