/*
 * Holds the app-wide lists shown in the grids in one shared instance: local and cloud photos,
 * videos and music, album and artist groups, and contacts. It also offers helpers that act on
 * single media objects. settaPathImmagini gives a music object local cover paths, downloading the
 * cover once and caching it as a full image plus a thumbnail. creaListaOggettiMusica groups songs
 * into containers, and formattaUrl turns a URL into a flat identifier. All lists are public and
 * mutable, so every screen holding the instance sees and changes the same data.
 */
package it.h3g.trecloud.utility;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.net.Uri;

import com.peldatra.libreria.caching.OnImageDownloadedListener;
import com.peldatra.libreria.caching.ScaricaImmaginiSuFile;
import com.peldatra.libreria.utilita.MyDebugger;
import com.peldatra.libreria.vcard.syncml.pim.vcard.ContactStruct;
import com.peldatra.libreria.vcard.utils.ReadLocalContact;

import it.h3g.trecloud.HomeActivity;
import it.h3g.trecloud.adapter.Holder;
import it.h3g.trecloud.imageloader.ImageLoader;
import it.h3g.trecloud.oggetto.Oggetto;
import it.h3g.trecloud.oggetto.OggettoContenitoreMusica;
import it.h3g.trecloud.stato.Normale;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.LinkedList;

/**
 * Classe singleton che funge da controller per tutto il programma, mantiene le liste degli oggetti, fa operazioni particolari con gli oggetti...
 *
 */
public class Controller extends Application{
	
	private static Controller instance;
	
	//queste liste servono per visualizare i dati sulle gride
	public LinkedList<Oggetto> fotoLocali = new LinkedList<Oggetto>();
	public LinkedList<Oggetto> videoLocali = new LinkedList<Oggetto>();
	public LinkedList<Oggetto> musicaLocali = new LinkedList<Oggetto>();
	public LinkedList<Oggetto> fotoCloud = new LinkedList<Oggetto>();
	public LinkedList<Oggetto> videoCloud = new LinkedList<Oggetto>();
	public LinkedList<Oggetto> musicaCloud = new LinkedList<Oggetto>();
	public LinkedList<Oggetto> musicaSelezionata = new LinkedList<Oggetto>();
	public LinkedList<Oggetto> playlist = new LinkedList<Oggetto>();
	
	//lista di oggetti contenitori di canzoni (album, artisti ecc)
	public LinkedList<OggettoContenitoreMusica> listaAlbumLocali = new LinkedList<OggettoContenitoreMusica>();
	public LinkedList<OggettoContenitoreMusica> listaArtistiLocali = new LinkedList<OggettoContenitoreMusica>();
	public LinkedList<OggettoContenitoreMusica> listaAlbumCloud = new LinkedList<OggettoContenitoreMusica>();
	public LinkedList<OggettoContenitoreMusica> listaArtistiCloud = new LinkedList<OggettoContenitoreMusica>();
	
	
	//liste di vcard e vcardLocali da utilizzare per la stampa sulla gride
	public ArrayList<Oggetto> vcfLocali = new ArrayList<Oggetto>();
	public ArrayList<Oggetto> vcfCloud = new ArrayList<Oggetto>();
	public LinkedList<ContactStruct> CSLocali = new LinkedList<ContactStruct>();
	
	//variabile utilizzata per avere piu' stampe della rubrica, cioe' con filtri diversi
	public LinkedList<ReadLocalContact> rlc = new LinkedList<ReadLocalContact>();
	
	public ImageLoader imgLoader = new ImageLoader(this);
	
	private Controller(){}
	
	public static Controller getInstance(){
		if(instance==null)
			instance = new Controller();
		return instance;
	}
	
