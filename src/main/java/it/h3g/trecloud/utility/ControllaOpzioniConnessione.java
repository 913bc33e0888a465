/*
 * Answers two questions from the stored settings: whether the current network may be used for
 * transfers, and whether uploads run automatically. One lazily created instance serves every
 * caller and keeps no state of its own. Each answer is read fresh from the TreCloud_Pref
 * preferences and the ConnectivityManager.
 */
package it.h3g.trecloud.utility;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.peldatra.libreria.utilita.ConservaDati;

public class ControllaOpzioniConnessione {
	private static ControllaOpzioniConnessione instance = null;
	
	private ControllaOpzioniConnessione(){}
	
	/**
	 * Il metodo consente di ottenere l'istanza del singleton ControllaOpzioniConnessione
	 */
	public static ControllaOpzioniConnessione getInstance(){
		if(instance==null)
			instance = new ControllaOpzioniConnessione();
		return instance;
	}
	
	/**
	 * Metodo per controllare se l'utente riceve immagini dal Cloud e fa l'upload delle immagini con wifi e 3g
	 * @return true se la connessione disponibile e' consentita dalle impostazioni
	 */
	
	public boolean check(Activity activity){
		//dalle impostazioni vedo se allego le cose in 3G oppure solo in wifi
		boolean treggi = ConservaDati.getInstance(Id.MYPREF).loadBoolean(activity,Id.TREG);
		ConnectivityManager connectivityManager = (ConnectivityManager)activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo tregInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		// A connected Wi-Fi network always allows the transfer. Without Wi-Fi, both the "3G"
		// setting and a connected mobile network are needed. For example, Wi-Fi off, setting true
		// and mobile connected gives true, while Wi-Fi off with the setting false gives false even
		// when mobile is up.
		if(!wifiInfo.isConnected()){
			if(!treggi)
				return false;
			else if (tregInfo == null || !tregInfo.isConnected())
				return false;
		}
		return true;
	}
	
	/**
	 * Metodo per controllare se l'utente carica file automaticamente o manualmente.
	 * @return true se fa l'upload automatico
	 */
	public boolean checkModalita(Activity activity){
		// Reads the UPLOAD_AUTOMATICO flag; nothing in this class writes it.
		return ConservaDati.getInstance(Id.MYPREF).loadBoolean(activity,Id.UPLOAD_AUTOMATICO);
	}
}
