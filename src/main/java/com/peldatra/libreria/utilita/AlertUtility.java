package com.peldatra.libreria.utilita;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Window;

import com.peldatra.libreria.R;

public class AlertUtility {
	// to be passed to the function showAlert on button click
	public interface OnAlertButtonClick{
		public void onClick();
	}
	private static AlertUtility instance;
	private AlertUtility(){
		
	}
	public static AlertUtility getInstance(){
		if(instance==null)
			instance=new AlertUtility();
		return instance;
	}
	/**
	 *  Displays an alert dialog with a message and a OK button. 
	 * 
	 * @param context the activity that instanced this dialog
	 * @param text text to be displayed
	 * @param cancel set true if the listener should also run when the dialog is cancelled
	 * @param click listener implementing the onClick event, to be
	 *            executed when the OK button is clicked
	 */
	public void showAlert(final Context context, final String text, final boolean cancel, final OnAlertButtonClick click) {
		final AlertDialog ad = new AlertDialog.Builder(context).create();
		// Must be called before show(), which installs the dialog content.
		ad.requestWindowFeature(Window.FEATURE_NO_TITLE);
		ad.setMessage(text);
		// A null click is allowed; the button then only dismisses the dialog.
		ad.setButton(context.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(click!=null)
					click.onClick();
				ad.dismiss();				
			}
		});
		// With cancel true, back or an outside touch also runs click, the same as OK. With cancel
		// false, cancelling closes the dialog without any callback.
		if(cancel)
			ad.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					if(click!=null)
						click.onClick();
					ad.dismiss();
				}
			});
		ad.show();
	}
	/**
	 * Shows a yes/no dialog. Either listener may be null, and each button dismisses the dialog
	 * after its listener runs.
	 */
	public void showTwoButtonAlert(final Context context, final String text, final OnAlertButtonClick clickYes,final OnAlertButtonClick clickNo){
		final AlertDialog ad = new AlertDialog.Builder(context).create();
		ad.requestWindowFeature(Window.FEATURE_NO_TITLE);
		ad.setMessage(text);
		ad.setButton(context.getResources().getString(R.string.si), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(clickYes!=null)clickYes.onClick();
				ad.dismiss();				
			}
		});
		// setButton2 installs the second (negative) button next to the first.
		ad.setButton2(context.getResources().getString(R.string.no), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(clickNo!=null)clickNo.onClick();
				ad.dismiss();				
			}
		});
		ad.show();
	}
	/**
	 *  Displays an alert dialog with a message and a OK button. 
	 * 
	 * @param context the activity that instanced this dialog
	 * @param text text to be displayed
	 * @param click listener implementing the onClick event, to be
	 *            executed when the OK button is clicked
	 */
	public void showAlert(final Context context, final String text, final OnAlertButtonClick click) {
		final AlertDialog ad = new AlertDialog.Builder(context).create();
		ad.requestWindowFeature(Window.FEATURE_NO_TITLE);
		ad.setMessage(text);
		ad.setButton(context.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(click!=null)
					click.onClick();
				ad.dismiss();				
			}
		});
		ad.show();
	}
	
	
}
