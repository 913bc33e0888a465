/*
 * Thin wrapper over SharedPreferences keyed by a file name. getInstance caches one object per name
 * in a static map. Each load or save opens the preferences again from the Context it is given, so
 * the object holds nothing but the name.
 */
package com.peldatra.libreria.utilita;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;

/**
 * Reads and writes the SharedPreferences file named nome (MODE_PRIVATE), one instance per name.
 * A missing string loads as "", a missing boolean as false.
 */
public class ConservaDati {
	private static HashMap<String, ConservaDati> istanze = new HashMap<String, ConservaDati>();
	private String nome;
	private ConservaDati(String nome){
		this.nome=nome;
	}
	// Called from worker threads too.
	public static synchronized ConservaDati getInstance(String nome){
		ConservaDati instance=istanze.get(nome);
		if(instance==null){
			instance=new ConservaDati(nome);
			istanze.put(nome, instance);
		}
		return instance;
	}
	private SharedPreferences preferenze(Context context){
		return context.getSharedPreferences(nome, Context.MODE_PRIVATE);
	}
	public String loadString(Context context, String key){
		return preferenze(context).getString(key, "");
	}
	public void saveString(Context context, String key, String value){
		// commit writes to disk synchronously and returns only when done, so a caller on the UI
		// thread waits for it.
		preferenze(context).edit().putString(key, value).commit();
	}
	public boolean loadBoolean(Context context, String key){
		return preferenze(context).getBoolean(key, false);
	}
	public void saveBoolean(Context context, String key, boolean value){
		preferenze(context).edit().putBoolean(key, value).commit();
	}
	/**
	 * Unlike the string and boolean loaders, this one lets the caller choose the value returned
	 * for a missing key.
	 */
	public int loadInt(Context context, String key, int defaultValue){
		return preferenze(context).getInt(key, defaultValue);
	}
	public void saveInt(Context context, String key, int value){
		preferenze(context).edit().putInt(key, value).commit();
	}
}
