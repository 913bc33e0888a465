/*
 * Turns downloaded .vcf files into either a cardme VCard for display or rows in the Android
 * contacts provider. parsaVCard reads every card with ez-vcard through leggi, then importa creates
 * one raw contact per card and adds one data row per usable property through inserisci. inserisci
 * stamps each row with the raw contact id and its MIME type. The helpers map vCard TYPE parameters
 * to provider type constants and drop blank values, so no empty column or row is written. The
 * single shared instance carries no state from one file to the next.
 */
package it.h3g.trecloud.cardme;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Event;
import android.provider.ContactsContract.CommonDataKinds.Im;
import android.provider.ContactsContract.CommonDataKinds.Nickname;
import android.provider.ContactsContract.CommonDataKinds.Note;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.CommonDataKinds.Website;
import android.provider.ContactsContract.RawContacts;
import android.widget.Toast;

import com.peldatra.libreria.utilita.MyDebugger;

import com.github.mangstadt.vinnie.io.VObjectPropertyValues;

import ezvcard.Ezvcard;
import ezvcard.parameter.VCardParameter;
import ezvcard.property.Address;
import ezvcard.property.Birthday;
import ezvcard.property.RawProperty;
import ezvcard.property.Telephone;
import ezvcard.property.Title;
import ezvcard.property.Url;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.time.Instant;
import java.time.ZoneId;
import java.time.temporal.ChronoField;
import java.time.temporal.Temporal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import net.sourceforge.cardme.engine.VCardEngine;
import net.sourceforge.cardme.vcard.VCard;

/**
 * Reads the .vcf files downloaded from the cloud: parsaLight (cardme) for showing a
 * card, parsaVCard (ez-vcard, vCard 2.1 or 3.0) for adding its contacts to the phone.
 */
public class VcardParser {

	/**
	 * Created on first use by getInstance; the parser has no other field, so sharing it carries
	 * nothing between calls.
	 */
	private static VcardParser instance;

	private VcardParser() {
	}

	public static VcardParser getInstance() {
		if (instance == null)
			instance = new VcardParser();
		return instance;
	}

	/**
	 * Parses the first card of the file with cardme, without touching the phone's contacts.
	 *
	 * @return the card, one with no features when the file holds none
	 */
	public VCard parsaLight(Context context, String path) throws IOException {
		// The context is not used; cardme reads the file by itself.
		return new VCardEngine().parse(new File(path));
	}

	/**
	 * Adds every card of the file to the phone's contacts as a new raw contact with no account
	 * (a contact of the device), then tells the user with a toast. Nothing checks for duplicates.
	 */
	public void parsaVCard(Context context, String path) throws IOException {
		// A read or parse failure propagates before any contact is written. An empty result is
		// turned into an IOException, so the toast never reports zero contacts.
		List<ezvcard.VCard> cards = leggi(path);
		if (cards.isEmpty())
			throw new IOException("Nessun contatto in " + path);
		ContentResolver cr = context.getContentResolver();
		// Cards are inserted one at a time; if one fails midway, the cards before it stay in the
		// phone.
		for (ezvcard.VCard card : cards)
			importa(cr, card);
		// One card gives the singular message; any other count is spelled out, e.g. 3 cards give
		// "3 contatti aggiunti alla rubrica".
		Toast.makeText(context, (cards.size() == 1) ? "Contatto aggiunto alla rubrica"
				: cards.size() + " contatti aggiunti alla rubrica", Toast.LENGTH_SHORT).show();
	}

	private List<ezvcard.VCard> leggi(String path) throws IOException {
		// The file is always decoded as UTF-8; the finally block closes the reader even when
		// parsing throws.
		Reader reader = new InputStreamReader(new FileInputStream(path), "UTF-8");
		try {
			// all() returns every card in the file, in file order.
			return Ezvcard.parse(reader).all();
		} finally {
			reader.close();
		}
	}

