/*
 * Shows a yes/no dialog asking whether to stop the download. "Si" asks SingleThreadPool to
 * interrupt and shows a toast saying whether that worked. Both buttons dismiss the dialog and
 * finish the activity.
 */
package it.h3g.trecloud;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Window;

import com.peldatra.libreria.threadpool.SingleThreadPool;
import com.peldatra.libreria.utilita.ToastUtility;

import it.h3g.trecloud.musica.mp3player.DataManager;

public class InterrompiTrasferimento extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceData) {
		super.onCreate(savedInstanceData);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		final AlertDialog al = new AlertDialog.Builder(this).create();
		// Not cancelable, so the dialog closes only through one of the two buttons, and each of
		// them also finishes the activity.
		al.setCancelable(false);
		// The title is set only when DataManager reports activityClosed.
		if(DataManager.getInstance().activityClosed)al.setTitle("3Cloud");
		al.setMessage("Interrompere il download?");
		al.setButton("Si", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				if (SingleThreadPool.getInstance().interrompi())
					ToastUtility.getInstance().showToast(InterrompiTrasferimento.this, getString(R.string.il_trasferimento_stato_annullato));
				else
					ToastUtility.getInstance().showToast(InterrompiTrasferimento.this, getString(R.string.impossibile_annullare_il_trasferimento_));
				al.dismiss();
				finish();
			}
		});
		al.setButton2("No", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				al.dismiss();
				finish();
			}
		});
		al.show();
	}

}
