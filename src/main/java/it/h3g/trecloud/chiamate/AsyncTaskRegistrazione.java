/*
 * Registers a new account off the UI thread and reports the outcome in a dialog. The constructor
 * builds the loading dialog, the result dialog and the XML parser factory, and onPreExecute shows
 * the loading dialog. doInBackground posts username, password and email as a form to
 * Id.URL_REGISTRAZIONE and hands the reply to parsaRisposta. The Boolean result is an error flag:
 * false means registration succeeded and true means it failed. onPostExecute reads the errore
 * field, which parsaRisposta may overwrite with a server-specific message.
 */
package it.h3g.trecloud.chiamate;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.Window;

import com.peldatra.libreria.chiamate.rest.FlushedInputStream;
import com.peldatra.libreria.chiamate.rest.ThreadSafeHttpClientFactory;
import com.peldatra.libreria.custom.caricamenti.Caricamento;
import com.peldatra.libreria.utilita.MyDebugger;

import it.h3g.trecloud.R;
import it.h3g.trecloud.WydeoActivity;
import it.h3g.trecloud.utility.Id;
import it.h3g.trecloud.utility.NotificaErrore;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class AsyncTaskRegistrazione extends AsyncTask<Void, Void, Boolean>{

	private WydeoActivity activity;
	private String link_chiamata = Id.URL_REGISTRAZIONE;
	private String username = "";
	private String password = "";
	private String email = "";
	private Caricamento caricamento;
	private AlertDialog alertDialog;
	/**
	 * Defaults to the network error text, so any failure without a server ErrorType shows that
	 * message. It is written during doInBackground and read in onPostExecute, which AsyncTask
	 * orders so the UI thread sees the new value.
	 */
	private String errore = "";	
	/**
	 * Created once and reused; a fresh DocumentBuilder is made from it for each parse.
	 */
	private DocumentBuilderFactory doc_fac;


	public AsyncTaskRegistrazione(WydeoActivity act, String username, String password, String email){
		activity = act;
		this.username = username;
		this.password = password;
		this.email = email;
		caricamento = new Caricamento(activity);
		caricamento.setMessage(activity.getResources().getString(R.string.caricamento_registrazione));
		alertDialog = new AlertDialog.Builder(activity).create();
		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		doc_fac = DocumentBuilderFactory.newInstance();
		errore = activity.getResources().getString(R.string.errore_rete);
	}


	@Override
	protected void onPreExecute() {
		// Showing a dialog over an activity that is closing would fail, so the loading dialog is
		// skipped in that case.
		if(!activity.isFinishing())
			caricamento.show();	
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		InputStream inputStream = null;
		try {			 
			HttpPost httpPost = new HttpPost(link_chiamata);
			
			// Holds the three form fields, so the list is sized for them.
			List<NameValuePair> datiregistrazione = new ArrayList<NameValuePair>(3);	
			datiregistrazione.add(new BasicNameValuePair(activity.getString(R.string.username), username));	
			// Parameter names come from string resources; the password and email keys are
			// lowercased, but the username key is used as is.
			datiregistrazione.add(new BasicNameValuePair(activity.getString(R.string.password).toLowerCase(), password));	
			datiregistrazione.add(new BasicNameValuePair(activity.getString(R.string.email).toLowerCase(), email));
			
			httpPost.setEntity(new UrlEncodedFormEntity(datiregistrazione));
			HttpClient client = ThreadSafeHttpClientFactory.INSTANCE.getThreadSafeHttpClient();
			final HttpResponse response = client.execute(httpPost);

			// in case status code != 200, some error occurred.
			final int statusCode = response.getStatusLine().getStatusCode();

			// Any status other than 200 is a failure; this branch returns true without parsing the
			// body.
			if (statusCode != HttpStatus.SC_OK) {
				MyDebugger.print("Error " + statusCode);
				// The body is read out so the connection goes back to the shared client's pool.
				if (response.getEntity() != null)
					response.getEntity().consumeContent();
				return statusCode == HttpStatus.SC_OK ? false : true;
			}

			MyDebugger.print("RESPONSE OK! " + response.toString());

			HttpEntity entity = response.getEntity();

			if (entity != null) {	
				inputStream = new FlushedInputStream(entity.getContent());
				// The stream is closed and the entity consumed only after parsing, because the
				// parser reads straight from the connection.
				boolean risultato = parsaRisposta(inputStream);
				if(inputStream != null)
					inputStream.close();
				entity.consumeContent();

				return risultato;
			}

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} finally {
			// Also when parsing throws, closing the stream gives the connection back to the pool.
			try {
				if (inputStream != null)
					inputStream.close();
			} catch (IOException e) {
			}
		}

		// Reached after any caught exception or when the response has no entity, so both cases
		// count as failure.
		return true;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		// If the user cancelled the loading dialog, no result dialog is shown, but the loading
		// dialog is still dismissed below.
		if(!caricamento.isCancellato()){
			// A false result means success: the confirmation dialog closes the activity on either
			// OK or cancel.
			if(!result){
				alertDialog.setMessage(activity.getResources().getString(R.string.registrazione_effettuata));
				alertDialog.setButton(activity.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						alertDialog.dismiss();
						activity.finish();
					}
				});
				alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						alertDialog.dismiss();
						activity.finish();
					}
				});								
			}else{
				alertDialog.setMessage(errore);
				alertDialog.setButton(activity.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						alertDialog.dismiss();	
					}
				});									
			}	
			if(!activity.isFinishing())
				alertDialog.show();
		}		
		caricamento.dismiss();
	}

	/**
	 * Returns the error flag for doInBackground. A missing or empty first Response element counts
	 * as failure. Otherwise any text not equal to Id.OK, ignoring case, is a failure. In that case
	 * the first ErrorType text, if present, is mapped through NotificaErrore into errore. Example:
	 * Response "ok" gives false, and Response "KO" with ErrorType present gives true with a mapped
	 * message.
	 */
	private boolean parsaRisposta(InputStream inputStream) throws SAXException, IOException, ParserConfigurationException {
		boolean res = false;
		final Document doc = doc_fac.newDocumentBuilder().parse(inputStream);
		final NodeList responseList = doc.getElementsByTagName(Id.RESPONSE);

		if (responseList.getLength() > 0 && responseList.item(0).hasChildNodes()) {
			Node response = responseList.item(0);
			final String risultato = response.getFirstChild().getNodeValue();
			MyDebugger.print("RISULTATO REGISTRAZIONE: " + risultato);

			if (!risultato.equalsIgnoreCase(Id.OK)) {
				res = true;

				final NodeList errorList = doc.getElementsByTagName("ErrorType");

				if (errorList.getLength() > 0 && errorList.item(0).hasChildNodes()) {
					Node error = errorList.item(0);
					errore = NotificaErrore.getInstance().definisciErrore(activity, error.getFirstChild().getNodeValue());
					MyDebugger.print("ERRORE: " + errore);
				}
			}
		} else {
			res = true;
		}

		return res;
	}

}
