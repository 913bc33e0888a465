/*
 * Loads an image for an ImageView from a disk file named after its URL, or downloads it and saves
 * it as PNG. Decoded bitmaps are kept in MyBitmapCache keyed by the URL. init derives the local
 * path through formattaUrl and tags the view with the URL, and doInBackground reads, decodes or
 * downloads the bitmap. onPostExecute sets the image only if the view's tag still matches, then
 * calls the OnImageDownloadedListener. The static cache folder is reassigned by every formattaUrl
 * call.
 */
package com.peldatra.libreria.threadpool;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.peldatra.libreria.caching.MyBitmapCache;
import com.peldatra.libreria.caching.OnImageDownloadedListener;
import com.peldatra.libreria.chiamate.rest.NetUtility;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.SoftReference;

/**
 * Scarica le immagini e le salva quelle remote in file
 */
public class ScaricaImmaginiSuFilePool extends ThreadPoolAsyncTask {

	/**
	 * Assigned by formattaUrl, so getCacheDir returns null until formattaUrl has run once.
	 */
	private static File cache = null;
	public static final String CACHE_DIR = "/immagini";
	private OnImageDownloadedListener onImageDownloaded;
	/**
	 * The soft reference lets the view be collected while the task runs; onPostExecute then finds
	 * it null and leaves the view alone.
	 */
	private SoftReference<ImageView> ivr = null;
	private boolean resize = false;
	/**
	 * Target width in pixels for scaling; 0 with resize true means the display width is used.
	 */
	private int width = 0;
	private int displayWidth = 0;

	private String pathLocale = "";
	private String pathRemoto = "";

	private String tag = "";

	public ScaricaImmaginiSuFilePool(Context context, ImageView image, String urlIcona) 
	{
		// resize is false, so createBitmap keeps the decoded size.
		init(context, image, urlIcona, false, width);
	}

	public ScaricaImmaginiSuFilePool(Context context, ImageView image,
			String urlIcona, int width) 
	{
		init(context, image, urlIcona, true, width);
	}

	public ScaricaImmaginiSuFilePool(Context context, ImageView image,
			String urlIcona, boolean resize) 
	{
		// The width field is still 0 here, so resize true scales to the display width.
		init(context, image, urlIcona, resize, width);
	}

