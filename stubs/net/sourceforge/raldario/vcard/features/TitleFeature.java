/*
 * Stand-in for the raldario vCard reader (net.sourceforge.raldario.vcard), which no registry serves.
 * It keeps only the members VcfCloudActivity calls; the parsing is done by ez-vcard.
 */
package net.sourceforge.raldario.vcard.features;

/** A TITLE property. */
public class TitleFeature {

	private final String title;

	public TitleFeature(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}
}
