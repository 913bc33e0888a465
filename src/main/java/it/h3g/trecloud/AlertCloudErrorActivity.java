/*
 * Hosts a dialog that offers to download a song that could not be played. Choosing download sends
 * ACTION_DOWNLOAD_SONG to the player service, and cancelling sends ACTION_KILL. Both choices then
 * dismiss the dialog and finish the activity. The title appears only when DataManager reports
 * activityClosed.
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

public class AlertCloudErrorActivity extends Activity {


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        final AlertDialog al = new AlertDialog.Builder(this).create();

        // With cancel disabled, back cannot dismiss the dialog, so the user has to choose.
        al.setCancelable(false);

        if(DataManager.getInstance().activityClosed)
            al.setTitle("3Cloud");


        al.setMessage("Impossibile riprodurre la canzone, provo a scaricarla?");
        al.setButton("Scarica",  new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {

                MyDebugger.print("SCARICO CANZONE");
                Intent intent = new Intent(getApplicationContext(), TreCLoudPlayerService.class);
                intent.setAction(TreCLoudPlayerService.ACTION_DOWNLOAD_SONG);
                startService(intent);
                // The dismissal happens after the service is started, unlike the cancel branch.
                al.dismiss();
                finish();
            }
        });



        al.setButton2("Annulla", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                al.dismiss();
                Intent intent = new Intent(getApplicationContext(), TreCLoudPlayerService.class);
                intent.setAction(TreCLoudPlayerService.ACTION_KILL);
                startService(intent);
                finish();
            }
        });
        
        al.show();
    }
}