	private void init(Context context, ImageView image, String urlIcona,
			boolean resize, int width) 
	{
		tag = urlIcona;
		// The tag records which URL this view waits for; a later task for the same view overwrites
		// it, and onPostExecute then skips this result.
		image.setTag(tag);

		this.resize = resize;
		this.width = width;

		pathRemoto = urlIcona;
		pathLocale = formattaUrl(context, pathRemoto);

		displayWidth = context.getResources().getDisplayMetrics().widthPixels;

		ivr = new SoftReference<ImageView>(image);

	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected Bitmap doInBackground(Void... params) {
		Bitmap bit = null;
		File file = new File(pathLocale);

		
		try {
			if (file.exists()) {
				// A cache entry that is missing, null or recycled is decoded again from the file
				// and replaces the entry.
				if (!MyBitmapCache.getInstance().contains(pathRemoto)) {
					bit = createBitmap(file);
					MyBitmapCache.getInstance().put(pathRemoto, bit);
				} else {
					bit = MyBitmapCache.getInstance().get(pathRemoto);
					if (bit == null || bit.isRecycled()) {
						bit = createBitmap(file);
						MyBitmapCache.getInstance().remove(pathRemoto);
						MyBitmapCache.getInstance().put(pathRemoto, bit);
					}
				}
			} else {

				// With no local file, the image is downloaded, written to disk, then cached, so
				// the next call finds the file.
				bit = NetUtility.loadBitmapfromUrl(pathRemoto);
				salvaBitmap(bit, file);
				MyBitmapCache.getInstance().put(pathRemoto, bit);
			}
			// A null bitmap leaves no file behind, so the next request tries again.
			if (bit == null)
				new File(file.getAbsolutePath()).delete();

		} catch (Exception e) {
			// On any exception the local file is deleted so a partial file is not reused; a bitmap
			// assigned before the failure is still returned.
			file.delete();

			System.gc();
			e.printStackTrace();
		}

		return bit;
	}

	@Override
	protected void onPostExecute(Object result) {
		if (result != null) {
			Bitmap resBitmap = (Bitmap) result;
			if (onImageDownloaded != null)
				onImageDownloaded.onImageDownloaded(resBitmap);
			if (ivr != null) {
				ImageView iv = ivr.get();
				if (iv != null && iv.getTag() != null) {
					String tagAfter = (String) iv.getTag();
					// Compared with the URL tag from init, so a view reused for another URL keeps
					// its newer image.
					if (tag.equalsIgnoreCase(tagAfter) && iv != null) {
						try {
							iv.setImageBitmap(resBitmap);
						} catch (Exception e) {
							if (onImageDownloaded != null)
								onImageDownloaded.onImageNotDownloaded();
							e.printStackTrace();
						}
					}
				}

			} else {
				if (onImageDownloaded != null)
					onImageDownloaded.onImageNotDownloaded();
			}
		} else {
			if (onImageDownloaded != null)
				onImageDownloaded.onImageNotDownloaded();
		}

		super.onPostExecute(result);
	}

	private void salvaBitmap(Bitmap bitmap, File f) throws Exception {
		try (FileOutputStream output = new FileOutputStream(f)) {
			// PNG is lossless, so the quality value 90 does not change the output.
			bitmap.compress(Bitmap.CompressFormat.PNG, 90, output);
		}
	}

	public static File getCacheDir() {
		return cache;
	}

	public OnImageDownloadedListener getOnImageDownloaded() {
		return onImageDownloaded;
	}

	public void setOnImageDownloaded(
			OnImageDownloadedListener onImageDownloaded) {
		this.onImageDownloaded = onImageDownloaded;
	}

	private Bitmap createBitmap(File file) throws Exception {

		Bitmap bit = null;
		BitmapFactory.Options option = new BitmapFactory.Options();
		option.inSampleSize = 1;
		option.inTempStorage = new byte[64 * 1024];
		option.inPurgeable = true;
		
		try (FileInputStream fis =new FileInputStream(file)) {
			FileDescriptor fd = fis.getFD();
			// Decodes through the open descriptor when it is valid, otherwise by path.
			if(fd.valid())
				bit = BitmapFactory.decodeFileDescriptor(fis.getFD(), null, option);
			else bit =BitmapFactory.decodeFile(file.getAbsolutePath(), option);
		}
		
		// Height keeps the aspect ratio: 400x300 at a 1080 display width becomes 1080x810
		// (300*1080/400); with width 200 it becomes 200x150.
		if (resize && width == 0) {
			int parentWidth = displayWidth;

			int scaleHeight = ((bit.getHeight() * parentWidth) / bit.getWidth());
			bit = Bitmap.createScaledBitmap(bit, parentWidth, scaleHeight, true);

		} else if (resize) {
			int parentWidth = width;
			int scaleHeight = ((bit.getHeight() * parentWidth) / bit.getWidth());
			bit = Bitmap.createScaledBitmap(bit, parentWidth, scaleHeight, true);
		}
		return bit;

	}

	public static String formattaUrl(Context context, String valore) {
		if (context.getExternalCacheDir() != null)
			cache = new File(context.getExternalCacheDir()
					.getAbsolutePath() + CACHE_DIR);
		else
			cache = new File(context.getCacheDir().getAbsolutePath()
					+ CACHE_DIR);

		String id = valore + "";

		if (id.endsWith("/"))
			id = id.substring(0, id.length() - 1);
		id = id.replaceAll(":", "");

		// cancella caratteri indesiderati come ? e %
		for (int j = 0; j < id.length(); j++) {
			if (id.charAt(j) == '?' || id.charAt(j) == '%') {
				id = id.substring(0, j) + id.substring(j + 1);
			}
		}
		// controlla che il percorso non sia vuoto
		if (id.length() > 0) {

			File cartella = new File(cache + "/"
					+ id.substring(0, id.lastIndexOf("/")));

			String nome = id.substring(id.lastIndexOf("/") + 1).replaceAll(
					":", "");

			for (int j = 0; j < nome.length(); j++) {
				if (nome.charAt(j) == '?' || nome.charAt(j) == '%') {
					nome = nome.substring(0, j) + nome.substring(j + 1);
				}
			}

			// Canonical paths resolve segments such as "..", so a URL that would land outside the
			// cache folder gets "".
			if (!dentroCartella(cache, new File(cartella + "/" + nome)))
				return "";

			cartella.mkdirs();

			return cartella + "/" + nome;
		}
		return "";
	}

	private static boolean dentroCartella(File base, File file) {
		try {
			String basePath = base.getCanonicalPath();
			// The added separator stops a sibling such as ".../immagini2" from matching
			// ".../immagini"; an IOException counts as outside.
			return file.getCanonicalPath().startsWith(basePath + File.separator);
		} catch (IOException e) {
			return false;
		}
	}
}
