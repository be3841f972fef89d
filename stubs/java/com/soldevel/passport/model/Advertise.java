// Stand-in for the ad-network bridge: no ad networks here (no Tapjoy account); its calls are only logged.
package com.soldevel.passport.model;

import android.app.Activity;
import android.util.Log;

public class Advertise {

	public static void active(String appid) {
		Log.d("Advertise", "active " + appid);
	}

	public static void connectinfo(Activity activity, String appid) {
		Log.d("Advertise", "connectinfo " + appid);
	}

	public static String[] getTapjoy(String appid) {
		return null;
	}

	public static void tapjoyOnCreate(Activity activity) {
		Log.d("Advertise", "tapjoyOnCreate");
	}
}
