/*
 * Opens a WYD file: it shows the layout, takes the path from the launching intent's data URI, and
 * lets WydReader parse the file and download.
 */
package it.h3g.trecloud.wydopener;

import android.app.Activity;
import android.os.Bundle;

import it.h3g.trecloud.R;

import java.io.File;

public class WydOpenerActivity extends Activity {
	@Override
	public void onCreate(Bundle bundle){
		super.onCreate(bundle);
		setContentView(R.layout.wydopener_layout);
		
		String file = this.getIntent().getData().getPath();
		WydReader fr = new WydReader(new File(file));
		fr.execute(this);
	}
}
