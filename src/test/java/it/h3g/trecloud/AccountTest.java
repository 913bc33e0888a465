/*
 * Robolectric tests that drive the account screens through their views against the local storage
 * server that AppTest provides. AppTest also provides helpers: utente and carica set up the server
 * side, avvia starts the app, prossima gets the next activity, and avviso and premi read and
 * answer the current dialog. Results are checked in three places: the shared preferences the app
 * writes the login into, the server's own replies to direct posts, and the texts on screen. Calls
 * that reach the server are waited for with aspetta; checks made purely on the device are asserted
 * at once.
 */
package it.h3g.trecloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;

import it.h3g.trecloud.utility.Controller;
import it.h3g.trecloud.utility.Id;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import storageserver.StorageServer;

/** The account jobs: start with a user, login, registration, password recovery, options, closing. */
public class AccountTest extends AppTest {

	/**
	 * The preferences file where a successful login saves login_nome and login_pass.
	 */
	private static SharedPreferences pref() {
		return RuntimeEnvironment.getApplication().getSharedPreferences(Id.MYPREF, 0);
	}

	private static void scrivi(Activity a, int id, String testo) {
		((TextView) a.findViewById(id)).setText(testo);
	}

	/**
	 * Fills both fields and presses the login button, as a user would.
	 */
	private static void login(Activity a, String nome, String password) {
		scrivi(a, R.id.login_nome, nome);
		scrivi(a, R.id.login_password, password);
		a.findViewById(R.id.login_accedi).performClick();
	}

	@Test
	public void conUtenteLaHomeMostraIlCloudEBackChiude() throws Exception {
		utente("mario", "segreta1");
		carica("mare.jpg", Files.readAllBytes(foto("Pictures", "mare.jpg").toPath()), "image/jpeg");
		HomeActivity home = (HomeActivity) avvia();
		// The login URL is derived from the config URL the server published, by swapping the page
		// name.
		assertEquals(server.getConfigUrl().replace("config.aspx", "login.aspx"), Id.URL_LOGIN);
		// The one uploaded photo has already been fetched into Controller by the time the home
		// screen is up.
		assertEquals(1, Controller.getInstance().fotoCloud.size());
		home.findViewById(R.id.home_tasto_cloud).performClick();
		// The cloud tab puts its grid as the first child of the home container.
		GridView griglia = (GridView) home.contenitore.getChildAt(0);
		assertEquals(1, griglia.getAdapter().getCount());
		assertEquals("mare.jpg", Controller.getInstance().fotoCloud.get(0).get("Title"));

		home.onBackPressed();
		assertEquals("Sei sicuro di voler chiudere l'applicazione?", avviso());
		premi(DialogInterface.BUTTON_POSITIVE);
		aspetta(home::isFinishing);
	}

	@Test
	public void loginRiuscitoApreLaHome() throws Exception {
		// The user is created straight on the server's register page, without going through the
		// app.
		post("register.aspx", "username=mario&password=segreta1&email=a%40b.it");
		LoginActivity login = (LoginActivity) avvia();
		// The spaces around the name are trimmed before it is sent and saved, as the expected
		// "mario" shows.
		login(login, " mario ", "segreta1");
		assertTrue(prossima() instanceof HomeActivity);
		assertEquals("mario", pref().getString("login_nome", ""));
		assertEquals("segreta1", pref().getString("login_pass", ""));
		// The password the server asks on every call stays out of backups.
		assertEquals(0, app.getApplicationInfo().flags & ApplicationInfo.FLAG_ALLOW_BACKUP);
	}

