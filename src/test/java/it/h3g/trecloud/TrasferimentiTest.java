/*
 * Exercises the transfer queue against the test server through the Home screen. Uploads and
 * downloads are queued by multi-selecting grid photos, the queue screen lists and removes waiting
 * items, notifications report progress and results, and the badge over the Home logo counts what
 * waits. Other tests open .wyd files through a VIEW intent resolved by the package manager, and
 * check that the network change receiver is registered. The helpers read the Home screen held in
 * home, so it must be set from avvia before they are used.
 */
package it.h3g.trecloud;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.peldatra.libreria.threadpool.SingleThreadPool;

import it.h3g.trecloud.gestorecoda.GestoreUpDown;
import it.h3g.trecloud.utility.Controller;
import it.h3g.trecloud.utility.Id;
import it.h3g.trecloud.utility.NetChangeReceiver;
import it.h3g.trecloud.wydopener.WydOpenerActivity;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Issue 9: refresh, the transfer queue and its screens, .wyd files and the network receiver. */
public class TrasferimentiTest extends AppTest {

	private HomeActivity home;

	private View logo() {
		return home.findViewById(R.id.home_logo);
	}

	/** The badge on the home logo. */
	private TextView badge() {
		// The badge is taken as the second child of the logo's parent, so this relies on the
		// layout placing it right after the logo.
		return (TextView) ((ViewGroup) logo().getParent()).getChildAt(1);
	}

	/** The notification shown whose text starts so, or null. */
	private static Notification notifica(String inizio) {
		// Matches on the start of the content text; String.valueOf turns a null text into the word
		// null rather than throwing, and the first match in the manager's order is returned.
		for (Notification n : notifiche().getAllNotifications())
			if (String.valueOf(shadowOf(n).getContentText()).startsWith(inizio))
				return n;
		return null;
	}

	/** Opens the screen a notification's tap starts. */
	private static <T extends Activity> T tocca(Notification n) throws Exception {
		// Sending the PendingIntent starts its screen as a tap on the notification would.
		n.contentIntent.send();
		return prossima();
	}

	/** Multi-select, taps every photo of the grid shown, then the footer's first button. */
	private void selezionaTutte(int quante) {
		// The header's first button turns multi-select on; the wait for the expected cell count is
		// needed because getChildAt only reaches cells already laid out.
		home.headerDx.getChildAt(0).performClick();
		GridView g = (GridView) home.contenitore.getChildAt(0);
		aspetta(() -> g.getChildCount() == quante);
		for (int i = 0; i < quante; i++)
			g.getChildAt(i).performClick();
		home.contenitoreFooter.getChildAt(0).performClick();
	}

	/** How many items of that tag the server lists for anna. */
	private int sulServer(String tag) {
		// Splitting on the opening tag gives one piece more than there are tags:
		// "a<Image>x<Image>y" split on <Image> gives three pieces, so two items.
		return elenco().split("<" + tag + ">").length - 1;
	}

