// Stand-in for Google Analytics: hands out trackers that only log their hits.
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {

	private static GoogleAnalytics m_obj = null;

	public static synchronized GoogleAnalytics getInstance(Context context) {
		if (m_obj == null) {
			m_obj = new GoogleAnalytics();
		}
		return m_obj;
	}

	public Tracker newTracker(String trackingId) {
		return new Tracker(trackingId);
	}
}
