/*
 * Progress dialog used by ChiamataRest. It records whether the user cancelled it, so onPostExecute
 * can skip onPostCall after a back press.
 */
package com.peldatra.libreria.custom.caricamenti;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * Indeterminate loading dialog without title. Back cancels it (unless setCancelable(false)), a
 * touch outside does not. isCancellato tells whether the user cancelled it; dismiss does not count.
 */
public class Caricamento extends ProgressDialog
{
	private boolean cancellato = false;

	public Caricamento(final Context context)
	{
		super(context);
		setIndeterminate(true);
		setMessage("Caricamento...");
		setCancelable(true);
		setCanceledOnTouchOutside(false);
	}

	/**
	 * Back and touch-outside both pass here, whatever OnCancelListener the caller installed.
	 */
	@Override
	public void cancel()
	{
		// The flag is set before super.cancel, so an OnCancelListener fired from there already
		// sees true.
		cancellato = true;
		super.cancel();
	}

	public boolean isCancellato()
	{
		return cancellato;
	}
}
