/*
 * Lazily created singleton with one helper that shows a long toast.
 */
package com.peldatra.libreria.utilita;

import android.content.Context;
import android.widget.Toast;

public class ToastUtility {
	private static ToastUtility instance;
	private ToastUtility(){
		
	}
	public static ToastUtility getInstance(){
		if(instance==null)
			instance=new ToastUtility();
		return instance;
	}
	/**
	 * Shows a long toast. A toast already on screen is not cancelled, the new one follows it.
	 */
	public void showToast(Context ctx, String message){
		// Must be called on a thread with a Looper, usually the UI thread.
		Toast.makeText(ctx, message, Toast.LENGTH_LONG).show();
	}
}
