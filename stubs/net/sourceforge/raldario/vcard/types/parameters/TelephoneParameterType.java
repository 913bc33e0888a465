/*
 * Stand-in for the raldario vCard reader (net.sourceforge.raldario.vcard), which no registry serves.
 * It keeps only the members VcfCloudActivity calls; the parsing is done by ez-vcard.
 */
package net.sourceforge.raldario.vcard.types.parameters;

/** One TYPE value of a TEL property, upper case (e.g. "CELL", "PREF"). */
public class TelephoneParameterType {

	private final String type;

	public TelephoneParameterType(String type) {
		this.type = type;
	}

	public String getType() {
		return type;
	}
}
