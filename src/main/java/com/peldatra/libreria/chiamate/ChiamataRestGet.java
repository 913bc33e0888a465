/*
 * GET variant of ChiamataRest. The worker thread fetches url with RestMethod, and the listener's
 * onCallDone turns the body into the success or error flag.
 */
package com.peldatra.libreria.chiamate;

import android.app.Activity;

import com.peldatra.libreria.chiamate.rest.RestMethod;
import com.peldatra.libreria.utilita.MyDebugger;

import java.net.URI;

/**
 * A REST call that GETs url and hands the response text to onCallListener.
 */
public class ChiamataRestGet extends ChiamataRest
{
	public ChiamataRestGet(final Activity activity, final String url)
	{
		super(activity, url);
	}

	/**
	 * Returns the listener's verdict on the response, or true when no listener is set or when the
	 * request or the listener throws.
	 */
	@Override
	protected Boolean doInBackground(Void... params)
	{
		try
		{
			MyDebugger.print("GET " + url);
			// URI.create throws on a malformed url and doGet throws on a non-200 reply. Both land
			// in the catch, so the result is true.
			final String risposta = new RestMethod().doGet(URI.create(url));
			MyDebugger.print("PARSING " + risposta);
			if (onCallListener != null)
			{
				return onCallListener.onCallDone(risposta);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return true;
	}
}
