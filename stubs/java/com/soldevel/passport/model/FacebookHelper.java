// Stand-in for the Facebook helper: no Facebook here. It answers as Facebook would: one identity per device signs in
// (a new access token each time) and is handed on to the passport, a share goes out, app events are only logged.
package com.soldevel.passport.model;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import java.net.URL;
import java.util.UUID;

public class FacebookHelper {

	private static final String TAG = "FacebookHelper";

	private static FacebookHelper m_obj = null;

	/** The Facebook user of this device: an id made once, as Facebook ids, decimal digits. */
	private static final String USER_ID = String.valueOf(100000000000000L + (long) (Math.random() * 900000000000000L));

	private static String m_access_token = "";

	public interface FacebookInviteListener {
		void onFinish(boolean canSend);
	}

	public static synchronized FacebookHelper model() {
		if (m_obj == null) {
			m_obj = new FacebookHelper();
		}
		return m_obj;
	}

	/** Hands the user's friends who play the game (none here) on to the friend reward. */
	public static void MyFriends(String fbid) {
		Log.d(TAG, "MyFriends of " + fbid + ": none");
		CometPassport.model().rewardForFriends("", m_access_token, fbid);
	}

	public void activateApp(Context context, String appId) {
		Log.d(TAG, "activateApp " + appId);
	}

	public void completedRegistration(Activity activity) {
		Log.d(TAG, "completedRegistration");
	}

	/** The user signs in to Facebook; a guest's binding or the passport's Facebook sign-in follows. */
	public void doLogin(Activity activity) {
		m_access_token = UUID.randomUUID().toString().replace("-", "");
		Log.d(TAG, "doLogin " + USER_ID);
		if (PassportHelper.model(activity).m_facebook_bind) {
			PassportHelper.model(activity).m_facebook_bind = false;
			CometPassport.model().guestBindFB(USER_ID);
		} else {
			CometPassport.model().signWithFbid(USER_ID, m_access_token, activity);
		}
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
		CometPassport.model().doneShare(svrId);
	}

	public void signOut() {
	}

	public void trackAccount(Activity activity, String userName, Integer level) {
		Log.d(TAG, "trackAccount " + userName + " level " + level);
	}
}
