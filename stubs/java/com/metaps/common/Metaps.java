// Stand-in for the Metaps SDK: initializing only logs the app id.
package com.metaps.common;

import android.app.Activity;
import android.util.Log;

public class Metaps {

	public static void initialize(Activity activity, String applicationId) {
		Log.d("Metaps", "initialize " + applicationId);
	}
}
