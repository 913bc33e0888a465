/*
 * Drives the contacts tab on both the phone side and the cloud side, plus the detail screens it
 * opens. Phone contacts are seeded through contatto and dato; cloud contacts are vCards built from
 * CARD and uploaded through carica. Every test registers a user first, because the app, elenco and
 * carica all use those credentials. Results are read from list rows through titolo and from detail
 * sections through voce. avviataDa returns the intents those sections start, and elenco and
 * rubrica show the server's item list and the phone's contacts. rete switches the reported mobile
 * network on and off so offline paths can run.
 */
package it.h3g.trecloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** Issue 8: the contacts tab (phone and cloud), VcfActivity and VcfCloudActivity. */
public class ContattiTest extends AppTest {

	/**
	 * Formatted with %1$s the name, %2$s the phone and %3$s the e-mail. The phone is also put into
	 * the chat username and both addresses, so each card's fields differ: phone 3392 gives
	 * sky_3392 and a home street ending in 3392. The \\, in the home address is a vCard-escaped
	 * comma.
	 */
	private static final String CARD = "BEGIN:VCARD\r\nVERSION:3.0\r\nFN:%1$s\r\nN:%1$s;;;;\r\nTEL;TYPE=CELL:%2$s\r\n"
			+ "EMAIL;TYPE=WORK:%3$s\r\nX-SKYPE-USERNAME:sky_%2$s\r\nADR;TYPE=HOME:;Via Po %2$s\\, Torino;;;;;\r\n"
			+ "ADR;TYPE=WORK:;;Corso Francia %2$s;Torino;;;\r\n"
			+ "ORG:Ditta\r\nTITLE:Capo\r\nBDAY:1980-05-20\r\nEND:VCARD\r\n";

	/** The phone's contacts in the list; the search narrows it letter by letter, a miss empties it, other letters search the whole list again, no text shows it all, cancel restores it. */
	@Test
	public void rubricaDelTelefonoConRicerca() throws Exception {
		// The list is expected to show contacts in insertion order.
		contatto("Mario Rossi", "3331", "mario@a.it");
		contatto("Anna Bianchi", "3332", "anna@a.it");
		utente("ugo", "segreto");
		HomeActivity home = schedaContatti(false);
		ListView lista = lista(home);
		assertEquals("Mario Rossi", titolo(lista, 0));
		assertEquals("Anna Bianchi", titolo(lista, 1));
		EditText cerca = home.findViewById(R.id.editText_vcf);
		// Letters are appended one at a time, so each change filters again; after two letters only
		// the second contact matches.
		cerca.append("a");
		cerca.append("n");
		// Filtering runs asynchronously, so the count is polled with aspetta instead of read at
		// once.
		aspetta(() -> lista.getAdapter().getCount() == 1);
		assertEquals("Anna Bianchi", titolo(lista, 0));
		// A third letter that matches nothing must empty the list.
		cerca.append("x");
		aspetta(() -> lista.getAdapter().getCount() == 0);
		// setText replaces the whole text, and the result must come from the full list, not from
		// the empty result of the last filter.
		cerca.setText("mar");
		aspetta(() -> lista.getAdapter().getCount() == 1);
		assertEquals("Mario Rossi", titolo(lista, 0));
		((Filterable) lista.getAdapter()).getFilter().filter(null);
		aspetta(() -> lista.getAdapter().getCount() == 2);
		// Cancel must bring back both contacts and also clear the search box.
		home.findViewById(R.id.button_search_vcf_cancel).performClick();
		aspetta(() -> lista.getAdapter().getCount() == 2);
		assertEquals("", cerca.getText().toString());
	}