	private void importa(ContentResolver cr, ezvcard.VCard card) {
		ContentValues values = new ContentValues();
		values.putNull(RawContacts.ACCOUNT_TYPE);
		values.putNull(RawContacts.ACCOUNT_NAME);
		// Null account type and name make this a device-local raw contact. The id parsed from the
		// returned URI ties every data row below to it.
		Uri raw = cr.insert(RawContacts.CONTENT_URI, values);
		long id = ContentUris.parseId(raw);
		MyDebugger.print("IMPORTO CONTATTO, RAW CONTACT: " + raw);

		// Name: FN as the display name, N split into its parts.
		values = new ContentValues();
		String fn = (card.getFormattedName() == null) ? null : card.getFormattedName().getValue();
		ezvcard.property.StructuredName n = card.getStructuredName();
		if (n != null) {
			metti(values, StructuredName.FAMILY_NAME, n.getFamily());
			metti(values, StructuredName.GIVEN_NAME, n.getGiven());
			metti(values, StructuredName.MIDDLE_NAME, unisci(n.getAdditionalNames(), " "));
			metti(values, StructuredName.PREFIX, unisci(n.getPrefixes(), " "));
			metti(values, StructuredName.SUFFIX, unisci(n.getSuffixes(), " "));
			// When FN is missing or blank, the display name is built from the given and family
			// names. For example, "Anna" and "Rossi" give "Anna Rossi", and unisci skips a blank
			// one.
			if (vuoto(fn))
				fn = unisci(Arrays.asList(n.getGiven(), n.getFamily()), " ");
		}
		metti(values, StructuredName.DISPLAY_NAME, fn);
		// No name row is written when the card has neither a usable FN nor any filled N part.
		if (values.size() > 0)
			inserisci(cr, id, StructuredName.CONTENT_ITEM_TYPE, values);

		for (Telephone tel : card.getTelephoneNumbers()) {
			// A TEL kept as text wins; otherwise the number of a tel: URI is used. A TEL with
			// neither is skipped.
			String numero = (tel.getText() != null) ? tel.getText() : (tel.getUri() == null) ? null : tel.getUri().getNumber();
			if (vuoto(numero))
				continue;
			// tipi upper-cases the TYPE parameters, so "cell" and "CELL" match alike.
			List<String> tipi = tipi(tel.getTypes());
			values = new ContentValues();
			values.put(Phone.NUMBER, numero);
			int tipo = tipoTelefono(tipi);
			values.put(Phone.TYPE, tipo);
			// Only a custom type gets a label. The label is the same unrecognised word that made
			// the type custom.
			if (tipo == Phone.TYPE_CUSTOM)
				values.put(Phone.LABEL, etichetta(tipi));
			// The number is primary when it has TYPE=PREF (vCard 2.1/3.0 style) or a PREF
			// parameter.
			values.put(Phone.IS_PRIMARY, (tipi.contains("PREF") || (tel.getPref() != null)) ? 1 : 0);
			inserisci(cr, id, Phone.CONTENT_ITEM_TYPE, values);
		}

		for (ezvcard.property.Email email : card.getEmails()) {
			if (vuoto(email.getValue()))
				continue;
			List<String> tipi = tipi(email.getTypes());
			values = new ContentValues();
			values.put(Email.ADDRESS, email.getValue());
			// HOME is checked before WORK, so an address typed both is stored as home. MOBILE and
			// CELL both map to mobile.
			values.put(Email.TYPE, tipi.contains("HOME") ? Email.TYPE_HOME : tipi.contains("WORK") ? Email.TYPE_WORK
					: (tipi.contains("MOBILE") || tipi.contains("CELL")) ? Email.TYPE_MOBILE : Email.TYPE_OTHER);
			values.put(Email.IS_PRIMARY, (tipi.contains("PREF") || (email.getPref() != null)) ? 1 : 0);
			inserisci(cr, id, Email.CONTENT_ITEM_TYPE, values);
		}

		for (Address adr : card.getAddresses())
			importaIndirizzo(cr, id, adr);

		// One organization row: the first ORG (name and department) with the first TITLE.
		values = new ContentValues();
		if (!card.getOrganizations().isEmpty()) {
			// The ORG values are read in order: index 0 is the company and index 1 the department;
			// any further units are dropped.
			List<String> unita = card.getOrganizations().get(0).getValues();
			metti(values, Organization.COMPANY, unita.isEmpty() ? null : unita.get(0));
			metti(values, Organization.DEPARTMENT, (unita.size() > 1) ? unita.get(1) : null);
		}
		for (Title title : card.getTitles()) {
			metti(values, Organization.TITLE, title.getValue());
			break;
		}
		// TYPE is added only once some column is filled, so a card with neither ORG nor TITLE
		// writes no organization row.
		if (values.size() > 0) {
			values.put(Organization.TYPE, Organization.TYPE_WORK);
			inserisci(cr, id, Organization.CONTENT_ITEM_TYPE, values);
		}

		// Each NOTE becomes its own row; inserisciTesto drops the blank ones.
		for (ezvcard.property.Note note : card.getNotes())
			inserisciTesto(cr, id, Note.CONTENT_ITEM_TYPE, Note.NOTE, note.getValue());

		for (Url url : card.getUrls())
			inserisciSito(cr, id, url.getValue());

		for (ezvcard.property.Nickname nick : card.getNicknames())
			for (String valore : nick.getValues())
				inserisciTesto(cr, id, Nickname.CONTENT_ITEM_TYPE, Nickname.NAME, valore);

		// ez-vcard keeps a 3.0 BDAY without the year (e.g. "--05-20") as a raw property.
		String compleanno = dataCompleanno(card.getBirthday());
		// The raw BDAY is read only when the typed one gave no date, and its text is stored
		// exactly as written.
		if ((compleanno == null) && (card.getExtendedProperty("BDAY") != null))
			compleanno = card.getExtendedProperty("BDAY").getValue();
		if (compleanno != null) {
			values = new ContentValues();
			values.put(Event.START_DATE, compleanno);
			values.put(Event.TYPE, Event.TYPE_BIRTHDAY);
			inserisci(cr, id, Event.CONTENT_ITEM_TYPE, values);
		}

		// Raw properties keep their escapes ("a\,b").
		for (RawProperty p : card.getExtendedProperties()) {
			String nome = p.getPropertyName().toUpperCase(Locale.ROOT);
			String valore = (p.getValue() == null) ? null : VObjectPropertyValues.unescape(p.getValue());
			// Names are upper-cased first, so "web" or "WEB" both become a website row.
			if (nome.equals("WEB")) {
				inserisciSito(cr, id, valore);
				continue;
			}
			int protocollo = protocolloIm(nome);
			// Names with no known protocol are dropped here, as are blank values, so other
			// extended properties never reach the provider.
			if ((protocollo == Im.PROTOCOL_CUSTOM) || vuoto(valore))
				continue;
			values = new ContentValues();
			values.put(Im.DATA, valore);
			values.put(Im.PROTOCOL, protocollo);
			values.put(Im.TYPE, Im.TYPE_OTHER);
			inserisci(cr, id, Im.CONTENT_ITEM_TYPE, values);
		}

		// Only the first photo that carries bytes is stored; photos without data are passed over
		// until one has some.
		for (ezvcard.property.Photo foto : card.getPhotos()) {
			if (foto.getData() == null)
				continue;
			values = new ContentValues();
			values.put(Photo.PHOTO, foto.getData());
			inserisci(cr, id, Photo.CONTENT_ITEM_TYPE, values);
			break;
		}
	}

