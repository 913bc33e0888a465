/*
 * Login screen opened from the options screen: it makes the skip link visible and, once the
 * post-login data call ends, leaves through onBackPressed and finish instead of opening
 * HomeActivity.
 */
package it.h3g.trecloud;

import android.view.View;

import com.peldatra.libreria.chiamate.OnCallListener;
import com.peldatra.libreria.custom.caricamenti.Caricamento;

import it.h3g.trecloud.chiamate.ChiamataDatiCloud;

public class LoginInAppActivity extends LoginActivity{
	
	@Override
	protected void init() {
		super.init();
		
		saltaTV.setVisibility(View.VISIBLE);
	}
	
	@Override
	protected void ottieniDati() {
		
		OnCallListener ocl = new OnCallListener() {
			
			@Override
			public void onPreCall(Caricamento caricamento) {}
			
			@Override
			public void onPostCall() {
				onBackPressed();
				finish();
			}
			
			@Override
			public boolean onCallDone(String stream) {
				return false;
			}
		};
		
		ChiamataDatiCloud cd = new ChiamataDatiCloud(this);
		cd.setOnCallListener(ocl);
		cd.execute();
		
	}
	
}
