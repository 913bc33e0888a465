/*
 * Downloads the user's cloud content and loads it into the shared Controller collections.
 * doInBackground empties the Controller's cloud lists, then posts the saved login name and
 * password to Id.URL_GET through RestMethod. parsaRisposta then turns each image, video, song and
 * contact element into an object appended to the matching list; songs are also grouped into the
 * album and artist lists. The Boolean result is an error flag. onPostExecute either notifies the
 * OnCallListener or, when none is set, shows an alert that finishes the activity on failure. The
 * listener must be set before execute() because onPreExecute already calls it.
 */
package it.h3g.trecloud.chiamate;

import android.app.Activity;
import android.os.AsyncTask;

import com.peldatra.libreria.chiamate.OnCallListener;
import com.peldatra.libreria.chiamate.rest.RestMethod;
import com.peldatra.libreria.custom.caricamenti.Caricamento;
import com.peldatra.libreria.utilita.AlertUtility;
import com.peldatra.libreria.utilita.ConservaDati;
import com.peldatra.libreria.utilita.MyDebugger;

import it.h3g.trecloud.R;
import it.h3g.trecloud.oggetto.Oggetto;
import it.h3g.trecloud.oggetto.OggettoContattoCloud;
import it.h3g.trecloud.oggetto.OggettoFotoCloud;
import it.h3g.trecloud.oggetto.OggettoMusicaCloud;
import it.h3g.trecloud.oggetto.OggettoVideoCloud;
import it.h3g.trecloud.utility.Controller;
import it.h3g.trecloud.utility.Id;

