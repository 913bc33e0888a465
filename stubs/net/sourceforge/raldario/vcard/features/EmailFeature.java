/*
 * Stand-in for the raldario vCard reader (net.sourceforge.raldario.vcard), which no registry serves.
 * It keeps only the members VcfCloudActivity calls; the parsing is done by ez-vcard.
 */
package net.sourceforge.raldario.vcard.features;

import ezvcard.parameter.EmailType;
import ezvcard.property.Email;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import net.sourceforge.raldario.vcard.types.parameters.EmailParameterType;

/** An EMAIL property: the address and its TYPE values in file order. */
public class EmailFeature {

	private final Email email;

	public EmailFeature(Email email) {
		this.email = email;
	}

	public Iterator<EmailParameterType> getEmailParameterTypes() {
		List<EmailParameterType> tipi = new ArrayList<EmailParameterType>();
		for (EmailType t : email.getTypes())
			tipi.add(new EmailParameterType(t.getValue().toUpperCase(Locale.ROOT)));
		return tipi.iterator();
	}

	public String getEmail() {
		return email.getValue();
	}
}
