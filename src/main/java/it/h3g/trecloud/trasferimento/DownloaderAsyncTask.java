/*
 * Downloads one object's URL to a file path on the shared single-thread pool and mirrors progress
 * in a status bar notification. onPreExecute posts an ongoing notification and creates the target
 * folder, doInBackground runs salvaFile, whose percentages reach onProgressUpdate, and
 * onPostExecute swaps the progress notification for a result one. The Boolean result is inverted:
 * false means the file was saved, true means it failed. cancellaTrasferimento sets a flag that the
 * copy loop checks and that silences every later notification.
 */
package it.h3g.trecloud.trasferimento;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.peldatra.libreria.threadpool.SingleThreadPool;
import com.peldatra.libreria.threadpool.SingleThreadPoolAsyncTask;
import com.peldatra.libreria.utilita.ConservaDati;

import it.h3g.trecloud.FakeActivity;
import it.h3g.trecloud.InterrompiTrasferimento;
import it.h3g.trecloud.R;
import it.h3g.trecloud.TrasferimentiAlertActivity;
import it.h3g.trecloud.oggetto.Oggetto;
import it.h3g.trecloud.utility.Id;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URI;
import java.util.Random;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class DownloaderAsyncTask extends SingleThreadPoolAsyncTask{


	private BufferedInputStream bufferedInputStream;
	private Oggetto oggetto;
	private HttpClient client;
	private HttpGet request;
	private Context context;
	private String pathDownload = "";
	private String username = "";
	private String password = "";
	/**
	 * Set by cancellaTrasferimento, possibly from another thread, and read by the copy loop and
	 * the UI callbacks; volatile so that write is seen.
	 */
	private volatile boolean interrompi = false;
	private OnElementDownloadedListener onElementDownloadedListener = null;
	private boolean dimenExceed = false;
	private int previousUpdate = 0;
	private NotificationCompat.Builder downloadNotification;
	private NotificationManager notificationManager;
	/**
	 * Notification slot for the progress bar, picked from 0 to 7 in the constructor; it is
	 * cancelled when the download ends or is stopped.
	 */
	private int id = 0;
	/**
	 * Connection and socket read timeouts, in milliseconds, for the client salvaFile builds.
	 */
	public static final int TIMEOUT = 10000;
	public static final int TIMEOUT_SO = 7000;
	public DownloaderAsyncTask(Context context, Oggetto oggetto,String pathDownload){
		username = ConservaDati.getInstance(Id.MYPREF).loadString(context, Id.LOGIN_NOME);
		password = ConservaDati.getInstance(Id.MYPREF).loadString(context, Id.LOGIN_PASS);
		this.context = context;
		this.oggetto = oggetto;
		this.pathDownload = pathDownload;
		id = new Random().nextInt(8);
	}

	@Override
	protected void onPreExecute() {
		Intent intent = new Intent(context, InterrompiTrasferimento.class);
		// Tapping the progress notification opens the transfer-stopping screen.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
		notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		downloadNotification = new NotificationCompat.Builder(context)
		.setContentTitle(context.getResources().getString(R.string.app_name))
		.setContentText(context.getString(R.string.downloading_)+oggetto.get(Id.TITLE))
		.setSmallIcon(R.drawable.notifica_download);
		downloadNotification.setContentIntent(pendingIntent);
		notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		downloadNotification.setProgress(0, 0, false);
		Notification notifica = downloadNotification.build();
		// Ongoing keeps the notification from being swiped away during the copy; alert-once stops
		// each progress repost from sounding again.
		notifica.flags |= Notification.FLAG_ONGOING_EVENT;
		notifica.flags |= Notification.FLAG_ONLY_ALERT_ONCE;
		notificationManager.notify(id, notifica);
		
		// The target's parent folders must exist before salvaFile opens a FileOutputStream on the
		// path.
		File f =new File(pathDownload).getParentFile();
		f.mkdirs();

		super.onPreExecute();
	}
	@Override
	protected void onProgressUpdate(Integer... values) {
		// Progress published before a stop can still arrive afterwards; the check keeps it from
		// reposting a notification cancellaTrasferimento removed.
		if(!interrompi){
		downloadNotification.setProgress(100, values[0], false);

		Notification notifica = downloadNotification.build();
		notifica.flags |= Notification.FLAG_ONGOING_EVENT;
		notifica.flags |= Notification.FLAG_ONLY_ALERT_ONCE;
		notificationManager.notify(id, notifica);
		}
	}
	@Override
	protected Boolean doInBackground(Void... params) {
		try {
			salvaFile();
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure, a non-200 status included, pauses the whole pool's transfers and opens
			// the alert screen from this background thread before reporting true.
			SingleThreadPool.getInstance().pausaTrasferimenti();
			context.startActivity(new Intent(context,TrasferimentiAlertActivity.class));
			return true;
		}
		return false;
	}
	@Override
	protected void onPostExecute(Object result) {
		// A stopped download posts nothing, so the cancelled notification stays gone.
		if(!interrompi){
		boolean resultBoolean = (Boolean)result;
		
		//app fake
		Intent intent = new Intent(context,FakeActivity.class);
		PendingIntent pIntent = PendingIntent.getActivity(context, 0, intent, 0);

		String messaggio;
		// false is success; the resource text has its FILE placeholder replaced by the object's
		// title.
		if(!resultBoolean){
			messaggio = context.getResources().getString(R.string.download_ok).replace("FILE", oggetto.get(Id.TITLE));
		}else{
			messaggio = context.getResources().getString(R.string.download_ko).replace("FILE", oggetto.get(Id.TITLE));
		}

		Notification noti = new NotificationCompat.Builder(context)
		.setContentTitle(context.getResources().getString(R.string.app_name))
		.setContentText(messaggio)
		.setSmallIcon(R.drawable.logo)
		.setContentIntent(pIntent)
		.build();
		noti.flags |= Notification.FLAG_ONLY_ALERT_ONCE; // hint to show the alert only the first time

		noti.defaults |= Notification.DEFAULT_LIGHTS;
		noti.defaults |= Notification.DEFAULT_SOUND;
		noti.defaults |= Notification.DEFAULT_VIBRATE;

		NotificationManager notificationManager =
				(NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		noti.flags |= Notification.FLAG_AUTO_CANCEL;
		// The progress slot is cleared and the result is posted under the fixed id 0, so a newer
		// download result replaces an older one.
		notificationManager.cancel(id);
		notificationManager.notify(0, noti);
		}
		super.onPostExecute(result);
	}

	public void setOnElementDownloadedListener(OnElementDownloadedListener onElementDownloadedListener) {
		this.onElementDownloadedListener = onElementDownloadedListener;
	}
	/**
	 * Streams the response body into pathDownload in 256-byte chunks, publishing a percentage
	 * after each one; any network, status or file error propagates to doInBackground.
	 */
	private void salvaFile() throws Exception{

		// Starts the bar at 0 before the connection is attempted.
		publishProgress(0);
		byte[] data= new byte[256];
		int count;
		OutputStream output=null;
		
		long total=0;

		HttpParams httpParameters = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters, TIMEOUT);
		HttpConnectionParams.setSoTimeout(httpParameters, TIMEOUT_SO);

		client = new DefaultHttpClient(httpParameters);
		request = new HttpGet();
		request.setURI(new URI( oggetto.get(Id.URL)));
		HttpResponse response = client.execute(request);
		try{
		// an error status (a file the server no longer has, a refused login) is a failed download: nothing is written
		if(response.getStatusLine().getStatusCode()!=HttpStatus.SC_OK)
			throw new IOException(response.getStatusLine().toString());
		long lunghezza = response.getEntity().getContentLength();
		
		bufferedInputStream= new BufferedInputStream(response.getEntity().getContent());

		output = new FileOutputStream(new File(pathDownload));
		// The read happens before the flag is tested, so after a stop one more chunk may be read
		// but is not written.
		while ((count = bufferedInputStream.read(data)) != -1&&!interrompi) {
			total += count;
			// Percentage of the announced length: with lunghezza 2048, a total of 512 bytes gives
			// 512*100/2048 = 25.
			publishProgress((int) (total*100/ lunghezza));
			output.write(data, 0, count);

		} 

		output.flush();
		}finally{
			if(output!=null)output.close();
			// this download's own client: shutting it down closes the response stream and its connection
			client.getConnectionManager().shutdown();
		}
		
		// a stopped download leaves no partial file behind
		if(interrompi){
			File file = new File(pathDownload);
			if(file.exists()){
				file.delete();
			}
		}

	}




	/**
	 * Title shown for this transfer, read from the object.
	 */
	public String getTitolo(){
		return oggetto.get(Id.TITLE);
	}

	/**
	 * Only sets the flag and removes the progress notification; the copy stops at its next read
	 * and salvaFile then deletes the partial file. Always returns true.
	 */
	@Override
	public boolean cancellaTrasferimento() {
		interrompi = true;
		NotificationManager notificationManager =
				(NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancel(id);
		return true;
	}

}