	/**
	 * An address with a single filled component (this app's cards put the whole formatted
	 * address in one) becomes the formatted address and street; otherwise each part goes in its
	 * column.
	 */
	private void importaIndirizzo(ContentResolver cr, long id, Address adr) {
		// The positions in this array are used by index below: 0 PO box, 1 extended, 2 street, 3
		// locality, 4 region, 5 postal code, 6 country.
		String[] parti = {adr.getPoBox(), adr.getExtendedAddressFull(), adr.getStreetAddressFull(),
				adr.getLocality(), adr.getRegion(), adr.getPostalCode(), adr.getCountry()};
		List<String> piene = new ArrayList<String>();
		for (String parte : parti)
			if (!vuoto(parte))
				piene.add(parte);
		if (piene.isEmpty())
			return;
		ContentValues values = new ContentValues();
		// For example, street "Via Roma 1" and locality "Milano" give "Via Roma 1, Milano"; blank
		// parts are left out.
		values.put(StructuredPostal.FORMATTED_ADDRESS, unisci(piene, ", "));
		if (piene.size() == 1) {
			values.put(StructuredPostal.STREET, piene.get(0));
		} else {
			metti(values, StructuredPostal.POBOX, parti[0]);
			// The street is followed by the extended address in the one street column, e.g. "Via
			// Roma 1 int. 4".
			metti(values, StructuredPostal.STREET, unisci(Arrays.asList(parti[2], parti[1]), " "));
			metti(values, StructuredPostal.CITY, parti[3]);
			metti(values, StructuredPostal.REGION, parti[4]);
			metti(values, StructuredPostal.POSTCODE, parti[5]);
			metti(values, StructuredPostal.COUNTRY, parti[6]);
		}
		List<String> tipi = tipi(adr.getTypes());
		// HOME wins over WORK when both are present; a card with neither is stored as other.
		values.put(StructuredPostal.TYPE, tipi.contains("HOME") ? StructuredPostal.TYPE_HOME
				: tipi.contains("WORK") ? StructuredPostal.TYPE_WORK : StructuredPostal.TYPE_OTHER);
		inserisci(cr, id, StructuredPostal.CONTENT_ITEM_TYPE, values);
	}

