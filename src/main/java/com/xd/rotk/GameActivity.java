/*
 * Hosts the Unity native player and connects it to the account layer. Two native libraries load
 * when the class initializes. onCreate then caps the music volume, builds an AccountCenter around
 * mainHandler and registers it with AccountCenterBase, whose singleton receives every lifecycle
 * event and activity result. Account code posts numbered messages to mainHandler to switch
 * accounts, show the exit dialog, log in or out, jump to an update page, share or restore
 * fullscreen. Immersive fullscreen is reapplied on focus change, on restart and two seconds after
 * any system UI visibility change.
 */
package com.xd.rotk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import com.talrivel.accountkit.AccountCenter;
import com.talrivel.accountkit.AccountCenterBase;
import com.soldevel.passport.sdk.SDKTxwyPassportEx;

import java.util.List;

import org.json.JSONObject;

/**
 * Wrapper for native activity
 */
@SuppressLint("NewApi")
@SuppressWarnings("deprecation")
public class GameActivity extends UnityPlayerNativeActivity {

	public static String TAG;

	/**
	 * Values of Message.what handled by mainHandler; 9000 is posted only by delayChangeFullScreen.
	 */
	public final static int Handler_KeyBack = 1000;
	public final static int Handler_SwithAccount = 1001;
	public final static int Handler_SetFullScreen = 1002;
	public final static int Handler_Login = 1003;
	public final static int Handler_JumpToUpdate = 1004;
	public final static int Handler_Logout = 1005;

	public final static int Handler_DelayFullScreen = 9000;
	public final static int Handler_Share = 1010;// 分享
	
	

	private Activity activity;

	static {
		// Runs once, when the class is first initialized and before any instance exists, so the
		// libraries are loaded before onCreate.
		System.loadLibrary("mono");
		System.loadLibrary("xdh");
	}

	/**
	 * Created in a field initializer, so it is bound to the looper of the thread that constructs
	 * the activity. The callback returns false for every code, so the Handler's own handleMessage
	 * also runs.
	 */
	Handler mainHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case Handler_SwithAccount:
				accountCenter.swithAccount();
				break;
			case Handler_KeyBack: {
				accountCenter.showExitDialog();
			}
				break;

			case Handler_SetFullScreen: {
				setFullScreen();
			}
				break;

			case Handler_DelayFullScreen: {
				setFullScreen();
			}
				break;
			case Handler_Login: {
				accountCenter.login("");
			}
				break;

			case Handler_JumpToUpdate:
				// The sender must put a JSONObject with scheme and url keys in msg.obj.
				JSONObject jobj = (JSONObject) msg.obj;
				jumpToTAPTAP(jobj);
				break;
			case Handler_Logout:
				accountCenter.logout();
				break;
			case Handler_Share: {
				shareToApp(msg.obj);
			}
				break;

			default:
				break;
			}
			return false;
		}
	});

	/**
	 * Each call starts its own thread, which sleeps delayTime ms and then posts
	 * Handler_DelayFullScreen so the window change runs on the handler's thread; obj is passed
	 * along, but the handler ignores it.
	 */
	public void delayChangeFullScreen(final Object obj, final int delayTime) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(delayTime);
					Message msg = new Message();
					msg.obj = obj;
					msg.what = Handler_DelayFullScreen;
					mainHandler.sendMessage(msg);

				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}).start();
	}

	public AccountCenter accountCenter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		activity = this;

		setVolume();

		// The same instance goes into both the static slot and the field, and both are set before
		// AccountCenterBase.getInstance() is first called here.
		AccountCenter account = new AccountCenter(this, mainHandler);
		AccountCenterBase.accountCenter = account;
		accountCenter = account;

		AccountCenterBase.getInstance().onCreate();

		View decorView = getWindow().getDecorView();
		// When the bars reappear, for example after a swipe, fullscreen is reapplied 2000 ms
		// later.
		decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
			@Override
			public void onSystemUiVisibilityChange(int visibility) {
				delayChangeFullScreen(null, 2000);
			}
		});

	}

	@Override
	protected void onNewIntent(Intent intent) {

		AccountCenterBase.getInstance().onNewIntent(intent);
		super.onNewIntent(intent);
	}

	@Override
	protected void onPause() {
		super.onPause();
		AccountCenterBase.getInstance().onPause();

	}

	@Override
	protected void onResume() {
		super.onResume();
		AccountCenterBase.getInstance().onResume();
	}

	@Override
	protected void onRestart() {
		AccountCenterBase.getInstance().onRestart();
		super.onRestart();
		setFullScreen();

	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		setFullScreen();

	}

	void setFullScreen() {
		
		// The immersive flags need API 19, so on older versions this does nothing. With the sticky
		// flag, a swipe shows the bars only briefly.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			View decorView = getWindow().getDecorView();
			// Hide the status bar.
			int uiOptions =  View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
					| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_FULLSCREEN;
			decorView.setSystemUiVisibility(uiOptions);
		}
	
		

	}

	protected void onStop() {
		AccountCenterBase.getInstance().onStop();
		super.onStop();
	}

	@Override
	protected void onStart() {
		AccountCenterBase.getInstance().onStart();
		super.onStart();

	}

	@Override
	protected void onDestroy() {
		AccountCenterBase.getInstance().onDestroy();
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The passport SDK sees the result first, and super runs only when the SDK returns false;
		// the account center receives every result either way.
		if (!SDKTxwyPassportEx.handleActivityResult(requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		}

		AccountCenterBase.getInstance().onActivityResult(requestCode, resultCode, data);
	}

	// Caps the music volume at half of its maximum
	private void setVolume() {

		// Integer division sets the cap. With a maximum of 15 the cap is 7, so a current volume of
		// 10 is lowered to 7 with the volume UI shown, and a volume of 7 or less is left alone.
		AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// 得到当前音量

		if (am.getStreamVolume(AudioManager.STREAM_MUSIC) > am.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 2) {
			am.setStreamVolume(AudioManager.STREAM_MUSIC, am.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 2,
					AudioManager.FLAG_SHOW_UI);
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * True when at least one activity can handle the intent.
	 */
	public boolean hasApplication(Intent intent) {
		PackageManager packageManager = getPackageManager();
		List<ResolveInfo> list = packageManager.queryIntentActivities(intent, 0);
		return list.size() > 0;
	}
	
	/**
	 * Opens the scheme URI if an activity resolves it and otherwise views the url. A missing key
	 * or an unhandled URL throws, and the exception is caught and printed.
	 */
	public void jumpToTAPTAP(JSONObject jobj) {

		try {
			String taptapscheme = jobj.getString("scheme");
			String url = jobj.getString("url");
			
			Intent intent = new Intent();
			Uri data = Uri.parse(taptapscheme);
			intent.setData(data);
			if (hasApplication(intent)) {
				startActivity(intent);
			} else {
				Uri uri = Uri.parse(url);
				Intent it = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(it);
			}
		
		
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	
	/**
	 * obj is ignored; the user sees only a titled dialog whose single button dismisses it.
	 */
	public void shareToApp(Object obj)
	{
		Log.e("JXShare", "JXShare shareToApp");

		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		 
		builder.setPositiveButton("確定", new DialogInterface.OnClickListener() {             // 監聽器2 （匿名建構）
			
		              public void onClick(DialogInterface dialog, int which) {
		            	  dialog.dismiss();
		              }
		          }).setTitle("暫未開放").create();
		 
		builder.show();					  
		
	}
		
}
