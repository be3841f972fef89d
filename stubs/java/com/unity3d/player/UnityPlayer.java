// Stand-in for Unity's player: an empty view; messages sent to Unity are logged and kept in `messages`.
package com.unity3d.player;

import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UnityPlayer extends FrameLayout {

	public static final List<String> messages = Collections.synchronizedList(new ArrayList<String>());

	public UnityPlayer(Context context) {
		super(context);
	}

	public static void UnitySendMessage(String gameObject, String method, String message) {
		String entry = gameObject + "." + method + "(" + message + ")";
		Log.d("UnityPlayer", entry);
		messages.add(entry);
	}
}
