/*
 * Shows a static FAQ screen from the faq_activity layout, with the title bar removed.
 */
package it.h3g.trecloud;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

public class FaqActivity extends Activity {

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView for the feature to apply.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.faq_activity);


    }

}
