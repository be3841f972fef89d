// Stand-in for the Tyrantdb game tracker: only logs what it is given.
package com.xindong.tyrantdb;

import android.app.Activity;
import android.util.Log;

public class TyrantdbGameTracker {

	public enum TGTUserType {
		TGTTypeRegistered
	}

	public enum TGTUserSex {
		TGTSexMale, TGTSexFemale, TGTSexUnknown
	}

	public static void init(Activity activity, String appId, String channel, String version) {
		Log.d("TyrantdbGameTracker", "init " + appId + " channel " + channel + " version " + version);
	}

	public static void setUser(String userId, TGTUserType type, TGTUserSex sex, int age, String name) {
		Log.d("TyrantdbGameTracker", "setUser " + userId + " " + type + " " + sex + " " + age + " " + name);
	}

	public static void setServer(String server) {
		Log.d("TyrantdbGameTracker", "setServer " + server);
	}

	public static void setLevel(Integer level) {
		Log.d("TyrantdbGameTracker", "setLevel " + level);
	}
}
