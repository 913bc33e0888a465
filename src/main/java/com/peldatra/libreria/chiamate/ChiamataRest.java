/*
 * Runs one HTTP call as an AsyncTask while a Caricamento dialog covers the screen. onPreExecute
 * creates the dialog and hands it to the listener. The subclass's doInBackground returns the error
 * flag, and onPostExecute routes that flag to the listener and then dismisses the dialog.
 * setOnCallListener belongs before execute, or onPreCall is skipped.
 */
package com.peldatra.libreria.chiamate;

import android.app.Activity;
import android.os.AsyncTask;

import com.peldatra.libreria.custom.caricamenti.Caricamento;
import com.peldatra.libreria.utilita.MyDebugger;

/**
 * Base of the REST calls. It shows a loading dialog, lets the subclass do the request in
 * doInBackground, then calls onPostCall on success (false) or onError on failure (true).
 */
public abstract class ChiamataRest extends AsyncTask<Void, Void, Boolean>
{
	protected Activity activity;
	protected String url;
	protected Caricamento caricamento;
	protected OnCallListener onCallListener;

	public ChiamataRest(final Activity activity, final String url)
	{
		super();
		this.activity = activity;
		this.url = url;
	}

	@Override
	protected void onPreExecute()
	{
		caricamento = new Caricamento(activity);
		// For a finishing activity the dialog is not shown, but it is still created and passed on,
		// so onPreCall always receives a non-null Caricamento.
		if (!activity.isFinishing())
		{
			caricamento.show();
		}
		if (onCallListener != null)
		{
			onCallListener.onPreCall(caricamento);
		}
	}

	/**
	 * onPostCall runs only when the user did not cancel the loading dialog; onError runs in any
	 * case.
	 */
	@Override
	protected void onPostExecute(final Boolean result)
	{
		if (onCallListener != null)
		{
			if (!result)
			{
				if (!caricamento.isCancellato())
				{
					onCallListener.onPostCall();
				}
			}
			else
			{
				onCallListener.onError();
			}
		}
		else
		{
			MyDebugger.print("CHIAMATA " + url + " SENZA LISTENER, ERRORE: " + result);
		}
		// Runs after the listener in every branch, so the dialog closes even when no listener is
		// set.
		chiudiCaricamento();
	}

	/**
	 * After cancel(true) no listener is called. The task may never have been executed, so the
	 * dialog may not exist.
	 */
	@Override
	protected void onCancelled()
	{
		chiudiCaricamento();
	}

	private void chiudiCaricamento()
	{
		if (caricamento != null)
		{
			caricamento.dismiss();
		}
	}

	public void setOnCallListener(final OnCallListener onCallListener)
	{
		this.onCallListener = onCallListener;
	}
}
