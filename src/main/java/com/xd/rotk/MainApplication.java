/*
 * Logs on creation, and on low memory sends ReceiveMemoryWarning with an empty argument to the
 * Unity object XCodeMsgManager.
 */
package com.xd.rotk;

import android.app.Application;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

public class MainApplication extends Application{
	@Override
	public void onCreate() {
		
		
		super.onCreate();
		Log.e("MainApplication", "MainApplication onCreate");
	}
	
	@Override
	public void onLowMemory() {
		super.onLowMemory();
		UnityPlayer.UnitySendMessage("XCodeMsgManager", "ReceiveMemoryWarning", "");
	}
	
}
