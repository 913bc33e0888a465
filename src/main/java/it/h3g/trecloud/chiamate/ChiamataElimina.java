/*
 * Deletes the given items on the server in one request and reports the outcome. doInBackground
 * joins their item ids into a comma-separated list and posts it with the stored login to the
 * delete address. parsaRisposta turns a KO reply into an exception after keeping its error text in
 * err. onPostExecute then chooses between the listener and an alert that closes the activity.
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
import it.h3g.trecloud.utility.Id;

import java.io.IOException;
import java.io.StringReader;
import java.net.URI;
import java.util.HashMap;
import java.util.LinkedList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class ChiamataElimina extends AsyncTask<Void, Void, Boolean> {
	private Activity activity;

	/**
	 * ids is built in doInBackground; err is filled by parsaRisposta and read in onPostExecute.
	 */
	private String ids = "";
	private String err = "";
	private LinkedList<Oggetto> oggetti;

	private Caricamento caricamento;
	private OnCallListener onCallListener;

	public ChiamataElimina(Activity activity, LinkedList<Oggetto> oggetti){
		this.activity = activity;
		this.oggetti = oggetti;

		// Created in the constructor, so it exists both for onPreExecute and for the dismiss in
		// onPostExecute.
		caricamento = new Caricamento(activity);
		caricamento.setMessage(activity.getResources().getString(R.string.caricamento_registrazione));
	}

	@Override
	protected void onPreExecute() {
		if(!activity.isFinishing()) caricamento.show();
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		for(int i = 0; i < oggetti.size(); i++) {
			Oggetto oggetto = oggetti.get(i);
			// Items with an empty id are skipped: ids 12, empty and 34 give "12,34," and the trim
			// below makes "12,34". If no item has an id, an empty list is still sent.
			if(oggetto.get(Id.ITEM_ID).length() > 0) {
				ids += oggetto.get(Id.ITEM_ID) + ",";
			}
		}

		if(ids.endsWith(",")) ids = ids.substring(0, ids.lastIndexOf(",") );

		MyDebugger.print("ID DA CANCELLARE " + ids);

		try {
			HashMap<String, String> mappa = new HashMap<String, String>();
			mappa.put(Id.USERNAME, ConservaDati.getInstance(Id.MYPREF).loadString(activity, Id.LOGIN_NOME));	
			mappa.put(Id.PASSWORD, ConservaDati.getInstance(Id.MYPREF).loadString(activity, Id.LOGIN_PASS));
			mappa.put(Id.EL_ITEM_ID, ids);
			String dati = new RestMethod().doPost(URI.create(Id.URL_DELETE), mappa);
			MyDebugger.print("------------ELIMINAZIONE -------\n" + dati);

			parsaRisposta(dati);
		} catch (Exception e) {
			e.printStackTrace();
			// true means failure, including a KO reply that parsaRisposta turned into an
			// exception.
			return true;
		}

		return false;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		// On success the listener is told only if the dialog was not cancelled; on failure with no
		// listener, an alert shows the server text or a generic message and closes the activity
		// when its button is pressed.
		if(result == false) {
			if(!caricamento.isCancellato() && onCallListener != null) onCallListener.onPostCall();
		} else if(onCallListener != null) {
			onCallListener.onError();
		} else {
			if(err.length() == 0) err = activity.getString(R.string.si_verificato_un_errore_imprevisto);
			AlertUtility.getInstance().showAlert(activity, err, new AlertUtility.OnAlertButtonClick() {
				@Override
				public void onClick() { activity.finish(); }
			});
		}

		caricamento.dismiss();
	}

	private void parsaRisposta(String dati) throws SAXException, IOException, ParserConfigurationException {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// niente DTD né entità esterne nella risposta del server
		try {
			// If the parser does not support refusing DOCTYPE declarations, it falls back to not
			// expanding entity references.
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		} catch (ParserConfigurationException ex) {
			factory.setExpandEntityReferences(false);
		}
		DocumentBuilder db = factory.newDocumentBuilder();
		InputSource is = new InputSource();
		is.setCharacterStream(new StringReader(dati));
		Document doc = db.parse(is);

		NodeList response = doc.getElementsByTagName(Id.RESPONSE);
		// A reply with no response element, or any value other than KO, counts as success; a KO
		// reply needs an error text element, whose text goes to err.
		if(response.getLength() > 0) {
			String r = response.item(0).getTextContent();
			if(r.toUpperCase().equalsIgnoreCase(Id.KO)) {
				NodeList e = doc.getElementsByTagName(Id.ERROR_TEXT);
				err = e.item(0).getTextContent();
				MyDebugger.print("Errore "+ err);

				throw new IOException();
			}
		}
	}

	public void setOnCallListener(OnCallListener onCallListener) {
		this.onCallListener = onCallListener;
	}
}
