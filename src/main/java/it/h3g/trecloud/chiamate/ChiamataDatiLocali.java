/*
 * Scans the device's shared storage for pictures, videos and audio on a background thread and
 * fills the Controller's local lists with gallery objects. doInBackground empties those lists,
 * then walks a fixed set of standard folders plus a few optional card paths through the recursive
 * controlla, which sorts each file by MIME type or file suffix. For audio, controlla opens the
 * file in the shared mmr field and reads its tags. It hands mmr to getAlbumBitmap for the embedded
 * cover, releases it, then caches the cover and a thumbnail through the two path methods.
 * onPostExecute reports success or failure to the optional listener and closes the loading dialog.
 */
package it.h3g.trecloud.chiamate;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.os.Environment;
import android.webkit.MimeTypeMap;

import com.peldatra.libreria.chiamate.OnCallListener;
import com.peldatra.libreria.custom.caricamenti.Caricamento;
import com.peldatra.libreria.utilita.MyDebugger;

import it.h3g.trecloud.oggetto.OggettoFotoGalleria;
import it.h3g.trecloud.oggetto.OggettoMusicaGalleria;
import it.h3g.trecloud.oggetto.OggettoVideoGalleria;
import it.h3g.trecloud.utility.Controller;
import it.h3g.trecloud.utility.Id;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class ChiamataDatiLocali extends AsyncTask<Void, Void, Boolean> {
	private Activity activity;
	private Caricamento caricamento;
	/**
	 * Retriever for the audio file being handled; controlla sets it anew for each track and
	 * getAlbumBitmap reads it, so it is usable only between setDataSource and rilasciaMmr.
	 */
	private MediaMetadataRetriever mmr;
	/**
	 * Optional; it must be set with setOnCallListener before execute, since onPreExecute already
	 * calls it.
	 */
	private OnCallListener onCallListener;

	public ChiamataDatiLocali(Activity activity){
		this.activity = activity;
	}

	@Override
	protected void onPreExecute() {
		// The dialog is always created but only shown when the activity is not finishing, because
		// onPostExecute dismisses it in every case; the listener receives it and may change or
		// hide it.
		caricamento = new Caricamento(activity);
		if(!activity.isFinishing()) caricamento.show();
		if(onCallListener != null) onCallListener.onPreCall(caricamento);
	}

	@Override
	protected Boolean doInBackground(Void... arg0) {
		try {

			// Emptying first makes each run replace earlier results instead of adding duplicates
			// to them.
			Controller.getInstance().fotoLocali.clear();
			Controller.getInstance().videoLocali.clear();
			Controller.getInstance().musicaLocali.clear();
			Controller.getInstance().listaAlbumLocali.clear();
			Controller.getInstance().listaArtistiLocali.clear();

			controlla(new File(Environment.getExternalStorageDirectory() + "/" + Environment.DIRECTORY_DCIM));
			controlla(new File(Environment.getExternalStorageDirectory() + "/" + Environment.DIRECTORY_DOWNLOADS));
			controlla(new File(Environment.getExternalStorageDirectory() + "/" + Environment.DIRECTORY_MOVIES));
			controlla(new File(Environment.getExternalStorageDirectory() + "/" + Environment.DIRECTORY_MUSIC));
			controlla(new File(Environment.getExternalStorageDirectory() + "/" + Environment.DIRECTORY_PICTURES));

			// The optional card paths have their own catch, so a failure there is only logged and
			// the run still counts as a success with whatever was found.
			try {
				if(new File(Environment.getExternalStorageDirectory()+"/musica").exists()) controlla(new File(Environment.getExternalStorageDirectory()+"/musica"));
				if(new File("/mnt/extSdCard/").exists()) {
					MyDebugger.print("CONTROLLO L'SD");
					controlla(new File("/mnt/extSdCard/"));
				}

				if(new File("/mnt/sdcard/external_sd/").exists()) {
					MyDebugger.print("CONTROLLO L'lSD");
					controlla(new File("/mnt/sdcard/external_sd/"));
				}
			} catch (Exception e) {
				MyDebugger.print("ECCEZIONE: "+ e);
			}

		} catch (Exception e) {
			e.printStackTrace();
			return true;
		}
		return false;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		// Success reaches the listener only if the user has not cancelled the dialog; the cloud
		// and contact counts are logged as they stand, since this task does not fill those lists.
		if(result == false && !caricamento.isCancellato()) {
			MyDebugger.print("------------RISULTATI TROVATI-----------");
			MyDebugger.print("Trovate "	+ Controller.getInstance().fotoLocali.size() + " foto locali");
			MyDebugger.print("Trovate "	+ Controller.getInstance().videoLocali.size() + " video locali");
			MyDebugger.print("Trovate "	+ Controller.getInstance().musicaLocali.size() + " brani locali");

			MyDebugger.print("Trovate "	+ Controller.getInstance().fotoCloud.size() + " foto cloud");
			MyDebugger.print("Trovate "	+ Controller.getInstance().videoCloud.size() + " video cloud");
			MyDebugger.print("Trovate "	+ Controller.getInstance().musicaCloud.size() + " brani cloud");

			MyDebugger.print("Trovat "	+ Controller.getInstance().vcfLocali.size() + " contatti locali");
			MyDebugger.print("Trovat "	+ Controller.getInstance().vcfCloud.size() + " contatti cloud");

			MyDebugger.print("----------------------------------------");

			if(onCallListener != null) onCallListener.onPostCall();
		} else if(result && onCallListener != null) onCallListener.onError();
		// Dismissed on every outcome, success, error or cancel.
		caricamento.dismiss();
	}

	/**
	 * Recurses depth first: a directory is expanded and then returns, anything else is classified.
	 * A folder whose name starts with a dot is not entered, so nothing inside it is listed.
	 */
	protected void controlla(File root) {
		if(root.isDirectory() && !root.getName().startsWith(".")) {
			String[] contenuto = root.list();

			// list() restituisce null per le cartelle non leggibili
			if(contenuto != null) for(int i = 0; i < contenuto.length; i++) controlla(new File(root.getAbsolutePath() + "/" + contenuto[i]));

			return;
		}

		MimeTypeMap mime = MimeTypeMap.getSingleton();
		String type = mime.getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(root.getAbsolutePath()));
		String name = root.getName();
		Calendar lastModDate = new GregorianCalendar();
		lastModDate.setTimeInMillis(root.lastModified());

		// When the MIME map gives no type, the name suffix decides; these checks are case
		// sensitive, so a name ending in .JPG is not matched by them.
		if(type == null) {
			if(name.endsWith(".png")) type = Id.IMAGE_PNG;
			if(name.endsWith(".jpg")) type = Id.IMAGE_JPG;
			if(name.endsWith(".jpeg")) type = Id.IMAGE_JPEG;
			if(name.endsWith(".gif")) type = Id.IMAGE_GIF;

			if(name.endsWith(".mp4")) type =Id.VIDEO_MP4;
			if(name.endsWith(".3gp")) type =Id.VIDEO_3GP;

			if(name.endsWith(".mp3")) type =Id.AUDIO_MP3;
			if(name.endsWith(".wav")) type =Id.AUDIO_WAVE;
		}

		// Files whose type is none of the listed image, video or audio types are ignored.
		if(type != null && (type.equalsIgnoreCase(Id.IMAGE_GIF) || type.equalsIgnoreCase(Id.IMAGE_PNG) || type.equalsIgnoreCase(Id.IMAGE_JPEG) || type.equalsIgnoreCase(Id.IMAGE_JPG))) {
			OggettoFotoGalleria nuovaFoto = new OggettoFotoGalleria();
			nuovaFoto.put(Id.URL, root.getAbsolutePath());
			nuovaFoto.put(Id.TITLE, root.getName());
			nuovaFoto.put(Id.TYPE, type);

			Controller.getInstance().fotoLocali.add(nuovaFoto);
		} else if(type != null && (type.equalsIgnoreCase(Id.VIDEO_3GP) || type.equalsIgnoreCase(Id.VIDEO_MP4))) {
			OggettoVideoGalleria nuovoVideo = new OggettoVideoGalleria();
			nuovoVideo.put(Id.URL, root.getAbsolutePath());
			nuovoVideo.put(Id.TITLE, root.getName());
			nuovoVideo.put(Id.TYPE, type);

			Controller.getInstance().videoLocali.add(nuovoVideo);
		} else if(type != null && (type.equalsIgnoreCase(Id.AUDIO_MP3) || type.equalsIgnoreCase(Id.AUDIO_WAVE))) {
			OggettoMusicaGalleria nuovoMusica = new OggettoMusicaGalleria();
			nuovoMusica.put(Id.URL, root.getAbsolutePath());
			nuovoMusica.put(Id.TYPE, type);

			// A new retriever per track; it is released on the failure path below and again after
			// the cover is read.
			mmr = new MediaMetadataRetriever();
			try {
				mmr.setDataSource(root.getAbsolutePath());
			} catch (Exception e) {
				// A damaged file is left out, so the scan goes on with the other files and folders.
				e.printStackTrace();
				rilasciaMmr();
				return;
			}

			// Empty or single-space album, artist and title tags all become "Sconosciuto", so
			// every track carries a non-empty value.
			String album = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM);
			if(album == null || album.equalsIgnoreCase("") || album.equalsIgnoreCase(" ")) album = "Sconosciuto";

			String artist  =  mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
			if(artist == null || artist.equalsIgnoreCase("") || artist.equalsIgnoreCase(" ")) artist = "Sconosciuto";

			String title =  mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
			if(title == null || title.equalsIgnoreCase("") || title.equalsIgnoreCase(" ")) title = "Sconosciuto";

			String duration =  mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
			if(duration == null) duration = "0";

			// Metadata duration is in milliseconds and is stored as whole seconds: "215432" gives
			// 215.432 and then "215"; a missing duration gives "0".
			double durationSec =(Integer.parseInt(duration)) / 1000.0;
			int durationsectoint = (int) durationSec;
			String durationText = String.valueOf(durationsectoint);

			// The cover must be read before rilasciaMmr, since getAlbumBitmap works on mmr.
			Bitmap bmp = getAlbumBitmap();
			rilasciaMmr();
			// Both cache names come from artist and album with spaces turned into underscores,
			// e.g. "Red Band" and "First Light" give Red_Band_First_Light.jpg and
			// Red_Band_First_Lightthumb.jpg, so tracks of one album share their cover files.
			String imgPath = getAlbumImagePath(bmp, (artist+"_"+album).replaceAll(" ", "_"));
			String thumbPath = getAlbumThumbnailPath(bmp,  (artist+"_"+album).replaceAll(" ", "_"));

			nuovoMusica.put(Id.ALBUM, album);
			nuovoMusica.put(Id.AUTHOR, artist);
			nuovoMusica.put(Id.DURATA, durationText);
			nuovoMusica.put(Id.TITLE, title);
			nuovoMusica.put(Id.THUMBNAIL_URL, thumbPath);
			nuovoMusica.put(Id.IMAGE, imgPath);

			Controller.getInstance().musicaLocali.add(nuovoMusica);
			// The track is also passed, keyed by album and then by author, with the album and
			// artist lists.
			Controller.getInstance().creaListaOggettiMusica(Id.ALBUM, nuovoMusica, Controller.getInstance().listaAlbumLocali);
			Controller.getInstance().creaListaOggettiMusica(Id.AUTHOR, nuovoMusica, Controller.getInstance().listaArtistiLocali);
		}
	}

	/**
	 * Needs mmr to hold an open data source. When no picture is embedded, the null array makes the
	 * decode throw, and the catch returns null, which the path methods take as no cover.
	 */
	public Bitmap getAlbumBitmap(){
		byte[] ba = mmr.getEmbeddedPicture();
		Bitmap bitmap;
		try
		{
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;

			// This first pass reads only the size; a picture over 1000 pixels tall is then decoded
			// at a quarter of each side, e.g. 1200 high becomes 300, to limit memory.
			BitmapFactory.decodeByteArray(ba, 0, ba.length, opts);
			if(opts.outHeight > 1000)
			{
				BitmapFactory.Options bfo = new BitmapFactory.Options();
				bfo.inJustDecodeBounds = false;
				bfo.inSampleSize = 4;

				bitmap = BitmapFactory.decodeByteArray(ba, 0, ba.length, bfo);
			}
			else
			{
				bitmap = BitmapFactory.decodeByteArray(ba, 0, ba.length);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			bitmap = null;
		}
		return bitmap;
	}

	/**
	 * Releases the retriever's native resources, once its file has been read or has failed to open.
	 */
	private void rilasciaMmr() {
		try {
			mmr.release();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes the cover once: an existing file is kept, so later tracks of the same album reuse it.
	 * The path is returned even when nothing was written, e.g. with a null bitmap.
	 */
	public String getAlbumImagePath(Bitmap bmp, String name) {
		File cacheDir = activity.getBaseContext().getExternalCacheDir();
		String path = cacheDir+ "/" + name + ".jpg";
		File file = new File (path);
		if(!file.exists() && bmp != null) {
			try {
				FileOutputStream fos = new FileOutputStream(file);
				// Saved as JPEG at quality 60.
				bmp.compress(Bitmap.CompressFormat.JPEG, 60, fos);
				fos.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return path;
	}

	/**
	 * Crops and scales the cover to 150 by 150 before writing; as with the full image, an existing
	 * file is not rewritten and the path is returned either way.
	 */
	public String getAlbumThumbnailPath(Bitmap bmp, String name) {
		File cacheDir = activity.getBaseContext().getExternalCacheDir();
		String thumb_path = cacheDir+ "/" +name+"thumb.jpg";
		File file_thumb = new File (thumb_path);
		if(!file_thumb.exists() && bmp != null){
			try{
				Bitmap thumbAlbum = ThumbnailUtils.extractThumbnail(bmp, 150, 150);
				FileOutputStream fos = new FileOutputStream(file_thumb);
				thumbAlbum.compress(Bitmap.CompressFormat.JPEG, 60, fos);
				fos.close();
			}catch (Exception e){
				e.printStackTrace();
			}
		}
		return thumb_path;
	}

	public void setOnCallListener(OnCallListener onCallListener) {
		this.onCallListener = onCallListener;
	}
}
