/*
 * Runs as a ThreadPoolAsyncTask that builds a square image thumbnail in the background and hands
 * it to an ImageView on completion. The constructor tags the view with the file path at once and
 * holds it through a SoftReference. A later task for a different file on the same view retags it,
 * so this task's result is not shown there. doInBackground reuses the cached bitmap unless it is
 * absent or recycled. creaBitmap decodes with a sample size based on the screen width before the
 * crop.
 */
package com.peldatra.libreria.threadpool;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.view.Display;
import android.widget.ImageView;

import com.peldatra.libreria.caching.MyBitmapCache;
import com.peldatra.libreria.caching.OnImageDownloadedListener;
import com.peldatra.libreria.utilita.MyDebugger;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.lang.ref.SoftReference;

/**
 * Decodes an image file at reduced size and crops it to a dimension x dimension thumbnail. The
 * thumbnail is cached under the file's path plus "_thumb" and shown only if the ImageView still
 * carries this file's path as its tag.
 */
@SuppressWarnings("rawtypes")
public class RenderizzaThumbnailPool extends ThreadPoolAsyncTask
{
	private OnImageDownloadedListener onImageDownloaded;

	private SoftReference<ImageView> ivr = null;
	private File file;
	private String tag = "";
	private int dimension = 0;
	/**
	 * Used only to read the default display width in creaBitmap.
	 */
	private Activity act;

	@SuppressWarnings("unchecked")
	public RenderizzaThumbnailPool(ImageView iv, File file, int dim, Activity activity)
	{
		this.file = file;
		this.dimension = dim;
		this.act = activity;
		tag = file.getAbsolutePath();
		iv.setTag(tag);
		ivr = new SoftReference(iv);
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

				// The key is the whole path, so same-named files in different folders keep their
				// own entries.
				if (!MyBitmapCache.getInstance().contains(file.getAbsolutePath() + "_thumb"))
				{
					Bitmap bm = creaBitmap();
					bit = ThumbnailUtils.extractThumbnail(bm, dimension, dimension);
					MyBitmapCache.getInstance().put(file.getAbsolutePath() + "_thumb", bit);
					// An image already of the thumbnail's size comes back as the thumbnail itself.
					if (bit != bm) bm.recycle();
					System.gc();
				}
				else
				{
					bit = MyBitmapCache.getInstance().get(file.getAbsolutePath() + "_thumb");
					// A key can be present while its bitmap is null or recycled, so the entry is
					// rebuilt and replaced.
					if (bit == null || bit.isRecycled())
					{
						Bitmap bm = creaBitmap();
						bit = ThumbnailUtils.extractThumbnail(bm, dimension, dimension);
						MyBitmapCache.getInstance().remove(file.getAbsolutePath() + "_thumb");
						MyBitmapCache.getInstance().put(file.getAbsolutePath() + "_thumb", bit);
						if (bit != bm) bm.recycle();
						System.gc();
					}
				}

			}
		}
		catch (Exception e)
		{
			// A failure before a thumbnail is made leaves bit null, so onPostExecute skips both
			// the view and the listener.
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
					if (iv.getTag() != null)
					{
						String tagAfter = (String) iv.getTag();
						// Case-insensitive compare against the path stored at construction; a
						// mismatch means the view was reused for another file.
						if (tagAfter != null && tag.equalsIgnoreCase(tagAfter))
						{
							if (iv != null)
							{
								try
								{
									iv.setImageBitmap(resBitmap);
								}
								catch (Exception e)
								{
									e.printStackTrace();
								}
							}
						}
					}
				}
			}
			// The listener gets the bitmap even when the view was collected or now shows another
			// file.
			if (onImageDownloaded != null)
			{
				onImageDownloaded.onImageDownloaded(resBitmap);
			}
		}
		super.onPostExecute(result);
	}

	public void setOnImageDownloaded(OnImageDownloadedListener onImageDownloaded)
	{
		this.onImageDownloaded = onImageDownloaded;
	}

	private Bitmap creaBitmap() throws Exception
	{
		Bitmap bit = null;
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getAbsolutePath(), opt);
		BitmapFactory.Options o = new BitmapFactory.Options();
		Display display = act.getWindowManager().getDefaultDisplay();
		// Integer division happens before widening. For example, a 1080 px display gives 216, so a
		// 4000 px wide image has ratio about 18.5 and inSampleSize 18, while images 216 px wide or
		// less decode at full size.
		double maxwidth = display.getWidth() / 5;
		double bitWidth = opt.outWidth;
		double ratio = bitWidth / maxwidth;

		MyDebugger.print("RATIO:_ " + ratio);

		if (ratio > 1.0)
		{
			o.inSampleSize = (int) ratio;
		}
		o.inTempStorage = new byte[64 * 1024];
		o.inPurgeable = true;

		FileInputStream fis = new FileInputStream(file);
		FileDescriptor fd = fis.getFD();

		if (fd.valid())
		{
			bit = BitmapFactory.decodeFileDescriptor(fis.getFD(), null, o);
		}
		else
		{
			bit = BitmapFactory.decodeFile(file.getAbsolutePath(), o);
		}

		fis.close();
		return bit;
	}

}
