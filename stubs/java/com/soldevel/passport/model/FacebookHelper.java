// Stand-in for the Facebook helper: no Facebook here; nobody signs in through it and its events are only logged.
package com.soldevel.passport.model;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import java.net.URL;

public class FacebookHelper {

	private static final String TAG = "FacebookHelper";

	private static FacebookHelper m_obj = null;

	public interface FacebookInviteListener {
		void onFinish(boolean canSend);
	}

	public static synchronized FacebookHelper model() {
		if (m_obj == null) {
			m_obj = new FacebookHelper();
		}
		return m_obj;
	}

	public static void MyFriends(String fbid) {
		Log.d(TAG, "MyFriends of " + fbid + ": Facebook is not available");
	}

	public void activateApp(Context context, String appId) {
		Log.d(TAG, "activateApp " + appId);
	}

	public void completedRegistration(Activity activity) {
		Log.d(TAG, "completedRegistration");
	}

	public void doLogin(Activity activity) {
		Log.d(TAG, "Facebook is not available");
	}

	public void evtCompletedTutorial(Activity activity) {
		Log.d(TAG, "evtCompletedTutorial");
	}

	public void evtUnlockedAchievement(Activity activity) {
		Log.d(TAG, "evtUnlockedAchievement");
	}

	public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		return false;
	}

	public void onCreate(Activity activity, Bundle savedInstanceState) {
	}

	public void onStart() {
	}

	public void onStop() {
	}

	public void showShare(Activity activity, String msg, String feedText, URL url, String svrId) {
		Log.d(TAG, "showShare on server " + svrId + ": " + msg + " / " + feedText + " " + url);
	}

	public void signOut() {
	}

	public void trackAccount(Activity activity, String userName, Integer level) {
		Log.d(TAG, "trackAccount " + userName + " level " + level);
	}
}
