/*
 * Stand-in for the raldario vCard reader (net.sourceforge.raldario.vcard), which no registry serves.
 * It keeps only the members VcfCloudActivity calls; the parsing is done by ez-vcard.
 */
package net.sourceforge.raldario.vcard.features;

import java.util.Calendar;

/** A BDAY property as a Calendar; toString gives the date as written (e.g. "1980-05-20", "--05-20"). */
public class BirthdayFeature {

	private final Calendar birthday;
	private final String testo;

	public BirthdayFeature(Calendar birthday, String testo) {
		this.birthday = birthday;
		this.testo = testo;
	}

	public Calendar getBirthday() {
		return birthday;
	}

	@Override
	public String toString() {
		return testo;
	}
}
