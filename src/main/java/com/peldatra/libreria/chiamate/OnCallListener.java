/*
 * Abstract callback set that a ChiamataRest drives through one request. Only onError has a body,
 * so subclasses must supply the other three.
 */
package com.peldatra.libreria.chiamate;

import com.peldatra.libreria.custom.caricamenti.Caricamento;
import com.peldatra.libreria.utilita.MyDebugger;

/**
 * Callbacks of a call. onPreCall, onPostCall and onError run on the UI thread; onCallDone runs on
 * the worker thread and returns true for an error, false for success.
 */
public abstract class OnCallListener
{
	public abstract void onPreCall(Caricamento caricamento);

	public abstract boolean onCallDone(String result);

	public abstract void onPostCall();

	/**
	 * Only logs: callers show their own message and then call super.onError().
	 */
	public void onError()
	{
		MyDebugger.print("CHIAMATA FALLITA");
	}
}