	/** Phone.TYPE from the TEL types: FAX with HOME or WORK, CELL, PAGER, HOME, WORK, a custom word, else OTHER */
	private int tipoTelefono(List<String> tipi) {
		// The order of these checks settles ties. FAX comes first, so FAX;WORK is a work fax, and
		// CELL comes before HOME, so CELL;HOME is mobile.
		if (tipi.contains("FAX"))
			return tipi.contains("HOME") ? Phone.TYPE_FAX_HOME : tipi.contains("WORK") ? Phone.TYPE_FAX_WORK : Phone.TYPE_OTHER_FAX;
		if (tipi.contains("CELL"))
			return Phone.TYPE_MOBILE;
		if (tipi.contains("PAGER"))
			return Phone.TYPE_PAGER;
		if (tipi.contains("HOME"))
			return Phone.TYPE_HOME;
		if (tipi.contains("WORK"))
			return Phone.TYPE_WORK;
		// Any other word outside etichetta's list makes the type custom, e.g. VOICE;MAIN gets the
		// label "MAIN".
		if (etichetta(tipi) != null)
			return Phone.TYPE_CUSTOM;
		return Phone.TYPE_OTHER;
	}

	/** The first TEL type that is no vCard word (this app writes a custom label there) */
	private String etichetta(List<String> tipi) {
		// Words listed here are skipped when looking for a label. FAX, CELL, PAGER, HOME and WORK
		// are missing because tipoTelefono has already returned before a label is looked for.
		List<String> noti = Arrays.asList("PREF", "VOICE", "OTHER", "MSG", "BBS", "MODEM", "CAR",
				"ISDN", "VIDEO", "PCS", "TEXT", "TEXTPHONE", "INTERNET", "X400");
		for (String tipo : tipi)
			if (!noti.contains(tipo))
				return tipo;
		return null;
	}