	@Test
	public void loginRifiutaCampiEPasswordErrati() throws Exception {
		post("register.aspx", "username=mario&password=segreta1&email=a%40b.it");
		LoginActivity login = (LoginActivity) avvia();
		String campi = login.getString(R.string.alcuni_campi_non_sono_stati_compilati_correttamente_);
		// An empty name is rejected on the device, so the message is checked at once; a wrong
		// password needs the server's reply, so it is waited for.
		login(login, "", "segreta1");
		assertEquals(campi, avviso());
		login(login, "mario", "sbagliata");
		aspetta(() -> "Username o password errati".equals(avviso()));
		// A failed login saves nothing.
		assertEquals("", pref().getString("login_nome", ""));
	}

	@Test
	public void registrazioneERecupero() throws Exception {
		LoginActivity login = (LoginActivity) avvia();
		login.findViewById(R.id.login_recupera).performClick();
		// Password recovery opens the recovery page in the browser rather than in the app.
		Intent browser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals(Id.URL_RECUPERA, browser.getDataString());

		login.findViewById(R.id.login_registrati).performClick();
		RegistrazioneActivity reg = prossima();
		// Each row holds name, password, repeated password, email and the expected message. A
		// five-character password gets the same message as an empty field.
		String[][] casi = { { "", "segreta1", "segreta1", "a@b.it", reg.getString(R.string.campo_non_compilato) },
				{ "anna", "12345", "12345", "a@b.it", reg.getString(R.string.campo_non_compilato) },
				{ "anna", "segreta1", "segreta2", "a@b.it", reg.getString(R.string.password_diversa) },
				{ "anna", "segreta1", "segreta1", "ab.it", reg.getString(R.string.email_non_valida) } };
		for (String[] c : casi) {
			registra(reg, c);
			assertEquals(c[4], avviso());
		}
		// None of the rejected forms reached the server: anna cannot log in yet.
		assertFalse(post("login.aspx", "username=anna&password=segreta1").contains("OK"));

		// bruno already exists with another password, so registering him again must fail with
		// errore1 and keep the old password.
		post("register.aspx", "username=bruno&password=prima123&email=a%40b.it");
		registra(reg, new String[] { "bruno", "segreta1", "segreta1", "c@d.it" });
		aspetta(() -> reg.getString(R.string.errore1).equals(avviso()));
		assertFalse(post("login.aspx", "username=bruno&password=segreta1").contains("OK"));

		registra(reg, new String[] { "anna", "segreta1", "segreta1", "a@b.it" });
		aspetta(() -> reg.getString(R.string.registrazione_effettuata).equals(avviso()));
		assertTrue(post("login.aspx", "username=anna&password=segreta1").contains("<Response>OK"));
		premi(DialogInterface.BUTTON_POSITIVE);
		aspetta(reg::isFinishing);
	}

	@Test
	public void senzaReteLoginERegistrazioneLoDicono() throws Exception {
		LoginActivity login = (LoginActivity) avvia();
		// The server is stopped only after the login screen is up, so both calls below fail on the
		// network.
		server.stop();
		login(login, "mario", "segreta1");
		aspetta(() -> login.getString(R.string.si_sono_verificati_errori_di_rete_).equals(avviso()));
		login.findViewById(R.id.login_registrati).performClick();
		RegistrazioneActivity reg = prossima();
		registra(reg, new String[] { "anna", "segreta1", "segreta1", "a@b.it" });
		aspetta(() -> reg.getString(R.string.errore_rete).equals(avviso()));
	}

	private static void registra(Activity a, String[] c) {
		scrivi(a, R.id.registrati_nome, c[0]);
		scrivi(a, R.id.registrati_password, c[1]);
		scrivi(a, R.id.registrati_ripeti, c[2]);
		scrivi(a, R.id.registrati_email, c[3]);
		a.findViewById(R.id.registrati_avanti).performClick();
	}

