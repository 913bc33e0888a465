/*
 * Downloads one file, and optionally a thumbnail, from HTTP URLs to local paths on a background
 * thread while a progress dialog shows the percentage received. onPreExecute creates the parent
 * folders and the dialog, doInBackground runs salvaFile and then salvaThumb, and each 256-byte
 * read publishes a percentage that onProgressUpdate pushes to the dialog. onPostExecute reads the
 * Boolean result, where true means failure, and then shows an error dialog, a toast or a listener
 * callback. Both listeners must be set before execute(), because onPreExecute reads them.
 */
package com.peldatra.libreria.caching;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.Window;
import android.widget.Toast;

import com.peldatra.libreria.R;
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

public class ScaricaFileProgressivo extends AsyncTask<Void, Integer, Boolean>{

	/**
	 * Connection timeout in milliseconds: how long to wait for the connection to open before the
	 * request fails.
	 */
	public static final int TIMEOUT = 10000;
	/**
	 * Socket read timeout in milliseconds: the longest wait for the next data while the body is
	 * being read.
	 */
	public static final int TIMEOUT_SO = 7000;
	
	private String urlDownload = "";
	/**
	 * Left empty by the two constructors that take no thumbnail, so doInBackground skips
	 * salvaThumb.
	 */
	private String urlThumb = "";
	private String pathDownload = "";
	private String pathThumb = "";
	private Activity activity = null;
	private CaricamentoProgressivoDialog caricamentoProgressivo = null;
	
	private DialogInterface.OnCancelListener onCancelListener = null;
	private OnFileDownloadedListener onFileDownloadedListener = null;
	
	/**
	 * When true, no dialog, error box or toast is shown, although the dialog object is still built
	 * and used.
	 */
	private boolean disableLoading = false;
	
	public ScaricaFileProgressivo(Activity activity, String urlDownload, String pathDownload){
		super();
		this.urlDownload = urlDownload;
		this.pathDownload = pathDownload;
		this.activity = activity;
	}
	
	public ScaricaFileProgressivo(Activity activity, String urlDownload, String urlThumb, String pathDownload, String pathThumb) {
		super();
		this.urlDownload = urlDownload;
		this.urlThumb = urlThumb;
		this.pathDownload = pathDownload;
		this.pathThumb = pathThumb;
		this.activity = activity;
	}
	
	public ScaricaFileProgressivo(Activity activity, String urlDownload, String pathDownload, boolean disableLoading){
		super();
		
		this.disableLoading = disableLoading;
		this.urlDownload = urlDownload;
		this.pathDownload = pathDownload;
		this.activity = activity;
	}
	
	@Override
	protected void onPreExecute() {
		if(!activity.isFinishing()){
			// The parent folder is the text before the last '/', so pathDownload must contain a
			// '/' or substring(0, -1) throws.
			new File(pathDownload.substring(0, pathDownload.lastIndexOf("/"))).mkdirs();
			if(pathThumb.length() > 0)new File(pathThumb.substring(0, pathThumb.lastIndexOf("/"))).mkdirs();
			
			// The dialog is built even when disableLoading is set, because onPostExecute calls
			// isCaricamentoAnnullato and dismiss on it.
			caricamentoProgressivo = new CaricamentoProgressivoDialog(activity);
			caricamentoProgressivo.setCustomBackgroundResource(R.drawable.sfondo_barra);
			caricamentoProgressivo.setCustomTitle("Download in corso...");
			caricamentoProgressivo.setCustomTitleColor(Color.BLACK);
			caricamentoProgressivo.setCustomBackgroundBarDrawable(activity.getResources().getDrawable(R.drawable.sfondo_barra_scorrimento));
			if(onCancelListener != null)caricamentoProgressivo.setOnCancelListener(onCancelListener);
			if(!disableLoading)caricamentoProgressivo.show();
			
			// The listener gets the dialog whether or not it was shown.
			if(onFileDownloadedListener != null)onFileDownloadedListener.onDownloadStarted(caricamentoProgressivo);
		}
	}
	
	@Override
	protected Boolean doInBackground(Void... params) {
		try{
			salvaFile();
			if(urlThumb.length() > 0 && pathThumb.length() > 0)salvaThumb();
		}catch(Exception e){
			e.printStackTrace();
			// true signals failure, whether from a network error, a non-200 status or a write
			// error in either download.
			return true;
		}
		return false;
	}
	
