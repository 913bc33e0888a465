/*
 * On the first request, lazily builds one DefaultHttpClient backed by a
 * PoolingClientConnectionManager and keeps it for the life of the process. The enum singleton and
 * the synchronized getter make sure it is created only once.
 */
package com.peldatra.libreria.chiamate.rest;

import com.peldatra.libreria.caching.ScaricaFileProgressivo;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * One HttpClient shared by every thread, over a pool of connections.
 */
public enum ThreadSafeHttpClientFactory
{
	INSTANCE;

	private HttpClient client = null;

	public synchronized HttpClient getThreadSafeHttpClient()
	{
		if (client == null)
		{
			final HttpParams httpParameters = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParameters, ScaricaFileProgressivo.TIMEOUT);
			HttpConnectionParams.setSoTimeout(httpParameters, ScaricaFileProgressivo.TIMEOUT_SO);
			// The pooling manager lets concurrent requests each lease their own connection, unlike
			// the default single-connection manager.
			client = new DefaultHttpClient(new PoolingClientConnectionManager(), httpParameters);
		}
		return client;
	}
}
