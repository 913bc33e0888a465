/*
 * Base class for the Robolectric job tests, giving each test a fresh device and server. Before
 * each test it nulls the static instance field of the app's and library's singletons by
 * reflection. It then starts a StorageServer on a free loopback port, points Id.URL_MAIN_CONFIG at
 * it and registers a ContactsProvider; after each test it stops the server and destroys the image
 * loader. Subclasses seed state with utente, carica, foto, contatto and dato, drive screens with
 * avvia, prossima, tocca and tieni, and wait on background work with aspetta, which pumps the main
 * looper. utente must run before elenco or carica, which read the stored credentials.
 */
package it.h3g.trecloud;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import it.h3g.trecloud.utility.Id;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNotificationManager;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import deviceparts.ContactsProvider;
import storageserver.StorageServer;

/**
 * What every job test starts from, as a phone would have it: the replacement storage server on
 * loopback (Id.URL_MAIN_CONFIG points at it), the contacts provider, files in external storage, and
 * the app's singletons fresh for each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	/**
	 * Built anew for every test; post and carica derive every other endpoint from its config URL.
	 */
	protected StorageServer server;
	protected final Context app = RuntimeEnvironment.getApplication();
	/**
	 * Set only by utente; elenco and carica read them, so they are null until utente has run.
	 */
	private String nomeUtente, passwordUtente;

	@Before
	public void preparaDispositivo() throws Exception {
		// Each listed class keeps a static field named instance; nulling it drops whatever an
		// earlier test built, so no lists or caches carry over. A class without that field makes
		// setup throw.
		for (String nome : new String[] { "it.h3g.trecloud.utility.Controller", "it.h3g.trecloud.musica.mp3player.DataManager",
				"com.peldatra.libreria.threadpool.ThreadPool", "com.peldatra.libreria.threadpool.SingleThreadPool",
				"com.peldatra.libreria.caching.MyBitmapCache", "com.peldatra.libreria.utilita.AlertUtility",
				"com.peldatra.libreria.sistema.IntentComuni" }) {
			java.lang.reflect.Field campo = Class.forName(nome).getDeclaredField("instance");
			campo.setAccessible(true);
			campo.set(null, null);
		}
		// Port 0 lets the OS choose a free port, so runs never clash on a fixed one.
		server = StorageServer.start(0);
		// Assigned before any activity starts; configSenzaVideoSoloWifi reassigns it the same way
		// to serve an altered config.
		Id.URL_MAIN_CONFIG = server.getConfigUrl();
		// From here on, resolver calls on the contacts authority, from the app or from contatto
		// and dato, reach this provider.
		Robolectric.buildContentProvider(ContactsProvider.class).create(ContactsContract.AUTHORITY);
	}

	@After
	public void spegni() {
		// ImageLoader is process-wide; destroying it only when initialised lets the next test
		// initialise it again, and skips tests that never loaded an image.
		server.stop();
		if (com.nostra13.universalimageloader.core.ImageLoader.getInstance().isInited())
			com.nostra13.universalimageloader.core.ImageLoader.getInstance().destroy();
	}

	/** Runs the main looper, a little time at a time, until the condition holds (20 s at most). */
	public static void aspetta(BooleanSupplier condizione) {
		// The deadline is in real time, because the awaited work may run on worker threads or in
		// the server, not only on the looper.
		long fine = System.currentTimeMillis() + 20000;
		while (!condizione.getAsBoolean()) {
			if (System.currentTimeMillis() > fine) {
				throw new AssertionError("the condition did not hold in time");
			}
			// Each pass advances the paused main looper by 50 ms of simulated time, running posted
			// and delayed tasks, then sleeps 10 ms of real time so worker threads can progress. A
			// condition already true returns without running the looper.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Starts SplashActivity from the launcher and returns the screen it opens. */
	protected Activity avvia() {
		// An explicit component with the launcher action and category stands in for a tap on the
		// home-screen icon.
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClass(RuntimeEnvironment.getApplication(), SplashActivity.class);
		// setup takes the splash through create, start and resume; the screen it starts is then
		// picked up by prossima.
		Robolectric.buildActivity(SplashActivity.class, launcher).setup();
		return prossima();
	}

	/** Waits for the next activity the app starts and brings it up as the framework would. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T prossima() {
		final Intent[] avviata = new Intent[1];
		// getNextStartedActivity removes the intent it returns, so the poll keeps the one it finds
		// in the array for use after the lambda.
		aspetta(() -> (avviata[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		try {
			// Only explicit intents work here, since the class is taken from the intent's
			// component.
			Class<T> classe = (Class<T>) Class.forName(avviata[0].getComponent().getClassName());
			// Building and setting up a controller from the captured intent is what brings the
			// activity to the resumed state.
			return Robolectric.buildActivity(classe, avviata[0]).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Registers a user on the server and stores it in the app, as a past login would have. */
	protected void utente(String nome, String password) throws Exception {
		// The server reply must contain OK; the e-mail is fixed and already URL-encoded.
		org.junit.Assert.assertTrue(post("register.aspx", "username=" + URLEncoder.encode(nome, "UTF-8") + "&password="
				+ URLEncoder.encode(password, "UTF-8") + "&email=a%40b.it").contains("OK"));
		// commit writes synchronously, so the credentials are in place before any activity reads
		// them.
		RuntimeEnvironment.getApplication().getSharedPreferences(Id.MYPREF, 0).edit()
				.putString("login_nome", nome).putString("login_pass", password).commit();
		nomeUtente = nome;
		passwordUtente = password;
	}

	/** POSTs a form to one of the server's endpoints and returns its reply. */
	protected String post(String endpoint, String form) throws Exception {
		// Every endpoint sits next to config.aspx, so replacing that name gives, for example,
		// register.aspx.
		HttpURLConnection c = (HttpURLConnection) new URL(server.getConfigUrl().replace("config.aspx", endpoint))
				.openConnection();
		// With output enabled the request is a POST whose body is the form. Reading the input
		// stream sends it and throws on an HTTP error status.
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(form.getBytes("UTF-8"));
		}
		return new String(c.getInputStream().readAllBytes(), "UTF-8");
	}

	/** The user's items as the server lists them. */
	protected String elenco() {
		try {
			// Name and password go into the form unencoded, so they must not contain & or = or
			// other characters that need escaping.
			return post("useritems.aspx", "username=" + nomeUtente + "&password=" + passwordUtente);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** Sends a file to send.aspx for the user, as another client would (titled by its name; more parts as name, value). */
	protected void carica(String nomeFile, byte[] dati, String tipo, String... parti) throws Exception {
		// The file part takes the given content type and file name, which the server uses as the
		// title. Credentials follow as text parts.
		MultipartEntityBuilder corpo = MultipartEntityBuilder.create().addBinaryBody("file", dati, ContentType.create(tipo), nomeFile)
				.addTextBody("username", nomeUtente).addTextBody("password", passwordUtente);
		// parti is read in pairs of name and value; an odd count throws
		// ArrayIndexOutOfBoundsException on the last name.
		for (int i = 0; i < parti.length; i += 2)
			corpo.addTextBody(parti[i], parti[i + 1]);
		HttpPost invio = new HttpPost(server.getConfigUrl().replace("config.aspx", "send.aspx"));
		invio.setEntity(corpo.build());
		org.junit.Assert.assertTrue(EntityUtils.toString(new DefaultHttpClient().execute(invio).getEntity()).contains("OK"));
	}

	/** A small JPEG photo in a folder of external storage. */
	protected static File foto(String cartella, String nome) throws Exception {
		File file = new File(Environment.getExternalStorageDirectory(), cartella + "/" + nome);
		file.getParentFile().mkdirs();
		// The 40x30 size is what other tests check as a width of 40 in thumbnails and viewers.
		BufferedImage immagine = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
		immagine.setRGB(1, 1, 0xff0000);
		ImageIO.write(immagine, "jpg", file);
		return file;
	}

	/** A contact in the phone's contacts provider, with a phone number and an e-mail. */
	protected static void contatto(String nome, String telefono, String email) {
		android.content.ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
		// Inserting an empty raw contact returns a URI whose last segment is the new id, which
		// every data row then references.
		Uri raw = cr.insert(ContactsContract.RawContacts.CONTENT_URI, new ContentValues());
		long id = Long.parseLong(raw.getLastPathSegment());
		dato(id, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE, "data1", nome);
		// data2 holds the type: mobile for the phone and home for the e-mail, which the contacts
		// detail later shows as labels.
		dato(id, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE, "data1", telefono,
				"data2", ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
		dato(id, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE, "data1", email,
				"data2", ContactsContract.CommonDataKinds.Email.TYPE_HOME);
	}

	/** A data row for a contact of the phone: column, value pairs (a byte[] goes in as a blob). */
	protected static void dato(long rawId, String mimetype, Object... valori) {
		ContentValues v = new ContentValues();
		v.put(ContactsContract.Data.RAW_CONTACT_ID, rawId);
		v.put(ContactsContract.Data.MIMETYPE, mimetype);
		// Even indexes are column names and odd ones are values. A byte[] keeps its bytes as a
		// blob; anything else is stored as String.valueOf, so the int 1 becomes "1".
		for (int i = 0; i < valori.length; i += 2) {
			if (valori[i + 1] instanceof byte[])
				v.put((String) valori[i], (byte[]) valori[i + 1]);
			else
				v.put((String) valori[i], String.valueOf(valori[i + 1]));
		}
		RuntimeEnvironment.getApplication().getContentResolver().insert(ContactsContract.Data.CONTENT_URI, v);
	}

	/** The text of a TextView, found by id in an activity or a view. */
	protected static String testo(Object v, int id) {
		// Takes an Activity or a View; any other object fails the cast.
		View t = v instanceof Activity ? ((Activity) v).findViewById(id) : ((View) v).findViewById(id);
		return ((TextView) t).getText().toString();
	}

	/** The latest alert's message, or "" when none was shown. */
	protected static String avviso() {
		// getMessage may be null, which String.valueOf turns into "null", not "".
		return ShadowAlertDialog.getLatestAlertDialog() == null ? "" : String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	/** Presses a button of the latest alert and runs the main looper. */
	protected static void premi(int bottone) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(bottone).performClick();
		// idle runs what the click posted to the main looper before the caller checks results.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The notifications shown. */
	protected static ShadowNotificationManager notifiche() {
		return shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE));
	}

	/** The list of Home's tab shown (music, contacts). */
	protected static ListView lista(HomeActivity home) {
		// Child 1 of contenitore is the list; child 0 is the grid used by FotoVideoTest.
		return (ListView) home.contenitore.getChildAt(1);
	}

	/** A row of the list, as its adapter builds it. */
	protected static View riga(ListView l, int i) {
		// A null convertView makes the adapter build a new row from its data, even if the list has
		// laid nothing out.
		return l.getAdapter().getView(i, null, l);
	}

	/** Taps a row of the list. */
	protected static void tocca(ListView l, int i) {
		// The item click listener gets position and id both set to i.
		l.performItemClick(riga(l, i), i, i);
	}

	/** Long-presses a row of the list. */
	protected static void tieni(ListView l, int i) {
		// Calls the long-click listener directly; a list without one throws NullPointerException.
		l.getOnItemLongClickListener().onItemLongClick(l, riga(l, i), i, i);
	}
}
