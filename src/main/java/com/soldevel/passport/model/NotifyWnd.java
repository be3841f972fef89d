/*
 * Shows toasts and one modal wait dialog on appActivity, posting every UI change to its UI thread
 * so callers may run on any thread. waitDialog holds the current dialog; showWait replaces any
 * existing one and hideWait dismisses it.
 */
package com.soldevel.passport.model;

import android.app.Activity;
import android.app.ProgressDialog;
import android.widget.Toast;

/**
 * Messages on the current activity: a toast, or a wait dialog while a request runs.
 */
public class NotifyWnd {

	private static ProgressDialog waitDialog = null;

	public static void show(final String msg) {
		final Activity activity = CometOptions.appActivity;
		activity.runOnUiThread(new Runnable() {
			public void run() {
				Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
			}
		});
	}

	public static void showWait(final String msg) {
		final Activity activity = CometOptions.appActivity;
		activity.runOnUiThread(new Runnable() {
			public void run() {
				hide();
				// The dialog is not cancelable, so only hideWait or a later showWait removes it.
				waitDialog = ProgressDialog.show(activity, "", msg, true, false);
			}
		});
	}

	public static void hideWait() {
		CometOptions.appActivity.runOnUiThread(new Runnable() {
			public void run() {
				hide();
			}
		});
	}

	/**
	 * Runs only on the UI thread, which keeps all access to waitDialog on one thread.
	 */
	private static void hide() {
		if (waitDialog != null) {
			if (waitDialog.isShowing()) {
				waitDialog.dismiss();
			}
			waitDialog = null;
		}
	}
}
