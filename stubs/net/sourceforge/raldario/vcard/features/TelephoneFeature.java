/*
 * Stand-in for the raldario vCard reader (net.sourceforge.raldario.vcard), which no registry serves.
 * It keeps only the members VcfCloudActivity calls; the parsing is done by ez-vcard.
 */
package net.sourceforge.raldario.vcard.features;

import ezvcard.parameter.TelephoneType;
import ezvcard.property.Telephone;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import net.sourceforge.raldario.vcard.types.parameters.TelephoneParameterType;

/** A TEL property: the number and its TYPE values in file order. */
public class TelephoneFeature {

	private final Telephone tel;

	public TelephoneFeature(Telephone tel) {
		this.tel = tel;
	}

	public Iterator<TelephoneParameterType> getTelephoneParameterTypes() {
		List<TelephoneParameterType> tipi = new ArrayList<TelephoneParameterType>();
		for (TelephoneType t : tel.getTypes())
			tipi.add(new TelephoneParameterType(t.getValue().toUpperCase(Locale.ROOT)));
		return tipi.iterator();
	}

	public String getTelephone() {
		if (tel.getText() != null)
			return tel.getText();
		return (tel.getUri() == null) ? "" : tel.getUri().getNumber();
	}
}
