/*
 * Runs a POST on a background thread as a ChiamataRest subclass. onPreExecute shows a Caricamento
 * dialog and passes it to the listener's onPreCall. doInBackground sends mappa to url through
 * RestMethod and lets the listener's onCallDone turn the response text into the task's Boolean
 * result.
 */
package com.peldatra.libreria.chiamate;

import android.app.Activity;

import com.peldatra.libreria.chiamate.rest.RestMethod;
import com.peldatra.libreria.custom.caricamenti.Caricamento;
import com.peldatra.libreria.utilita.MyDebugger;

import java.net.URI;
import java.util.Iterator;
import java.util.Map;

public class ChiamataRestPost extends ChiamataRest
{
	private Map<String, String> mappa;

	public ChiamataRestPost(final Activity activity, final String url, final Map<String, String> mappa)
	{
		super(activity, url);
		this.mappa = mappa;
	}

	@Override
	protected void onPreExecute()
	{
		caricamento = new Caricamento(activity);
		// The dialog is shown only while the activity is not finishing, but the listener receives
		// it either way.
		if (!activity.isFinishing())
		{
			caricamento.show();
		}
		if (onCallListener != null)
		{
			onCallListener.onPreCall(caricamento);
		}
	}

	@Override
	protected Boolean doInBackground(Void... params)
	{
		try
		{
			MyDebugger.print("POST " + url);
			final Iterator<String> i = mappa.keySet().iterator();
			while (i.hasNext())
			{
				final String key = i.next();
				MyDebugger.print("***POST " + key + " " + mappa.get(key));
			}

			MyDebugger.print("GET " + url);
			final RestMethod http = new RestMethod();
			final String jsonString = http.doPost(URI.create(url), mappa);
			try
			{
				MyDebugger.print("PARSING " + jsonString);
				if (onCallListener != null)
				{
					// Only onCallDone can yield false. A missing listener, or any exception while
					// logging, sending or parsing (a null mappa included), ends in true.
					return onCallListener.onCallDone(jsonString);
				}
			}
			catch (Exception je)
			{
				je.printStackTrace();
				return true;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return true;
		}
		return true;
	}
}
