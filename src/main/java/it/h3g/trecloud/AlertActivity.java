/*
 * Exists only to host a dialog shown after a song fails to load. The dialog lets the user either
 * retry or stop. Each choice becomes an intent action sent to the player service, and then the
 * activity finishes. A title is set only when DataManager reports activityClosed.
 */
package it.h3g.trecloud;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import com.peldatra.libreria.utilita.MyDebugger;

import it.h3g.trecloud.musica.mp3player.DataManager;
import it.h3g.trecloud.musica.mp3player.TreCLoudPlayerService;

public class AlertActivity extends Activity {


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Has to be called before any content is set on the window.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        final AlertDialog al = new AlertDialog.Builder(this).create();

        // With cancel disabled, back cannot dismiss the dialog, so the user must pick one of the
        // two buttons.
        al.setCancelable(false);

        if(DataManager.getInstance().activityClosed)
            al.setTitle("Wydeo");

        al.setMessage("Impossibile caricare la canzone, riprovare?");
        al.setButton("Riprova",  new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                al.dismiss();

                MyDebugger.print("PROVO A FAR riPARTIRE LA CANZONE!");

                Intent intent = new Intent();
                intent.setClass(getApplicationContext(), TreCLoudPlayerService.class);
                // ACTION_CHANGE asks the service to start the song again.
                intent.setAction(TreCLoudPlayerService.ACTION_CHANGE);
                startService(intent);

                // Closes the host activity, since it has no other content.
                finish();
            }
        });



        al.setButton2("Interrompi", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                al.dismiss();
                Intent intent = new Intent(getApplicationContext(), TreCLoudPlayerService.class);
                // ACTION_KILL tells the service to stop.
                intent.setAction(TreCLoudPlayerService.ACTION_KILL);
                startService(intent);
                finish();
            }
        });
        
        al.show();
    }
}
