package com.peldatra.libreria.sistema;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.inputmethod.InputMethodManager;

public class IntentComuni
{
	private static IntentComuni instance = null;

	private IntentComuni()
	{
	};

	/**
	 * Lazy singleton without synchronization. The instance has no fields, so a duplicate created
	 * by a race behaves the same.
	 */
	public static IntentComuni getInstance()
	{
		if (instance == null)
		{
			instance = new IntentComuni();
		}
		return instance;
	}

	/**
	 * Crea un intent VIEW per un browser
	 * 
	 * @param url
	 *        la url web da aprire
	 * @return l'intent
	 */
	public Intent apriBrowser(String url)
	{
		return new Intent(Intent.ACTION_VIEW, Uri.parse(url));
	}

	/**
	 * Crea l'intent per settare la posizione
	 * 
	 * @return l'intent
	 */
	public Intent apriImpostazionePosizione()
	{
		return new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
	}

	/**
	 * Invio di una mail, non ancora implementato
	 * 
	 * @param bundle
	 *        attualmente ignorato
	 */
	public void inviaMail(Bundle bundle)
	{
		// TODO
	}

	/**
	 * Avvia un'intent specificando i dati di riferimento
	 * 
	 * @param context
	 *        contesto
	 * @param iClass
	 *        classe da eseguire con l'intent
	 */
	public void avviaIntent(Context context, Class<?> iClass)
	{
		Intent newView = new Intent();
		newView.setClass(context, iClass);
		// No FLAG_ACTIVITY_NEW_TASK is set, so context is expected to be an Activity.
		context.startActivity(newView);
	}

	/*
	 * Metodo di utilita per nascondere la tastiera
	 */
	public void chiudiTastiera(Activity act)
	{
		InputMethodManager inputManager = (InputMethodManager) act.getSystemService(Context.INPUT_METHOD_SERVICE);
		// With no focused view there is no window token to pass, so the keyboard is left as it is.
		if (act.getCurrentFocus() != null)
		{
			inputManager.hideSoftInputFromWindow(act.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
}
