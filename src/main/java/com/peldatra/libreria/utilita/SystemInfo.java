/*
 * Maps the size bits of the configuration's screen layout to a small integer.
 */
package com.peldatra.libreria.utilita;

import android.content.Context;
import android.content.res.Configuration;

public class SystemInfo {
	private static SystemInfo instance;
	private SystemInfo(){
		
	}
	public static SystemInfo getInstance(){
		if(instance==null)
			instance=new SystemInfo();
		return instance;
	}
	/**
	 * Screen size class: 0 small, 1 normal, 2 large, 3 xlarge. An undefined size counts as normal.
	 */
	public int guessScreenSize(Context context){
		// screenLayout packs several fields, and masking keeps only the size bits. For example, a
		// large screen masks to SCREENLAYOUT_SIZE_LARGE and returns 2.
		switch(context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK){
		case Configuration.SCREENLAYOUT_SIZE_SMALL:
			return 0;
		case Configuration.SCREENLAYOUT_SIZE_LARGE:
			return 2;
		case Configuration.SCREENLAYOUT_SIZE_XLARGE:
			return 3;
		default:
			return 1;
		}
	}
}