	@Test
	public void codaInPausaConUnTrasferimentoInterrotto() throws Exception {
		utente("anna", "pw");
		for (String n : new String[] { "a", "b", "c" })
			foto("DCIM", n + ".jpg");
		home = (HomeActivity) avvia();
		assertFalse(logo().isEnabled());
		String send = Id.URL_SEND;
		GestoreUpDown gestore;
		ListView lista;
		String resta;
		// a server that takes the upload and never answers keeps the first transfer running
		try (ServerSocket muto = new ServerSocket(0, 5, InetAddress.getLoopbackAddress())) {
			// A socket that accepts the connection but never replies holds the first upload, so
			// the other two stay queued and the badge counts those two.
			Id.URL_SEND = "http://127.0.0.1:" + muto.getLocalPort() + "/send.aspx";
			selezionaTutte(3);
			assertEquals("2", badge().getText());
			assertEquals(View.VISIBLE, badge().getVisibility());
			assertTrue(logo().isEnabled());

			logo().performClick();
			gestore = prossima();
			lista = gestore.findViewById(R.id.gestore_lista);
			assertEquals(2, lista.getAdapter().getCount());
			gestore.findViewById(R.id.gestore_refresh).performClick();
			// After a refresh, clicking the first row removes it from the queue, so the list and
			// the badge both drop from two to one.
			lista.performItemClick(lista.getChildAt(0), 0, 0);
			assertEquals(1, lista.getAdapter().getCount());
			assertEquals("1", badge().getText());
			aspetta(() -> lista.getChildCount() == 1);
			// The title of the one still waiting is kept, to check later that exactly it is the
			// item uploaded.
			resta = ((TextView) lista.getChildAt(0).findViewById(R.id.async_titolo)).getText().toString();

			aspetta(() -> notifiche().size() == 1);
			// The running upload's notification opens a stop prompt; confirming it cancels the
			// transfer and its notification goes away.
			tocca(notifiche().getAllNotifications().get(0));
			assertEquals("Interrompere il download?", avviso());
			premi(DialogInterface.BUTTON_POSITIVE);
			aspetta(() -> "Il trasferimento è stato annullato".equals(ShadowToast.getTextOfLatestToast()));
			assertEquals(0, notifiche().size());
		}
		// Restored only after the silent socket is closed, so the refresh sends the remaining item
		// to the real server.
		Id.URL_SEND = send;
		gestore.findViewById(R.id.gestore_refresh).performClick();
		aspetta(() -> notifica("Upload di") != null);
		assertEquals("Upload di " + resta + " completato.", shadowOf(notifica("Upload di")).getContentText());
		// Only the remaining item reaches the server: the cancelled and the removed ones are not
		// uploaded, and the emptied queue hides the badge and disables the logo.
		assertEquals(1, sulServer("Image"));
		assertTrue(elenco().contains("<Title>" + resta + "</Title>"));
		assertEquals(View.GONE, badge().getVisibility());
		assertFalse(logo().isEnabled());
		assertEquals(0, lista.getAdapter().getCount());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void aggiornaScaricaEFallisce() throws Exception {
		utente("anna", "pw");
		for (String n : new String[] { "a", "b", "c" })
			foto("DCIM", n + ".jpg");
		home = (HomeActivity) avvia();
		selezionaTutte(3);
		aspetta(() -> sulServer("Image") == 3);
		SharedPreferences pref = home.getSharedPreferences(Id.MYPREF, 0);
		// A wrong stored password makes the cloud refresh fail, which brings up the retry prompt.
		pref.edit().putString("login_pass", "sbagliata").commit();
		home.findViewById(R.id.home_tasto_cloud).performClick();
		home.findViewById(R.id.home_refresh).performClick();
		aspetta(() -> "Errore di connessione, riprovare?".equals(avviso()));
		pref.edit().putString("login_pass", "pw").commit();
		// The password is put right and a new local photo added before the retry, so the retry
		// lists the three cloud items.
		foto("DCIM", "d.jpg");
		premi(DialogInterface.BUTTON_POSITIVE);
		aspetta(() -> ((GridView) home.contenitore.getChildAt(0)).getChildCount() == 3);
		selezionaTutte(3);
		assertEquals("2", badge().getText());
		// the main looper runs one task at a time: the first download's notification shows its progress before it ends
		ShadowLooper principale = shadowOf(Looper.getMainLooper());
		long fine = System.currentTimeMillis() + 20000;
		// Running the main looper one task at a time lets the test see a Downloading notification
		// with nonzero progress before any result notification appears; the loop gives up after
		// twenty seconds of wall time.
		while (notifica("Downloading") == null || shadowOf(notifica("Downloading")).getProgress() == 0) {
			assertNull(notifica("Download di"));
			assertTrue(System.currentTimeMillis() < fine);
			if (principale.isIdle())
				Thread.sleep(5);
			else
				principale.runOneTask();
		}
		for (String n : new String[] { "a", "b", "c" }) {
			File f = new File(WydeoActivity.IMAGE_DIR, n + ".jpg");
			aspetta(f::exists);
			// A download counts as complete when its file in the image folder has the same size as
			// the phone photo it was uploaded from.
			aspetta(() -> f.length() == new File(Environment.getExternalStorageDirectory(), "DCIM/" + f.getName()).length());
		}
		aspetta(() -> notifica("Download di") != null);
		// Tapping the finished download's notification opens a screen that closes itself at once.
		assertTrue(tocca(notifica("Download di")).isFinishing());

		// the server has lost them since the list was read: the download fails, says so, and the copies on the phone stay whole
		post("delete.aspx", "username=anna&password=pw&item_id="
				+ Pattern.compile("<Item_ID>(.*?)</Item_ID>").matcher(elenco()).results().map(r -> r.group(1)).collect(Collectors.joining(",")));
		selezionaTutte(3);
		// With the photos already on the phone, the alert screen comes first; after its negative
		// answer the transfers run and fail, and the loop below checks that the existing copies
		// kept their length.
		assertEquals(TrasferimentiAlertActivity.class, prossima().getClass());
		premi(DialogInterface.BUTTON_NEGATIVE);
		aspetta(() -> !SingleThreadPool.getInstance().getExecuting());
		assertTrue(String.valueOf(shadowOf(notifica("Download di")).getContentText()).endsWith("non riuscito."));
		for (String n : new String[] { "a", "b", "c" })
			assertEquals(new File(Environment.getExternalStorageDirectory(), "DCIM/" + n + ".jpg").length(), new File(WydeoActivity.IMAGE_DIR, n + ".jpg").length());

		// the server is gone: each download fails, pauses the queue and asks what to do
		server.stop();
		selezionaTutte(3);
		Activity alert = prossima();
		assertEquals("Impossibile effettuare il trasferimento.", avviso());
		premi(DialogInterface.BUTTON_POSITIVE);
		assertTrue(alert.isFinishing());
		// Accepting the first failure's notice lets the next item run, and the badge drops to one;
		// its failure opens the alert screen again, and after the negative answer the badge is
		// hidden and the logo disabled.
		aspetta(() -> "1".equals(badge().getText()));
		alert = prossima();
		assertEquals(TrasferimentiAlertActivity.class, alert.getClass());
		premi(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(View.GONE, badge().getVisibility());
		assertFalse(logo().isEnabled());
		aspetta(() -> !SingleThreadPool.getInstance().getExecuting());
		assertTrue(String.valueOf(shadowOf(notifica("Download di")).getContentText()).endsWith("non riuscito."));
		// nor does it take an upload: each one that fails says so
		home.findViewById(R.id.home_tasto_media).performClick();
		// Four local photos are selected; every upload fails, and the last notification names the
		// last local photo.
		selezionaTutte(4);
		aspetta(() -> notifica("Trasferimento di") != null && !SingleThreadPool.getInstance().getExecuting());
		assertEquals("Trasferimento di " + Controller.getInstance().fotoLocali.getLast().get("Title") + " non riuscito.",
				shadowOf(notifica("Trasferimento di")).getContentText());

		// logged out, only the phone is read again
		pref.edit().putString("login_nome", "").commit();
		home.findViewById(R.id.home_tasto_media).performClick();
		GridView galleria = (GridView) home.contenitore.getChildAt(0);
		assertEquals(4, galleria.getAdapter().getCount());
		foto("DCIM", "e.jpg");
		home.findViewById(R.id.home_refresh).performClick();
		aspetta(() -> galleria.getAdapter().getCount() == 8);
		assertNotEquals("Errore di connessione, riprovare?", avviso());
	}

	/** Opens a .wyd file as the phone would: a VIEW of its file:// Uri, to what the PackageManager resolves. */
	private static Activity apri(String tipo, String titolo, String url) throws Exception {
		File f = new File(Environment.getExternalStorageDirectory(), "Download/brano.wyd");
		f.getParentFile().mkdirs();
		Files.writeString(f.toPath(), "<WYD><ITEM><TYPE>" + tipo + "</TYPE><TITLE>" + titolo + "</TITLE><URL>" + url + "</URL></ITEM></WYD>");
		Intent vedi = new Intent(Intent.ACTION_VIEW, Uri.fromFile(f)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		ActivityInfo chi = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(vedi, 0).activityInfo;
		RuntimeEnvironment.getApplication().startActivity(vedi.setClassName(chi.packageName, chi.name));
		return prossima();
	}

	@Test
	public void fileWydERicevitoreDiRete() throws Exception {
		// no Splash here; AppTest's teardown destroys the image loader, which must then exist
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(RuntimeEnvironment.getApplication()));
		utente("anna", "pw");
		byte[] brano = new byte[50000];
		// A fixed seed gives the same fifty thousand bytes on every run, so the saved file can be
		// compared byte for byte.
		new Random(7).nextBytes(brano);
		carica("s.mp3", brano, "audio/mpeg");
		// The media URL is read from the server's list of what carica uploaded.
		Matcher m = Pattern.compile("<Url>(.*?)</Url>").matcher(elenco());
		assertTrue(m.find());
		String url = m.group(1);
		ComponentName lettore = new ComponentName("it.wydeo.peldatra", "it.wydeo.peldatra.Lettore");
		// A launcher activity in another package is registered, so the app has a player to start
		// once the music is saved.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(lettore);
		IntentFilter lancio = new IntentFilter(Intent.ACTION_MAIN);
		lancio.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(lettore, lancio);

		Activity apertura = apri("musica", "canzone", url);
		assertTrue(apertura instanceof WydOpenerActivity);
		aspetta(() -> "Complimenti!".equals(avviso()));
		premi(DialogInterface.BUTTON_POSITIVE);
		assertTrue(apertura.isFinishing());
		assertEquals(lettore, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent());
		// An item of type musica is saved under Music/wydeo, named by its title plus .mp3.
		File scaricato = new File(Environment.getExternalStorageDirectory(), "Music/wydeo/canzone.mp3");
		assertArrayEquals(brano, Files.readAllBytes(scaricato.toPath()));

		// a title that climbs out of the folder
		apertura = apri("video", "../../fuori", url);
		assertEquals("Sfortunato", avviso());
		premi(DialogInterface.BUTTON_POSITIVE);
		assertTrue(apertura.isFinishing());
		// The escaping title is refused with the failure notice, and no file lands outside the
		// folder.
		assertFalse(new File(Environment.getExternalStorageDirectory(), "fuori.mp3").exists());

		// the player is gone: the song is kept and nothing is started
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).removeActivity(lettore);
		apertura = apri("musica", "altra", url);
		aspetta(() -> "Complimenti!".equals(avviso()));
		premi(DialogInterface.BUTTON_POSITIVE);
		assertTrue(apertura.isFinishing());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		// The song is still saved under the new title even with no player to start.
		assertArrayEquals(brano, Files.readAllBytes(new File(scaricato.getParentFile(), "altra.mp3").toPath()));

		// a file that is not well formed
		apertura = apri("video", "a<b", url);
		assertEquals("Sfortunato", avviso());
		premi(DialogInterface.BUTTON_POSITIVE);
		assertTrue(apertura.isFinishing());

		// the media can no longer be had
		server.stop();
		apri("video", "film", url);
		aspetta(() -> avviso().startsWith("Errore del download del file."));
		// No partial file is left under Movies/wydeo when the fetch fails.
		assertFalse(new File(Environment.getExternalStorageDirectory(), "Movies/wydeo/film.mp3").exists());

		// a stopping request left from before any transfer of this run
		RuntimeEnvironment.getApplication().startActivity(new Intent(RuntimeEnvironment.getApplication(), InterrompiTrasferimento.class)
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		prossima();
		premi(DialogInterface.BUTTON_POSITIVE);
		// With no transfer running, confirming the stop prompt only reports that nothing can be
		// cancelled.
		aspetta(() -> "Impossibile annullare il trasferimento.".equals(ShadowToast.getTextOfLatestToast()));

		// The receiver must be registered for a connectivity change; the test then only checks
		// that delivering one and running the main looper raise no error.
		Intent rete = new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true);
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(rete).stream().anyMatch(r -> r instanceof NetChangeReceiver));
		RuntimeEnvironment.getApplication().sendBroadcast(rete);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A .wyd whose media the server no longer has: the download fails and no file is left. */
	@Test
	public void fileWydSenzaIlBranoSulServer() throws Exception {
		// The URL is built from the test server's config URL, pointing at a media path there that
		// it does not serve.
		apri("musica", "perso", server.getConfigUrl().replace("config.aspx", "m/perso.mp3"));
		aspetta(() -> !avviso().isEmpty());
		assertTrue(avviso(), avviso().startsWith("Errore del download del file."));
		assertFalse(new File(Environment.getExternalStorageDirectory(), "Music/wydeo/perso.mp3").exists());
	}
}
