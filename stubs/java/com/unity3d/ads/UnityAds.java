// Stand-in for Unity Ads: no ad can be loaded here, so none is ever ready and a show ends at once in an error.
package com.unity3d.ads;

import android.app.Activity;
import android.util.Log;

public class UnityAds {

	public enum FinishState {
		ERROR
	}

	public enum UnityAdsError {
		SHOW_ERROR
	}

	// The zone a show without a zone id plays.
	private static final String DEFAULT_ZONE = "defaultZone";

	private static IUnityAdsListener m_listener = null;

	public static synchronized void initialize(Activity activity, String gameId, IUnityAdsListener listener, boolean testMode) {
		Log.d("UnityAds", "initialize game " + gameId + (testMode ? " in test mode" : ""));
		m_listener = listener;
	}

	public static boolean isReady() {
		return false;
	}

	public static synchronized void show(Activity activity) {
		final IUnityAdsListener listener = m_listener;
		if (listener == null) {
			Log.d("UnityAds", "show before initialize");
			return;
		}
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				listener.onUnityAdsError(UnityAdsError.SHOW_ERROR, "no ad is ready");
				listener.onUnityAdsFinish(DEFAULT_ZONE, FinishState.ERROR);
			}
		});
	}
}