	@Test
	public void opzioniMostranoLoSpazioERicordanoLeScelte() throws Exception {
		// The server is restarted with its own arguments, and the config URL is pointed at the new
		// instance.
		server.stop();
		server = StorageServer.start(0, 4000);
		Id.URL_MAIN_CONFIG = server.getConfigUrl();
		utente("mario", "segreta1");
		carica("mare.jpg", Files.readAllBytes(foto("Pictures", "mare.jpg").toPath()), "image/jpeg");
		HomeActivity home = (HomeActivity) avvia();
		home.findViewById(R.id.home_tasto_opzioni).performClick();
		OpzioniActivity opzioni = prossima();
		// Pulls total, used, remaining and percent from the server's userdata reply; the options
		// screen must show the same strings.
		Matcher m = Pattern.compile("totalSpace=\"([^\"]*)\" used=\"([^\"]*)\" remaining=\"([^\"]*)\" percent=\"(\\d+)\"")
				.matcher(post("userdata.aspx", "username=mario&password=segreta1"));
		assertTrue(m.find());
		// Waited for, because the options screen fills these in only after its own call returns.
		aspetta(() -> m.group(1).equals(testo(opzioni, R.id.text_dim_cloud)));
		assertEquals(m.group(2), testo(opzioni, R.id.text_usato));
		assertEquals(m.group(3), testo(opzioni, R.id.text_libero));
		assertEquals(m.group(4) + "%", testo(opzioni, R.id.text_percent));
		assertTrue(Integer.parseInt(m.group(4)) > 0);
		assertEquals(Integer.parseInt(m.group(4)), ((ProgressBar) opzioni.findViewById(R.id.progressBar1)).getProgress());
		assertEquals("Versione 1.0", testo(opzioni, R.id.textView6));

		// With no saved choice, 3G and automatic upload start selected.
		assertTrue(opzioni.findViewById(R.id.but_3g).isSelected());
		assertTrue(opzioni.findViewById(R.id.but_automatica).isSelected());
		opzioni.findViewById(R.id.but_wifi).performClick();
		opzioni.findViewById(R.id.but_manuale).performClick();
		// Each click is saved at once as false under 3G and UPLOAD_AUTOMATICO.
		assertFalse(pref().getBoolean("3G", true));
		assertFalse(pref().getBoolean("UPLOAD_AUTOMATICO", true));
		opzioni.onBackPressed();
		home.findViewById(R.id.home_tasto_opzioni).performClick();
		OpzioniActivity ancora = prossima();
		// A new options screen reads the saved choices back.
		assertFalse(ancora.findViewById(R.id.but_3g).isSelected());
		assertTrue(ancora.findViewById(R.id.but_wifi).isSelected());
		assertFalse(ancora.findViewById(R.id.but_automatica).isSelected());
		assertTrue(ancora.findViewById(R.id.but_manuale).isSelected());

		ancora.findViewById(R.id.but_info).performClick();
		assertTrue(prossima() instanceof FaqActivity);
	}

	@Test
	public void logoutELoginDalleOpzioni() throws Exception {
		utente("mario", "segreta1");
		HomeActivity home = (HomeActivity) avvia();
		home.findViewById(R.id.home_tasto_opzioni).performClick();
		OpzioniActivity opzioni = prossima();
		opzioni.findViewById(R.id.but_logout).performClick();
		assertEquals(opzioni.getString(R.string.messaggio_logout), avviso());
		premi(DialogInterface.BUTTON_POSITIVE);
		// Logout empties both saved credentials instead of removing them, so the default "x" never
		// comes back.
		aspetta(() -> "".equals(pref().getString("login_nome", "x")));
		assertEquals("", pref().getString("login_pass", "x"));
		// After logout the same button reads Login, and pressing it closes the options screen and
		// opens the in-app login.
		assertEquals("Login", testo(opzioni, R.id.but_logout));

		opzioni.findViewById(R.id.but_logout).performClick();
		assertTrue(opzioni.isFinishing());
		LoginInAppActivity inApp = prossima();
		login(inApp, "mario", "segreta1");
		aspetta(inApp::isFinishing);
		assertEquals("mario", pref().getString("login_nome", ""));
		// A successful in-app login only finishes that screen and starts no other activity.
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() == null);
	}
}
