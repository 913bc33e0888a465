/*
 * Stand-in for the Flurry analytics SDK (com.flurry.android.FlurryAgent), which no registry serves.
 * It keeps the three static calls the app makes and only logs them; nothing is sent anywhere.
 */
package com.flurry.android;

import android.content.Context;
import android.util.Log;

public final class FlurryAgent {

	private static boolean logEnabled;

	private FlurryAgent() {
	}

	public static void setLogEnabled(boolean enabled) {
		logEnabled = enabled;
	}

	/**
	 * Context and key are ignored here, whereas the real agent opens an analytics session with
	 * them.
	 */
	public static void onStartSession(Context context, String apiKey) {
		log("session started");
	}

	public static void logEvent(String event) {
		log("event: " + event);
	}

	private static void log(String message) {
		if (logEnabled) {
			Log.i("FlurryAgent", message);
		}
	}
}
