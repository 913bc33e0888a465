/*
 * Loads an image for an ImageView, using a file cache under the app's cache folder and an
 * in-memory cache keyed by the remote URL. init takes the URL, maps it to a local file with
 * formattaUrl and tags the view. doInBackground decodes the disk copy if there is one, reusing or
 * refreshing the memory entry; otherwise it downloads the image, saves it as PNG and caches it.
 * onPostExecute applies the bitmap only if the view still carries the same tag, and reports each
 * outcome to the optional listener.
 */
package com.peldatra.libreria.caching;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.peldatra.libreria.chiamate.rest.NetUtility;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.SoftReference;

public class ScaricaImmaginiSuFile extends AsyncTask<Void, Void, Bitmap> {

	public static final String CACHE_DIR = "/immagini";

	/**
	 * Static and set as a side effect of formattaUrl, so getCacheDir returns null until
	 * formattaUrl has run.
	 */
	private static File cache = null;
	private Activity activity;
	private OnImageDownloadedListener onImageDownloaded;

	/**
	 * A soft reference, so the task does not keep the ImageView reachable by itself.
	 */
	private SoftReference<ImageView> ivr = null; // se è istanziato utilizzo
													// questo con una soft
													// reference
	private boolean resize = false; // flag che dice se le immagini vanno
									// ridimensionate
	private int width = 0; // utilizzero' questa width per ridimensionare le
							// immagini
	private int displayWidth = 0;
	private String pathLocale = ""; // utilizzo questo path come nome della
									// cache in locale
	private String pathRemoto = ""; // url sul server da dove devre scaricare
									// l'immagine
	private String tag = ""; // utilizzo l'url come id da collegare
								// all'imageView dopo il downloading

	public ScaricaImmaginiSuFile(Activity activity, ImageView iv, String path) {
		// width is still 0 here, so the image is not resized.
		init(activity, iv, path, false, width);
	}

	public ScaricaImmaginiSuFile(Activity activity, ImageView iv, String path, int widthRes) {
		init(activity, iv, path, true, widthRes);
	}

	public ScaricaImmaginiSuFile(Activity activity, ImageView iv, String path, boolean resize) {
		// width is still 0 here, so a resize scales the image to the display width.
		init(activity, iv, path, resize, width);
	}

	private void init(Activity activity, ImageView iv, String path, boolean resize, int widthRes) {
		tag = path;
		this.resize = resize;
		width = widthRes;
		this.activity = activity;
		if (path.contains("http://"))
			pathRemoto = path.substring(path.lastIndexOf("http://"));
		else
			if (path.contains("https://"))
				pathRemoto = path.substring(path.lastIndexOf("https://"));
		pathLocale = formattaUrl(activity, pathRemoto);
		displayWidth = activity.getResources().getDisplayMetrics().widthPixels;
		if (iv != null) {
			// The tag lets onPostExecute detect that the view was given to another path while this
			// task ran.
			iv.setTag(tag);
			ivr = new SoftReference<ImageView>(iv);
		}
	}

	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected Bitmap doInBackground(Void... arg0) {
		Bitmap bit = null;
		File file = new File(pathLocale);
		try {
			if (file.exists()) {
				// The memory cache is keyed by pathRemoto, the disk cache by pathLocale.
				if (!MyBitmapCache.getInstance().contains(pathRemoto)) {
					bit = createBitmap(file);
					MyBitmapCache.getInstance().put(pathRemoto, bit);
				} else {
					bit = MyBitmapCache.getInstance().get(pathRemoto);
					// controllo che nella cache ram l'immagine non sia stata
					// recyclata per un qualsiasi motivo
					if (bit == null || bit.isRecycled()) {
						bit = createBitmap(file);
						MyBitmapCache.getInstance().remove(pathRemoto);
						MyBitmapCache.getInstance().put(pathRemoto, bit);
					}
				}
			} else {
				// A freshly downloaded bitmap is saved and cached as-is; createBitmap resizing
				// applies only to images read from disk.
				bit = NetUtility.loadBitmapfromUrl(pathRemoto);
				salvaBitmap(bit, file);
				MyBitmapCache.getInstance().put(pathRemoto, bit);
			}
			// No bitmap means the disk copy is deleted so the next run downloads again.
			if (bit == null)
				new File(file.getAbsolutePath()).delete();
		} catch (Exception e) {
			// On any failure the local file is removed, and bit is returned as it stood when the
			// exception was thrown.
			file.delete();
			System.gc();
			e.printStackTrace();
		}
		return bit;
	}

