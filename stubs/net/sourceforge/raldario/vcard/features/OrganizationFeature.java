/*
 * Stand-in for the raldario vCard reader (net.sourceforge.raldario.vcard), which no registry serves.
 * It keeps only the members VcfCloudActivity calls; the parsing is done by ez-vcard.
 */
package net.sourceforge.raldario.vcard.features;

import java.util.Iterator;
import java.util.List;

/** An ORG property: its units, the organization name first. */
public class OrganizationFeature {

	private final List<String> unita;

	public OrganizationFeature(List<String> unita) {
		this.unita = unita;
	}

	public Iterator<String> getOrganizations() {
		return unita.iterator();
	}
}