	/**
	 * Expects the name already upper-cased. PROTOCOL_CUSTOM stands for an unknown name, and
	 * importa uses it to drop the property.
	 */
	private int protocolloIm(String nome) {
		if (nome.equals("X-AIM"))
			return Im.PROTOCOL_AIM;
		if (nome.equals("X-MSN"))
			return Im.PROTOCOL_MSN;
		if (nome.equals("X-YAHOO"))
			return Im.PROTOCOL_YAHOO;
		if (nome.equals("X-SKYPE-USERNAME"))
			return Im.PROTOCOL_SKYPE;
		if (nome.equals("X-QQ"))
			return Im.PROTOCOL_QQ;
		if (nome.equals("X-GOOGLE-TALK"))
			return Im.PROTOCOL_GOOGLE_TALK;
		if (nome.equals("X-ICQ"))
			return Im.PROTOCOL_ICQ;
		if (nome.equals("X-JABBER"))
			return Im.PROTOCOL_JABBER;
		return Im.PROTOCOL_CUSTOM;
	}

	/** The birthday as the provider keeps it: "1980-05-20", or "--05-20" without the year */
	private String dataCompleanno(Birthday bday) {
		if (bday == null)
			return null;
		if (bday.getDate() != null) {
			Temporal t = bday.getDate();
			// An Instant has no calendar fields, so it is placed in the device's zone before year,
			// month and day are read.
			if (t instanceof Instant)
				t = ((Instant) t).atZone(ZoneId.systemDefault());
			// For example, a date of 20 May 1980 becomes "1980-05-20". A temporal without day of
			// month yields no date, so importa then tries the raw BDAY.
			if (t.isSupported(ChronoField.DAY_OF_MONTH))
				return String.format(Locale.ROOT, "%04d-%02d-%02d", t.get(ChronoField.YEAR),
						t.get(ChronoField.MONTH_OF_YEAR), t.get(ChronoField.DAY_OF_MONTH));
			return null;
		}
		// A partial date, such as month and day only, is written in the hyphenated extended form
		// that the provider keeps for a date with no year.
		if (bday.getPartialDate() != null)
			return bday.getPartialDate().toISO8601(true);
		// A BDAY given as free text is stored unchanged.
		return bday.getText();
	}

	private void inserisciSito(ContentResolver cr, long id, String url) {
		if (vuoto(url))
			return;
		ContentValues values = new ContentValues();
		values.put(Website.URL, url);
		values.put(Website.TYPE, Website.TYPE_OTHER);
		inserisci(cr, id, Website.CONTENT_ITEM_TYPE, values);
	}

	private void inserisciTesto(ContentResolver cr, long id, String mimeType, String colonna, String testo) {
		if (vuoto(testo))
			return;
		ContentValues values = new ContentValues();
		values.put(colonna, testo);
		inserisci(cr, id, mimeType, values);
	}

	private void inserisci(ContentResolver cr, long id, String mimeType, ContentValues values) {
		// Callers put only their kind's own columns; these two lines bind the row to the raw
		// contact and name its kind.
		values.put(ContactsContract.Data.RAW_CONTACT_ID, id);
		values.put(ContactsContract.Data.MIMETYPE, mimeType);
		cr.insert(ContactsContract.Data.CONTENT_URI, values);
	}

	private static List<String> tipi(List<? extends VCardParameter> parametri) {
		List<String> tipi = new ArrayList<String>();
		for (VCardParameter p : parametri)
			tipi.add(p.getValue().toUpperCase(Locale.ROOT));
		return tipi;
	}

	/**
	 * Leaves the column out instead of writing a blank. Callers can then test values.size() to see
	 * whether anything was filled.
	 */
	private static void metti(ContentValues values, String colonna, String valore) {
		if (!vuoto(valore))
			values.put(colonna, valore);
	}

	/**
	 * Joins only the non-blank parts. For example, [null, "Rossi"] with " " gives "Rossi", and
	 * all-blank input gives "" rather than null, which metti then skips.
	 */
	private static String unisci(List<String> parti, String separatore) {
		StringBuilder sb = new StringBuilder();
		for (String parte : parti) {
			if (vuoto(parte))
				continue;
			if (sb.length() > 0)
				sb.append(separatore);
			sb.append(parte);
		}
		return sb.toString();
	}

	/**
	 * A string of only whitespace also counts as empty.
	 */
	private static boolean vuoto(String s) {
		return (s == null) || (s.trim().length() == 0);
	}
}
