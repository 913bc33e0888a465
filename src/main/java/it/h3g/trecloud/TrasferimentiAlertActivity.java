/*
 * Shows a dialog that cannot be dismissed with Back, saying a transfer failed, and lets the user
 * resume or drop the transfers held by the shared SingleThreadPool. The activity has no layout of
 * its own; each button dismisses the dialog, acts on the pool and then finishes the activity.
 */
package it.h3g.trecloud;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Window;

import com.peldatra.libreria.threadpool.SingleThreadPool;

import it.h3g.trecloud.musica.mp3player.DataManager;

////////////////////////////
//////// TRASFERIMENTI ALERT ACTIVITY
////////////////////////////
public class TrasferimentiAlertActivity extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		final AlertDialog al = new AlertDialog.Builder(this).create();
		al.setCancelable(false);
		// The title is set only when DataManager reports its activity closed; otherwise the dialog
		// has no title.
		if (DataManager.getInstance().activityClosed)
			al.setTitle("Wydeo");
		al.setMessage("Impossibile effettuare il trasferimento.");
		al.setButton(DialogInterface.BUTTON_POSITIVE, "Riprova",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						al.dismiss();
						SingleThreadPool.getInstance().riprendiTrasferimenti();
						finish();
					}
				});
		al.setButton(DialogInterface.BUTTON_NEGATIVE, "Interrompi",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						al.dismiss();
						SingleThreadPool.getInstance().svuotaPila();
						finish();
					}
				});
		al.show();
	}
}
