/*
 * Opens the system account chooser limited to Google accounts. In onActivityResult it sends the
 * chosen name either to binding the current guest or to a Google sign-in, depending on the binding
 * flag. Activities must forward their results here.
 */
package com.soldevel.passport.model;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;

/**
 * Google sign-in through the device's Google accounts.
 */
public class GoogleHelper {
	public static final int REQUEST_ACCOUNT = 1001;
	/** Set by SDKTxwyPassport.googlebinding: the chosen account binds the guest instead of signing in. */
	public static boolean binding = false;

	public static void getUsername(Activity activity) {
		Intent intent = AccountManager.newChooseAccountIntent(null, null, new String[] { "com.google" }, false, null, null, null, null);
		activity.startActivityForResult(intent, REQUEST_ACCOUNT);
	}

	public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		if (requestCode != REQUEST_ACCOUNT)
			return;
		boolean bind = binding;
		// The flag is cleared before the result is checked, so a cancelled chooser also ends
		// binding mode.
		binding = false;
		if (resultCode != Activity.RESULT_OK || data == null)
			return;
		String account = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
		if (bind)
			CometPassport.model().guestBindGoogle(account);
		else
			CometPassport.model().signWithGoogle(account, activity);
	}
}