	/** A contact that can't be read closes its detail; a tap opens the second contact's detail: photo, name, organization, rows and their actions; upload reaches the server. */
	@Test
	public void dettaglioContattoEUpload() throws Exception {
		utente("ugo", "segreto");
		contatto("Mario Rossi", "3331", "mario@a.it");
		contatto("Anna Bianchi", "3332", "anna@a.it");
		// Rows for raw ids 1 and 2, taken to be the two contacts in insertion order. The first
		// gets a second phone with is_primary set to an empty string, which must make its detail
		// close at once.
		dato(1, CommonDataKinds.Phone.CONTENT_ITEM_TYPE, "data1", "3339", "is_primary", "");
		// The second contact gets a company and title (data4), a postal address, a chat entry, and
		// a photo blob read from the 40x30 JPEG made by foto.
		dato(2, CommonDataKinds.Organization.CONTENT_ITEM_TYPE, "data1", "Acme", "data4", "CTO", "data2", 1);
		dato(2, CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE, "data1", "Via Roma 1", "data2", 1);
		dato(2, CommonDataKinds.Im.CONTENT_ITEM_TYPE, "data1", "anna.sky", "data5", CommonDataKinds.Im.PROTOCOL_SKYPE);
		dato(2, CommonDataKinds.Photo.CONTENT_ITEM_TYPE, "data15", Files.readAllBytes(foto("x", "a.jpg").toPath()));
		HomeActivity home = schedaContatti(false);
		// Row 0 is the unreadable contact, so the detail it starts must already be finishing.
		tocca(lista(home), 0);
		assertTrue(prossima().isFinishing());
		tocca(lista(home), 1);
		VcfActivity vcf = prossima();
		assertEquals("Anna Bianchi", testo(vcf, R.id.vcf_testo_nome));
		assertEquals("Acme CTO", testo(vcf, R.id.vcf_testo_compagnia));
		// A width of 40 shows the photo blob was decoded and displayed.
		assertEquals(40, ((BitmapDrawable) ((ImageView) vcf.findViewById(R.id.vcf_immagine_profilo)).getDrawable()).getBitmap().getWidth());
		// Labels come from the type in data2: mobile shows as Cellulare, home as Casa.
		assertEquals("Cellulare 3332", voce(vcf, R.id.vcf_contenitore_telefono));
		assertEquals("Casa anna@a.it", voce(vcf, R.id.vcf_contenitore_email));
		assertEquals("Casa Via Roma 1", voce(vcf, R.id.vcf_contenitore_indirizzi));
		assertEquals("Skype anna.sky", voce(vcf, R.id.vcf_contenitore_chat));
		// A phone row starts a dial intent with a tel: URI, not a direct call.
		Intent dial = avviataDa(vcf, R.id.vcf_contenitore_telefono);
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:3332", dial.getDataString());
		// E-mail goes through a chooser whose wrapped intent carries the address in EXTRA_EMAIL.
		Intent mail = avviataDa(vcf, R.id.vcf_contenitore_email);
		assertEquals(Intent.ACTION_CHOOSER, mail.getAction());
		assertEquals("anna@a.it", ((Intent) mail.getParcelableExtra(Intent.EXTRA_INTENT)).getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		// An address opens a geo: URI with the address as its query.
		assertEquals("geo:0,0?q=Via Roma 1", avviataDa(vcf, R.id.vcf_contenitore_indirizzi).getDataString());

		// The up/down image on the phone-side detail uploads this contact as a card.
		vcf.findViewById(R.id.vcf_image_up_down).performClick();
		aspetta(() -> elenco().contains("<Name>Anna Bianchi</Name>"));
		// The greedy regex keeps the text of the last <Url> in the list; with one item that is
		// this card. The card is then fetched from the server and must contain the company, the
		// number and a PHOTO line.
		String scritto = new String(new java.net.URL(elenco().replaceAll("(?s).*<Url>([^<]*)</Url>.*", "$1")).openStream().readAllBytes(), "UTF-8");
		assertTrue(scritto, scritto.contains("ORG:Acme") && scritto.contains("3332") && scritto.contains("PHOTO"));
		// the card is written in the app's own folder, not in shared storage, and deleted once sent
		aspetta(() -> app.getCacheDir().list((d, n) -> n.endsWith(".vcf")).length == 0);
		assertEquals(0, android.os.Environment.getExternalStorageDirectory().list((d, n) -> n.endsWith(".vcf")).length);
	}

	/** Offline the upload only alerts; online two selected contacts are queued, counted and uploaded. */
	@Test
	public void caricamentoDiPiuContatti() throws Exception {
		utente("ugo", "segreto");
		contatto("Mario Rossi", "3331", "mario@a.it");
		contatto("Anna Bianchi", "3332", "anna@a.it");
		HomeActivity home = schedaContatti(false);
		ListView lista = lista(home);
		// A long press starts selection with row 0, and a tap then adds row 1.
		tieni(lista, 0);
		tocca(lista, 1);
		// With the mobile network reported down, the upload button only shows the login/connect
		// alert and nothing reaches the server.
		rete(false);
		home.contenitoreFooter.getChildAt(0).performClick();
		assertEquals(app.getString(R.string.loggati_connettiti), avviso());
		assertTrue(!elenco().contains("<Contact>"));
		rete(true);
		home.contenitoreFooter.getChildAt(0).performClick();
		// The toast is the selected count, here 2, followed by the queued message.
		assertEquals("2" + app.getString(R.string.contatti_sono_stati_messi_in_coda_), ShadowToast.getTextOfLatestToast());
		// The two uploads may finish in either order, so both names are awaited together.
		aspetta(() -> elenco().contains("<Name>Mario Rossi</Name>") && elenco().contains("<Name>Anna Bianchi</Name>"));
	}

	/** The cloud list with search (other letters search the whole list again); a tap shows the downloaded card, and "aggiungi contatto" imports it. */
	@Test
	public void contattoCloudMostratoEImportato() throws Exception {
		utente("ugo", "segreto");
		// Cards are uploaded as another client would send them, before Home reads the cloud list.
		carica("Luca Verdi", "3391", "luca@ditta.it");
		carica("Sara Neri", "3392", "sara@ditta.it");
		HomeActivity home = schedaContatti(true);
		ListView lista = lista(home);
		// Cloud rows show the name followed by a space.
		assertEquals("Luca Verdi ", titolo(lista, 0));
		((EditText) home.findViewById(R.id.editText_vcf)).setText("zz");
		// zz matches no card; typing sa over it must search the whole list again and find only the
		// second card.
		aspetta(() -> lista.getAdapter().getCount() == 0);
		((EditText) home.findViewById(R.id.editText_vcf)).setText("sa");
		aspetta(() -> lista.getAdapter().getCount() == 1);
		home.findViewById(R.id.button_search_vcf_cancel).performClick();
		aspetta(() -> lista.getAdapter().getCount() == 2);
		// Cancel has restored both rows, so row 1 is the second uploaded card.
		tocca(lista, 1);
		VcfCloudActivity vcf = prossima();
		// The card is downloaded in the background, and the phone section becomes visible only
		// once it has been shown.
		aspetta(() -> vcf.findViewById(R.id.vcf_contenitore_telefono).getVisibility() == View.VISIBLE);
		assertEquals("Sara Neri ", testo(vcf, R.id.vcf_testo_nome));
		// Labels here come from the card's TYPE values (CELL, WORK, HOME) and are followed by two
		// spaces for phone and e-mail, unlike on the phone-side detail.
		assertEquals("Cell  3392", voce(vcf, R.id.vcf_contenitore_telefono));
		assertEquals("Lavoro  sara@ditta.it", voce(vcf, R.id.vcf_contenitore_email));
		assertEquals("Skype sky_3392", voce(vcf, R.id.vcf_contenitore_chat));
		// The escaped comma of CARD's home address is shown as a plain comma.
		assertEquals("Casa Via Po 3392, Torino", voce(vcf, R.id.vcf_contenitore_indirizzi));
		// Child 2 is the second address row, the work one; only its street field is shown.
		assertEquals("Corso Francia 3392", testo(((ViewGroup) vcf.findViewById(R.id.vcf_contenitore_indirizzi)).getChildAt(2), R.id.vcfrow_text_right));
		assertEquals("Ditta Capo", testo(vcf, R.id.vcf_testo_compagnia));
		// BDAY 1980-05-20 is shown as day and Italian month, without the year.
		assertEquals("20 maggio", testo(vcf, R.id.vcf_testo_compleanno));
		assertEquals("tel:3392", avviataDa(vcf, R.id.vcf_contenitore_telefono).getDataString());

		vcf.findViewById(R.id.vcf_image_up_down).performClick();
		// Importing writes the card into the phone's contacts, so rubrica must list exactly that
		// contact with its number.
		aspetta(() -> rubrica().equals("Sara Neri 3392;"));
		assertEquals("Contatto aggiunto alla rubrica", ShadowToast.getTextOfLatestToast());
	}

	/** Download imports every selected cloud contact (offline it only alerts); delete removes them from the server and the list. */
	@Test
	public void scaricaEdEliminaContattiCloud() throws Exception {
		utente("ugo", "segreto");
		carica("Luca Verdi", "3391", "luca@ditta.it");
		carica("Sara Neri", "3392", "sara@ditta.it");
		HomeActivity home = schedaContatti(true);
		ListView lista = lista(home);
		tieni(lista, 0);
		tocca(lista, 1);
		rete(false);
		home.contenitoreFooter.getChildAt(0).performClick();
		// Offline, the cloud download shows a network-error alert, with a trailing space, instead
		// of the login alert that the phone side shows.
		assertEquals("ERRORE DI RETE ", avviso());
		rete(true);
		home.contenitoreFooter.getChildAt(0).performClick();
		assertEquals("2" + app.getString(R.string.contatti_sono_stati_messi_in_coda_), ShadowToast.getTextOfLatestToast());
		// The two imports may land in either order, so both orders of rubrica's output are
		// accepted.
		aspetta(() -> rubrica().equals("Luca Verdi 3391;Sara Neri 3392;") || rubrica().equals("Sara Neri 3392;Luca Verdi 3391;"));

		tieni(lista, 0);
		tocca(lista, 1);
		// Footer child 1 deletes the selection; child 0 is the transfer action.
		home.contenitoreFooter.getChildAt(1).performClick();
		aspetta(() -> lista.getAdapter().getCount() == 0);
		assertEquals("2" + app.getString(R.string.contatti_sono_stati_elimiati_), ShadowToast.getTextOfLatestToast());
		// The server still answers OK but lists no contact.
		assertTrue(elenco().contains("<Response>OK</Response>") && !elenco().contains("<Contact>"));
	}

	/** Home on the contacts tab, on the phone's or the cloud's side. */
	private HomeActivity schedaContatti(boolean cloud) {
		// avvia returns the first screen after the splash; these tests need it to be Home, or the
		// cast fails.
		HomeActivity home = (HomeActivity) avvia();
		// The contacts button switches the tab, and the cloud button then switches to the server's
		// side.
		home.findViewById(R.id.home_pulsante_vcf).performClick();
		if (cloud)
			home.findViewById(R.id.home_tasto_cloud).performClick();
		return home;
	}

	private static String titolo(ListView lista, int pos) {
		return ((TextView) riga(lista, pos).findViewById(R.id.text_vcf_nome)).getText().toString();
	}

	/** The first row of a section, as "left right", after its title. */
	private static String voce(Activity a, int id) {
		// Child 0 of each section container is its title, so child 1 is the first row.
		View v = ((ViewGroup) a.findViewById(id)).getChildAt(1);
		return ((TextView) v.findViewById(R.id.vcfrow_text_left)).getText() + " "
				+ ((TextView) v.findViewById(R.id.vcfrow_text_right)).getText();
	}

	/** Taps the first row of a section and returns the activity it starts. */
	private static Intent avviataDa(Activity a, int id) {
		((ViewGroup) a.findViewById(id)).getChildAt(1).performClick();
		// The intent is taken from the application's shadow, which also removes it from the queue.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	private void rete(boolean su) {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Only the mobile network type is replaced, and it is always marked available; the
		// CONNECTED or DISCONNECTED state decides whether the app counts as online.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(null,
				ConnectivityManager.TYPE_MOBILE, 0, true, su ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
	}

	/** The phone's contacts as "name phone;" each. */
	private String rubrica() {
		StringBuilder sb = new StringBuilder();
		// Sorting by _id returns contacts in insertion order.
		try (Cursor c = app.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, null, null, null, "_id")) {
			while (c.moveToNext()) {
				sb.append(c.getString(c.getColumnIndex("display_name")));
				// A second query finds each contact's numbers. Every contact ends with ';' even
				// without a number, so one contact named N with phone 3392 gives "N 3392;".
				try (Cursor t = app.getContentResolver().query(CommonDataKinds.Phone.CONTENT_URI, null, "contact_id = ?",
						new String[] { c.getString(c.getColumnIndex("_id")) }, null)) {
					while (t.moveToNext())
						sb.append(' ').append(t.getString(t.getColumnIndex("data1")));
				}
				sb.append(';');
			}
		}
		return sb.toString();
	}

