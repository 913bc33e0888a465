/*
 * Uploads one local file to a fixed server address as a multipart form on the shared single-thread
 * pool. doInBackground builds the form from the file, title and saved login, lets the object add
 * its own parts, posts it and reads the XML reply through parsaRisposta; a progress listener feeds
 * onProgressUpdate along the way. onPostExecute posts a result notification and tells the
 * listener, unless cancellaTrasferimento stopped the task. As in the downloader, the Boolean
 * result is inverted: false is success, true is failure.
 */
package it.h3g.trecloud.trasferimento;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.peldatra.libreria.chiamate.CustomMultiPartEntity;
import com.peldatra.libreria.chiamate.rest.FlushedInputStream;
import com.peldatra.libreria.threadpool.SingleThreadPool;
import com.peldatra.libreria.threadpool.SingleThreadPoolAsyncTask;
import com.peldatra.libreria.utilita.ConservaDati;
import com.peldatra.libreria.utilita.MyDebugger;

import it.h3g.trecloud.InterrompiTrasferimento;
import it.h3g.trecloud.R;
import it.h3g.trecloud.TrasferimentiAlertActivity;
import it.h3g.trecloud.oggetto.Oggetto;
import it.h3g.trecloud.utility.Id;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketException;
import java.util.Random;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class UploaderAsyncTask extends SingleThreadPoolAsyncTask{


	private Oggetto oggetto;
	/**
	 * An Activity rather than a plain Context; it is used to start the alert screen from
	 * doInBackground and to reach the notification service.
	 */
	private Activity context;
	private HttpClient client;
	private String username = "";
	private String password = "";
	/**
	 * Reply body stream, set only for a 200 reply that carries an entity.
	 */
	InputStream inputStream = null;
	private OnElementUploadedListener onElementUploadedListener = null;
	/**
	 * Set by parsaRisposta when the server reports error 10; onPostExecute then shows the quota
	 * message.
	 */
	private boolean dimenExceed = false;
	private NotificationCompat.Builder uploadNotification;
	private NotificationManager notificationManager;
	private int id = 0;
	/**
	 * Last percentage computed by the progress listener on the upload thread.
	 */
	private int previousUpdate = 0;
	/**
	 * Written by cancellaTrasferimento and read in doInBackground's catch and in the UI callbacks;
	 * volatile so that write is seen across threads.
	 */
	private volatile boolean interrompi = false;
	/**
	 * Login name and password are read from saved preferences now and sent later as form fields.
	 */
	public UploaderAsyncTask(Activity context, Oggetto oggetto){
		username = ConservaDati.getInstance(Id.MYPREF).loadString(context, Id.LOGIN_NOME);
		password = ConservaDati.getInstance(Id.MYPREF).loadString(context, Id.LOGIN_PASS);
		this.context = context;
		this.oggetto = oggetto;
		id = new Random().nextInt(8);

	}

	@Override
	protected void onPreExecute() {
		Intent intent = new Intent(context, InterrompiTrasferimento.class);
		// Tapping the progress notification opens the transfer-stopping screen.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
		uploadNotification = new NotificationCompat.Builder(context)
		.setContentTitle(context.getResources().getString(R.string.app_name))
		.setContentText(context.getString(R.string.uploading_)+oggetto.get(Id.TITLE))
		.setSmallIcon(R.drawable.notifica_upload);
		uploadNotification.setContentIntent(pendingIntent);
		notificationManager = 
				(NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Nothing is posted here; the progress notification first appears when onProgressUpdate
		// gets its first percentage.
		uploadNotification.setProgress(0, 0, false);
		super.onPreExecute();
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		if(!interrompi){
		uploadNotification.setProgress(100, values[0], false);

		Notification notifica = uploadNotification.build();
		notifica.flags |= Notification.FLAG_ONGOING_EVENT;
		notifica.flags |= Notification.FLAG_ONLY_ALERT_ONCE;
		notificationManager.notify(id, notifica);
		}
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		MyDebugger.print("*********UPLOADING**********");
		// Failure unless a 200 reply parses as OK; every other path, a 200 without a body
		// included, leaves true.
		boolean toRet = true;
		try{
			// For uploads the URL field holds a local file path.
			File toUpload = new File(oggetto.get(Id.URL));
			// Periodically calculates the progress, and fires a notification if needed
			CustomMultiPartEntity.ProgressListener pl = new CustomMultiPartEntity.ProgressListener() {

				@Override
				public void transferred(long num) {
					// Calculates the progress
					final int progress = (int) ((float) num / new File(oggetto.get(Id.URL)).length() * 100);

					// Publishes only when the progress grows
					if(progress > previousUpdate)
						publishProgress(progress);
					// Stored on every call, so only a rise above the last computed value is
					// published.
					previousUpdate = progress;
				}
			};

			CustomMultiPartEntity mpEntity = new CustomMultiPartEntity(pl);
			ContentBody cbFile = new FileBody(toUpload, oggetto.get(Id.TYPE));
			mpEntity.addPart(Id.UP_FILE, cbFile);
			mpEntity.addPart(Id.UP_TITLE,new StringBody(oggetto.get(Id.TITLE)));
			mpEntity.addPart(Id.UP_USER, new StringBody(username));
			mpEntity.addPart(Id.UP_PASS, new StringBody(password));
			// The object adds parts specific to its kind before the form is sent.
			oggetto.uploadSpecifico(mpEntity);

			HttpPost postRequest = new HttpPost(Id.URL_SEND);
			postRequest.setEntity(mpEntity);
			// A fresh client per upload, kept in the field so cancellaTrasferimento can shut it
			// down mid-request.
			client = createHttpClient();
			HttpResponse response = client.execute(postRequest);

			int statusCode = response.getStatusLine().getStatusCode();

			if (statusCode != HttpStatus.SC_OK) {
				MyDebugger.print("Error " + statusCode);

				toRet = true;
			}else{
				HttpEntity entity = response.getEntity();

				if (entity != null) {
					inputStream = new FlushedInputStream(entity.getContent());

					// parsaRisposta returns the same inverted flag, false only for an OK reply.
					toRet = parsaRisposta(inputStream);
					
					if (inputStream != null)inputStream.close();

					// Consuming the entity reads off what is left of the body before the client is
					// shut down.
					entity.consumeContent();
				}

			}

		}catch(IllegalStateException e){
			// These two failures only mark the upload as failed; unlike other exceptions they
			// neither pause the pool nor open the alert screen.
			e.printStackTrace();
			toRet = true;
		}catch(SocketException e){
			e.printStackTrace();
			toRet = true;
		} catch (Exception e) {
			e.printStackTrace();
			// a transfer stopped by the user (its connection shut down) is no failure
			if(!interrompi){
				SingleThreadPool.getInstance().pausaTrasferimenti();
				context.startActivity(new Intent(context,TrasferimentiAlertActivity.class));
			}
			toRet = true;
		}finally{
			// this upload's own client: shutting it down releases its connection, also when the reply cannot be read
			if(client!=null)client.getConnectionManager().shutdown();
		}
		return toRet;

	}

	@Override
	protected void onPostExecute(Object result) {
		// A stopped upload posts nothing and does not call the listener.
		if(!interrompi){
		boolean resultBoolean = (Boolean)result;
		// The progress slot is cleared before the result is posted.
		notificationManager.cancel(id);
		NotificationManager resultNotificationManager =
				(NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		Intent notificationIntent = new Intent();
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
				notificationIntent, 0);
		// false is success: the resource text has its FILE placeholder replaced by the title, and
		// the listener is told the upload finished.
		if(!resultBoolean){
			String messaggio = context.getResources().getString(R.string.upload_ok).replace("FILE", oggetto.get(Id.TITLE));
			Notification notification = new NotificationCompat.Builder(context)
			.setSmallIcon(R.drawable.logo)
			.setContentTitle(context.getResources().getString(R.string.app_name))
			.setContentText(messaggio)
			.build();
			MyDebugger.print("UPLOAD ESEGUITO CON SUCCESSO "+oggetto.get(Id.TITLE));
			if(onElementUploadedListener!=null)
				onElementUploadedListener.onElementUploaded();

			notification.contentIntent = contentIntent;
			notification.flags |= Notification.FLAG_ONLY_ALERT_ONCE; // hint to show the alert only the first time
			notification.defaults |= Notification.DEFAULT_LIGHTS;
			notification.defaults |= Notification.DEFAULT_SOUND;
			notification.defaults |= Notification.DEFAULT_VIBRATE;
			notification.flags = Notification.FLAG_AUTO_CANCEL;
			resultNotificationManager.cancel(id);
			// Results use the fixed id 1, apart from the download's 0, so each kind keeps only its
			// latest result.
			resultNotificationManager.notify(1, notification);
		}else{
			String messaggio = context.getResources().getString(R.string.upload_ko).replace("FILE", oggetto.get(Id.TITLE));
			// A quota error replaces the generic failure text.
			if(dimenExceed){
				messaggio = context.getResources().getString(R.string.dimen_raggiunta);
			}
				Notification notification = new NotificationCompat.Builder(context)
				.setSmallIcon(R.drawable.logo)
				.setContentTitle(context.getResources().getString(R.string.app_name))
				.setContentText(messaggio)
				.build();

				notification.flags |= Notification.FLAG_ONLY_ALERT_ONCE; // hint to show the alert only the first time
				notification.defaults |= Notification.DEFAULT_LIGHTS;
				notification.defaults |= Notification.DEFAULT_SOUND;
				notification.defaults |= Notification.DEFAULT_VIBRATE;
				notification.flags = Notification.FLAG_AUTO_CANCEL;
				resultNotificationManager.notify(1, notification);
			MyDebugger.print("UPLOAD NON RIUSCITO "+oggetto.get(Id.TITLE));
			if(onElementUploadedListener!=null)
				onElementUploadedListener.onError();
		}
		}
		super.onPostExecute(result);
	}


	/**
	 * Parses the XML reply and returns false only when the first Id.RESPONSE element's first child
	 * text equals Id.OK, ignoring case; a missing or empty element, or any other value, gives
	 * true. Parse errors propagate to doInBackground's catch, which pauses the pool.
	 */
	private boolean parsaRisposta(InputStream is) throws SAXException, IOException, ParserConfigurationException{
		boolean toRet = false;
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// no DOCTYPE, so no external entities, where the parser supports it
		try {
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		} catch (ParserConfigurationException e) {
			// feature not supported by this parser
		}
		DocumentBuilder builder = factory.newDocumentBuilder();

		Document doc = builder.parse(is);
		NodeList responseList = doc.getElementsByTagName(Id.RESPONSE);
		if(responseList.getLength()>0&&responseList.item(0).hasChildNodes()){
			Node response = responseList.item(0);
			String risultato;
				risultato = response.getFirstChild().getNodeValue();
			MyDebugger.print("RISULTATO UPLOAD: "+risultato);
			// For a result that is not OK, the first ErrorType element's text is checked and
			// logged; the upload counts as failed either way.
			if(!risultato.equalsIgnoreCase(Id.OK)){
				NodeList errorList = doc.getElementsByTagName("ErrorType");
				if(errorList.getLength()>0&&errorList.item(0).hasChildNodes()){
					Node error = errorList.item(0);
					// error 10: storage size exceeded
					if(error.getFirstChild().getNodeValue().equalsIgnoreCase("10")){
						dimenExceed = true;
					}
					MyDebugger.print("ERRORE: "+error.getFirstChild().getNodeValue());
				}
				toRet = true;
			}
		}else{
			toRet = true;
		}


		return toRet;
	}

	public void setOnElementUploadedListener(OnElementUploadedListener onElementUploadedListener) {
		this.onElementUploadedListener = onElementUploadedListener;
	}

	/**
	 * Builds the upload client: HTTP 1.1, ISO-8859-1 content charset, and socket and connect
	 * timeouts from Id constants set on the client's own parameters.
	 */
	private HttpClient createHttpClient() {
		HttpParams httpParams = new BasicHttpParams();

		HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setContentCharset(httpParams, HTTP.ISO_8859_1);

		HttpClient tmpClient = new DefaultHttpClient(httpParams);
		HttpConnectionParams.setSoTimeout(tmpClient.getParams(), Id.UP_TIMEOUT_SO);
		HttpConnectionParams.setConnectionTimeout(tmpClient.getParams(),Id.UP_TIMEOUT);
		return tmpClient;
	}

	/**
	 * Title shown for this transfer, read from the object.
	 */
	public String getTitolo(){
		return oggetto.get(Id.TITLE);
	}

	/**
	 * Sets the flag, removes the progress notification and shuts down the client so a running post
	 * fails at once; any exception here, a client not yet created included, is ignored. Always
	 * returns true.
	 */
	@Override
	public boolean cancellaTrasferimento() {
		interrompi = true;
		NotificationManager notificationManager =
				(NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancel(id);
		try{
			client.getConnectionManager().shutdown();
		}catch(Exception e){
			
		}
		return true;
	}



}
