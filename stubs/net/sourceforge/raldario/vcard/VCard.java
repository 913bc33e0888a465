/*
 * Stand-in for the raldario vCard reader (net.sourceforge.raldario.vcard), which no registry serves.
 * It keeps only the members VcfCloudActivity calls; the parsing is done by ez-vcard.
 */
package net.sourceforge.raldario.vcard;

import com.github.mangstadt.vinnie.io.VObjectPropertyValues;

import ezvcard.property.Address;
import ezvcard.property.Birthday;
import ezvcard.property.Email;
import ezvcard.property.Organization;
import ezvcard.property.RawProperty;
import ezvcard.property.Telephone;
import ezvcard.property.Title;
import ezvcard.util.PartialDate;

import java.time.Instant;
import java.time.ZoneId;
import java.time.temporal.ChronoField;
import java.time.temporal.Temporal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import net.sourceforge.raldario.vcard.features.AddressFeature;
import net.sourceforge.raldario.vcard.features.BirthdayFeature;
import net.sourceforge.raldario.vcard.features.EmailFeature;
import net.sourceforge.raldario.vcard.features.ExtendedFeature;
import net.sourceforge.raldario.vcard.features.OrganizationFeature;
import net.sourceforge.raldario.vcard.features.TelephoneFeature;
import net.sourceforge.raldario.vcard.features.TitleFeature;

/**
 * One parsed card (vCard 2.1 or 3.0), read through ez-vcard. Build it from a card that
 * ezvcard.Ezvcard.parse(...) returned.
 */
public class VCard {

	private final ezvcard.VCard card;

	public VCard(ezvcard.VCard card) {
		this.card = card;
	}

	public boolean hasTelephoneNumbers() {
		return !card.getTelephoneNumbers().isEmpty();
	}

	public Iterator<TelephoneFeature> getTelephoneNumbers() {
		List<TelephoneFeature> lista = new ArrayList<TelephoneFeature>();
		for (Telephone tel : card.getTelephoneNumbers())
			lista.add(new TelephoneFeature(tel));
		return lista.iterator();
	}

	public boolean hasEmails() {
		return !card.getEmails().isEmpty();
	}

	public Iterator<EmailFeature> getEmails() {
		List<EmailFeature> lista = new ArrayList<EmailFeature>();
		for (Email email : card.getEmails())
			lista.add(new EmailFeature(email));
		return lista.iterator();
	}

	public boolean hasOrganizations() {
		return getOrganizations() != null;
	}

	/** The first ORG that has a unit, or null. */
	public OrganizationFeature getOrganizations() {
		for (Organization org : card.getOrganizations())
			if (!org.getValues().isEmpty())
				return new OrganizationFeature(org.getValues());
		return null;
	}

	public boolean hasTitle() {
		return getTitle() != null;
	}

	/** The first TITLE with a value, or null. */
	public TitleFeature getTitle() {
		for (Title title : card.getTitles())
			if (title.getValue() != null)
				return new TitleFeature(title.getValue());
		return null;
	}

	public boolean hasExtendedTypes() {
		return getExtendedTypes().hasNext();
	}

	/** The X- properties, in file order, with their text unescaped. */
	public Iterator<ExtendedFeature> getExtendedTypes() {
		List<ExtendedFeature> lista = new ArrayList<ExtendedFeature>();
		for (RawProperty p : card.getExtendedProperties())
			if (p.getPropertyName().toUpperCase(Locale.ROOT).startsWith("X-"))
				lista.add(new ExtendedFeature(p.getPropertyName(), (p.getValue() == null) ? "" : VObjectPropertyValues.unescape(p.getValue())));
		return lista.iterator();
	}

	public boolean hasBirthday() {
		return getBirthDay() != null;
	}

	/**
	 * The BDAY with its day and month, or null when the card has none or only text. ez-vcard
	 * keeps a 3.0 BDAY without the year (e.g. "--05-20") as a raw property: it is read from there.
	 */
	public BirthdayFeature getBirthDay() {
		Birthday bday = card.getBirthday();
		PartialDate p = null;
		if (bday != null)
			p = bday.getPartialDate();
		else if (card.getExtendedProperty("BDAY") != null)
			try {
				p = PartialDate.parse(card.getExtendedProperty("BDAY").getValue());
			} catch (IllegalArgumentException e) {
				return null;
			}
		Calendar cal = Calendar.getInstance();
		cal.clear();
		if ((bday != null) && (bday.getDate() != null)) {
			Temporal t = bday.getDate();
			if (t instanceof Instant)
				t = ((Instant) t).atZone(ZoneId.systemDefault());
			if (!t.isSupported(ChronoField.DAY_OF_MONTH))
				return null;
			cal.set(t.get(ChronoField.YEAR), t.get(ChronoField.MONTH_OF_YEAR) - 1, t.get(ChronoField.DAY_OF_MONTH));
			return new BirthdayFeature(cal, String.format(Locale.ROOT, "%04d-%02d-%02d", cal.get(Calendar.YEAR),
					cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH)));
		}
		if ((p == null) || (p.getMonth() == null) || (p.getDate() == null))
			return null;
		if (p.getYear() != null)
			cal.set(Calendar.YEAR, p.getYear());
		cal.set(Calendar.MONTH, p.getMonth() - 1);
		cal.set(Calendar.DAY_OF_MONTH, p.getDate());
		return new BirthdayFeature(cal, p.toISO8601(true));
	}

	public boolean hasAddresses() {
		return !card.getAddresses().isEmpty();
	}

	public Iterator<AddressFeature> getAddresses() {
		List<AddressFeature> lista = new ArrayList<AddressFeature>();
		for (Address adr : card.getAddresses())
			lista.add(new AddressFeature(adr));
		return lista.iterator();
	}
}
