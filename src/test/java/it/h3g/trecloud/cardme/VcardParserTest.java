/*
 * Checks that a ContactStruct written to a vCard file by WriteVcf reads back through
 * VcardParser.parsaLight with its phones, emails, address, organization, title, extension and
 * birthday intact, and that a sparse card with null fields survives the same round trip. Each
 * check builds the struct, writes it to a fresh temporary file and parses that file, then walks
 * the result's iterators in order.
 */
package it.h3g.trecloud.cardme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.provider.Contacts;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import com.peldatra.libreria.vcard.syncml.pim.PropertyNode;
import com.peldatra.libreria.vcard.syncml.pim.vcard.ContactStruct;
import com.peldatra.libreria.vcard.utils.WriteVcf;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

import net.sourceforge.cardme.vcard.VCard;
import net.sourceforge.cardme.vcard.features.AddressFeature;
import net.sourceforge.cardme.vcard.features.EmailFeature;
import net.sourceforge.cardme.vcard.features.ExtendedFeature;
import net.sourceforge.cardme.vcard.features.TelephoneFeature;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VcardParserTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Robolectric's application supplies the Context that parsaLight takes; the runner sets it up
	 * before the test instance and this field are created.
	 */
	private final Context ctx = RuntimeEnvironment.getApplication();

	private VCard scriviERileggi(ContactStruct cs) throws Exception {
		// The TemporaryFolder rule gives a new empty file on each call and deletes it after the
		// test.
		File f = tmp.newFile();
		new WriteVcf(f.getPath(), cs).write();
		return VcardParser.getInstance().parsaLight(ctx, f.getPath());
	}

	/** A phone contact, filled as ReadLocalContact fills it and written by WriteVcf, comes back through parsaLight. */
	@Test
	public void contattoDelTelefonoTornaDaParsaLight() throws Exception {
		ContactStruct cs = new ContactStruct();
		cs.name = "Mario Rossi";
		cs.surName = "Rossi";
		cs.addContactmethod(Contacts.KIND_EMAIL, 1, "mario@example.com", null, true);
		cs.addContactmethod(Contacts.KIND_EMAIL, 3, "m.rossi@example.org", null, false);
		cs.addOrganization(1, "Acme, S.p.A.", "CTO", true);
		cs.company = "Acme, S.p.A.";
		cs.title = "CTO";
		cs.addPhone(Phone.TYPE_MOBILE, "+39 333 1234567", null, true);
		cs.addPhone(Phone.TYPE_FAX_WORK, "06 1234567", null, false);
		cs.addContactmethod(Contacts.KIND_POSTAL, 2, "Via Roma 1; int. 2\n00100 Roma", null, false);
		cs.addContactmethod(Contacts.KIND_IM, 0, "mario_aim", null, false);
		cs.notes.add("Una nota abbastanza lunga da essere piegata su piu righe dal compositore, con virgole.");
		// One node reused for every row, as ReadLocalContact does.
		PropertyNode pn = new PropertyNode();
		pn.propName = "X-AIM";
		pn.propValue = "mario_aim";
		cs.addExtension(pn);
		pn.propName = "WEB";
		pn.propValue = "http://example.com/mario";
		cs.addExtension(pn);
		pn.propName = "BDAY";
		pn.propValue = "1980-05-20";
		cs.addExtension(pn);

		VCard v = scriviERileggi(cs);

		Iterator<TelephoneFeature> tel = v.getTelephoneNumbers();
		TelephoneFeature t = tel.next();
		assertEquals("+39 333 1234567", t.getTelephone());
		// Mobile comes back as CELL, with PREF added by its primary flag; the work fax comes back
		// as WORK and FAX, in that order.
		assertEquals("[CELL, PREF]", tipi(t.getTelephoneParameterTypes()));
		t = tel.next();
		assertEquals("06 1234567", t.getTelephone());
		assertEquals("[WORK, FAX]", tipi(t.getTelephoneParameterTypes()));
		assertFalse(tel.hasNext());

		Iterator<EmailFeature> mail = v.getEmails();
		EmailFeature e = mail.next();
		assertEquals("mario@example.com", e.getEmail());
		// The email of type 1 comes back as HOME, with PREF added by its primary flag.
		assertEquals("[HOME, PREF]", tipi(e.getEmailParameterTypes()));
		assertEquals("m.rossi@example.org", mail.next().getEmail());

		AddressFeature a = v.getAddresses().next();
		// The postal of type 2 comes back as WORK, its text kept whole in the extended address
		// field, semicolon and newline included.
		assertEquals("WORK", a.getAddressParameterTypes().next().getType());
		assertEquals("Via Roma 1; int. 2\n00100 Roma", a.getExtendedAddress());

		assertEquals("Acme, S.p.A.", v.getOrganizations().getOrganizations().next());
		assertEquals("CTO", v.getTitle().getTitle());
		Iterator<ExtendedFeature> ext = v.getExtendedTypes();
		// Only X-AIM is read back as an extended type; WEB does not appear among them, and BDAY is
		// read as the birthday instead.
		ExtendedFeature x = ext.next();
		assertEquals("X-AIM mario_aim", x.getExtensionName() + " " + x.getExtensionData());
		assertFalse(ext.hasNext());
		Calendar bd = v.getBirthDay().getBirthday();
		assertEquals(20, bd.get(Calendar.DAY_OF_MONTH));
		assertEquals(Calendar.MAY, bd.get(Calendar.MONTH));
	}

	/** A card with no phone, null labels, null notes and a nameless extension is written and read without errors. */
	@Test
	public void contattoSenzaTelefonoEConEtichetteNulle() throws Exception {
		ContactStruct cs = new ContactStruct();
		cs.name = "Solo Mail";
		cs.notes.add(null);
		cs.addContactmethod(Contacts.KIND_EMAIL, 4, "solo@example.com", null, false);
		PropertyNode pn = new PropertyNode();
		pn.propName = "";
		pn.propValue = "qq12345";
		cs.addExtension(pn);
		assertEquals("Solo Mail", cs.displayString());

		VCard v = scriviERileggi(cs);
		assertFalse(v.hasTelephoneNumbers());
		// The nameless extension is not read back as an extended type.
		assertFalse(v.hasExtendedTypes());
		assertFalse(v.hasOrganizations());
		assertEquals("solo@example.com", v.getEmails().next().getEmail());

		cs.addPhone(Phone.TYPE_CUSTOM, "555 0101", null, false);
		// The home phone with a null number is left out, and the custom type is read back as
		// VOICE.
		cs.addPhone(Phone.TYPE_HOME, null, null, false);
		Iterator<TelephoneFeature> tel = scriviERileggi(cs).getTelephoneNumbers();
		TelephoneFeature t = tel.next();
		assertEquals("555 0101", t.getTelephone());
		assertEquals("[VOICE]", tipi(t.getTelephoneParameterTypes()));
		assertFalse(tel.hasNext());
	}

	/**
	 * Reads each parameter type by reflection, so the same helper serves both the phone and the
	 * email parameter iterators through their getType; the list's toString gives the "[A, B]" form
	 * the assertions compare.
	 */
	private static String tipi(Iterator<?> it) throws Exception {
		List<String> l = new ArrayList<String>();
		while (it.hasNext()) {
			Object p = it.next();
			l.add((String) p.getClass().getMethod("getType").invoke(p));
		}
		return l.toString();
	}
}
