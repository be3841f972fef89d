// Stand-in for Metaps analytics: starting only logs, and only when logging is enabled.
package com.metaps.analytics;

import android.app.Activity;
import android.util.Log;

public class Analytics {

	private static volatile boolean m_log_enabled = false;

	public static void setLogEnabled(boolean enabled) {
		m_log_enabled = enabled;
	}

	public static void start(Activity activity) {
		if (m_log_enabled) {
			Log.d("Analytics", "start " + activity.getLocalClassName());
		}
	}
}
