/*
 * Receives network-change broadcasts and only logs their action and extras; it changes no state
 * and starts nothing.
 */
package it.h3g.trecloud.utility;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.peldatra.libreria.utilita.MyDebugger;

public class NetChangeReceiver extends BroadcastReceiver{

	@Override
	public void onReceive(Context context, Intent intent) {
		MyDebugger.print("RICEVUTO BROADCAST CAMBIO RETE, ACTION: "+intent.getAction()+" EXTRAS: "+intent.getExtras().toString());
		
	}

}