import java.io.IOException;
import java.io.StringReader;
import java.net.URI;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class ChiamataDatiCloud extends AsyncTask<Void, Void, Boolean> {

	private Caricamento caricamento;
	private OnCallListener onCallListener;
	/**
	 * Holds the server's ErrorText when the reply is KO, and stays empty for other failures until
	 * onPostExecute fills in the generic message.
	 */
	private String err = "";
	private Activity activity;

	/**
	 * Only stores the activity; the loading dialog is created later, in onPreExecute on the UI
	 * thread.
	 */
	public ChiamataDatiCloud(Activity activity) {
		this.activity = activity;
	}

	@Override
	protected void onPreExecute() {
		caricamento = new Caricamento(activity);

		if (!activity.isFinishing()) {
			caricamento.show();
		}

		if (onCallListener != null) {
			// Passes the dialog to the listener so the caller can configure it before work starts.
			onCallListener.onPreCall(caricamento);
		}		 
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		boolean errore = false;
		try {
			// The lists are cleared before the request, so a failed call leaves them empty rather
			// than holding the previous results. A parse that throws partway leaves them partly
			// filled.
			Controller.getInstance().fotoCloud.clear();
			Controller.getInstance().videoCloud.clear();
			Controller.getInstance().musicaCloud.clear();
			Controller.getInstance().listaAlbumCloud.clear();
			Controller.getInstance().listaArtistiCloud.clear();
			Controller.getInstance().vcfCloud.clear();

			MyDebugger.print("POST " + Id.URL_GET);

			HashMap<String, String> mappa = new HashMap<String, String>();
			// Credentials are read from the Id.MYPREF store under the saved login keys.
			mappa.put(Id.USERNAME, ConservaDati.getInstance(Id.MYPREF).loadString(activity, Id.LOGIN_NOME));
			mappa.put(Id.PASSWORD, ConservaDati.getInstance(Id.MYPREF).loadString(activity, Id.LOGIN_PASS));

			final RestMethod req = new RestMethod();
			final String dati = req.doPost(URI.create(Id.URL_GET), mappa);		
			MyDebugger.print("PARSING " + dati);		
			parsaRisposta(dati);
		} catch (Exception e) {
			e.printStackTrace();
			errore = true;
		}		

		return errore;
	}

	private void parsaRisposta(final String dati) throws SAXException, IOException, ParserConfigurationException {
		final DocumentBuilderFactory doc_fac = DocumentBuilderFactory.newInstance();
		final DocumentBuilder docBuilder = doc_fac.newDocumentBuilder();
		final Document doc = docBuilder.parse(new InputSource(new StringReader(dati)));

		final NodeList response = doc.getElementsByTagName(Id.RESPONSE);

		if (response.getLength() > 0) {
			final String result = response.item(0).getTextContent();

			// A KO reply, compared ignoring case, stops parsing entirely. If no ErrorText element
			// exists, item(0) is null, and the resulting exception is caught in doInBackground as
			// a failure with err still empty.
			if (result.toUpperCase().equalsIgnoreCase(Id.KO)) {
				final NodeList erroreT = doc.getElementsByTagName(Id.ERROR_TEXT);
				err = erroreT.item(0).getTextContent();
				MyDebugger.print("Errore " + err);
				throw new IOException();
			}
		}

		//////////////////////////////FOTO/////////////////////////////////////////////////////////

		final NodeList immaginiList = doc.getElementsByTagName(Id.IMAGE);

		// The whole section is skipped when the first element has no children. For example, three
		// image elements whose first is empty produce no photos at all.
		if (immaginiList.getLength() > 0 && immaginiList.item(0).hasChildNodes()) {
			for (int i = 0; i < immaginiList.getLength(); i++) {
				OggettoFotoCloud oggetto = new OggettoFotoCloud();
				parsaOggetto(immaginiList.item(i), oggetto);
				Controller.getInstance().fotoCloud.add(oggetto);
			}
		}

		//////////////////////////////VIDEO/////////////////////////////////////////////////////////

		final NodeList videoList = doc.getElementsByTagName(Id.VIDEO);

		if (videoList.getLength() > 0 && videoList.item(0).hasChildNodes()) {
			for (int i = 0; i < videoList.getLength(); i++) {
				OggettoVideoCloud oggetto = new OggettoVideoCloud();
				parsaOggetto(videoList.item(i), oggetto);
				Controller.getInstance().videoCloud.add(oggetto);
			}
		}

		////////////////////////////////MUSICA////////////////////////////////////////////////////////////

		final NodeList musicaList = doc.getElementsByTagName(Id.SONG);
		MyDebugger.print("NUMERO NODI MUSICA CLOUD " + musicaList.getLength());

		if (musicaList.getLength() > 0 && musicaList.item(0).hasChildNodes()) {
			for (int i=0; i<musicaList.getLength(); i++){
				OggettoMusicaCloud oggetto = new OggettoMusicaCloud();
				parsaOggetto(musicaList.item(i), oggetto);

				// Missing, empty or single-space titles get the placeholder; other whitespace,
				// such as two spaces, is kept.
				if(oggetto.get(Id.TITLE)==null || oggetto.get(Id.TITLE).equalsIgnoreCase("") || oggetto.get(Id.TITLE).equalsIgnoreCase(" ")){
					oggetto.put(Id.TITLE, "Sconosciuto");
				}

				if(oggetto.get(Id.ALBUM)==null || oggetto.get(Id.ALBUM).equalsIgnoreCase("") || oggetto.get(Id.ALBUM).equalsIgnoreCase(" ")){
					oggetto.put(Id.ALBUM, "Sconosciuto");
				}

				if(oggetto.get(Id.AUTHOR)==null || oggetto.get(Id.AUTHOR).equalsIgnoreCase("") || oggetto.get(Id.AUTHOR).equalsIgnoreCase(" ")){
					oggetto.put(Id.AUTHOR, "Sconosciuto");
				}		

				MyDebugger.print("CREATO OGGETTO MUSICA CLOUD, NOME: " + oggetto.get(Id.TITLE) + " ARTISTA: " + oggetto.get(Id.AUTHOR) + " DISCO: " + oggetto.get(Id.ALBUM));
				Controller.getInstance().musicaCloud.add(oggetto);
				// The grouping runs after the placeholders are set, so songs without an album or
				// author are grouped together under "Sconosciuto".
				Controller.getInstance().creaListaOggettiMusica(Id.ALBUM, oggetto, Controller.getInstance().listaAlbumCloud);
				Controller.getInstance().creaListaOggettiMusica(Id.AUTHOR, oggetto, Controller.getInstance().listaArtistiCloud);
			}

		}

		//////////////////////////////////CONTATTI//////////////////////////////////////

		final NodeList contattiList = doc.getElementsByTagName(Id.CONTACT);

		if (contattiList.getLength() > 0 && contattiList.item(0).hasChildNodes()) {

			for (int i=0; i<contattiList.getLength(); i++){
				MyDebugger.print("CONTATTO NUMERO: " + i + " CAMPO: " + contattiList.item(i).getNodeName() + " VALORE: " + contattiList.item(i).getNodeValue());
				OggettoContattoCloud oggetto = new OggettoContattoCloud();			

				parsaOggetto(contattiList.item(i), oggetto);
				// A surname of exactly "." is blanked, so contacts saved with that marker show no
				// surname.
				if(oggetto.get(Id.SURNAME) != null && oggetto.get(Id.SURNAME).equalsIgnoreCase(".")) oggetto.put(Id.SURNAME, "");

				Controller.getInstance().vcfCloud.add(oggetto);
			}
		}		
	}

	/**
	 * Copies each child element into oggetto, using the tag name as the key and the text content
	 * as the value. Children with no child nodes are skipped, which drops empty elements and the
	 * whitespace text between tags. Example: <x><Name>a.jpg</Name><Size/></x> stores only
	 * Name=a.jpg.
	 */
	private void parsaOggetto(Node nodo, Oggetto oggetto) {		
		/** Parsa i figli del nodo */
		final NodeList children = nodo.getChildNodes();

		for (int j = 0; j < children.getLength(); j++) {
			Node child = children.item(j);

			if (child.hasChildNodes()) {
				oggetto.put(child.getNodeName(), child.getTextContent());	

				MyDebugger.print("NODE NAME: " + child.getNodeName() + " TEXTCONTENT: " + child.getTextContent());	
			}
		}
	}

	@Override
	protected void onPostExecute(Boolean result) {
		// A false result is success. The listener's onPostCall only runs if the user did not
		// cancel the loading dialog.
		if (!result) {	
			if (!caricamento.isCancellato()) {
				MyDebugger.print("------------RISULTATI TROVATI-----------");

				MyDebugger.print("Trovate " + Controller.getInstance().fotoLocali.size() + " foto locali");
				MyDebugger.print("Trovate " + Controller.getInstance().videoLocali.size() + " video locali");
				MyDebugger.print("Trovate " + Controller.getInstance().musicaLocali.size() + " brani locali");
				MyDebugger.print("Trovate " + Controller.getInstance().fotoCloud.size() + " foto cloud");
				MyDebugger.print("Trovate " + Controller.getInstance().videoCloud.size() + " video cloud");
				MyDebugger.print("Trovate " + Controller.getInstance().musicaCloud.size() + " brani cloud");
				MyDebugger.print("Aggiunti " + Controller.getInstance().listaAlbumCloud.size() + " artisti cloud");
				MyDebugger.print("Aggiunti " + Controller.getInstance().listaArtistiCloud.size() + " album cloud");

				MyDebugger.print("----------------------------------------");
				if (onCallListener != null) {
					onCallListener.onPostCall();
				}
			}			
		} else {
			if (onCallListener != null) {
				onCallListener.onError();
			} else {
				// Falls back to a generic message when no server error text was captured.
				if (err.length() == 0) {
					err = activity.getString(R.string.si_verificato_un_errore_imprevisto);
				}

				AlertUtility.getInstance().showAlert(activity, err, new AlertUtility.OnAlertButtonClick() {
					@Override
					public void onClick() {
						// Closes the activity once the user acknowledges the error.
						activity.finish();						
					}
				});				
			}
		}

		// Runs on every path, so the loading dialog never stays open after the task ends.
		caricamento.dismiss();
	}

	/**
	 * Replaces every slash and every space with an underscore. For example, "Best of/Live" becomes
	 * "Best_of_Live". A null name throws.
	 */
	public String formattaNome(String nome) {
		String form_nome = nome;

		if(form_nome.contains("/")){
			form_nome = form_nome.replace("/", "_");
		}

		if(form_nome.contains(" ")){
			form_nome = form_nome.replace(" ", "_");
		}

		MyDebugger.print("FORMATTATO NOME ALBUM: " + nome + "  " + form_nome);

		return form_nome;
	}

	/**
	 * Must be called before execute(), since onPreExecute, onPostExecute and the error path all
	 * read this field.
	 */
	public void setOnCallListener(OnCallListener onCallListener) {
		this.onCallListener = onCallListener;
	}
}
