/*
 * Finishes as soon as it is created, showing no interface.
 */
package it.h3g.trecloud;

import android.app.Activity;
import android.os.Bundle;

public class FakeActivity extends Activity {

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }

}
