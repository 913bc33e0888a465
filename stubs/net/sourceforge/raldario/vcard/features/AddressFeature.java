/*
 * Stand-in for the raldario vCard reader (net.sourceforge.raldario.vcard), which no registry serves.
 * It keeps only the members VcfCloudActivity calls; the parsing is done by ez-vcard.
 */
package net.sourceforge.raldario.vcard.features;

import ezvcard.parameter.AddressType;
import ezvcard.property.Address;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import net.sourceforge.raldario.vcard.types.parameters.AddressParameterType;

/** An ADR property: its TYPE values and its components (null when absent). */
public class AddressFeature {

	private final Address adr;

	public AddressFeature(Address adr) {
		this.adr = adr;
	}

	public Iterator<AddressParameterType> getAddressParameterTypes() {
		List<AddressParameterType> tipi = new ArrayList<AddressParameterType>();
		for (AddressType t : adr.getTypes())
			tipi.add(new AddressParameterType(t.getValue().toUpperCase(Locale.ROOT), t.getValue()));
		return tipi.iterator();
	}

	public String getPostOfficeBox() {
		return adr.getPoBox();
	}

	public String getExtendedAddress() {
		return adr.getExtendedAddressFull();
	}

	public String getStreetAddress() {
		return adr.getStreetAddressFull();
	}

	public String getLocality() {
		return adr.getLocality();
	}

	public String getCountryName() {
		return adr.getCountry();
	}
}
