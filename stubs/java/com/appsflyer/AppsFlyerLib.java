// Stand-in for AppsFlyer: tracking only logs what it is given.
package com.appsflyer;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import java.util.Map;

public class AppsFlyerLib {

	private static AppsFlyerLib m_obj = null;

	public static synchronized AppsFlyerLib getInstance() {
		if (m_obj == null) {
			m_obj = new AppsFlyerLib();
		}
		return m_obj;
	}

	public void startTracking(Application application, String devKey) {
		Log.d("AppsFlyerLib", "startTracking " + application.getPackageName() + " with key " + devKey);
	}

	public void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
		Log.d("AppsFlyerLib", "trackEvent " + eventName + " " + eventValues);
	}
}