	public void settaPathImmagini(final HomeActivity activity, final Oggetto obj, final Holder holder){
		//calcolo il path dell'immagine e la scarico solo se è la prima volta

		final String nome_file = nomeFile(obj.get(Id.AUTHOR) + "_" + obj.get(Id.ALBUM));
		// Spaces are replaced across the whole path, cache directory included. The example above
		// becomes ".../AC_DC_Back_in_Black.jpg" and the thumbnail
		// ".../AC_DC_Back_in_Blackthumb.jpg".
		final String img_path = (activity.getApplicationContext().getExternalCacheDir()+ "/" + nome_file + ".jpg").replaceAll(" ", "_");
		final String thumb_path = (activity.getApplicationContext().getExternalCacheDir()+ "/" + nome_file + "thumb.jpg").replaceAll(" ", "_");		
			
		final File img_album = new File(img_path);
		final File thumb_album = new File(thumb_path);
		
		// Only the full image's presence decides whether to download; a missing thumbnail alone
		// does not start one.
		if(!img_album.exists()){
			//cerco di prendere l'immagine dal cloud
			ScaricaImmaginiSuFile sca = new ScaricaImmaginiSuFile(activity, null, obj.get(Id.THUMBNAIL_URL));
			sca.setOnImageDownloaded(new OnImageDownloadedListener() {
				public void onImageNotDownloaded() {
					MyDebugger.print("IMMAGINE NON SCARICATA");
				}
				public void onImageDownloaded(Drawable immagine) {
					MyDebugger.print("SCARICATA DRAWABLE");
				}
				public void onImageDownloaded(Bitmap immagine) {
					if(immagine!=null){
						try {
							// The cover is stored as JPEG at quality 60, then cut to a 150 by 150
							// thumbnail stored the same way. After that the activity is set to the
							// Normale state.
							immagine.compress(Bitmap.CompressFormat.JPEG, 60, new FileOutputStream(img_album));
							Bitmap thumbAlbum = ThumbnailUtils.extractThumbnail(immagine, 150, 150);
							thumbAlbum.compress(Bitmap.CompressFormat.JPEG, 60, new FileOutputStream(thumb_album));
							activity.setStato(new Normale());
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						}
					}
				}
			});
			sca.execute();
		}
		
		// Both keys are set to local paths whether or not the files exist yet, so later readers of
		// IMAGE and THUMBNAIL_URL get file paths, not remote URLs.
		obj.put(Id.IMAGE, img_path);
		obj.put(Id.THUMBNAIL_URL, thumb_path);
		// The thumbnail is shown only if it was already on disk; a download started above finishes
		// later and does not touch this holder.
		if(thumb_album.exists()){
			holder.thumb.setImageURI(Uri.parse(obj.get(Id.THUMBNAIL_URL)));	
		}
	}
	
	private static String nomeFile(String nome){
		// Both '/' and the platform separator become '_', so the name cannot point into a
		// subdirectory.
		return nome.replace('/', '_').replace(File.separatorChar, '_');
	}
	
	/**
	 * Metodo che genera un oggetto contenitore di canzoni, una volta che riceve un oggettoMusica
	 * Vede in quale tipo di contenitore si trova
	 * @param key
	 * @param oggMusica
	 */
	public void creaListaOggettiMusica(String key,Oggetto oggMusica, LinkedList<OggettoContenitoreMusica>listaOggetti){
		// key is the field songs are grouped by; each container stores that field's value along
		// with its songs.
		if(listaOggetti.size()==0){
			OggettoContenitoreMusica alb = new OggettoContenitoreMusica();
			alb.put(key, oggMusica.get(key));
			alb.addCanzone(oggMusica);
			MyDebugger.print("LISTA VUOTA, CREO OGGETTO: "+key+" "+oggMusica.get(key));
			listaOggetti.add(alb);
			return;
		}
		boolean trovato = false;
		for(int i=0; i<listaOggetti.size();i++){
			// Matching ignores case, and on a match the container's value is overwritten with this
			// song's spelling. Adding "Abbey Road" and then "abbey road" leaves one container
			// named "abbey road" that holds both songs.
			if(listaOggetti.get(i).get(key).equalsIgnoreCase(oggMusica.get(key))){
				listaOggetti.get(i).put(key, oggMusica.get(key));
				listaOggetti.get(i).addCanzone(oggMusica);
				trovato = true;
				break;
			}
		}
		// With no match, a new container is added at the end, so containers keep first-seen order.
		if(!trovato){
			OggettoContenitoreMusica alb = new OggettoContenitoreMusica();
			alb.put(key, oggMusica.get(key));
			alb.addCanzone(oggMusica);
			listaOggetti.add(alb);
		}
	}
	
	public String formattaUrl(String url){
		// Concatenating with "" turns a null url into the text "null" instead of throwing.
		String newId = ""+url;
		if(newId.endsWith("/")){
			newId = newId.substring(0,newId.length()-1);
		}
		
		newId = newId.replaceAll(":","");
		for(int i = 0; i<newId.length(); i++){
				if(newId.charAt(i)=='?' || newId.charAt(i)=='%')
					newId = newId.substring(0,i)+newId.substring(i+1);
		}

		if(newId.length()>0){
			//prendo la parte finale dell'url
			int secondo = newId.lastIndexOf("/");
			newId = newId.substring(secondo+1);
			newId = newId.replaceAll(":","");
			for(int i = 0; i<newId.length(); i++){
					if(newId.charAt(i)=='?' || newId.charAt(i)=='%')
						newId = newId.substring(0,i)+newId.substring(i+1);
			}
			return newId;
		}
		else
			return"";
	}
}
