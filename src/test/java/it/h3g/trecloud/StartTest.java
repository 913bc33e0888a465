/*
 * Drives the splash screen through its outcomes. With the config unreachable and no kept copy, it
 * shows a notice and finishes once that is accepted, starting nothing. With a config but no user,
 * it leads to Login, even on later starts that only find the cached copy or an empty one. With a
 * stored user, it leads to Home with the local photos; that test goes on to the upload's offline
 * notice and the Info screen. configIrraggiungibile is called before a start to make the config
 * fetch fail.
 */
package it.h3g.trecloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.DetailedState;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import it.h3g.trecloud.utility.Id;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.time.Duration;

/** The splash job's branches, the layouts the code inflates and the Info screen. */
public class StartTest extends AppTest {

	/** Points the config URL at a loopback port where nothing listens. */
	private static void configIrraggiungibile() throws Exception {
		// Port 0 picks a free port, and closing the socket when the block ends leaves nothing
		// listening there, so a connection to it is refused.
		try (ServerSocket s = new ServerSocket(0)) {
			Id.URL_MAIN_CONFIG = "http://127.0.0.1:" + s.getLocalPort() + "/config.aspx";
		}
	}

	@Test
	public void senzaConfigNeCopiaAvvisaEChiude() throws Exception {
		configIrraggiungibile();
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class,
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
		String testo = splash.getString(R.string.per_il_primo_avvio_devi_essere_connesso_);
		// The test polls until the notice text shows rather than checking at once.
		aspetta(() -> testo.equals(avviso()));
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(alert.isShowing());
		assertFalse(splash.isFinishing());
		alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		aspetta(splash::isFinishing);
		// No next screen was started: with neither a fresh nor a kept config, the start stops at
		// the notice.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void conConfigSenzaUtenteLogin() throws Exception {
		Activity login = avvia();
		assertTrue(login instanceof LoginActivity);
		assertEquals(View.GONE, login.findViewById(R.id.login_salta).getVisibility());
		// The served config is kept: a later start with the server unreachable goes on to Login.
		assertTrue(new File(login.getCacheDir(), "config.xml").exists());
		configIrraggiungibile();
		Activity ancora = avvia();
		assertTrue(ancora instanceof LoginActivity);
		// A kept copy left empty (its write cut short) does not stop the start either.
		new FileOutputStream(new File(login.getCacheDir(), "config.xml")).close();
		assertTrue(avvia() instanceof LoginActivity);
		// Login opened from inside the app shows the skip button that the start-up Login hides.
		Activity inApp = Robolectric.buildActivity(LoginInAppActivity.class).setup().get();
		assertEquals(View.VISIBLE, inApp.findViewById(R.id.login_salta).getVisibility());

		// Back on the splash screen before its delay ends: no screen follows it.
		ActivityController<SplashActivity> lasciata = Robolectric.buildActivity(SplashActivity.class).setup();
		lasciata.get().onBackPressed();
		assertTrue(lasciata.get().isFinishing());
		lasciata.pause().stop().destroy();
		// Idling the main looper for three seconds of real time after the splash is destroyed lets
		// any pending delayed start fire, so one left uncancelled would show up as a started
		// activity.
		for (long fine = System.currentTimeMillis() + 3000; System.currentTimeMillis() < fine; Thread.sleep(10))
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void conUtenteHomeConLeFotoLocali() throws Exception {
		foto("DCIM/Camera", "a.jpg");
		foto("Pictures", "b.jpg");
		utente("mario", "segreta");
		Activity home = avvia();
		assertTrue(home instanceof HomeActivity);
		assertTrue(home.findViewById(R.id.home_pulsante_foto).isSelected());
		assertTrue(home.findViewById(R.id.home_tasto_media).isSelected());
		// The photo grid is the first child of the home container; one photo in each of two
		// folders gives two items, so both folders are read.
		GridView griglia = (GridView) ((ViewGroup) home.findViewById(R.id.home_contenitore)).getChildAt(0);
		assertEquals(2, griglia.getAdapter().getCount());

		// A phone with no mobile radio, its wifi off: the upload asks for a connection.
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
		((HomeActivity) home).headerDx.getChildAt(0).performClick();
		((HomeActivity) home).contenitoreFooter.getChildAt(0).performClick();
		assertTrue(avviso().endsWith("connessi alla rete."));

		home.findViewById(R.id.home_tasto_info).performClick();
		Activity info = prossima();
		assertTrue(info instanceof InfoActivity);
		assertEquals("Versione 1.0", ((TextView) info.findViewById(R.id.info_versione)).getText().toString());
	}
}
