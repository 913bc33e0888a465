/*
 * Shows the info layout without a title bar and writes "Versione " followed by the package's
 * versionName into info_versione.
 */
package it.h3g.trecloud;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

/**
 * Info screen reached from the home footer: static texts and the app's version.
 */
public class InfoActivity extends Activity {

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must precede setContentView, since requesting a window feature afterwards throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.info_activity);

        // Shown only when the package manager lookup throws; that failure is printed and otherwise
        // ignored.
        String version = "1.0.0";
        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        ((TextView) findViewById(R.id.info_versione)).setText("Versione " + version);
    }

}
