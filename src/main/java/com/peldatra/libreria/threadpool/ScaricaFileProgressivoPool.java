/*
 * Downloads one file, and optionally a thumbnail, over HTTP on a background thread while a
 * progress dialog shows percentages on the UI thread. onPreExecute creates the target folders and
 * the dialog, and doInBackground runs salvaFile and then salvaThumb. Their publishProgress calls
 * reach onProgressUpdate, and onPostExecute reports the outcome through an alert, a toast or the
 * OnFileDownloadedListener. The setters only store listeners that onPreExecute and onPostExecute
 * read, so they must be called before the task starts. doInBackground returns true on failure and
 * false on success.
 */
package com.peldatra.libreria.threadpool;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.Gravity;
import android.view.Window;
import android.widget.Toast;

import com.peldatra.libreria.R;
import com.peldatra.libreria.caching.OnFileDownloadedListener;
import com.peldatra.libreria.custom.caricamenti.CaricamentoProgressivoDialog;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.URI;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Piccolo task asincrono per scaricare i file e mostrare la dialog di
 * caricamento del progresso.
 */
public class ScaricaFileProgressivoPool extends ThreadPoolAsyncTask {

	/**
	 * Milliseconds: TIMEOUT limits connection setup and TIMEOUT_SO limits each wait for incoming
	 * data, in both salvaFile and salvaThumb.
	 */
	public static final int TIMEOUT_SO = 7000;
	public static final int TIMEOUT = 10000;

	private String urlDownload = "";
	/**
	 * Stays empty unless the five-argument constructor sets it; the thumbnail is fetched only when
	 * both urlThumb and pathThumb are non-empty.
	 */
	private String urlThumb = "";

	// percorso del file da salvare
	private String pathDownload = "";
	private String pathThumb = "";

	private Activity activity = null;
	/**
	 * Built only if the activity was not finishing in onPreExecute; while it is null,
	 * onPostExecute gives no feedback at all and onProgressUpdate ignores progress.
	 */
	private  CaricamentoProgressivoDialog caricamentoProgressivo = null;

	private DialogInterface.OnCancelListener onCancelListener = null;
	private OnFileDownloadedListener onFileDownloadedListener = null;

	/**
	 * When true, the dialog is still built and handed to the listener, but it is never shown or
	 * dismissed, and the alert and toasts stay hidden.
	 */
	private boolean disableLoading = false;

	public ScaricaFileProgressivoPool(Activity activity, String urlDownload, String pathDownload) {
		this.urlDownload = urlDownload;
		this.pathDownload = pathDownload;
		this.activity=activity;
	}

	public ScaricaFileProgressivoPool(Activity activity, String urlDownload, String urlThumb, String pathDownload,
			String pathThumb) {
		this.urlDownload = urlDownload;
		this.urlThumb = urlThumb;

		this.pathDownload = pathDownload;
		this.pathThumb = pathThumb;
		this.activity=activity;
	}

	public ScaricaFileProgressivoPool(Activity activity, String urlDownload, String pathDownload,
			boolean disableLoading) {
		this.disableLoading = disableLoading;
		this.urlDownload = urlDownload;
		this.pathDownload = pathDownload;
		this.activity=activity;
	}