	@Override
	protected void onPostExecute(Boolean result) {
		if(!activity.isFinishing()){
			// If the user cancelled the dialog, no result message is given and the code goes
			// straight to the dismiss below.
			if(!caricamentoProgressivo.isCaricamentoAnnullato()){
				if(result){
					final AlertDialog errore = new AlertDialog.Builder(activity).create();
					errore.setMessage("Errore del download del file. Riprovare pi˘ tardi.");
					errore.requestWindowFeature(Window.FEATURE_NO_TITLE);
					errore.setButton("OK", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,int which) {
									errore.dismiss();
								}
					});
					if(!disableLoading)errore.show();
				}
				else{
					// Success is judged by whether the main file now exists on disk; the thumbnail
					// is not checked.
					File f = new File(pathDownload);
					if(f.exists()){
						// Without a listener the user gets a toast; with one, the listener alone
						// is told.
						if(onFileDownloadedListener == null){
							Toast toast = Toast.makeText(activity, "Il file Ë stato scaricato correttamente", Toast.LENGTH_LONG);
							toast.setGravity(Gravity.CENTER, 0, 0);
							if(!disableLoading)toast.show();
						}
						else onFileDownloadedListener.onFileDownloaded();
					}
					else{
						if(onFileDownloadedListener == null){
							Toast toast = Toast.makeText(activity, "Errore nel download.", Toast.LENGTH_LONG);
							toast.setGravity(Gravity.CENTER, 0, 0);
							if(!disableLoading)toast.show();
						}
						else onFileDownloadedListener.onDownloadError();
					}
				}
			}
			// Dismissed only when disableLoading is false, which is the only case in which it was
			// shown.
			if(!disableLoading)caricamentoProgressivo.dismiss();
		}
	}
	
	@Override
	protected void onProgressUpdate(Integer... values) {
		if(!activity.isFinishing()){
			// The dialog is null when the activity was already finishing in onPreExecute.
			if(caricamentoProgressivo != null){
				caricamentoProgressivo.setProgress(values[0]);
			}
		}
	}
	
	private void salvaFile() throws Exception {
        byte data[] = new byte[256];
        long total = 0;
        int count;
        final HttpParams httpParameters = new BasicHttpParams();
        // imposto il timeout in attesa di far partire il download
        HttpConnectionParams.setConnectionTimeout(httpParameters, TIMEOUT);
        // imposto il timeout in attesa dei dati in download
        HttpConnectionParams.setSoTimeout(httpParameters, TIMEOUT_SO);
        final HttpClient client = new DefaultHttpClient(httpParameters);
        final HttpGet request = new HttpGet();
        request.setURI(new URI(urlDownload));
        final HttpResponse response = client.execute(request);
        // An error status such as 404 or 500 is a failed download, not a file to save.
        final int stato = response.getStatusLine().getStatusCode();
        if (stato != HttpStatus.SC_OK) throw new Exception("HTTP " + stato + " da " + urlDownload);
        final long lunghezza = response.getEntity().getContentLength();
        try (BufferedInputStream bufferedInputStream = new BufferedInputStream(response.getEntity().getContent());
        		OutputStream output = new FileOutputStream(new File(pathDownload))) {
        	while ((count = bufferedInputStream.read(data)) != -1){
        		total += count;
        		// Percentage of Content-Length received so far, e.g. a 1024-byte body after four
        		// 256-byte reads gives 1024*100/1024 = 100.
        		publishProgress((int)((total * 100) / lunghezza));
        		output.write(data, 0, count);
        	}
        	output.flush();
        }
	}
	
	private void salvaThumb() throws Exception {
		// Writes to the same dialog as salvaFile, so the bar starts again from low values after
		// the main file reaches 100.
		final File outDownload = new File(pathThumb);
        byte data[] = new byte[256];
        long total = 0;
        int count;
        final HttpParams httpParameters = new BasicHttpParams();
        // imposto il timeout in attesa di far partire il download
        HttpConnectionParams.setConnectionTimeout(httpParameters, TIMEOUT);
        // imposto il timeout in attesa dei dati in download
        HttpConnectionParams.setSoTimeout(httpParameters, TIMEOUT_SO);
        final HttpClient client = new DefaultHttpClient(httpParameters);
        final HttpGet request = new HttpGet();
        request.setURI(new URI(urlThumb));
        final HttpResponse response = client.execute(request);
        // An error status such as 404 or 500 is a failed download, not a file to save.
        final int stato = response.getStatusLine().getStatusCode();
        if (stato != HttpStatus.SC_OK) throw new Exception("HTTP " + stato + " da " + urlThumb);
        final long lunghezza = response.getEntity().getContentLength();
        try (BufferedInputStream bufferedInputStream = new BufferedInputStream(response.getEntity().getContent());
        		OutputStream output = new FileOutputStream(outDownload)) {
        	while ((count = bufferedInputStream.read(data)) != -1){
        		total += count;
        		// Same percentage formula as salvaFile, based on the thumbnail's own
        		// Content-Length.
        		publishProgress((int)((total * 100) / lunghezza));
        		output.write(data, 0, count);
        	}
        	output.flush();
        }
	}

	public void setOnCancelListener(DialogInterface.OnCancelListener onCancelListener) {
		this.onCancelListener = onCancelListener;
	}

	public void setOnFileDownloadedListener(OnFileDownloadedListener onFileDownloadedListener) {
		this.onFileDownloadedListener = onFileDownloadedListener;
	}

}
