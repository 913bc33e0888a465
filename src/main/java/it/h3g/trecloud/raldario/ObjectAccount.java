package it.h3g.trecloud.raldario;

import android.accounts.AuthenticatorDescription;
import android.app.Activity;

/**
 * An account of the phone with the authenticator that owns it: one of the accounts that contacts
 * can be imported into.
 */
public class ObjectAccount {

	private Activity activity;
	private String name;
	private AuthenticatorDescription authenticator;

	public ObjectAccount(Activity activity, String name, AuthenticatorDescription authenticator) {
		this.activity = activity;
		this.name = name;
		this.authenticator = authenticator;
	}
}
