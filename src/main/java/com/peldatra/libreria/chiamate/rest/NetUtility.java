/*
 * One-shot image download. A new client with the shared timeouts fetches url, the body is decoded
 * through FlushedInputStream, and finally blocks close the stream and the client whatever happens.
 */
package com.peldatra.libreria.chiamate.rest;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.peldatra.libreria.caching.ScaricaFileProgressivo;

import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class NetUtility
{
	/**
	 * Downloads and decodes the image at url. Returns null when the body is not an image, and
	 * throws when the url is invalid, the request fails or the reply is not 200.
	 */
	public static Bitmap loadBitmapfromUrl(final String url) throws Exception
	{
		final HttpParams httpParameters = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters, ScaricaFileProgressivo.TIMEOUT);
		HttpConnectionParams.setSoTimeout(httpParameters, ScaricaFileProgressivo.TIMEOUT_SO);
		// Uses a client per call rather than the pooled one, so shutting down its connection
		// manager afterwards affects nothing else.
		final HttpClient client = new DefaultHttpClient(httpParameters);
		try
		{
			final HttpResponse response = client.execute(new HttpGet(url));
			final int stato = response.getStatusLine().getStatusCode();
			// The status is checked before the entity is read, so an error page is never handed to
			// the decoder.
			if (stato != HttpStatus.SC_OK)
			{
				throw new Exception("HTTP " + stato + " da " + url);
			}
			final InputStream is = new FlushedInputStream(response.getEntity().getContent());
			try
			{
				return BitmapFactory.decodeStream(is);
			}
			finally
			{
				is.close();
			}
		}
		finally
		{
			// Runs after the inner finally has closed the stream, so the connection is released
			// even when decoding fails.
			client.getConnectionManager().shutdown();
		}
	}
}
