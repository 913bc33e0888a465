/*
 * Built from an activity, an account name and that account's authenticator description; the
 * constructor stores none of them in a field.
 */
package it.h3g.trecloud.cardme;

import android.accounts.AuthenticatorDescription;
import android.app.Activity;

/**
 * An account of the phone with the authenticator that owns it: one of the accounts that contacts
 * can be imported into.
 */
public class ObjectAccount {

	public ObjectAccount(Activity activity, String name, AuthenticatorDescription authenticator) {
	}
}
