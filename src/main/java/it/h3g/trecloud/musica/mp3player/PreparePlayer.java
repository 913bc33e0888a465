/*
 * Gives a MediaPlayer its source off the main thread and then starts its asynchronous preparation.
 * doInBackground hands a local path straight to the player. For a network URL it downloads the
 * song into one temporary file on external storage, publishing the percentage received into
 * DataManager.songBuffer. The result is true on failure, in which case onPostExecute does nothing;
 * otherwise onPostExecute sets the temporary file as the source when there is one and calls
 * prepareAsync. Download failures also ask the player service to shut down through ACTION_KILL.
 */
package it.h3g.trecloud.musica.mp3player;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Environment;
import android.webkit.URLUtil;

import com.peldatra.libreria.utilita.MyDebugger;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class PreparePlayer extends AsyncTask <Void, Integer, Boolean>
	{
		/**
		 * Socket read timeout in milliseconds: a 7-second stall between received data aborts the
		 * download with an IOException.
		 */
		public static final int TIMEOUT_SO = 7000;
		/**
		 * Connection timeout in milliseconds, applied while opening the connection to the song's
		 * URL.
		 */
		public static final int TIMEOUT = 10000;
		
		private String path;
		/**
		 * Absolute path of the downloaded copy; it stays null for local songs, and onPostExecute
		 * relies on that to skip setting a second source.
		 */
		private String tempPath;
		private MediaPlayer mPlayer = null;
		private Service service;
		
		public PreparePlayer(Service service, MediaPlayer player, String path)
			{
				mPlayer = player;
				this.path = path;
				this.service = service;
			}
		
		
		@Override
		protected void onPostExecute(Boolean result)
			{
				// true means doInBackground failed, and the player has no source to prepare.
				if(result)
					return;
				MyDebugger.print("ONPOST CALL, PREPARO IL PLAYER.");
				try
					{
						// Only a remote song has a temporary file; a local one got its source in
						// doInBackground.
						if(tempPath != null)
							this.mPlayer.setDataSource(tempPath);
					}
				catch (IllegalArgumentException e)
					{
						e.printStackTrace();
					}
				catch (IllegalStateException e)
					{
						e.printStackTrace();
					}
				catch (IOException e)
					{
						e.printStackTrace();
					}
				
				// The outcome arrives later through the player's prepared or error listeners, not
				// through this task.
				mPlayer.prepareAsync();
			}

		/**
		 *
		 * @description per i file locali imposta direttamente la sorgente del player,
		 * per quelli remoti scarica il brano in un file temporaneo aggiornando il buffer.
		 */
		@Override
		protected Boolean doInBackground(Void... params)
			{
				// Anything that is not an http or https URL is treated as a source the player can
				// open directly.
				if(!URLUtil.isNetworkUrl(path))
					{
						try
							{
								mPlayer.setDataSource(path);
							}
						catch (IllegalArgumentException e)
							{
								e.printStackTrace();
								return true;
							}
						catch (IllegalStateException e)
							{
								e.printStackTrace();
								return true;
							}
						catch (IOException e)
							{
								e.printStackTrace();
								return true;
							}
					}
				else
					{
						byte[] buffer = new byte[256];
						long totale = 0;
						
						HttpParams httpParameters = new BasicHttpParams();
						
						HttpConnectionParams.setConnectionTimeout(httpParameters, TIMEOUT);
						HttpConnectionParams.setSoTimeout(httpParameters, TIMEOUT_SO);
						
						HttpClient httpclient = new DefaultHttpClient(httpParameters);
						HttpGet httpget        = new HttpGet();
						try
							{
								httpget.setURI(new URI(path));
								
								HttpResponse r = httpclient.execute(httpget);
								
								long lunghezza =  r.getEntity().getContentLength();
								
								BufferedInputStream bis = new BufferedInputStream(r.getEntity().getContent());
								
								// Every remote song is saved under the same file name, so each new
								// download overwrites the previous one.
								File temp = new File(Environment.getExternalStorageDirectory()+"/mediaplayertmp.mp3");
								tempPath = temp.getAbsolutePath();
								FileOutputStream fos = new FileOutputStream(temp);
								
								int letti;
								while((letti = bis.read(buffer)) != -1)
									{
										totale += letti;
										
										// Percentage received so far: with lunghezza 4,000,000
										// bytes and totale 1,000,000, buffer_percent is 25.
										// Multiplying before dividing keeps the integer division
										// from dropping to 0.
										int buffer_percent = (int) ((totale * 100) / lunghezza);
										
										// Delivered on the main thread to onProgressUpdate.
										publishProgress(buffer_percent);
										
										fos.write(buffer, 0, letti);
										
										MyDebugger.print("PREPARE PLAYER PROGRESS UPDATE "+buffer_percent+" TOTALE: "+totale+" LUNGHEZZA: "+lunghezza);
									}
								fos.flush();
								fos.close();
								
							}
						catch (URISyntaxException e)
							{
								MyDebugger.print("URISINTAXEXCEPTION");
								
								// Each download failure asks the service to close the player, then
								// returns true so onPostExecute skips preparation.
								handleError();
								
								e.printStackTrace();
								
								return true;
							}
						catch (ClientProtocolException e)
							{
								MyDebugger.print("CLIENTPROTOCOLEXCEPTION");
								
								handleError();
								
								e.printStackTrace();
								
								return true;
							}
						catch (IOException e)
							{
								MyDebugger.print("IOEXCEPTION");
								
								handleError();
								
								e.printStackTrace();
								
								return true;
							}
						 
					}
				// false: the player can be prepared. Each error above returns true.
				return false;
			}
		
		/**
		 *
		 * @description in caso di errore nel download della canzone da cloud chiede al servizio di chiudere il player
		 *
		 */
		private void handleError()
			{
				Intent i = new Intent();
				// ACTION_KILL makes the service release the player, remove its notification and
				// reset its state.
				i.setAction(TreCLoudPlayerService.ACTION_KILL);
				
				service.startService(i);
			}

		/**
		 *
		 * @description aggiorna la percentuale di buffer della canzone
		 *
		 */
		@Override
		protected void onProgressUpdate(Integer... values)
			{
				// Shares the download percentage through a static field, which the service's
				// onCompletion compares with 100; playNextSong resets it to 0 for each song.
				DataManager.songBuffer = values[0];
			}
	}