	@Override
	protected void onPostExecute(Bitmap result) {
		// A null result or a finishing activity is reported as not downloaded, and the view is
		// left untouched.
		if (result == null || activity.isFinishing()) {
			if (onImageDownloaded != null) {
				onImageDownloaded.onImageNotDownloaded();
			}
		} else {
			if (onImageDownloaded != null) {
				onImageDownloaded.onImageDownloaded(result);
			}
			if (ivr != null) {
				ImageView iv = ivr.get();
				if (iv != null && iv.getTag() != null) {
					String tagAfter = (String) iv.getTag();
					// The bitmap is applied only if the view's tag still matches this task's path.
					if (tag.equalsIgnoreCase(tagAfter)) {
						if (iv != null) {
							try {
								iv.setImageBitmap(result);
							} catch (Exception e) {
								if (onImageDownloaded != null) {
									onImageDownloaded.onImageNotDownloaded();
								}
								e.printStackTrace();
							}
						}
					}
				}
			} else {
				// With no ImageView, onImageNotDownloaded is called right after onImageDownloaded.
				if (onImageDownloaded != null) {
					onImageDownloaded.onImageNotDownloaded();
				}
			}
		}
	}

	private void salvaBitmap(Bitmap bitmap, File f) throws Exception {
		try (FileOutputStream output = new FileOutputStream(f)) {
			// PNG is lossless, so the quality value 90 is ignored.
			bitmap.compress(Bitmap.CompressFormat.PNG, 90, output);
		}
	}

	public static File getCacheDir() {
		return cache;
	}

	public OnImageDownloadedListener getOnImageDownloaded() {
		return onImageDownloaded;
	}

	public void setOnImageDownloaded(OnImageDownloadedListener onImageDownloaded) {
		this.onImageDownloaded = onImageDownloaded;
	}

	private Bitmap createBitmap(File file) throws Exception {
		Bitmap bit;
		BitmapFactory.Options option = new BitmapFactory.Options();
		option.inSampleSize = 1;
		option.inTempStorage = new byte[64 * 1024];
		option.inPurgeable = true;
		try (final FileInputStream fis = new FileInputStream(file)) {
			FileDescriptor fd = fis.getFD();
			// Decodes through the open descriptor when it is valid, otherwise by file path.
			if (fd.valid()) {
				bit = BitmapFactory.decodeFileDescriptor(fis.getFD(), null, option);
			} else {
				bit = BitmapFactory.decodeFile(file.getAbsolutePath(), option);
			}
		}
		// Height keeps the aspect ratio, e.g. a 400x300 image on a 1080-pixel display gives h =
		// 300*1080/400 = 810.
		if (resize && width == 0) {
			int h = bit.getHeight() * displayWidth / bit.getWidth();
			bit = Bitmap.createScaledBitmap(bit, displayWidth, h, true);
		} else {
			if (resize) {
				int h = bit.getHeight() * width / bit.getWidth();
				bit = Bitmap.createScaledBitmap(bit, width, h, true);
			}
		}
		return bit;
	}

	public static String formattaUrl(Context ctx, String url) {
		// Uses the external cache when there is one and otherwise the internal cache, and stores
		// the choice in the static field.
		if (ctx.getExternalCacheDir() != null) {
			cache = new File(ctx.getExternalCacheDir().getAbsolutePath()
					+ CACHE_DIR);
		} else {
			cache = new File(ctx.getCacheDir().getAbsolutePath() + CACHE_DIR);
		}
		String id = "" + url;
		if (id.endsWith("/"))
			id = id.substring(0, id.length() - 1);
		int i = 0;
		id = id.replaceAll(":", "");
		while (i < id.length()) {
			if (id.charAt(i) == '?' || id.charAt(i) == '%') {
				id = id.substring(0, i)
						+ id.substring(i + 1);
			}
			i++;
		}
		if (id.length() > 0) {
			// Everything before the last '/' becomes nested folders under the cache root.
			File container = new File(cache
					+ "/"
					+ id.substring(0,
							id.lastIndexOf("/")));
			String nome = id.substring(id.lastIndexOf("/") + 1)
					.replaceAll(":", "");
			i = 0;
			while (i < nome.length()) {
				if (nome.charAt(i) == '?' || nome.charAt(i) == '%') {
					nome = nome.substring(0, i) + nome.substring(i + 1);
				}
				i++;
			}
			String percorso = container + "/" + nome;
			// Canonical paths resolve ".." segments, so a URL that would lead outside the cache
			// gives "" and no folder is created.
			if (!contenutoInCache(container)
					|| !contenutoInCache(new File(percorso)))
				return "";
			container.mkdirs();
			return percorso;
		} else
			return "";
	}

	private static boolean contenutoInCache(File f) {
		try {
			String base = cache.getCanonicalPath();
			String p = f.getCanonicalPath();
			// Matches the cache folder itself or anything beneath it; adding the separator keeps a
			// sibling such as "immagini2" from matching.
			return p.equals(base) || p.startsWith(base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}
}