	/** Uploads a card to the server as the app does (multipart, Surname "."). */
	private void carica(String nome, String telefono, String email) throws Exception {
		// The file is always named c.vcf; the real name goes in the Name part and the surname is a
		// lone dot.
		carica("c.vcf", String.format(CARD, nome, telefono, email).getBytes("UTF-8"), "text/x-vcard", "Name", nome, "Surname", ".");
	}

	/** A cloud contact another client removed after the list was read: its card can't be had, and the screen says so. */
	@Test
	public void contattoCloudToltoDalServer() throws Exception {
		utente("ugo", "segreto");
		carica("Luca Verdi", "3391", "luca@ditta.it");
		HomeActivity home = schedaContatti(true);
		// Pulls the numeric Item_ID out of the list; with one uploaded card there is only one.
		String id = elenco().replaceAll("(?s).*<Item_ID>(\\d+)</Item_ID>.*", "$1");
		// Deleting through the server after Home read the list leaves a row whose card no longer
		// exists.
		assertTrue(post("delete.aspx", "username=ugo&password=segreto&item_id=" + id).contains("OK"));
		tocca(lista(home), 0);
		prossima();
		// The failed download is reported by an alert whose message starts with this text.
		aspetta(() -> avviso().startsWith("Errore del download del file."));
	}
}
