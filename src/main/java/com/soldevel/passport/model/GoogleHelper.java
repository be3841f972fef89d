/*
 * Lets the user pick a Google account in the system chooser and hands the chosen account name to
 * CometPassport's Google sign-in. getUsername starts the picker, and the host activity must
 * forward its result to onActivityResult.
 */
package com.soldevel.passport.model;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;

/**
 * Google sign-in by the device's Google account, chosen in Android's account picker.
 */
public class GoogleHelper {

	public static final int REQUEST_ACCOUNT = 0x6701;

	public static void getUsername(Activity activity) {
		Intent intent = AccountManager.newChooseAccountIntent(null, null, new String[] { "com.google" }, null, null,
				null, null);
		activity.startActivityForResult(intent, REQUEST_ACCOUNT);
	}

	public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		// Other request codes, a cancelled picker or a null Intent are ignored, and no sign-in
		// starts.
		if (requestCode == REQUEST_ACCOUNT && resultCode == Activity.RESULT_OK && data != null) {
			CometPassport.model().signWithGoogle(data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME), activity);
		}
	}
}
