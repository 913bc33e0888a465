/*
 * Stand-in for the raldario vCard reader (net.sourceforge.raldario.vcard), which no registry serves.
 * It keeps only the members VcfCloudActivity calls; the parsing is done by ez-vcard.
 */
package net.sourceforge.raldario.vcard.features;

/** An X- property: its name (e.g. "X-AIM") and its value as written. */
public class ExtendedFeature {

	private final String name;
	private final String data;

	public ExtendedFeature(String name, String data) {
		this.name = name;
		this.data = data;
	}

	public String getExtensionName() {
		return name;
	}

	public String getExtensionData() {
		return data;
	}
}
