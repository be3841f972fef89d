// Stand-in for a Google Analytics tracker: logs each hit with its tracking id and screen.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {

	private final String m_tracking_id;
	private String m_screen_name = null;

	Tracker(String trackingId) {
		m_tracking_id = trackingId;
	}

	public void setScreenName(String screenName) {
		m_screen_name = screenName;
	}

	public void send(Map<String, String> hit) {
		Log.d("Tracker", m_tracking_id + " screen " + m_screen_name + " " + hit);
	}
}