	@Override
	protected void onPreExecute() {
		// Runs on the UI thread before any byte is written, so FileOutputStream finds the parent
		// folder; the path must contain a '/', e.g. "/dati/x/doc.pdf" creates "/dati/x".
		File f1 = new File(pathDownload.substring(0, pathDownload.lastIndexOf("/")));
		f1.mkdirs();
		if (pathThumb.length() > 0) {
			File f2 = new File(pathThumb.substring(0, pathThumb.lastIndexOf("/")));
			f2.mkdirs();
		}

		if (!activity.isFinishing()) {
			caricamentoProgressivo = new CaricamentoProgressivoDialog(activity);
			caricamentoProgressivo.setCustomBackgroundResource(R.drawable.sfondo_barra);
			caricamentoProgressivo.setCustomTitle("Download in corso...");
			caricamentoProgressivo.setCustomTitleColor(Color.BLACK);
			caricamentoProgressivo.setCustomBackgroundBarDrawable(activity.getResources().getDrawable(
					R.drawable.sfondo_barra_scorrimento));
			if (onCancelListener != null)
				caricamentoProgressivo.setOnCancelListener(onCancelListener);

			if (!disableLoading)
				caricamentoProgressivo.show();
			// The listener receives the dialog whether or not it was shown.
			if (onFileDownloadedListener != null)
				onFileDownloadedListener.onDownloadStarted(caricamentoProgressivo);
		}

		super.onPreExecute();
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		// Any exception from either download, including a non-200 status, becomes true, which
		// onPostExecute reads as failure; a thumbnail failure counts as failure even after the
		// main file was saved.
		try {
			salvaFile();
			if (urlThumb.length() > 0 && pathThumb.length() > 0) {
				salvaThumb();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return true;
		}
		return false;
	}

	@Override
	protected void onPostExecute(Object result) {
		boolean boolResult = (Boolean) result;
		if(!activity.isFinishing())
		{
		if (caricamentoProgressivo != null) {
			// A download cancelled from the dialog gets no message or callback, but the dialog is
			// still dismissed below.
			if (!caricamentoProgressivo.isCaricamentoAnnullato()) {
				if (boolResult) {
					final AlertDialog errore = new AlertDialog.Builder(activity).create();

					errore.setMessage("Errore del download del file. Riprovare pi\u02d8 tardi.");
					errore.requestWindowFeature(Window.FEATURE_NO_TITLE);
					errore.setButton("OK", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							errore.dismiss();
						}
					});

					if (!disableLoading)
						errore.show();
				} else {
					// Without an exception, success is decided by whether the file exists on disk.
					File f = new File(pathDownload);
					if (f.exists()) {
						// With no listener the user gets a centred toast; with one, only the
						// listener is told.
						if (onFileDownloadedListener == null) {
							Toast toast = Toast.makeText(activity, "Il file \u00cb stato scaricato correttamente",
									Toast.LENGTH_LONG);
							toast.setGravity(Gravity.CENTER, 0, 0);
							if (!disableLoading) {
								toast.show();
							}
						} else {
							onFileDownloadedListener.onFileDownloaded();
						}
					} else {
						if (onFileDownloadedListener == null) {
							Toast toast = Toast.makeText(activity, "Errore nel download.", Toast.LENGTH_LONG);
							toast.setGravity(Gravity.CENTER, 0, 0);
							if (!disableLoading) {
								toast.show();
							}
						} else {
							onFileDownloadedListener.onDownloadError();
						}
					}
				}
			}

			if (!disableLoading)
			{
				caricamentoProgressivo.dismiss();
			}
		}
		}
		super.onPostExecute(result);
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		// values[0] is a percentage from salvaFile or salvaThumb; each download counts from zero,
		// so the bar restarts when the thumbnail begins.
		if (!activity.isFinishing() && caricamentoProgressivo != null)
			caricamentoProgressivo.setProgress(values[0]);
	}

	

	/**
	 * Streams the response body straight to pathDownload in 256-byte chunks, publishing progress
	 * after each read; an existing file at that path is overwritten.
	 */
	private void salvaFile() throws Exception {
		byte data[] = new byte[256];
		long total = 0;
		int count;

		HttpParams httpParameters = new BasicHttpParams();

		// Set the timeout in milliseconds until a connection is established.
		HttpConnectionParams.setConnectionTimeout(httpParameters, TIMEOUT);

		// Set the default socket timeout (SO_TIMEOUT)
		// in milliseconds which is the timeout for waiting for data.
		HttpConnectionParams.setSoTimeout(httpParameters, TIMEOUT_SO);

		HttpClient httpClient = new DefaultHttpClient(httpParameters);

		HttpGet get = new HttpGet();
		get.setURI(new URI(urlDownload));

		HttpResponse response = httpClient.execute(get);
		// An error status such as 404 or 500 is a failed download, not a file to save.
		int stato = response.getStatusLine().getStatusCode();
		if (stato != HttpStatus.SC_OK)
			throw new Exception("HTTP " + stato + " da " + urlDownload);

		// The server's declared byte count serves as 100%: with 1000 bytes, a first read of 256
		// gives 256*100/1000 = 25.
		long lunghezza = response.getEntity().getContentLength();

		// try-with-resources closes both streams even when a read or write throws, and the
		// exception still reaches doInBackground.
		try (BufferedInputStream buf = new BufferedInputStream(response.getEntity().getContent());
				OutputStream output = new FileOutputStream(new File(pathDownload))) {
			while ((count = buf.read(data)) != -1) {
				total += count;
				// total is a long, so total * 100 does not overflow an int even past about 21 MB.
				publishProgress((int) (total * 100 / lunghezza));
				output.write(data, 0, count);
			}

			output.flush();
		}

	}

	/**
	 * Same steps as salvaFile, applied to urlThumb and pathThumb, reporting progress to the same
	 * dialog.
	 */
	private void salvaThumb() throws Exception {
		File outDownload = new File(pathThumb);
		byte data[] = new byte[256];
		long total = 0;
		int count;

		HttpParams httpParameters = new BasicHttpParams();
		// Set the timeout in milliseconds until a connection is established.
		HttpConnectionParams.setConnectionTimeout(httpParameters, TIMEOUT);

		// Set the default socket timeout (SO_TIMEOUT)
		// in milliseconds which is the timeout for waiting for data.
		HttpConnectionParams.setSoTimeout(httpParameters, TIMEOUT_SO);

		HttpClient httpClient = new DefaultHttpClient(httpParameters);

		HttpGet get = new HttpGet();
		get.setURI(new URI(urlThumb));

		HttpResponse response = httpClient.execute(get);
		// An error status such as 404 or 500 is a failed download, not a file to save.
		int stato = response.getStatusLine().getStatusCode();
		if (stato != HttpStatus.SC_OK)
			throw new Exception("HTTP " + stato + " da " + urlThumb);

		long lunghezza = response.getEntity().getContentLength();

		try (BufferedInputStream buf = new BufferedInputStream(response.getEntity().getContent());
				OutputStream output = new FileOutputStream(outDownload)) {
			while ((count = buf.read(data)) != -1) {
				total += count;
				publishProgress((int) (total * 100 / lunghezza));
				output.write(data, 0, count);
			}

			output.flush();
		}

	}

	/**
	 * Must be set before onPreExecute, the only place it is attached to the dialog.
	 */
	public void setOnCancelListener(DialogInterface.OnCancelListener onCancelListener) {
		this.onCancelListener = onCancelListener;
	}

	/**
	 * When set, onPostExecute calls onFileDownloaded or onDownloadError instead of showing toasts.
	 */
	public void setOnFileDownloadedListener(OnFileDownloadedListener onFileDownloadedListener) {
		this.onFileDownloadedListener = onFileDownloadedListener;
	}
}
