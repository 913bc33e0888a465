/*
 * Runs as a ThreadPoolAsyncTask in the same three steps as the image version. The constructor tags
 * the view with the file path and keeps a SoftReference to it. doInBackground returns the cached
 * frame, or makes and caches a new one when it is absent or recycled. onPostExecute shows it only
 * on a view still tagged with this path. Unlike the image version, it needs no Activity or size.
 */
package com.peldatra.libreria.threadpool;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.peldatra.libreria.caching.MyBitmapCache;
import com.peldatra.libreria.caching.OnImageDownloadedListener;

import java.io.File;
import java.lang.ref.SoftReference;

/**
 * Like RenderizzaThumbnailPool, but the thumbnail is a MICRO_KIND frame taken from a video file,
 * cached under the file's path plus "_thumb".
 */
@SuppressWarnings("rawtypes")
public class RenderizzaVideoThumbnailPool extends ThreadPoolAsyncTask
{
	private OnImageDownloadedListener onImageDownloaded;

	private SoftReference<ImageView> ivr = null;
	private File file;
	private String tag = "";

	@SuppressWarnings({ "unchecked" })
	public RenderizzaVideoThumbnailPool(ImageView iv, File file)
	{
		this.file = file;
		tag = file.getAbsolutePath();
		iv.setTag(tag);
		ivr = new SoftReference(iv);
	}

	public void setOnImageDownloaded(OnImageDownloadedListener onImageDownloaded)
	{
		this.onImageDownloaded = onImageDownloaded;
	}

	@Override
	protected void onPreExecute()
	{
		super.onPreExecute();
	}

	@Override
	protected Bitmap doInBackground(Void... params)
	{
		Bitmap bit = null;
		try
		{
			if (file.exists())
			{
				if (!MyBitmapCache.getInstance().contains(file.getAbsolutePath() + "_thumb"))
				{
					bit = ThumbnailUtils.createVideoThumbnail(file.getAbsolutePath(), MediaStore.Video.Thumbnails.MICRO_KIND);
					MyBitmapCache.getInstance().put(file.getAbsolutePath() + "_thumb", bit);
					System.gc();
				}
				else
				{
					bit = MyBitmapCache.getInstance().get(file.getAbsolutePath() + "_thumb");
					// A present key may hold a null or recycled bitmap, so the frame is made again
					// and the entry replaced.
					if (bit == null || bit.isRecycled())
					{
						bit = ThumbnailUtils.createVideoThumbnail(file.getAbsolutePath(), MediaStore.Video.Thumbnails.MICRO_KIND);
						MyBitmapCache.getInstance().remove(file.getAbsolutePath() + "_thumb");
						MyBitmapCache.getInstance().put(file.getAbsolutePath() + "_thumb", bit);
						System.gc();
					}
				}

			}
		}
		catch (Exception e)
		{
			System.gc();
			e.printStackTrace();
		}
		return bit;
	}

	@Override
	protected void onPostExecute(Object result)
	{
		if (result != null)
		{
			Bitmap resBitmap = (Bitmap) result;
			if (ivr != null)
			{
				ImageView iv = ivr.get();
				if (iv != null)
				{
					try
					{
						// The cast sits inside the try, so a view tagged with a non-String object
						// just logs a ClassCastException and keeps its image.
						String tagAfter = (String) iv.getTag();
						if (tagAfter != null && tag.equalsIgnoreCase(tagAfter))
						{
							iv.setImageBitmap(resBitmap);
						}
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			}
			// Called whenever a frame was made, whether or not the view received it.
			if (onImageDownloaded != null)
			{
				onImageDownloaded.onImageDownloaded(resBitmap);
			}
		}
		super.onPostExecute(result);
	}
}
