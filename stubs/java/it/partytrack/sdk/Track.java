// Stand-in for Partytrack: starting only logs the app id and key.
package it.partytrack.sdk;

import android.content.Context;
import android.util.Log;

public class Track {

	public static void start(Context context, int appId, String appKey) {
		Log.d("Track", "start " + appId + " with key " + appKey);
	}
}
