/*
 * Turns a numeric error code from the server into a user-facing message from the app's string
 * resources, through one lazily created shared instance.
 */
package it.h3g.trecloud.utility;

import android.content.Context;

import it.h3g.trecloud.R;

public class NotificaErrore {
	
	private static NotificaErrore instance=null;
	
	public static NotificaErrore getInstance(){
		if(instance==null)
			instance=new NotificaErrore();
		return instance;
	}
	
	private NotificaErrore(){}

	
	/**
	 * The code arrives as text and goes through Integer.parseInt, so a non-numeric value such as
	 * "E1" throws NumberFormatException to the caller instead of reaching the default.
	 */
	public String definisciErrore(Context context,String tipoErrore){
		String toReturn=""; 
		 
		switch (Integer.parseInt(tipoErrore)) {
		case 1: 
			toReturn = context.getResources().getString(R.string.errore1); break;
		case 2: 
			toReturn = context.getResources().getString(R.string.errore2); break;      
		case 3: 
			toReturn = context.getResources().getString(R.string.errore3); break;
	    case 4: 
			toReturn = context.getResources().getString(R.string.errore4); break;
		case 5:
			toReturn = context.getResources().getString(R.string.errore5); break;
	    case 6: 
			toReturn = context.getResources().getString(R.string.errore6); break;   
	    case 7: 
			toReturn = context.getResources().getString(R.string.errore7); break; 
	    case 8: 
			toReturn = context.getResources().getString(R.string.errore8); break; 
	    case 9: 
			toReturn = context.getResources().getString(R.string.errore9); break; 
	    case 10: 
			toReturn = context.getResources().getString(R.string.errore10); break; 
	    case 11: 
			toReturn = context.getResources().getString(R.string.errore11); break;  
		// Any other number lands here: "3" gives errore3, while "0" or "12" give errore_default.
		default: 
			toReturn = context.getResources().getString(R.string.errore_default); break;
	    } 
		return toReturn;
	}
}
