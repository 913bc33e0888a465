/*
 * Synchronous HTTP helpers meant for worker threads. doPost and doGet only build the request;
 * esegui runs it on a fresh client with the shared timeouts, reads the body and checks the status.
 * Callers get either the text or an exception.
 */
package com.peldatra.libreria.chiamate.rest;

import com.peldatra.libreria.caching.ScaricaFileProgressivo;

import java.net.URI;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/**
 * Plain HTTP requests that return the response body as text. A reply other than 200 throws.
 */
public class RestMethod
{
	public RestMethod()
	{
	}

	/**
	 * POSTs params as a UTF-8 url-encoded form.
	 */
	public String doPost(final URI uri, final Map<String, String> params) throws Exception
	{
		// The map's iteration order decides the order of fields in the body; a HashMap, for
		// example, gives no fixed order.
		final List<NameValuePair> valori = new ArrayList<NameValuePair>();
		final Iterator<String> i = params.keySet().iterator();
		while (i.hasNext())
		{
			final String key = i.next();
			valori.add(new BasicNameValuePair(key, params.get(key)));
		}
		final HttpPost post = new HttpPost(uri);
		// Naming the charset makes non-ASCII values percent-encode as UTF-8 bytes, so "è" becomes
		// %C3%A8.
		post.setEntity(new UrlEncodedFormEntity(valori, "UTF-8"));
		return esegui(post);
	}

	public String doGet(final URI uri) throws Exception
	{
		return esegui(new HttpGet(uri));
	}

	/**
	 * The body is decoded with the charset of the response, UTF-8 when it names none.
	 */
	private String esegui(final HttpUriRequest request) throws Exception
	{
		final HttpParams httpParameters = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters, ScaricaFileProgressivo.TIMEOUT);
		HttpConnectionParams.setSoTimeout(httpParameters, ScaricaFileProgressivo.TIMEOUT_SO);
		final HttpClient client = new DefaultHttpClient(httpParameters);
		try
		{
			final HttpResponse response = client.execute(request);
			final int stato = response.getStatusLine().getStatusCode();
			// The body is read before the status check, which consumes the entity so the
			// connection can be released. A reply with no entity yields "".
			final String testo = response.getEntity() == null ? "" : EntityUtils.toString(response.getEntity(), "UTF-8");
			if (stato != HttpStatus.SC_OK)
			{
				throw new Exception("HTTP " + stato + " da " + request.getURI());
			}
			return testo;
		}
		finally
		{
			// Shuts down the per-call client on every path, including the throw for a non-200
			// reply.
			client.getConnectionManager().shutdown();
		}
	}
}
