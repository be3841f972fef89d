/*
 * Acts as the SDK's central passport controller. It signs and sends account, payment, social and
 * advertising requests to the passport servers, then turns their JSON replies into shared login
 * state and SDK callbacks. Most public methods copy appid, appkey, fuid and uid out of the
 * PassportHelper singleton. They build a form body on a worker thread with getSig, and often
 * setPost, post it through HttpHelper, and return to the UI thread with runOnUiThread. The network
 * sign-in methods hand their replies to processSignin, which checks the reply signature, stores
 * the account in PassportHelper and CometPreferences, and finishes through alertDialog,
 * loginCallback and loginSuccess. setAppInfo must run first, because it fills the appid, appkey,
 * fuid and language that everything else reads, and it then starts init.
 */
package com.soldevel.passport.model;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.Toast;
import com.applovin.adview.AppLovinInterstitialAd;
import com.applovin.sdk.AppLovinSdk;
import com.appsflyer.AppsFlyerLib;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.metaps.analytics.Analytics;
import com.metaps.common.Metaps;
import com.soldevel.passport.model.billing.SkuDetails;
import com.soldevel.passport.sdk.SDKTxwyPassport;
import com.soldevel.passport.sdk.SDKTxwyPassportEx;
import com.soldevel.passport.sdk.SDKTxwyPassportInfo;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;
import com.xindong.tyrantdb.TyrantdbGameTracker;
import it.partytrack.sdk.Track;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CometPassport extends Activity {
	
    /**
     * Sent as the sdkver value in ad, invite and reward queries and logged by setAppInfo. It is a
     * date-time string, not a number, so servers that read it get text.
     */
    public static String SDK_Ver = "2017-4-21 13:00:00";
	
	/**
	 * Singleton handed out by model(). Static helpers and instance methods both reach the shared
	 * instance through model(), and its runOnUiThread is used to deliver worker-thread replies.
	 */
	private static CometPassport m_obj = null;

	// time (seconds) of the last Facebook sign-in request, used to throttle repeated calls
	private static long lastPost = 0;
	public static long lastClick = 0;
	public static boolean testMode = false;

	/**
	 * Creates the instance on the first call and returns that same instance on every later call.
	 */
	public static CometPassport model() {
		if (m_obj != null) {
			return m_obj;
		} else {
			m_obj = new CometPassport();
			return m_obj;
		}
	}
	
    /**
     * Profile type of the sign-in in flight: "", "guest", "fb", "google", "qq", "weixin" or
     * "bindfb". Each sign-in method sets it before starting its thread. The UI-thread callback
     * reads the field when the reply arrives rather than capturing it when the request starts, and
     * processSignin branches on the value it sees then.
     */
    private String m_prof_type;

    /**
     * Schedules pendingIntent at the current wall-clock time plus nextRunTime milliseconds, using
     * RTC_WAKEUP so a sleeping device wakes. runMode "Once" sets a single alarm. Any other value
     * sets an alarm that repeats every interval ms. An interval under 10 000 ms returns without
     * scheduling anything, even in "Once" mode where the interval is otherwise unused. For
     * example, a 5000 ms reply duration from checkReply schedules no reply polling at all.
     */
    public static void TxwyAlarmService(Context ctx, long nextRunTime,
                                        String runMode, long interval, PendingIntent pendingIntent){
        if(interval < 10*1000)
            return;
        AlarmManager alarmManager = (AlarmManager)ctx.getSystemService(ALARM_SERVICE);
        Calendar mCal = Calendar.getInstance();
        Log.d("TxwyAlarmService 初始化定时器:延迟", String.valueOf(nextRunTime));
        Log.d("TxwyAlarmService 初始化定时器:间隔", String.valueOf(interval));
        Log.d("TxwyAlarmService 初始化定时器:类型", runMode);
        if(runMode.equals("Once")){
            // nextRunTime is a delay, so it is added to the current time in ms. The 180 000 ms
            // from checkReply fires three minutes from now, and pushNotify's 7 200 000 ms fires
            // two hours from now.
            alarmManager.set(AlarmManager.RTC_WAKEUP, nextRunTime+mCal.getTimeInMillis(), pendingIntent);
        }
        else{
            // A repeating alarm keeps firing every interval until TxwyAlarmCancel is called with a
            // matching PendingIntent, as signOut does for the reply alarm.
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, nextRunTime+mCal.getTimeInMillis(), interval,pendingIntent);
        }
    }

    /**
     * Cancels any alarm whose PendingIntent matches this one. A match depends on request code and
     * intent target, not on extras. signOut therefore rebuilds the reply and ad intents with codes
     * 2 and 3 and the same receiver to cancel them.
     */
    public static void TxwyAlarmCancel(Context ctx, PendingIntent pendingIntent){
        AlarmManager alarmManager = (AlarmManager)ctx.getSystemService(ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);
    }

    /**
     * Final step of a sign-in that passed the signature check, driven by the update_code that
     * processSignin just stored. Code 0 completes the login at once. Code 1 shows a non-cancelable
     * dialog whose two buttons both complete the login, and confirm also opens the update page.
     * Code 2 offers only a confirm button that opens the page, so loginCallback and loginSuccess
     * never run for that reply. Any other code matches no branch, so nothing is shown or reported.
     */
    private void alertDialog(final Activity ctx, int code, final String message) {
        if ( PassportHelper.model(ctx).m_update_code == 0 ) { //没有版本更新， 登录成功
            model().loginCallback(ctx);
            model().loginSuccess(ctx, message);
        } else if ( PassportHelper.model(ctx).m_update_code == 1 ) { //有版本更新， 可以不更新
            new AlertDialog.Builder(ctx)
                    .setTitle(ctx.getString(getIdentifier("MESSAGE_UPDATE_VERSION", "string")))
                    .setMessage(PassportHelper.model(ctx).m_update_msg)
                    .setCancelable(false)
                    .setPositiveButton(ctx.getString(getIdentifier("MESSAGE_UPDATE_CONFIRM", "string")), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // For an optional update, the update page is opened and then the login
                            // still completes, in the same order as the cancel button: delegate
                            // first, then the welcome notice and trackers.
                            startBrowser(ctx, Uri.parse(PassportHelper.model(ctx).m_update_url));
                            model().loginCallback(ctx);
                            model().loginSuccess(ctx, message);
                        }
                    })
                    .setNegativeButton(ctx.getString(getIdentifier("MESSAGE_UPDATE_CANCEL", "string")), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            model().loginCallback(ctx);
                            model().loginSuccess(ctx, message);
                        }
                    })
                    .show();
        } else if ( PassportHelper.model(ctx).m_update_code == 2 ) { //有版本更新， 必须强制更新
            new AlertDialog.Builder(ctx)
                    .setTitle(ctx.getString(getIdentifier("MESSAGE_UPDATE_VERSION", "string")))
                    .setMessage(PassportHelper.model(ctx).m_update_msg)
                    .setCancelable(false)
                    .setPositiveButton(ctx.getString(getIdentifier("MESSAGE_UPDATE_CONFIRM", "string")), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The mandatory-update dialog has no negative button and is not
                            // cancelable, so the only action is opening the update URL; the game
                            // never receives txwyDidPassport for this login.
                            startBrowser(ctx, Uri.parse(PassportHelper.model(ctx).m_update_url));
                        }
                    })
                    .show();
        }
    }

    /**
     * Schedules a one-off "CheckApp" alarm for the first entry of PassportHelper.m_checks, delayed
     * by that entry's seconds times 1000. If the first entry's link equals the saved check URL it
     * is dropped, so the next entry is used. An entry without seconds, an array emptied by the
     * removal, or any JSON error ends the method with no alarm. With [{link:A,seconds:30}] and A
     * saved, A is removed and getJSONObject(0) throws, so nothing is scheduled. The lint
     * suppression covers JSONArray.remove, which only exists from API 19.
     */
    @SuppressLint("NewApi")
    public static void broadcast(Activity ctx) {
        int seconds = 0;
        try {
            if (PassportHelper.model(ctx).m_checks.getJSONObject(0).has("link") &&
                    PassportHelper.model(ctx).m_checks.getJSONObject(0).getString("link")
                            .equals(CometPreferences.getCheckUrl())) {
                // Removing the entry changes the shared array itself, so the next call sees the
                // shorter list and moves on to the following check.
                PassportHelper.model(ctx).m_checks.remove(0);
            }
            if (!PassportHelper.model(ctx).m_checks.getJSONObject(0).has("seconds"))
                return;
            seconds = PassportHelper.model(ctx).m_checks.getJSONObject(0).getInt("seconds");
        }catch (JSONException e) {
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("FLAG","CheckApp");
        intent.setClass(ctx,TxwyBroadcastReceiver.class);
        // Request code 4 keeps this alarm apart from the reply (2) and ad (3) alarms. With flag 0,
        // an existing matching PendingIntent is reused, and its FLAG extra is the same "CheckApp"
        // value.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(ctx, 4, intent, 0);
        // The 10 000 ms interval is unused for a "Once" alarm but meets TxwyAlarmService's
        // minimum; without it the check alarm would never be set.
        TxwyAlarmService(ctx, seconds * 1000, "Once", 10 * 1000, pendingIntent);
    }

    /**
     * Derives a 10-character binding token from the MD5 hex of uid with a fixed suffix: characters
     * 3 through 12 of the 32-character digest. processSignin saves calcBind(sid) with the account,
     * and verifyPassword compares calcBind of the saved bind with a password, so both uses depend
     * on this exact slice.
     */
    public static String calcBind(String uid) {
        String md5 = CometPassport.md5(String.format(Locale.CHINESE,"%ssdJrdf", uid));
        return md5.substring(3, 13);
    }

    /**
     * Sends one Google Analytics event with category, action and label under the screen name
     * "txwy". quantity is not part of the hit. The tracker is created fresh from the game's
     * tracking id on every call, so an empty id from getGaTrackingId still yields a tracker.
     */
    public static void gaTracker(String category, String name, String item, Long quantity) {
        String trackingId = getGaTrackingId(PassportHelper.model(CometOptions.appActivity).m_appid);
        Tracker mTracker = GoogleAnalytics.getInstance(CometOptions.appActivity).newTracker(trackingId);
        mTracker.setScreenName("txwy");
        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory(category)
                .setAction(name)
                .setLabel(item)
                .build());
    }
    
    /**
     * Prefers the per-game tracking id from GameInfo and falls back to the ga_trackingId string
     * resource. When that resource is missing, getIdentifier returns 0, getString throws, the
     * exception is swallowed, and "" comes back.
     */
    public static String getGaTrackingId(String appid) {
    	String gameTrackingId = GameInfo.getGaTrackingId(appid);
    	String trackingId = "";
    	if(gameTrackingId.length() > 0)
    		trackingId = gameTrackingId;
    	else
    		try {
    			trackingId = CometOptions.appActivity.getString(model().getIdentifier("ga_trackingId", "string"));
    		} catch (Exception exc) {
    		}
    	return trackingId;
    }
    
    
    /**
     * Returns the Base64 SHA-1 digest of the app's signing certificate, the key-hash form that
     * Facebook login checks, or "" when the package lookup or digest fails. The loop returns
     * during its first pass, so only the first signature is ever hashed. Base64.DEFAULT appends a
     * newline, which trim removes.
     */
    public static final String getHashKey(Activity activity) {
      try {
          Log.i("bundleID", activity.getPackageName());
          PackageInfo info = activity.getPackageManager().getPackageInfo(activity.getPackageName(), PackageManager.GET_SIGNATURES);
          
          for (int i = 0; i < info.signatures.length; i++) {
              Signature signature = info.signatures[i];
              MessageDigest md = MessageDigest.getInstance("SHA");
              md.update(signature.toByteArray());
              String hashKey = Base64.encodeToString(md.digest(), Base64.DEFAULT).trim();
              return hashKey;
          }
      } catch (NameNotFoundException e) {
          Log.e("facebook", e.getLocalizedMessage());
      } catch (NoSuchAlgorithmException e) {
          Log.e("facebook", e.getLocalizedMessage());
      }
      return "";
    }

    /**
     * Returns the telephony device id, or "" on any exception, such as a missing phone-state
     * permission or no telephony service. getDeviceId itself may return null, and urlencode later
     * turns that null into "".
     */
    public static String getIMEI(Activity activity) {
        String datainfo = "";
        try {
            TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
            datainfo = tm.getDeviceId();
        } catch (Exception e) {
            datainfo = "";
        }
        return datainfo;
    }

    /**
     * Resolves a resource id by name and type in the host app's package through
     * CometOptions.appActivity, not through the activity a caller passes in. It returns 0 for a
     * missing name, and getString(0) then throws Resources.NotFoundException, which most callers
     * here do not catch.
     */
    private int getIdentifier(String name, String type) {
        Resources rs = CometOptions.appActivity.getApplicationContext().getResources();
        return rs.getIdentifier(name, type, CometOptions.appActivity.getPackageName());
    }
    
    /**
     * Returns the Wi-Fi MAC address, or the constant 02:00:00:00:00:00 when WifiManager or its
     * connection info fails. On Android 6 and later, getMacAddress itself returns that same
     * constant to apps, so every request then carries one fixed value.
     */
    public static String getLocalMacAddress(Activity activity) {
         String mac = "02:00:00:00:00:00"; 
        try {
            WifiManager wifi = (WifiManager)activity.getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifi.getConnectionInfo();
            mac = info.getMacAddress();
        } catch (Exception e) {
            mac = "02:00:00:00:00:00";
        }
        return mac;
    };
    
    /**
     * Builds the expected main expansion-file path <storage
     * root>/Android/obb/main.<versionCode>.<package>.obb. versionCode 12 with package a.b.game
     * gives .../Android/obb/main.12.a.b.game.obb. Each new build looks for its own file, and with
     * no mounted storage the path begins with "null".
     */
    public static String getObb(Activity activity) {
        String sdPath = CometPassport.getSDPath();
        int nVer = CometPassport.getVersionCode(activity);
        String obb = String.format(Locale.CHINESE,"%s/Android/obb/main.%s.%s.obb", 
        		sdPath, String.valueOf(nVer), activity.getPackageName());
        Log.d("getObb", obb);
        return obb;
    }
    
    /**
     * Returns the external storage root only when its state is exactly MEDIA_MOUNTED. Read-only
     * mounts, removed media and absent storage all yield null.
     */
    public static String getSDPath() { 
        File sdDir = null; 
        boolean sdCardExist = Environment.getExternalStorageState()   
                            .equals(Environment.MEDIA_MOUNTED);   //判断sd卡是否存在 
        if   (sdCardExist)   
        {                               
          sdDir = Environment.getExternalStorageDirectory();   //获取根目录 
       }   
        if (sdDir != null)
        	return sdDir.toString();
        else 
        	return null;
      }
    
    /**
     * Builds the request signature used by almost every API call: HMAC-SHA1 over the URL-encoded
     * text appid=..&time=.., with &ver=.. added when CometOptions.version is not 0. The result is
     * Base64-encoded and then URL-encoded again, so it can go straight into a form body. Version 0
     * uses the raw appkey as the HMAC key. Any encoding, key or algorithm failure prints a trace
     * and yields "", which callers still send.
     */
    private static String getSig(long nTime, String appid, String appkey) {
        if (CometOptions.version == 0) {
            // For appid 123 and time 1500000000, the signed text is appid=123&time=1500000000. It
            // is URL-encoded to appid%3D123%26time%3D1500000000 before hashing, so the server must
            // hash the encoded form, not the plain one.
            String salt = String.format(Locale.CHINESE, "appid=%s&time=%d", appid, nTime);
            try {
                salt = URLEncoder.encode(salt, "UTF-8");
                SecretKeySpec signingKey = new SecretKeySpec(appkey.getBytes("UTF-8"), "HmacSHA1");
                Mac mac = Mac.getInstance("HmacSHA1");
                mac.init(signingKey);
                // Base64.DEFAULT ends the output with a newline, which trim removes before the
                // final URL encoding. Login-blob builders undo that last step with URLDecoder to
                // put plain Base64 into their JSON.
                salt = Base64.encodeToString(mac.doFinal(salt.getBytes("UTF-8")), Base64.DEFAULT).trim();
                return URLEncoder.encode(salt, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (InvalidKeyException e) {
                e.printStackTrace();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
            return "";
        } else {
            // The version number is part of the signed text in this branch, so the ver parameter
            // sent beside the signature must equal CometOptions.version or the server's check
            // fails.
            String salt = String.format(Locale.CHINESE, "appid=%s&time=%d&ver=%d", appid, nTime, CometOptions.version);
            try {
                salt = URLEncoder.encode(salt, "UTF-8");
                // In versioned mode the HMAC key is derived: the MD5 hex of the MD5 hex of appkey
                // with a fixed suffix appended. Both sides must derive the same 32-character key.
                appkey = md5(md5(appkey) + "dGjrdfdd");
                SecretKeySpec signingKey = new SecretKeySpec(appkey.getBytes("UTF-8"), "HmacSHA1");
                Mac mac = Mac.getInstance("HmacSHA1");
                mac.init(signingKey);
                salt = Base64.encodeToString(mac.doFinal(salt.getBytes("UTF-8")), Base64.DEFAULT).trim();
                return URLEncoder.encode(salt, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (InvalidKeyException e) {
                e.printStackTrace();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
            return "";
        }
	}

    /**
     * Second signature for ad exchange: the MD5 hex of the six concatenated values, then the MD5
     * hex of that digest followed by uname, time and a fixed suffix. adExchange fills the slots in
     * order with order id, time, uid, username, server id and points, so the server must
     * concatenate in that same order.
     */
    private static String getSign2(String uname, long time, String pwd, String code, String client, String device) {
        String sign = String.format(Locale.CHINESE, "%s%d%s%s%s%s", uname, time, pwd, code, client, device);
        return md5(String.format(Locale.CHINESE, "%s%s%s%s", md5(sign), uname, time, "xggjGkiesdf"));
    }
    
    /**
     * Returns the manifest versionName, or "" if the package lookup fails. setPost sends it as
     * appver.
     */
    public static String getVersion(Activity activity) {
        String versionName = "";  
        try {  
             PackageManager packageManager = activity.getPackageManager();  
             PackageInfo packageInfo = packageManager.getPackageInfo(activity.getPackageName(), 0); 
             versionName = packageInfo.versionName;  
        } catch (NameNotFoundException e) {  
             e.printStackTrace();  
        }
        return versionName;
    }
    
    /**
     * Returns the manifest versionCode, or 0 when the lookup fails. setPost sends it as
     * buildnumber, and getObb puts it in the expansion-file name.
     */
    public static int getVersionCode(Activity activity) {
        int versionCode = 0;  
        try {  
             PackageManager packageManager = activity.getPackageManager();  
             PackageInfo packageInfo = packageManager.getPackageInfo(activity.getPackageName(), 0);
             versionCode = packageInfo.versionCode;  
        } catch (NameNotFoundException e) {  
             e.printStackTrace();  
        }
       return versionCode;
    } 
    
    /**
     * Reminds a player who logged in as guest to bind a real account. It acts only when the saved
     * auto-login type is "guest" and the current time in seconds is more than 1 past the value
     * from getPayUser. For example, a stored 1500000000 and a current 1500000005 give a gap of 5,
     * so the dialog shows. The marker is cleared first, so the reminder appears once. The
     * deprecation suppression covers the THEME_DEVICE_DEFAULT_LIGHT constant.
     */
    @SuppressWarnings("deprecation")
    private void guestAlert(final Activity ctx) { 
		if(CometPreferences.getAutoLogin().equals("guest")){
			long timestamp_a = CometPreferences.getPayUser();
	    	Log.e("timestamp", timestamp_a+"");
			long now_timestamp = (System.currentTimeMillis())/1000;
			Log.e("now_timestamp", now_timestamp+"");
			if(now_timestamp-timestamp_a>1){
				CometPreferences.saveAutoLogin("");
				new AlertDialog.Builder(ctx, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
				.setTitle(ctx.getString(getIdentifier("GUEST_FIRST_LOGON_INFO", "string")))
				.setMessage(ctx.getString(getIdentifier("GUEST_FIRST_LOGON_TEXT", "string")))
				.setCancelable(false)
				.setPositiveButton(ctx.getString(getIdentifier("GUEST_BIND_ACCOUNT", "string")), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The bind button opens the user center with an empty server id and the
						// current username as the nickname.
						SDKTxwyPassport.userCenter(ctx, "", PassportHelper.model(ctx).m_uname, "");
					}
				})
				.setNegativeButton(ctx.getString(getIdentifier("GUEST_FIRST_LOGON_CANEL", "string")), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				})
				.show();
				}
		} 
	}
    
    // 检查应用程序是否在后台
    public static boolean isApplicationBroughtToBackground(final Context context) {
        // Reads the hidden RunningAppProcessInfo.processState field by reflection. It returns true
        // at the first process with importance at or above foreground, an unknown importance
        // reason and state value 2, whose first package is not this app. Any failure also counts
        // as background, such as the field being absent or getRunningAppProcesses returning null.
        // When this app is the only such process, or none match, it returns false.
        try {
            Field field = ActivityManager.RunningAppProcessInfo.class.getDeclaredField("processState"); 
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> tasks = am.getRunningAppProcesses();
            for (ActivityManager.RunningAppProcessInfo runningAppProcessInfo : tasks) {
                if (runningAppProcessInfo.importance <= ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND && runningAppProcessInfo.importanceReasonCode == ActivityManager.RunningAppProcessInfo.REASON_UNKNOWN) {
                    int state = field.getInt(runningAppProcessInfo);
                    if (state == 2) {
                        String tempName = runningAppProcessInfo.pkgList[0];
                        if(!tempName.equals(context.getPackageName()))
                        {
                            Log.d("isApplicationBroughtToBackground :后台", "isApplicationBroughtToBackground" + tempName);
                            return true;
                        }
                    }
                }
            }
        } catch (Exception e) {
            Log.d("isApplicationBroughtToBackground:后台", "isApplicationBroughtToBackground Exception");
            return true;
        }
        Log.d("isApplicationBroughtToBackground:前台", "isApplicationBroughtToBackground 1");
        return false;
    }
    
    /**
     * Returns true when PackageManager resolves packageName. GET_ACTIVITIES only enlarges the info
     * returned, and that info is discarded.
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        final PackageManager pm = context.getPackageManager();
        try {
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
        } catch (NameNotFoundException e) {
            return false;
        }
        return true;
    }
    
    /**
     * Uses the keyguard's restricted-input state as the lock signal. This is true while the
     * keyguard is showing, whether or not a secure lock is set.
     */
    public static final boolean isScreenLocked(Context c) {
        KeyguardManager mKeyguardManager = (KeyguardManager) c.getSystemService(Context.KEYGUARD_SERVICE);
        return mKeyguardManager.inKeyguardRestrictedInputMode();
    }
	
    /**
     * Completes a sign-in. It finishes the registration, splash and main login activities that
     * CometOptions still holds and shows a welcome or server message. It then reports the login to
     * Advertise, TyrantDB, Facebook and AppsFlyer for the games configured for them. Last, it
     * starts Advertise.tapjoyOnCreate and asks GooglePromo for pending exchange products. It is
     * reached from alertDialog after a fresh login and from the cached branch of showSignIn.
     */
    private void loginSuccess(final Activity ctx, final String message) {
    	if(CometOptions.regActivity != null) {
    		CometOptions.regActivity.finish();
    	}
    	if(CometOptions.splashActivity != null) {
    		CometOptions.splashActivity.finish();
    	}
    	if(CometOptions.mainActivity != null) {
    		CometOptions.mainActivity.finish();
    	}
    	if(CometOptions.xdMainActivity != null) {
    		CometOptions.xdMainActivity.finish();
    	}
    	
    	// The notice is posted to the UI thread. For isXindong games with an xd_uname, the welcome
    	// names that account. Otherwise a non-empty server message other than "OK" is shown as is.
    	// Failing both, MSG_WELCOME is formatted with the passport username.
    	ctx.runOnUiThread(new Runnable() {
    		 public void run() {
    			 if(GameInfo.isXindong(PassportHelper.model(ctx).m_appid) && !PassportHelper.model(ctx).m_xd_uname.isEmpty()) {
                	NotifyWnd.show(String.format(Locale.CHINESE, CometOptions.appActivity.getString(model().getIdentifier("MSG_WELCOME", "string")), PassportHelper.model(ctx).m_xd_uname));
                } else if( message != null && message.length() != 0 && ! message.equals("OK") )
                	NotifyWnd.show(message);
                else
               	 NotifyWnd.show(String.format(Locale.CHINESE, CometOptions.appActivity.getString(model().getIdentifier("MSG_WELCOME", "string")), PassportHelper.model(ctx).m_uname));
    		 }
    	 });
        // Advertise.active is told of every completed login for this appid, before the per-game
        // tracker checks below.
        Advertise.active(PassportHelper.model(ctx).m_appid);
        
        //tyrantdb
		if(GameInfo.getTyrant(PassportHelper.model(ctx).m_appid).length()>0){
        	// A full Facebook profile is used only when name and gender are set and age is not 0.
        	// Any gender other than "male" is recorded as female. Without a profile, the user is
        	// registered with unknown sex, age 0 and the passport username.
        	if(PassportHelper.model(ctx).m_fb_name != null && PassportHelper.model(ctx).m_fb_gender != null && PassportHelper.model(ctx).m_fb_age != 0){
                if(PassportHelper.model(ctx).m_fb_gender.equals("male")){
                	TyrantdbGameTracker.setUser(PassportHelper.model(ctx).m_uid,TyrantdbGameTracker.TGTUserType.TGTTypeRegistered,TyrantdbGameTracker.TGTUserSex.TGTSexMale,PassportHelper.model(ctx).m_fb_age,PassportHelper.model(ctx).m_fb_name);
                }else{
                	TyrantdbGameTracker.setUser(PassportHelper.model(ctx).m_uid,TyrantdbGameTracker.TGTUserType.TGTTypeRegistered,TyrantdbGameTracker.TGTUserSex.TGTSexFemale,PassportHelper.model(ctx).m_fb_age,PassportHelper.model(ctx).m_fb_name);
                }
        	}else{
        		TyrantdbGameTracker.setUser(PassportHelper.model(ctx).m_uid,TyrantdbGameTracker.TGTUserType.TGTTypeRegistered,TyrantdbGameTracker.TGTUserSex.TGTSexUnknown,0,PassportHelper.model(ctx).m_uname);
        	}
        }
        
		FacebookHelper.model().completedRegistration(ctx);
		
		// AppsFlyer registration is reported only for games with an AppsFlyer id, and always with
		// an empty registration method.
		if(GameInfo.getAFId(PassportHelper.model(ctx).m_appid).length()>0){
			Map<String, Object> eventValue = new HashMap<String, Object>();
			eventValue.put("af_registration_method", "");
			AppsFlyerLib.getInstance().trackEvent(ctx, "af_complete_registration", eventValue);
		}
		
		Advertise.tapjoyOnCreate(ctx);
		// Uses GooglePromo's "get" mode. Whatever result string comes back, a PURCHASES_UPDATED
		// broadcast is sent.
		getExchangeProduct(ctx, new SDKTxwyPassport.GetExchangeDelegete() {
			@Override
			public void onGetExchange(String result) {
				Intent i = new Intent("com.android.vending.billing.PURCHASES_UPDATED");
				ctx.sendBroadcast(i);
			}
		});
    }

    /**
     * Returns the lowercase 32-character hex MD5 of the UTF-8 bytes of s. Each byte is masked to
     * 0..255 and padded with a leading 0 below 0x10, so 0x0A becomes "0a" rather than "a" and the
     * length stays fixed. Both checked exceptions are rethrown unchecked, and a null s throws
     * NullPointerException.
     */
    public static String md5 (String s) {
        byte[] hexDigest;
        try {
            hexDigest = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException("Huh, MD5 should be supported?", e);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("Huh, UTF-8 should be supported?", e);
        }
        StringBuilder hexString = new StringBuilder(hexDigest.length * 2);
        for (byte b : hexDigest) {
            if ((b & 0xFF) < 0x10)
                hexString.append("0");
            hexString.append(Integer.toHexString(b & 0xFF));
        }
        return hexString.toString();
    }

    /**
     * Runs the system ping with three packets and a 100-second deadline, since -w takes seconds.
     * It returns true only when the process exits with 0. Output is read to the end before waitFor
     * so the child cannot stall on a full pipe. The process is destroyed in finally on every path.
     */
    public static final boolean ping(String ip){
        String result = null;
        Process p = null;
        try {
            p = Runtime.getRuntime().exec("ping -c 3 -w 100 " + ip);//ping3次
            // 读取ping的内容，可不加。
            InputStream input = p.getInputStream();
            BufferedReader in = new BufferedReader(new InputStreamReader(input));
            StringBuffer stringBuffer = new StringBuffer();
            String content = "";
            while ((content = in.readLine()) != null) {
                stringBuffer.append(content);
            }
            Log.i("TTT", "result content : " + stringBuffer.toString());
            // ping的状态
            int status = p.waitFor();
            if (status == 0) {
                result = "successful~";
                return true;
            } else {
                result = "failed~ cannot reach the IP address";
            }
        } catch (IOException e) {
            result = "failed~ IOException";
        } catch (InterruptedException e) {
            result = "failed~ InterruptedException";
        } finally {
            Log.i("TTT", "result = " + result);
            if (p != null) {
                p.destroy();
            }
        }
        return false;
    }


	/**
	 * Handles every sign-in, bind and ad-exchange reply on the UI thread. It reads ret, msg, sign
	 * and time, and on ret 0 the account fields and optional settings. It then recomputes the
	 * reply signature from tick, the request's own timestamp, and rejects the reply on a mismatch.
	 * Errors go to the bind delegate, dialogs or a notice. A verified success is stored in
	 * PassportHelper, persisted, and handed to alertDialog. The do/while(false) block lets each
	 * case leave with break.
	 */
	private void processSignin(JSONObject json, long tick, String prof_type,
	        String third_id) {
		String uid = "";
		String pid = "";
		String passport = "";
		int third_pay = 0;
		String products = "";
		String pubkey = "";
		int update_code = 0;
		String update_url = "";
		String update_msg = "";
		int third_pay_level = 0;
		int inviter_uid = 0;
		// google play
		int google_thirdpay = 0;
		// facebook id
		long facebookid = 0;
		String access_token = "";
		String msg = "";
		String sid = "";
		String uname = "";
		int web_payment_level = 0;
		String xd_uid = "";
		String xd_uname = "";
		boolean isbindPhone = false;
		// All writes target the PassportHelper of CometOptions.appActivity, not of the activity
		// that started the request.
		Activity app = CometOptions.appActivity;
		int ret = 0;
		String signing = "";
		String str_ret;
		String sign;
		String time;
		try {
			// A missing ret, msg, sign or time throws JSONException and ends in the generic
			// network error. An empty ret counts as success. str_ret keeps the raw text because
			// the signature covers that text, not the parsed number.
			String str = json.get("ret").toString();
			if (str.length() == 0)
				ret = 0;
			else
				ret = Integer.parseInt(str);

			str_ret = str;
			msg = json.get("msg").toString();
			sign = json.get("sign").toString();
			time = json.get("time").toString();

			if (ret == 0) {
				uid = json.get("uid").toString();
				uname = json.get("username").toString();
				if (json.has("sid"))
					sid = json.get("sid").toString();
				pid = json.get("pid").toString();
				passport = json.get("passport").toString();

				// The account stops being a guest only when both pid and passport are non-empty;
				// otherwise m_isGuest keeps whatever the caller set before the request.
				if (pid.length() > 0 && passport.length() > 0)
					PassportHelper.model(app).m_isGuest = false;

				// Numeric fields may come as strings or numbers, so they are parsed from toString.
				// A non-numeric value throws NumberFormatException and aborts the whole reply.
				if (json.has("thirdpay"))
					third_pay = Integer.parseInt(json.get("thirdpay")
					        .toString());
				if (json.has("isBindPhoneNum"))
					isbindPhone = json.getBoolean("isBindPhoneNum");
				if (json.has("thirdpaylevel"))
					third_pay_level = Integer.parseInt(json.get("thirdpaylevel")
							.toString());
				if (json.has("inviter_uid"))
					inviter_uid = Integer.parseInt(json.get("inviter_uid")
							.toString());

				if (json.has("products")) {
					products = json.get("products").toString();
				}

				if (json.has("pubkey"))
					pubkey = json.get("pubkey").toString();
				if (json.has("update_code"))
					update_code = Integer.parseInt(json.get("update_code")
					        .toString());
				if (json.has("update_url"))
					update_url = json.get("update_url").toString();
				if (json.has("update_msg"))
					update_msg = json.get("update_msg").toString();
				// ads
				if (json.has("isadmob"))
					PassportHelper.model(app).is_admob = json.getBoolean("isadmob");
				if (json.has("adnum"))
					PassportHelper.model(app).adnum = json.getInt("adnum");
				if (json.has("addelay"))
					PassportHelper.model(app).ad_delay = json.getInt("addelay");
				if (json.has("adinterval"))
					PassportHelper.model(app).ad_interval = json.getInt("adinterval");
				if (json.has("adunitid"))
					PassportHelper.model(app).ad_unit_id = json.getString("adunitid");

				// These keys use getInt, getLong and getString, which also accept numeric strings.
				// A missing key keeps its default of 0, "" or false.
				if (json.has("google_thirdpay"))
					google_thirdpay = json.getInt("google_thirdpay");

				if (json.has("facebookid"))
					facebookid = json.getLong("facebookid");

				if (json.has("accesstoken"))
					access_token = json.getString("accesstoken");

				if (json.has("web_payment_level"))
					web_payment_level = json.getInt("web_payment_level");

				if (json.has("xd_uid"))
					xd_uid = json.getString("xd_uid");
				if (json.has("xd_uname"))
					xd_uname = json.getString("xd_uname");
			}
		} catch (NumberFormatException e) {
			// A bad number hides the wait indicator and shows the same network error as malformed
			// JSON. Nothing has been written to shared state except fields set directly above,
			// such as m_isGuest and the ad settings.
			e.printStackTrace();
			NotifyWnd.hideWait();
			NotifyWnd.show(CometOptions.appActivity.getString(getIdentifier(
			        "ERROR_NETWORD_FAILED", "string")));
			return;
		} catch (JSONException e) {
			NotifyWnd.hideWait();
			NotifyWnd.show(CometOptions.appActivity.getString(getIdentifier(
			        "ERROR_NETWORD_FAILED", "string")));
			e.printStackTrace();
			return;
		}

		String signresult;
		// The wait indicator is hidden before the signature check, so every later branch,
		// including the dialogs, runs with it gone.
		NotifyWnd.hideWait();
		// The signed text grows with CometOptions.version. Version 1 puts tick before time, ret,
		// uid and uname, and version 2 also appends pid and passport. Any other version, including
		// 0, signs only time, ret, uid and uname. For version 1 with tick 1500000000, time
		// 1500000001, ret 0, uid 42 and uname bob, the text is 15000000001500000001042bob.
		if (CometOptions.version == 2) {
			signing = String.format(Locale.CHINESE, "%d%s%s%s%s%s%s", tick,
			        time, str_ret, uid, uname, pid, passport);
		} else if (CometOptions.version == 1) {
			signing = String.format(Locale.CHINESE, "%d%s%s%s%s", tick,
			        time, str_ret, uid, uname);
		} else {
			signing = String.format(Locale.CHINESE, "%s%s%s%s", time,
			        str_ret, uid, uname);
		}
		// The expected sign is the MD5 hex of the first digest with a fixed suffix appended; the
		// server must build its sign with the same suffix.
		signresult = md5(String.format(Locale.CHINESE, "%s%s",
		        md5(signing), "SIGN_SALT_PLACEHOLDER"));

		do {
			// A signature mismatch only shows an error. No delegate is called and no account field
			// is written, so a pending bindfb caller gets no answer from this reply.
			if (!signresult.equals(sign)) {
				NotifyWnd.show(CometOptions.appActivity
				        .getString(getIdentifier("ERROR_SIGNAUTH_FAILED",
				                "string")));
				break;
			}
			else if (ret != 0) {
				// facebook bind back delegate
				if (prof_type.equals("bindfb")) {
					Log.d("bindfb", "sdk txwyDidBindFB start");
					PassportHelper.model(app).m_bindfb_delegete
					        .txwyDidBindFB(msg);
					Log.d("bindfb", "sdk txwyDidBindFB end");
				}
				// 92001: show the quit notice, then exit
				if (ret == 92001) {
					AlertDialog.Builder builder = new AlertDialog.Builder(
					        app, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
					builder.setMessage(
					        				app.getString(getIdentifier(
													        "ERROR_QUIT_INFO",
													        "string")))
					        .setPositiveButton(
					       						app.getString(getIdentifier(
															        "ERROR_CONFIRM",
															        "string")),
							        new DialogInterface.OnClickListener() {
								        @Override
								        public void onClick(
								                DialogInterface dialog,
								                int which) {
									        // System.exit ends the process outright, without
									        // finishing the game's activities.
									        System.exit(0);
								        }
							        }).create().show();
					break;
				}
				// Code 32203 shows the server message in a dialog whose button only closes it. Any
				// other error code falls through to a transient notice.
				if (ret == 32203) {
					AlertDialog.Builder builder = new AlertDialog.Builder(
					        app, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
					builder.setMessage(msg).setPositiveButton("ok",
					        new DialogInterface.OnClickListener() {
						        @Override
						        public void onClick(DialogInterface dialog,
						                int which) {

						        }
					        }).create().show();
					break;
				}

				NotifyWnd.show(msg);
				break;
			}

			// ad exchange use the same signin method to transfer
			// order
			if (prof_type.equals("adexchange")) {

				Log.d("ad", CometPreferences.getAdOrder());
				Log.d("m_pay_delegete", "sdk txwyDidBindAdExchange start");
				// Reports the order id and points saved by adExchange to the passport delegate.
				// getAdPoint must hold an integer string, since parseInt throws on anything else.
				PassportHelper
				        .model(app)
				        .m_passport_delegete
				        .txwyDidBindAdExchange(
				                CometPreferences.getAdOrder(),
				                Integer.parseInt(CometPreferences
				                        .getAdPoint()), "", 1);
				Log.d("m_pay_delegete", "sdk txwyDidBindAdExchange end");
				NotifyWnd.show(CometOptions.appActivity
				        .getString(getIdentifier("MSG_AD_EXCHANGE",
				                "string")));
				// The saved order is cleared once reported and inventoryActivity is finished, so
				// this path expects that screen to be the one that started the exchange. The
				// account fields below are never touched.
				CometPreferences.clearAdOrder();
				CometOptions.inventoryActivity.finish();
				break;
			}

			// From here the reply is a verified login. Every account and payment field is
			// replaced, and keys the server left out overwrite earlier values with their defaults.
			// savePassportInfo persists the set for the cached path in showSignIn.
			PassportHelper.model(app).m_sid = sid;
			PassportHelper.model(app).m_uid = uid;
			PassportHelper.model(app).m_uname = uname;
			PassportHelper.model(app).m_third_pay = third_pay;
			PassportHelper.model(app).m_third_pay_level = third_pay_level;
			PassportHelper.model(app).m_inviter_uid = inviter_uid;
			PassportHelper.model(app).m_products = products;
			PassportHelper.model(app).m_pubkey = pubkey;
			PassportHelper.model(app).m_update_code = update_code;
			PassportHelper.model(app).m_update_msg = update_msg;
			PassportHelper.model(app).m_update_url = update_url;
			PassportHelper.model(app).m_google_thirdpay = google_thirdpay;
			PassportHelper.model(app).m_facebook_id = facebookid;
			PassportHelper.model(app).m_web_pay_level = web_payment_level;
			PassportHelper.model(app).m_access_token = access_token;
			PassportHelper.model(app).m_isBindPhoneNum = isbindPhone;
			PassportHelper.model(app).m_msg = msg;
			PassportHelper.model(app).m_xd_uid = xd_uid;
			PassportHelper.model(app).m_xd_uname = xd_uname;
			CometPreferences.savePassportInfo();
			Log.d("m_inviter_uid", String.valueOf(inviter_uid));

			// Facebook logins save the Facebook id instead of the username record. The friends
			// call runs only until CometPreferences records the invite reward, which
			// rewardForFriends does on ret 0.
			if (prof_type.equals("fb")) {
				// save facebook id and set the login flag
				if (!CometPreferences.getFacebookInviteReward())
					FacebookHelper.MyFriends(third_id);
				PassportHelper.model(app).is_facebook_login = true;
				CometPreferences.saveFacebookID(third_id);
			} else {
				// Every non-Facebook login, guest included, saves username, calcBind(sid), sid,
				// profile type and uid for later automatic login.
				CometPreferences.save(uname, calcBind(sid), sid, prof_type,
				        uid);
			}

			Log.d("PassportHelper", PassportHelper.model(app).m_appid);
			Log.d("PassportHelper", PassportHelper.model(app).m_appkey);

			/* guest pid check */
			if (prof_type.equals("guest")) {
				CometPreferences.save(uname, calcBind(sid), sid, prof_type,
				        uid);/* save guest account */

				// A guest whose saved state is "upgraded" or "login", or whose username equals the
				// passport value, goes to alertDialog with code 1; the remaining guests use code
				// 2. Every guest branch breaks, so the bindfb report after the dialog is never
				// reached for guests.
				if (CometPreferences.getGuest().equals("upgraded")) {
					alertDialog(CometOptions.appActivity, 1, msg);
					break;
				}

				if (uname.equals(passport)) {
					alertDialog(CometOptions.appActivity, 1, msg);
					break;
				}

				if (CometPreferences.getGuest().equals("login")) {
					alertDialog(CometOptions.appActivity, 1, msg);
					break;
				} else {
					alertDialog(CometOptions.appActivity, 2, msg);
					break;
				}
			}

			// Non-guest logins reach alertDialog here. For bindfb, the success delegate runs after
			// alertDialog returns, which can be before the player answers an update dialog.
			alertDialog(CometOptions.appActivity, 1, msg);

			if (prof_type.equals("bindfb")) {
				Log.d("bindfb", "sdk txwyDidBindFB start");
				PassportHelper.model(app).m_bindfb_delegete
				        .txwyDidBindFB("success");
				Log.d("bindfb", "sdk txwyDidBindFB end");
			}
		} while (false);
	}

	/**
	 * Schedules one local notification alarm per saved push entry. Now is formatted in each
	 * entry's zone and all three times are parsed with Timestamp.valueOf, so they share the device
	 * zone and only their differences matter. Entries past their stop time are skipped. A future
	 * start fires at that start. A start already passed, with at least a day before stop, fires at
	 * the next same time of day. A malformed entry ends the loop.
	 */
	@SuppressLint("SimpleDateFormat")
	public static void pushNotify(Activity context) {
		JSONArray jsonObjs;
		String pushServiceJson = CometPreferences.getPushService();
		try {
			jsonObjs = new JSONArray(pushServiceJson);
		} catch (JSONException e) {
			Log.e("SDKException", e.toString());
			return;
		}
		if (jsonObjs.length() > 0) {
			for (int i = 0; i < jsonObjs.length(); i++) {
				String title;
				String body;
				String time_zone;
				int push_msg_id;
				String start_time;
				String stop_time;

				try {
					push_msg_id = ((JSONObject) jsonObjs.get(i)).getInt("id");
					title = ((JSONObject) jsonObjs.get(i)).getString("title");
					body = ((JSONObject) jsonObjs.get(i)).getString("body");
					time_zone = ((JSONObject) jsonObjs.get(i))
					        .getString("time_zone");
					start_time = ((JSONObject) jsonObjs.get(i))
					        .getString("start_time");
					stop_time = ((JSONObject) jsonObjs.get(i))
					        .getString("stop_time");
				} catch (JSONException e) {
					Log.e("SDKException", e.toString());
					// return, not continue: one entry missing a field stops scheduling for it and
					// every entry after it in the array.
					return;
				}

				SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
				        "yyyy-MM-dd HH:mm:ss");
				Date date = new Date();
				// An unknown zone id makes getTimeZone return GMT, so a misspelled time_zone is
				// scheduled as if the entry were in GMT.
				TimeZone zoneneed = TimeZone.getTimeZone(time_zone);
				simpleDateFormat.setTimeZone(zoneneed);
				String str_cur_time = simpleDateFormat.format(date);

				// Timestamp.valueOf needs the form yyyy-mm-dd hh:mm:ss, so start_time and
				// stop_time must arrive that way or IllegalArgumentException is thrown. For a
				// 10:00 now and a 12:00 start in the entry's zone, the delay comes out at 7200 s.
				long cur_time = Timestamp.valueOf(str_cur_time).getTime() / 1000;
				long push_start_time = Timestamp.valueOf(start_time).getTime() / 1000;
				long push_stop_time = Timestamp.valueOf(stop_time).getTime() / 1000;

				if (cur_time < push_stop_time) {
					if ((push_start_time - cur_time) > 0) {
						Intent intent = new Intent();
						intent.putExtra("FLAG", "pushService");
						intent.putExtra("id", push_msg_id);
						intent.putExtra("title", title);
						intent.putExtra("content", body);
						intent.setClass(context, TxwyBroadcastReceiver.class);
						// Request code push id + 5 gives each non-negative id its own
						// PendingIntent, clear of codes 0 to 4 used by other alarms.
						// FLAG_UPDATE_CURRENT refreshes the title and body when an entry is
						// scheduled again.
						PendingIntent pendingIntent = PendingIntent
						        .getBroadcast(context, push_msg_id + 5, intent,
						                PendingIntent.FLAG_UPDATE_CURRENT);
						// The 100 000 ms interval is unused for "Once" but clears
						// TxwyAlarmService's 10 000 ms minimum.
						TxwyAlarmService(
						        context,
						        (push_start_time - cur_time) * 1000
						                ,
						        "Once", 1000 * 100, pendingIntent);
					} else if (((push_start_time - cur_time) < 0)
					        && (cur_time + 24 * 60 * 60) <= push_stop_time) {
						// move the start time forward by whole days until it is ahead
						long time = push_start_time - cur_time;
						// With start 08:00 and now 10:00, time begins at -7200, and one added day
						// makes 79200, so the alarm fires at 08:00 tomorrow. A start exactly equal
						// to now matches neither branch and is not scheduled.
						while (time <= 0) {
							time += 24 * 60 * 60;
						}
						Intent intent = new Intent();
						intent.putExtra("FLAG", "pushService");
						intent.putExtra("id", push_msg_id);
						intent.putExtra("title", title);
						intent.putExtra("content", body);
						intent.setClass(context, TxwyBroadcastReceiver.class);
						PendingIntent pendingIntent = PendingIntent
						        .getBroadcast(context, push_msg_id + 5, intent,
						                PendingIntent.FLAG_UPDATE_CURRENT);
						TxwyAlarmService(context,
						        time * 1000 , "Once", 1000 * 100,
						        pendingIntent);
					}
				}
			}
		}
	}

	/**
	 * Posts the notification that a pushService alarm asks for, with the app's own icon, the given
	 * title and text, and a tap that launches the app's launcher activity. Notifying with push_id
	 * means a later notice with the same id replaces the earlier one. If the app info cannot be
	 * read, nothing is posted.
	 */
	public static void pushService(Context context, int push_id, String title,
	        String content) {

		NotificationManager mNotificationManager = (NotificationManager) context
		        .getSystemService(Context.NOTIFICATION_SERVICE);

		// use the application icon
		int icon;
		Notification notification;
		PackageManager packageManager = context.getPackageManager();
		Intent intent = packageManager
		        .getLaunchIntentForPackage(context.getPackageName());
		try {
			icon = packageManager.getApplicationInfo(context.getPackageName(),
			        PackageManager.GET_META_DATA).icon;
		} catch (PackageManager.NameNotFoundException e) {
			return;
		} catch (Exception e) {
			return;
		}

		// Request code 0 with flag 0 means every notice shares one launch PendingIntent, each
		// opening the launcher activity.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
		        intent, 0);
		Notification.Builder builder = new Notification.Builder(context)
		        .setContentTitle(title).setContentText(content)
		        .setSmallIcon(icon).setAutoCancel(true).setContentIntent(pendingIntent);
		notification = builder.build();
		mNotificationManager.notify(push_id, notification);
	}

	/**
	 * Posts the invited friend list to the snsinvite API on a worker thread, using the saved
	 * Facebook id and name as the third-party identity. Session values are copied on the caller's
	 * thread, while the uid is read inside the worker. The reply is only logged, and toString is
	 * called on whatever HttpHelper.post returns.
	 */
	public static void snsInvite(final JSONArray postlist) {
		final Activity app = CometOptions.appActivity;
		final String m_appid = PassportHelper.model(app).m_appid;
		final String m_appKey = PassportHelper.model(app).m_appkey;
		final String m_uname = PassportHelper.model(app).m_uname;
		final int version = CometOptions.version;

		new Thread() {
			@Override
			public void run() {
				// The time is read inside the thread just before signing, and the same value goes
				// out as time, so the server can recompute the signature from it.
				long tick = System.currentTimeMillis() / 1000;
				String sig = getSig(tick, m_appid, m_appKey);
				String dev_id = DeviceHelper.getDeviceID();

				String params = String
				        .format(Locale.CHINESE,
				                "appid=%s&sig=%s&time=%d&username=%s&uid=%s&device_id=%s&friends=%s&ver=%s&third_id=%s&third=%s&third_name=%s",
				                m_appid, sig, tick, urlencode(m_uname),
				                urlencode(PassportHelper.model(
				                        CometOptions.appActivity).m_uid),
				                urlencode(dev_id),
				                urlencode(postlist.toString()), version,
				                CometPreferences.getFacebookID(),
				                urlencode("facebook"),
				                urlencode(CometPreferences.getFacebookName()));
				String url = String.format(Locale.CHINESE,
				        "https://%s/api/snsinvite", CometOptions.getHost());

				Log.d("snsInvite", url + "?" + params);
				JSONObject json = HttpHelper.post(url, params);
				Log.d("snsInvite", json.toString());
				Log.d("snsinvite result", json.toString());

			}
		}.start();
	}

	/**
	 * Claims a reward for one friend through the snsTake API, sending the server id held in
	 * PassportHelper.m_rewards_svrID. friend_id goes into the body without URL encoding, so it
	 * must already be form-safe. The reply is only logged.
	 */
	public static void snsTake(final String friend_id) {
		final Activity app = CometOptions.appActivity;
		final String m_appid = PassportHelper.model(app).m_appid;
		final String m_appKey = PassportHelper.model(app).m_appkey;
		final String m_uname = PassportHelper.model(app).m_uname;
		final int version = CometOptions.version;

		new Thread() {
			@Override
			public void run() {
				long tick = System.currentTimeMillis() / 1000;
				String sig = getSig(tick, m_appid, m_appKey);
				String dev_id = DeviceHelper.getDeviceID();

				String params = String
				        .format(Locale.CHINESE,
				                "appid=%s&sig=%s&time=%d&username=%s&uid=%s&device_id=%s&ver=%s&friend_id=%s&serverid=%s",
				                m_appid, sig, tick, urlencode(m_uname),
				                urlencode(PassportHelper.model(
				                        CometOptions.appActivity).m_uid),
				                urlencode(dev_id), version, friend_id,
				                PassportHelper.model(CometOptions.appActivity)
				                        .m_rewards_svrID);
				String url = String.format(Locale.CHINESE,
				        "https://%s/api/snsTake", CometOptions.getHost());

				Log.d("snstake", url + "?" + params);
				JSONObject json = HttpHelper.post(url, params);
				Log.d("snstake", json.toString());
				Log.d("snstake result", json.toString());

			}
		}.start();
	}

	/**
	 * Sends the same fields as snsInvite, Facebook identity included, to the snsupdate endpoint
	 * instead; the reply is only logged.
	 */
	public static void snsUpdate(final JSONArray postlist) {
		final Activity app = CometOptions.appActivity;
		final String m_appid = PassportHelper.model(app).m_appid;
		final String m_appKey = PassportHelper.model(app).m_appkey;
		final String m_uname = PassportHelper.model(app).m_uname;
		final int version = CometOptions.version;

		new Thread() {
			@Override
			public void run() {
				long tick = System.currentTimeMillis() / 1000;
				String sig = getSig(tick, m_appid, m_appKey);
				String dev_id = DeviceHelper.getDeviceID();

				String params = String
				        .format(Locale.CHINESE,
				                "appid=%s&sig=%s&time=%d&username=%s&uid=%s&device_id=%s&friends=%s&ver=%s&third_id=%s&third=%s&third_name=%s",
				                m_appid, sig, tick, urlencode(m_uname),
				                urlencode(PassportHelper.model(
				                        CometOptions.appActivity).m_uid),
				                urlencode(dev_id),
				                urlencode(postlist.toString()), version,
				                CometPreferences.getFacebookID(),
				                urlencode("facebook"),
				                urlencode(CometPreferences.getFacebookName()));
				String url = String.format(Locale.CHINESE,
				        "https://%s/api/snsupdate", CometOptions.getHost());

				Log.d("snsUpdate", url + "?" + params);
				JSONObject json = HttpHelper.post(url, params);
				Log.d("snsUpdate", json.toString());
				Log.d("susupdate result", json.toString());

			}
		}.start();
	}

	/**
	 * Opens uri with ACTION_VIEW in a new task. For file: URIs the target is pinned to the stock
	 * browser activity, and starting it throws ActivityNotFoundException on devices that lack it.
	 * Other schemes go to whichever app handles the link.
	 */
	public static void startBrowser(Activity activity, Uri uri) {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		intent.addCategory(Intent.CATEGORY_BROWSABLE);
		intent.setData(uri);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		String scheme = uri.getScheme();

		if (scheme != null && scheme.startsWith("file"))
			intent.setClassName("com.android.browser",
			        "com.android.browser.BrowserActivity");
		else
			intent.addCategory(Intent.CATEGORY_BROWSABLE);

		activity.startActivity(intent);
	}

	/**
	 * URL-encodes str as UTF-8 form data, so spaces become + and & becomes %26. Null or empty
	 * input returns "", which lets callers pass values that may be missing, such as the IMEI. Any
	 * other exception also yields "".
	 */
	public static String urlencode(String str) {
		try {
			if (str != null && str.length() != 0)
				str = URLEncoder.encode(str, "UTF-8");
			else
				str = "";
		} catch (UnsupportedEncodingException ex) {
		} catch (Exception e) {
			str = "";
		}
		return str;
	}

	/**
	 * Offline credential check, used only when username equals the saved username. It recomputes
	 * calcBind from the saved bind value and compares the result with password. An empty saved
	 * username or bind, or a different username, returns false without any network call.
	 */
	public static boolean verifyPassword(String username, String password) {
		boolean valid = false;

		String uname_saved = CometPreferences.getUsername();
		if (uname_saved.length() != 0 && uname_saved.equals(username)) {
			String bind_saved = CometPreferences.getBind();
			if (bind_saved.length() != 0) {
				String bind = calcBind(bind_saved);
				valid = bind.equals(password);
			}
		}
		return valid;
	}



	/**
	 * Sends an ad-exchange order to the adexchange API, and the reply goes through processSignin
	 * as "adexchange". There a verified reply calls the passport delegate's txwyDidBindAdExchange.
	 * paytype and points go into the body unencoded, so they must already be form-safe.
	 */
	public void adExchange(String ordid, String point, String paytype) {
		// 当前上下文环境
		final Activity appActivity = CometOptions.appActivity;
		// 当前游戏ID
		final String m_appid = PassportHelper.model(appActivity).m_appid;
		final String m_appKey = PassportHelper.model(appActivity).m_appkey;
		// 当前游戏用户唯一标识
		final String m_fuid = PassportHelper.model(appActivity).m_fuid;
		// 当前用户ID
		final String m_uid = PassportHelper.model(appActivity).m_uid;
		// 当前用户名
		final String m_uname = PassportHelper.model(appActivity).m_uname;
		// 当前游戏区ID
		final String m_serverId = PassportHelper.model(appActivity).m_serverId;
		// SDK 版本编号
		final int ver = CometOptions.version;

		final String tmp_ordid = ordid;
		final String tmp_point = point;
		// Saved before the request so processSignin can report this order and these points when
		// the reply arrives, even though it receives only the JSON.
		CometPreferences.saveAdOrder(ordid, point);
		final String tmp_paytype = paytype;
		final CometPassport passport = this;

		new Thread() {
			public void run() {
				long time = System.currentTimeMillis() / 1000L;
				String sig = getSig(time, m_appid, m_appKey);
				// Values fill getSign2's slots in order: order id, time, uid, username, server id,
				// points. The server must concatenate in the same order.
				String sign2 = getSign2(tmp_ordid, time, m_uid, m_uname,
						m_serverId, tmp_point);
				String deviceID = DeviceHelper.getDeviceID();
				String params = String
						.format(Locale.CHINESE,
								"appid=%s&ver=%d&sig=%s&time=%d"
										+ "&orderid=%s&uid=%s&username=%s&serverid=%s&paytype=%s&points=%s"
										+ "&sign2=%s&fuid=%s&device_id=%s",
								m_appid, ver, sig, time, tmp_ordid, m_uid,
								urlencode(m_uname), m_serverId, tmp_paytype,
								tmp_point, urlencode(sign2), m_fuid,
								urlencode(deviceID));
				String url = String.format(Locale.CHINESE,
						"https://%s/api/adexchange", CometOptions.getHost());
				Log.d("adexchange", url + "?" + params);
				final JSONObject json = HttpHelper.post(url, params);
				// The request time is passed as tick, which processSignin puts into the signed
				// text for versions 1 and 2.
				CometPassport.this.runOnUiThread(new Runnable() {
					public void run() {
						passport.processSignin(json, time, "adexchange", "");
					}
				});

			}
		}.start();
	}

	/**
	 * Schedules the next app-check alarm through broadcast when init stored a non-empty checks
	 * array; with none it does nothing. loginCallback calls it after each fresh login.
	 */
	public void appChecks(Activity activity) {
		if ((PassportHelper.model(activity).m_checks == null)
				|| (PassportHelper.model(activity).m_checks.length() == 0))
			return;
		JSONArray checks = PassportHelper.model(activity).m_checks;
		Log.d("ckeckapp", checks.toString());

		broadcast(activity);
	}


	/**
	 * Binds a Facebook id and email to the current account through the bindfb API. The delegate is
	 * stored in PassportHelper first, so processSignin can report both failure messages and
	 * "success" to it. The Facebook id is sent unencoded.
	 */
	public void bindfb(Activity activity, String fbid, String email,
			SDKTxwyPassport.BindFBDelegete m_bindfb_delegete) {
		m_prof_type = "bindfb";
		// 当前上下文环境
		final Activity appActivity = activity;
		// 委托绑定Facebook事件
		PassportHelper.model(appActivity).m_bindfb_delegete = m_bindfb_delegete;
		// 当前游戏ID
		final String m_appid = PassportHelper.model(appActivity).m_appid;
		// 当前游戏ID对应的KEY
		final String m_appKey = PassportHelper.model(appActivity).m_appkey;
		// 当前游戏用户唯一标识
		final String m_fuid = PassportHelper.model(appActivity).m_fuid;
		// 当前用户ID
		final String m_uid = PassportHelper.model(appActivity).m_uid;
		// SDK 版本编号
		final int ver = CometOptions.version;
		final String tmp_fbid = fbid;
		final String tmp_email = email;
		final CometPassport passport = this;

		new Thread() {
			public void run() {
				long time = System.currentTimeMillis() / 1000L;
				String sig = getSig(time, m_appid, m_appKey);
				String deviceID = DeviceHelper.getDeviceID();
				String params = String
						.format(Locale.CHINESE,
								"appid=%s&ver=%d&sig=%s&time=%d&fbid=%s&uid=%s"
										+ "&email=%s&fuid=%s&device_id=%s",
								m_appid, ver, sig,
								time, tmp_fbid, m_uid,
								urlencode(tmp_email), m_fuid,
								urlencode(deviceID));
				String url = String.format(Locale.CHINESE,
						"https://%s/api/bindfb", CometOptions.getHost());
				Log.d("bindfb", url + "?" + params);
				final JSONObject json = HttpHelper.post(url, params);
				CometPassport.this.runOnUiThread(new Runnable() {
					public void run() {
						
						// m_prof_type is read when the reply arrives. It holds "bindfb" unless
						// another method has set it in the meantime.
						passport.processSignin(json, time, m_prof_type, "");
					}
				});
			}
		}.start();
	}

	/**
	 * Opens the phone-binding web page in WebViewActivity with result code 1, passing appid, uid,
	 * time, language and a device summary. The delegate is stored in PassportHelper beforehand,
	 * and the summary is built on the caller's thread because it reads the activity's window.
	 */
	public void bindPhone(Activity ctx, SDKTxwyPassport.BindPhoneDelegete m_bind_phone_delegete) {
		final long timestamp = System.currentTimeMillis() / 1000L;
		final String appid = PassportHelper.model(ctx).m_appid;
		final String uid = PassportHelper.model(ctx).m_uid;
		final String m_fuid = PassportHelper.model(ctx).m_fuid;
		final String language = PassportHelper.model(ctx).m_set_language;
		PassportHelper.model(ctx).m_bind_phone_delegete = m_bind_phone_delegete;
		String m_info = "";

		// 设备信息: 分辨率, 系统, CPU

		DisplayMetrics dm = new DisplayMetrics();
		ctx.getWindowManager().getDefaultDisplay().getMetrics(dm);
		String fbl = String.format(Locale.CHINESE, "%d_%d", dm.widthPixels,
				dm.heightPixels);
		String os = String.format(Locale.CHINESE, "%s %s(%s)", Build.MODEL,
				Build.VERSION.RELEASE, Build.VERSION.CODENAME);
		String cpu_abi = Build.CPU_ABI;
		ActivityManager.MemoryInfo outInfo = new ActivityManager.MemoryInfo();
		((ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE))
				.getMemoryInfo(outInfo);
		try {
			// The summary is a pipe-separated list such as
			// system=ANDROID|fbl=1080_1920|deviceID=..|mem=<free bytes>|ver=. It is URL-encoded
			// here and again by urlencode when placed in the query, so the server must decode it
			// twice.
			m_info = String.format(Locale.CHINESE,
					"system=ANDROID|fbl=%s|deviceID=%s|fuid=%s|os=%s|cpu=%s|mem=%s|ver=%s",
					fbl, DeviceHelper.getDeviceID(), m_fuid, os, cpu_abi, outInfo.availMem, "");
			m_info = URLEncoder.encode(m_info, "UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		final String _info = m_info;

		new Thread() {
			public void run() {

				String url = String
						.format(Locale.CHINESE,
								"http://%s/phone.php?appid=%s&uid=%s&time=%d&i=%s&l=%s",
								CometOptions.getServiceCenterHost(), appid,
								uid, timestamp, urlencode(_info), language);
				Intent intent = new Intent(ctx, WebViewActivity.class);
				intent.putExtra("url", url);
				Log.d("url", url);
				intent.setClass(ctx, WebViewActivity.class);
				ctx.startActivityForResult(intent, 1);
			}
		}.start();
	}

	/**
	 * Opens the bug-report page through the passport login redirect. A JSON blob with appid,
	 * signature, time, uid, username, fuid, device id and a continue URL is Base64-encoded and
	 * URL-encoded into /api/login?data=. serviceCenter passes serverId, nickname and mail in the
	 * os_info, device_model and device_manufacturer slots. On a non-numeric uid or an encoding
	 * error url stays "", and WebViewActivity still starts.
	 */
	public void bugReport(Activity appActivity, String os_info,
			String device_model, String device_manufacturer) {
		CometOptions.appActivity = appActivity;
		final String m_appid = PassportHelper.model(appActivity).m_appid;
		final String m_appkey = PassportHelper.model(appActivity).m_appkey;
		final String m_fuid = PassportHelper.model(appActivity).m_fuid;
		String url = "";
		try {
			JSONObject json_obj = new JSONObject();
			long time = System.currentTimeMillis() / 1000L;

			json_obj.put("appid", m_appid);
			json_obj.put("ver", CometOptions.version);
			String tmpsig = getSig(time, m_appid, m_appkey);
			// getSig's value is URL-encoded, so decoding once restores plain Base64 for the JSON
			// field; the whole blob is encoded again below.
			String sig = URLDecoder.decode(tmpsig, "UTF-8").trim();
			json_obj.put("sig", sig);
			json_obj.put("time", String.format(Locale.CHINESE, "%d", time));
			json_obj.put("uid",
					Integer.parseInt(PassportHelper.model(appActivity).m_uid));
			json_obj.put("username",
					PassportHelper.model(appActivity).m_uname);
			json_obj.put("fuid", m_fuid);
			json_obj.put("device_id", DeviceHelper.getDeviceID());
			String temp_con = CometOptions.getBugUrl(os_info, device_model, device_manufacturer, 
			 		m_appid, m_fuid);
			json_obj.put("continue", temp_con);
			String tmp = json_obj.toString();
			
			// Base64.DEFAULT breaks lines every 76 characters and trim removes only the last
			// newline. The inner line breaks then travel as %0A after URL encoding.
			String tmpData = Base64.encodeToString(tmp.getBytes("UTF-8"),
					Base64.DEFAULT).trim();
			String data = URLEncoder.encode(tmpData, "UTF-8");
			
			url = String.format(Locale.CHINESE, "https://%s/api/login?data=%s",
					CometOptions.getHost(), data);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		Intent intent = new Intent(appActivity, WebViewActivity.class);
		intent.putExtra("url", url);
		Log.d("bugReportUrl", url);
		intent.setClass(appActivity, WebViewActivity.class);
		appActivity.startActivityForResult(intent, 1);
	}

	/**
	 * Posts free text as a service-center entry, with the username used as both uname and
	 * nickname. All values go in the query string with an empty POST body. Session values are read
	 * inside the worker thread, and the reply is only logged.
	 */
	public void bugReportAddWithText(Activity ctx, String text) {
		// 当前上下文环境
		final Activity appActivity = ctx;
		new Thread() {
			public void run() {
				String m_appid = PassportHelper.model(appActivity).m_appid;
				String m_uid = PassportHelper.model(appActivity).m_uid;
				String m_uname = PassportHelper.model(appActivity).m_uname;
				String m_nickname = m_uname;
				String m_serverId = PassportHelper.model(appActivity).m_serverId;
				String url = String
						.format(Locale.CHINESE,
								"http://%s/api/add?appid=%s&s=%s&uid=%s&uname=%s&nickname=%s&text=%s",
								CometOptions.getReplyHost(), m_appid, m_serverId, m_uid,
								urlencode(m_uname), urlencode(m_nickname),
								urlencode(text));
				Log.d("serviceCenter", "sdk :" + url);
				JSONObject json = HttpHelper.post(url, "");
				Log.d("serviceCenter", "sdk :" + json.toString());
			}
		}.start();
	}

	/**
	 * Starts reply polling: the first "Reply" broadcast comes after 3 minutes, then it repeats
	 * every PassportHelper.duration ms. runMode here is "Reply", not "Once", so TxwyAlarmService
	 * sets a repeating alarm, and a duration under 10 000 ms schedules nothing. Request code 2
	 * matches the one signOut cancels.
	 */
	public void checkReply(Activity activity) {
		Intent myIntent = new Intent();
		myIntent.putExtra("FLAG", "Reply");
		myIntent.setClass(activity, TxwyBroadcastReceiver.class);
		PendingIntent sender = PendingIntent.getBroadcast(activity, 2,
				myIntent, 0);
		long firstime = 1000 * 60 * 3;
		String Flag = "Reply";
		long Duration = PassportHelper.model(activity).duration;
		TxwyAlarmService(activity, firstime, Flag, Duration, sender);
	}

	/**
	 * Asks the ad server what to show. It reports the caller's server, role and level, plus which
	 * ad networks are ready: "u3d", "applovin", or "u3d,applovin", with status 1 if any is ready.
	 * On the UI thread a non-zero ret shows the message, and a returned url opens in
	 * WebViewActivity. Failing both, Unity Ads is shown when the game has an id. A returned
	 * callback URL is stored for the Unity finish listener in setAppInfo.
	 */
	public void displayAds(Activity ctx, String svrId, String roleID,
			Integer level) {
		// 当前游戏ID与用户ID
		final String m_appid = PassportHelper.model(ctx).m_appid;
		final String m_uid = PassportHelper.model(ctx).m_uid;
		final String ver = SDK_Ver;
		final String svrid = svrId;
		final String m_roleid = roleID;
		final Integer m_level = level;
		final String m_version = "";
		int m_status = 0;
		String m_ads = "";
		final String language = PassportHelper.model(ctx).m_set_language;

		if (UnityAds.isReady()) {
			m_status = 1;
			m_ads = "u3d";
		}

		if (AppLovinInterstitialAd.isAdReadyToDisplay(ctx)) {
			m_status = 1;
			// When both networks are ready the list becomes "u3d,applovin"; with only AppLovin
			// ready it is just "applovin".
			m_ads = m_ads.length() > 0 ? m_ads + ",applovin" : "applovin";
		}

		final int status = m_status;
		final String ads = m_ads;

		new Thread() {
			public void run() {
				String params = String
						.format(Locale.CHINESE,
								"user=%s&gameid=%s&svrid=%s&roleid=%s&level=%s"
										+ "&sdkver=%s&version=%s&status=%d"
										+ "&l=%s&ads=%s", urlencode(m_uid),
								urlencode(m_appid), urlencode(svrid),
								urlencode(m_roleid), m_level, urlencode(ver),
								urlencode(m_version), status,
								urlencode(language), urlencode(ads));
				// The format string has no placeholders, so String.format returns it unchanged.
				// m_appid is appended to the path without encoding.
				String url = String.format(Locale.CHINESE,
						"http://" + "g.passport.example" + "/games/ad/" + m_appid);
				Log.d("displayAds", url + "?" + params);
				// This is a GET, so the parameters are joined to the URL with ? rather than sent
				// as a body.
				JSONObject json = HttpHelper.get(url + "?" + params);
				Log.d("displayAds", json.toString());
				int f_ret = 0;
				String f_msg = "";
				String f_ad_url = "";

				try {
					// Missing keys keep their defaults of ret 0 and an empty url, so an empty
					// reply falls through to the Unity Ads check. A parse error keeps whatever was
					// read before it.
					if (json.has("ret"))
						f_ret = Integer.parseInt(json.get("ret").toString());
					if (json.has("msg"))
						f_msg = json.get("msg").toString();
					if (json.has("url"))
						f_ad_url = json.get("url").toString();
					if (json.has("callback"))
						PassportHelper.model(ctx).m_ad_callback = json.get(
								"callback").toString();
				} catch (NumberFormatException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				final int ret = f_ret;
				final String msg = f_msg;
				final String ad_url = f_ad_url;
				CometPassport.this.runOnUiThread(new Runnable() {
					public void run() {
						if (ret != 0) {
							// 显示错误信息
							Toast.makeText(ctx, msg, Toast.LENGTH_LONG).show();
						} else if (ad_url.length() > 0) {
							// 如果有广告的地址则显示广告
							Intent intent = new Intent(ctx, WebViewActivity.class);
							intent.putExtra("url", ad_url);
							intent.setClass(ctx, WebViewActivity.class);
							ctx.startActivityForResult(intent, 1);
						} else if (GameInfo.getUnityAds(
								PassportHelper.model(ctx).m_appid).length() > 0) {
							// 如果目标游戏支持广告
							UnityAds.show(ctx);
							Log.d("displayAds", "displayAds");
						}
					}
				});
			}
		}.start();
	}

	/**
	 * Reports a completed share for svrId to the share service. On the UI thread an empty ret is
	 * treated as 97, and any non-zero ret is only logged. No delegate is told either way, and a
	 * missing ret key is caught as JSONException.
	 */
	public void doneShare(String svrId) {
		// 当前上下文环境
		final Activity ctx = CometOptions.appActivity;
		// 当前游戏ID
		final String m_appid = PassportHelper.model(ctx).m_appid;
		final String svrid = svrId;

		new Thread() {
			public void run() {
				String uname = PassportHelper.model(ctx).m_uname;
				String params = String.format(Locale.CHINESE,
						"uname=%s&uid=%s&appid=%s&svrid=%s", urlencode(uname),
						PassportHelper.model(ctx).m_uid, m_appid,
						urlencode(svrid));
				String url = String.format(Locale.CHINESE,
						"http://%s/interfaces/share.ashx",
						CometOptions.getShareHost());
				Log.d("url", url + "?" + params);
				final JSONObject json = HttpHelper.post(url, params);
				Log.d("doneShare", json.toString());
				CometPassport.this.runOnUiThread(new Runnable() {
					public void run() {
						
						try {
							String tempRet = json.get("ret").toString();
							int ret = 97;
							if (tempRet.length() != 0) {
								ret = Integer.parseInt(tempRet);
							}
							if (ret != 0) { // 服务端处理失败
								
								Log.d("确认分享失败，返回值", String.valueOf(ret), null);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				});
			}
		}.start();
	}

	/**
	 * Forwards the tutorial-completed event to FacebookHelper for the given activity.
	 */
	public void evtCompletedTutorial(Activity activity) {
		FacebookHelper.model().evtCompletedTutorial(activity);
		Log.d("evtCompletedTutorial", "evtCompletedTutorial");
	}

	/**
	 * Forwards the achievement-unlocked event to FacebookHelper for the given activity.
	 */
	public void evtUnlockedAchievement(Activity activity) {
		FacebookHelper.model().evtUnlockedAchievement(activity);
		Log.d("evtUnlockedAchievement", "evtUnlockedAchievement");
	}

	/**
	 * Redeems a promo product through GooglePromo for a signed-in user. It throws
	 * IllegalStateException when in-app billing is disabled and does nothing while no uid is set.
	 * The delegate is stored before the exchange starts, so it is in place for the result.
	 */
	public final void exchange(Activity appActivity, String product_id,
			String developer_payload, String order_id,
			SDKTxwyPassport.PassportPayDelegete m_passport_delegete) {
		CometOptions.appActivity = appActivity;
		if (!CometOptions.enable_iab)
			throw new IllegalStateException(
					"Google in-app billing not support.");
		if (!PassportHelper.model(appActivity).m_uid.isEmpty()) {
			PassportHelper.model(appActivity).m_passport_delegete = m_passport_delegete;

			GooglePromo.model().init(appActivity, product_id);
			GooglePromo.model().exchange(developer_payload, order_id, "exchange");
		}
	}

	/**
	 * Posts the device identity, IMEI, MAC and setPost's device fields to the forget endpoint on a
	 * worker thread. The reply is discarded, and no local state changes here.
	 */
	public void forget(Activity ctx) {
		// 当前游戏ID
		final String m_appid = PassportHelper.model(ctx).m_appid;
		// 当前游戏ID对应的KEY
		final String m_appKey = PassportHelper.model(ctx).m_appkey;
		// 当前游戏用户唯一标识
		final String m_fuid = PassportHelper.model(ctx).m_fuid;
		// SDK 版本编号
		final int ver = CometOptions.version;

		new Thread() {
			public void run() {
				long time = System.currentTimeMillis() / 1000L;
				String sig = getSig(time, m_appid, m_appKey);
				String deviceID = DeviceHelper.getDeviceID();
				String params = String
						.format(Locale.CHINESE,
								"appid=%s&ver=%s&sig=%s&time=%d&fuid=%s&device_id=%s&imei=%s&mac=%s",
								m_appid, ver, sig, time, m_fuid,
								deviceID, urlencode(getIMEI(CometOptions.appActivity)),
								urlencode(getLocalMacAddress(CometOptions.appActivity)));
				String sendcom = setPost(params, ctx);
				String url = String.format(Locale.CHINESE,
						"https://%s/api/forget", CometOptions.getHost());
				HttpHelper.post(url, sendcom);
			}
		}.start();
	}

	/**
	 * Opens the password-recovery page in WebViewActivity with appid, device id, advertising id
	 * and language. If setAppInfo's advertising-id lookup has not finished, the id may be empty or
	 * null, and urlencode sends "".
	 */
	public void forgetPassword(Activity ctx) {
		// 当前游戏ID
		final String appid = PassportHelper.model(ctx).m_appid;
		final String language = PassportHelper.model(ctx).m_set_language;
		final String deviceid = DeviceHelper.getDeviceID();
		final String m_advertising_id = PassportHelper.model(ctx).m_advertising_id;
		final Activity context = ctx;
		new Thread() {
			public void run() {
				String url = String
						.format(Locale.CHINESE,
								"http://%s?appid=%s&deviceid=%s&adid=%s&l=%s",
								CometOptions.getForgetPasswordHost(), appid,
								urlencode(deviceid),
								urlencode(m_advertising_id), language);
				Intent intent = new Intent(context, WebViewActivity.class);
				intent.putExtra("url", url);
				Log.d("PasswordUrl", url);
				intent.setClass(context, WebViewActivity.class);
				context.startActivityForResult(intent, 1);
			}
		}.start();
	}

	/**
	 * Fetches the in-game ad URL and delay from the showad API and stores them in PassportHelper.
	 * When the URL differs from the one last saved, it is saved and a one-shot "TxwyAd" alarm is
	 * set, so an unchanged URL schedules nothing new. A reply without ret is only logged.
	 * loginCallback calls this after each fresh login.
	 */
	public void getAd(Activity ctx) {
		m_prof_type = "";
		// 当前游戏ID
		final String m_appid = PassportHelper.model(ctx).m_appid;
		// 当前游戏用户唯一标识
		final String m_fuid = PassportHelper.model(ctx).m_fuid;
		// 当前游戏ID对应的KEY
		final String m_appKey = PassportHelper.model(ctx).m_appkey;
		final Activity context = ctx;

		new Thread() {
			public void run() {
				long time = System.currentTimeMillis() / 1000L;
				String sig = getSig(time, m_appid, m_appKey);
				String deviceID = DeviceHelper.getDeviceID();
				String params = String.format(Locale.CHINESE,
						"appid=%s&ver=%d&sig=%s&time=%d&fuid=%s&device_id=%s&imei=%s&mac=%s"
								+ "&svrid=%s", m_appid,
								CometOptions.version, sig,
						time, urlencode(m_fuid),
						urlencode(deviceID), urlencode(getIMEI(context)),
						urlencode(getLocalMacAddress(context)),
						PassportHelper.model(context).m_serverId);

				String sendcom = setPost(params, context);

				String url = String.format(Locale.CHINESE,
						"https://%s/api/showad", CometOptions.getHost());
				Log.d("api/showad", url + "?" + sendcom);
				Log.d("DeviceId", deviceID);
				Log.d("lang", CometOptions.lang.toString());
				final JSONObject json = HttpHelper.post(url, sendcom);
				Log.d("api/showad", json.toString());
				CometPassport.this.runOnUiThread(new Runnable() {
					public void run() {

						if (!json.has("ret")) {
							Log.d("api/showad error", json.toString());
						} else
							try {
								if (json.getString("ret").equals("99002")) {// 游戏没开通广告功能
									Log.d("api/showad not open ret:",
											json.getString("ret"));
								} else {
									PassportHelper.model(context).txwy_ad_url = json
											.getString("url");
									PassportHelper.model(context).txwy_ad_delay = json
											.getInt("delay");
									Log.d("api/showad",
											json.getString("url"));
									Log.d("Preferences Address Before", CometPreferences.getAddress());
									// Comparing with the saved address is what limits the ad to
									// one alarm per new URL, across logins and app restarts.
									if(!CometPreferences.getAddress().equals(json.getString("url"))){
										CometPreferences.saveAddress(json
												.getString("url"));
										Log.d("Preferences Address After Save" ,  CometPreferences.getAddress());
										Intent myIntent = new Intent();
										myIntent.putExtra("FLAG", "TxwyAd");
										myIntent.setClass(context,
												TxwyBroadcastReceiver.class);
										// The first run is the delay in seconds times 1000, so a
										// delay of 30 fires 30 s later. The 100 000 ms interval
										// only clears TxwyAlarmService's minimum, and request code
										// 3 is the one signOut cancels.
										long Duration = 1000 * 100;
										String Flag = "Once";// 仅仅设定一次的闹铃
										long firstime = 1000L
												* PassportHelper
														.model(context).txwy_ad_delay;
										PendingIntent sender = PendingIntent
												.getBroadcast(context, 3,
														myIntent, 0);
		
										TxwyAlarmService(context, firstime, Flag,
												Duration, sender);
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}

					}
				});
			}
		}.start();
		
	}


    //Exchange  Get
    public void getExchangeProduct(Activity ctx, final SDKTxwyPassport.GetExchangeDelegete getExchangeDelegete) {
        // Stores the delegate, then runs GooglePromo in "get" mode with no product, payload or
        // order, so the delegate is in place before the query runs.
        PassportHelper.model(ctx).m_exchange_delegete = getExchangeDelegete;
        GooglePromo.model().init(ctx, "");
        GooglePromo.model().exchange("", "", "get");
    }

    /**
     * Builds a snapshot of the signed-in account for the game, or returns null while no uid is
     * set. uname carries the numeric uid for most games and the real username only for
     * GameInfo.isOldGame titles. nickname always carries the username.
     */
    public SDKTxwyPassportInfo getPassportInfo(Activity ctx) {
        if (null == ctx) {
            Log.d("getPassportInfo", "ctx == null");
        }
        if (PassportHelper.model(ctx).m_uid.isEmpty()) {
            return null;
        } else {
            SDKTxwyPassportInfo info = new SDKTxwyPassportInfo();
            info.sid = PassportHelper.model(ctx).m_sid;
            // parseInt throws on a non-numeric uid; the emptiness check above only rules out "".
            info.uid = Integer.parseInt(PassportHelper.model(ctx).m_uid);
            info.uname = PassportHelper.model(ctx).m_uid;
            if (GameInfo.isOldGame(PassportHelper.model(ctx).m_appid))
                info.uname = PassportHelper.model(ctx).m_uname;
            info.fuid = PassportHelper.model(ctx).m_fuid;
            info.isGuest = PassportHelper.model(ctx).m_isGuest;
            info.data = PassportHelper.model(ctx).m_data;
            info.inviter_uid = PassportHelper.model(ctx).m_inviter_uid;
            info.nickname = PassportHelper.model(ctx).m_uname;
            info.facebookid = PassportHelper.model(ctx).m_facebook_id;
            info.facebookAccessToken = PassportHelper.model(ctx).m_access_token;
            info.isBindPhoneNum = PassportHelper.model(ctx).m_isBindPhoneNum;
            return info;
        }
    }

    /**
     * Asks the reply service for an unread tip and opens FBFeedActivity with it when one arrives.
     * For tr_tr and dny languages the target URL is txwyWebAdUrl wrapping the returned url.
     * Otherwise a service-center URL is built with a bug-report signature computed at call time. A
     * reply without tip is only logged.
     */
    public void getReply(final Context ctx) {
        final String m_appid = PassportHelper.model(ctx).m_appid;
        final String m_uid = PassportHelper.model(ctx).m_uid;
        final String svrId = PassportHelper.model(ctx).m_serverId;
        final long m_mtime = System.currentTimeMillis() / 1000;
        final String nickname = PassportHelper.model(ctx).m_uname;
        final String username = PassportHelper.model(ctx).m_uname;
        final String sig = CometUtility.getBugReportSig(ctx, svrId, nickname, m_mtime, m_appid, m_uid, username);

        new Thread()
        {
            public void run()
            {
                String post = String.format(Locale.CHINESE, "name=%s&gid=%s&uid=%s&s=%s",
                        urlencode(PassportHelper.model(ctx).m_uname), m_appid, m_uid, svrId);

                final String url = String.format(Locale.CHINESE, "http://%s/interfaces/re2.ashx",CometOptions.getReplyHost());
                Log.d("reply url", url);
                Log.d("reply post", post);
                final JSONObject json = HttpHelper.post(url, post);
                Log.d("getReply", json.toString());

                CometPassport.this.runOnUiThread(new Runnable()
                {
                    public void run()
                    {
                        if (!json.has("tip")) {
                            Log.d("getReply error", json.toString());
                        } else {
                            String tip = "";
                            String url = "";
                            try {
                                tip = json.get("tip").toString();
                                url = json.get("url").toString();
                                Intent intent = new Intent(ctx, FBFeedActivity.class);
                                if (CometOptions.lang != null && (CometOptions.lang.toString().equals("tr_tr") || CometOptions.lang.toString().equals("dny"))) {
                                    final String pur_url = CometPassport.model().txwyWebAdUrl(ctx, url);
                                    intent.putExtra("url", pur_url);
                                } else {
                                    final String url2 = String.format(Locale.CHINESE, "http://%s/?appid=%s&s=%s&uid=%s&uname=%s&nickname=%s&sig=%s&time=%d"
                                            , CometOptions.getServiceCenterHost(), m_appid, svrId, m_uid, urlencode(username), urlencode(nickname), CometPassport.urlencode(sig), m_mtime);
                                    intent.putExtra("url", url2);
                                }
                                intent.putExtra("tip", tip);
                                intent.putExtra("type", "Reply");
                                // ctx may be a plain Context, and starting an activity from one
                                // requires FLAG_ACTIVITY_NEW_TASK.
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.setClass(ctx, FBFeedActivity.class);
                                ctx.startActivity(intent);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
            }
        }.start();
    }

    /**
     * Asks the share service whether a share is offered for svrId. On ret 0 it reads the message,
     * feed text and feed URL and opens the share through FacebookHelper. An empty ret becomes 97
     * and any non-zero ret is only logged. A malformed feed URL is logged and nothing is shown.
     */
    public void getShare(final String svrId, final Activity ctx){
        final String appid = PassportHelper.model(ctx).m_appid;
        new Thread() {
            public void run() {
                final String post = String.format(Locale.CHINESE, "uname=%s&uid=%s&appid=%s&svrid=%s", CometPassport.urlencode(PassportHelper.model(ctx).m_uname), PassportHelper.model(ctx).m_uid, appid, CometPassport.urlencode(svrId));
                final String url = String.format(Locale.CHINESE, "http://%s/interfaces/isshare.ashx",CometOptions.getShareHost());
                Log.d("share url", url + "?" + post);
                final JSONObject json = HttpHelper.post(url, post);
                Log.d("getShared", json.toString());
                CometPassport.this.runOnUiThread(new Runnable() {
                    public void run() {
                        try{
                            String tempRet = json.get("ret").toString();
                            int ret;
                            if(tempRet.length() == 0)
                                ret = 97;
                            else
                                ret = Integer.parseInt(tempRet);

                            if (0 != ret) {
                                Log.d("获得分享失败，返回值", String.valueOf(ret), null);
                            } else {
                                String msg= json.get("msg").toString();
                                String feedText = json.get("feed_text").toString();
                                String feedUrl = json.get("feed_url").toString();
                                URL url = new URL(feedUrl);
                                FacebookHelper.model().showShare(ctx, msg ,feedText, url, svrId);
                            }

                        }
                        catch (JSONException e){
                            e.printStackTrace();
                        }
                        catch (MalformedURLException mue){
                            mue.printStackTrace();
                        }
                    }
                });
            }
        }.start();
    }

    /**
     * Loads the game's product list as a JSON array from a static definitions file, with the
     * current time as a cache-busting query. An empty reply or bad JSON calls the no-argument
     * txwyDidInventory. Success passes one SkuDetails per array entry. Every callback runs on the
     * UI thread.
     */
    public void getThirdInventory(Activity ctx, String appid, final SDKTxwyPassportEx.InventoryDelegete inventory_delegete) {
        CometOptions.appActivity = ctx;
        PassportHelper.model(ctx).m_inventory_delegete = inventory_delegete;
        final long t = System.currentTimeMillis() / 1000;

        new Thread() {
            public void run() {
                final String url = String.format(Locale.CHINESE, "http://inventory.example/app_defines/%s.json?%d", appid, t);

                Log.d("third inventory url", url);
                final String r = HttpHelper.getWithString(url);
                if( r ==null || r.length() ==0 ){
                    CometPassport.this.runOnUiThread(new Runnable() {
                        public void run() {
                            Log.d("ThirdInventory","sdk txwyDidInventory start");
                            PassportHelper.model(ctx).m_inventory_delegete.txwyDidInventory();
                            Log.d("ThirdInventory","sdk txwyDidInventory end");
                        }
                    });
                    return;
                }
                final List<SkuDetails> skus = new ArrayList<SkuDetails>();
                try {
                    JSONArray jsonArray = new JSONArray(r);
                    for ( int i = 0; i < jsonArray.length(); i++) {
                        // Each entry is turned back into JSON text for SkuDetails. A single bad
                        // entry fails the whole list, which is then reported as empty.
                        skus.add(new SkuDetails(jsonArray.get(i).toString()));
                    }
                } catch (JSONException e) {
                    CometPassport.this.runOnUiThread(new Runnable() {
                        public void run() {
                            Log.d("ThirdInventory","sdk txwyDidInventory start");
                            PassportHelper.model(ctx).m_inventory_delegete.txwyDidInventory();
                            Log.d("ThirdInventory","sdk txwyDidInventory end");
                        }
                    });
                    return;
                }
                Log.d("ThirdInventory skus", skus.toString());
                CometPassport.this.runOnUiThread(new Runnable() {
                    public void run() {
                        Log.d("ThirdInventory","sdk txwyDidInventory s start ");
                        PassportHelper.model(ctx).m_inventory_delegete.txwyDidInventory(skus);
                        Log.d("ThirdInventory","sdk txwyDidInventory s end");
                    }
                });
            }
        }.start();
    }

    /**
     * Returns the third-party page URL for type t without any request, putting the screen size and
     * identity fields in the query. fuid and device id are inserted unencoded, and the window read
     * requires CometOptions.appActivity to be set.
     */
    public String getThirdURL(String t) {
        Activity ctx = CometOptions.appActivity;
        final String appid = PassportHelper.model(ctx).m_appid;
        final String fuid = PassportHelper.model(ctx).m_fuid;
        String device_id = DeviceHelper.getDeviceID();
        DisplayMetrics metrics = new DisplayMetrics();
        CometOptions.appActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

        final String url = String.format(Locale.CHINESE, "https://%s/api/third?t=%s&w=%d&h=%d&fuid=%s&device_id=%s&appid=%s", CometOptions.getHost()
                , t, metrics.widthPixels, metrics.heightPixels, fuid, device_id, appid);
        return url;
    }

    /**
     * Stores the delegate before checking in-app billing, so a disabled build throws with the
     * delegate already replaced. Otherwise it initialises CometIabHelper with the public key and
     * queries the given SKUs.
     */
    public void googleInventory(Activity ctx, String key, List<String> inventory_skus, String developerPayload, final SDKTxwyPassportEx.InventoryDelegete inventory_delegete) {
        PassportHelper.model(ctx).m_inventory_delegete = inventory_delegete;
        if (!CometOptions.enable_iab){
            throw new IllegalStateException("Google in-app billing not support.");
        }
        CometIabHelper.model().init(ctx, key);
        CometIabHelper.model().queryInventory(inventory_skus);
    }

    /**
     * Same order as googleInventory: the pay delegate is stored, the billing guard may throw, then
     * CometIabHelper buys sku with developerPayload.
     */
    public void googlePay(Activity ctx, String key, String sku, String developerPayload, final SDKTxwyPassport.PayDelegete pay_delegete) {
        PassportHelper.model(ctx).m_pay_delegete = pay_delegete;
        if (!CometOptions.enable_iab){
            throw new IllegalStateException("Google in-app billing not support.");
        }
        CometIabHelper.model().init(ctx, key);
        CometIabHelper.model().pay(sku, developerPayload);
    }

    /**
     * Same guard, but OtherIabHelper needs no public key, and the result goes to the separately
     * stored other-pay delegate.
     */
    public void googlePayNoOrder(Activity ctx, String sku, String developerPayload , final SDKTxwyPassport.OtherPayDelegete otherpay_delegete){
        PassportHelper.model(ctx).m_otherpay_delegete = otherpay_delegete;

        if (!CometOptions.enable_iab) {
            throw new IllegalStateException("Google in-app billing not support.");
        }
        OtherIabHelper.model().init(ctx);
        OtherIabHelper.model().otherPay(sku, developerPayload);
    }

    /**
     * Starts binding the signed-in account to Facebook. m_facebook_bind is set before
     * FacebookHelper.doLogin, so the flag is in place when the login result comes back. Without a
     * uid it only logs.
     */
    public void guestBind(Activity ctx) {
        if(PassportHelper.model(ctx).m_uid.isEmpty()){
            Log.d("guestBind", "user not login");
            return;
        }
        PassportHelper.model(ctx).m_facebook_bind = true;
        FacebookHelper.model().doLogin(ctx);
    }

    /**
     * Upgrades the current guest to a named account with the given credentials and passes the
     * reply to processSignin with the caller's prof_type. Version 0 sends the short body, and
     * later versions add ver, IMEI and MAC. This body does not go through setPost.
     */
    public void guestBind(final String username, final String password, final String prof_type) {

        final String appid = PassportHelper.model(CometOptions.appActivity).m_appid;
        final String appKey = PassportHelper.model(CometOptions.appActivity).m_appkey;
        final String fuid = PassportHelper.model(CometOptions.appActivity).m_fuid;
        final String uid = PassportHelper.model(CometOptions.appActivity).m_uid;


        NotifyWnd.showWait(CometOptions.appActivity.getString(getIdentifier("MSG_AUTHING","string")));

        final CometPassport passport = this;
        new Thread() {
            public void run() {
                final long ts = System.currentTimeMillis() / 1000;
                final String sig = CometPassport.getSig(ts, appid, appKey);
                String post;
                String deviceID = DeviceHelper.getDeviceID();
                if (CometOptions.version == 0){
                    post = String.format(Locale.CHINESE, "appid=%s&sig=%s&time=%d&username=%s&password=%s&fuid=%s&device_id=%s&uid=%s&binding=1", appid, sig, ts, CometPassport.urlencode(username), CometPassport.urlencode(password), CometPassport.urlencode(fuid), CometPassport.urlencode(deviceID), CometPassport.urlencode(uid));
                }else{
                    post = String.format(Locale.CHINESE, "appid=%s&ver=%d&sig=%s&time=%d&username=%s&password=%s&fuid=%s&device_id=%s&uid=%s&binding=1&imei=%s&mac=%s", appid, CometOptions.version, sig, ts, CometPassport.urlencode(username), CometPassport.urlencode(password),  CometPassport.urlencode(fuid), CometPassport.urlencode(deviceID), CometPassport.urlencode(uid), CometPassport.urlencode(CometPassport.getIMEI(CometOptions.appActivity)), CometPassport.urlencode(CometPassport.getLocalMacAddress(CometOptions.appActivity)));
                }

                String url = String.format(Locale.CHINESE, "https://%s/api/guestbind", CometOptions.getHost());
                // older games use the password endpoint, except for these app ids
                if (GameInfo.isOldGame(appid) && !appid.equals("130014") && !appid.equals("130016") && !appid.equals("130017") && !appid.equals("130018")) {
                    url = String.format(Locale.CHINESE, "https://%s/api/guestpwd", CometOptions.getHost());
                }


                Log.d("guestUpgrade url", url);
                final JSONObject json = HttpHelper.post(url, post);
                Log.d("Upgraderesult", json.toString());
                CometPassport.this.runOnUiThread(new Runnable() {
                    public void run() {
                        passport.processSignin(json, ts, prof_type, "");
                    }
                });
            }
        }.start();
    }

    /**
     * Binds a Facebook id to the current guest through guestbinding and shows the server message.
     * The reply does not pass through processSignin, so no signature check, state update or
     * delegate call happens.
     */
    public void guestBindFB(final String fbid) {
        final String appid = PassportHelper.model(CometOptions.appActivity).m_appid;
        final String appKey = PassportHelper.model(CometOptions.appActivity).m_appkey;
        final String fuid = PassportHelper.model(CometOptions.appActivity).m_fuid;
        final String uid = PassportHelper.model(CometOptions.appActivity).m_uid;

        new Thread() {
            public void run() {
                final long ts = System.currentTimeMillis() / 1000;
                final String sig = CometPassport.getSig(ts, appid, appKey);
                String post;
                String deviceID = DeviceHelper.getDeviceID();
                post = String.format(Locale.CHINESE, "appid=%s&ver=%d&sig=%s&time=%d&fid=%s&fuid=%s&device_id=%s&uid=%s&binding=1&imei=%s&mac=%s", appid, CometOptions.version, sig, ts, CometPassport.urlencode(fbid), CometPassport.urlencode(fuid), CometPassport.urlencode(deviceID), CometPassport.urlencode(uid), CometPassport.urlencode(CometPassport.getIMEI(CometOptions.appActivity)), CometPassport.urlencode(CometPassport.getLocalMacAddress(CometOptions.appActivity)));

                final String url = String.format(Locale.CHINESE, "https://%s/api/guestbinding", CometOptions.getHost());

                Log.d("guestBindFB", "sdk:" + url + "?" + post);
                final JSONObject json = HttpHelper.post(url, post);

                Log.d("guestBindFB","sdk:" +json.toString());

                CometPassport.this.runOnUiThread(new Runnable() {
                    public void run() {
                        try {
                            NotifyWnd.show(json.get("msg").toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }.start();
    }
    /**
     * Binds a Google email to the current account through guestbindgoogle, also sending the stored
     * Facebook id, and toasts the server message. A reply without msg is only logged.
     */
    public void guestBindWithGoogle(Activity ctx,final String email) {
        m_prof_type = "bindfb";
        final String appid = PassportHelper.model(ctx).m_appid;
        final String appKey = PassportHelper.model(ctx).m_appkey;
        final String fuid = PassportHelper.model(ctx).m_fuid;
        final String uid = PassportHelper.model(ctx).m_uid;
        final long facebookId = PassportHelper.model(ctx).m_facebook_id;
        final int version = CometOptions.version;

        new Thread() {
            public void run() {
                final long ts = System.currentTimeMillis() / 1000;
                final String sig = CometPassport.getSig(ts, appid, appKey);
                String post;
                String deviceID = DeviceHelper.getDeviceID();
                // The Facebook id is a long turned into text, so an unset id is sent as "0". uid
                // and fuid go in unencoded.
                post = String.format(Locale.CHINESE, "appid=%s&ver=%d&sig=%s&time=%d&fid=%s&uid=%s&fuid=%s&device_id=%s&email=%s", appid, version, sig, ts, ""+facebookId, uid, fuid, CometPassport.urlencode(deviceID),urlencode(email));
                String encoded_para = CometPassport.this.setPost(post, ctx);
                final String url = String.format(Locale.CHINESE, "https://%s/api/guestbindgoogle", CometOptions.getHost());
                Log.d("guestbindgoogle", url + "?" + encoded_para);
                final JSONObject json = HttpHelper.post(url, encoded_para);
                CometPassport.this.runOnUiThread(new Runnable() {
                    public void run() {
                        String msg = null;
                        try {
                            msg = json.getString("msg");
                            Toast.makeText(CometOptions.appActivity, msg, Toast.LENGTH_LONG).show();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }.start();
    }
    /**
     * Same request as guestBindWithGoogle without the email, sent to guestbinding with the stored
     * Facebook id; the reply's msg is toasted.
     */
    public void guestbinding(Activity ctx) {
        m_prof_type = "bindfb";
        final String appid = PassportHelper.model(ctx).m_appid;
        final String appKey = PassportHelper.model(ctx).m_appkey;
        final String fuid = PassportHelper.model(ctx).m_fuid;
        final String uid = PassportHelper.model(ctx).m_uid;
        final long facebookId = PassportHelper.model(ctx).m_facebook_id;
        final int version = CometOptions.version;
        new Thread() {
            public void run() {
                final long ts = System.currentTimeMillis() / 1000;
                final String sig = CometPassport.getSig(ts, appid, appKey);
                String post;
                String deviceID = DeviceHelper.getDeviceID();
                post = String.format(Locale.CHINESE, "appid=%s&ver=%d&sig=%s&time=%d&fid=%s&uid=%s&fuid=%s&device_id=%s", appid, version, sig, ts, ""+facebookId, uid, fuid, CometPassport.urlencode(deviceID));
                String encoded_para = CometPassport.this.setPost(post, ctx);
                final String url = String.format(Locale.CHINESE, "https://%s/api/guestbinding", CometOptions.getHost());
                Log.d("guestbinding", url + "?" + encoded_para);
                final JSONObject json = HttpHelper.post(url, encoded_para);
                CometPassport.this.runOnUiThread(new Runnable() {
                    public void run() {
                        String msg = null;
                        try {
                            msg = json.getString("msg");
                            Toast.makeText(CometOptions.appActivity, msg, Toast.LENGTH_LONG).show();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }.start();
    }



	/**
	 * Opens the game's like page in the external browser through the passport login redirect.
	 * Without a uid it reports islogin(false) and stops. Otherwise it Base64-encodes and
	 * URL-encodes a login blob into /api/login, then reports islogin(true) once the browser has
	 * been asked to open. That report comes even if building the URL failed and url is "".
	 */
	public void iLikeWithSvrID(final Activity ctx, final String svrID,
			final String gameData,
			final SDKTxwyPassport.ILikeDelegete ilikedelegete) {

		if (PassportHelper.model(ctx).m_uid.isEmpty()) {
			ilikedelegete.islogin(false);
			return;
		}

		final String appid = PassportHelper.model(ctx).m_appid;
		final String appkey = PassportHelper.model(ctx).m_appkey;
		final String fuid = PassportHelper.model(ctx).m_fuid;
		final String set_language = PassportHelper.model(ctx).m_set_language;
		String url = "";
		try {
			JSONObject loginData = new JSONObject();
			long nowtime = System.currentTimeMillis() / 1000;
			loginData.put("appid", appid);
			loginData.put("ver", CometOptions.version);
			loginData.put("sig", URLDecoder.decode(getSig(nowtime, appid, appkey),
					"UTF-8").trim());
			loginData.put("time", String.format(Locale.CHINESE, "%d", nowtime));
			loginData.put("uid", Integer.parseInt(PassportHelper.model(ctx).m_uid));
			loginData.put("username", PassportHelper.model(ctx).m_uname);
			loginData.put("fuid", fuid);
			loginData.put("device_id", DeviceHelper.getDeviceID());
			String continue_url = CometOptions.getILikeUrl(svrID, gameData,
					appid, set_language);
			loginData.put("continue", continue_url);
			String data1 = Base64.encodeToString(loginData.toString().getBytes("UTF-8"), Base64.DEFAULT)
					.trim();
			String data = URLEncoder.encode(data1, "UTF-8");
			url = String.format(Locale.CHINESE,
					"https://%s/api/login?data=%s", CometOptions.getHost(),
					data);

		} catch (JSONException e1) {
			e1.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		Log.d("url", url);
		startBrowser(ctx, Uri.parse(url));
		ilikedelegete.islogin(true);
	}

	/**
	 * Startup handshake on a worker thread. It posts the device identity and any cached sid to the
	 * init API and stores payment settings, update info and the checks array. It then fetches the
	 * push-notice list and schedules it through pushNotify. A returned empty sid clears the cached
	 * passport, so showSignIn then asks for a fresh login. Last, the UI thread shows an optional
	 * or mandatory update dialog. setAppInfo starts it after the advertising-id lookup.
	 */
	public void init(final Activity ctx) {

		final String appid = PassportHelper.model(ctx).m_appid;
		final String appKey = PassportHelper.model(ctx).m_appkey;
		final String fuid = PassportHelper.model(ctx).m_fuid;
		final int version = CometOptions.version;

		final Thread t = new Thread() {
			public void run() {

				final long time = System.currentTimeMillis() / 1000;
				final String sig = getSig(time, appid, appKey);
				final String deviceID = DeviceHelper.getDeviceID();
				final String imei = getIMEI(CometOptions.appActivity);
				final String macaddress = getLocalMacAddress(CometOptions.appActivity);

				// The cached sid is sent only when getPassportInfo reports a saved passport;
				// otherwise sid is empty.
				String sid = "";
				if (CometPreferences.getPassportInfo()) {
					sid = PassportHelper.model(ctx).m_sid;
				}

				// ver uses %s here, which prints the int with the same digits as %d.
				final String params = String.format(Locale.CHINESE,
						"appid=%s&ver=%s&sig=%s&time=%d&fuid=%s&device_id=%s&imei=%s&mac=%s&sid=%s",
						appid, version, sig, time, fuid, deviceID, urlencode(imei),
						urlencode(macaddress), sid);

				final String post_str = setPost(params, ctx);
				int update_code = 0;
				String update_url = "";
				String update_msg = "";
				final String url = String.format(Locale.CHINESE,
						"https://%s/api/init", CometOptions.getHost());

				Log.d("init url", "sdk :" + url + "?" + post_str);

				final JSONObject json = HttpHelper.post(url, post_str);

				// The update fields go to locals and are written to PassportHelper only after the
				// push fetch, just before the dialog reads them. A parse error skips the remaining
				// keys in this block but not the later steps.
				try {
					if (json.has("update_code"))
						update_code = Integer.parseInt(json
								.get("update_code").toString());
					
					if (json.has("update_url"))
						update_url = json.get("update_url").toString();

					if (json.has("update_msg"))
						update_msg = json.get("update_msg").toString();

					if (json.has("pubkey"))
						PassportHelper.model(ctx).m_pubkey = json.get("pubkey")
								.toString();

					if (json.has("thirdpay"))
						PassportHelper.model(ctx).m_third_pay = Integer
								.parseInt(json.get("thirdpay").toString());

					// Only an explicitly empty sid clears the cache; a reply without a sid key
					// leaves it alone.
					if (json.has("sid")) {
						if (json.get("sid").toString().isEmpty()) {
							CometPreferences.clearPassportInfo();
						}
					}

					if (json.has("thirdpaylevel")) {
						PassportHelper.model(ctx).m_third_pay_level = Integer
								.parseInt(json.get("thirdpaylevel").toString());
					}

					if (json.has("google_thirdpay")) {
						PassportHelper.model(ctx).m_google_thirdpay = Integer
								.parseInt(json.get("google_thirdpay")
										.toString());
					}

					if (json.has("web_payment_level")) {
						PassportHelper.model(ctx).m_web_pay_level = Integer
								.parseInt(json.get("web_payment_level")
										.toString());
					}

				} catch (NumberFormatException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}

				Log.d("init json", "sdk :" + json.toString());

				try {
					// checks is replaced only when present, so broadcast and appChecks keep the
					// previous array when init omits it.
					if (json.has("checks"))
						PassportHelper.model(ctx).m_checks = json
								.getJSONArray("checks");
				} catch (JSONException e2) {
					e2.printStackTrace();
				}

				final String push_url = String.format(Locale.CHINESE,
						"http://lpush.app.passport.example/opts/data.php?appid=%s",
						appid);
				Log.d("push service url", "sdk :" + push_url);

				// The push list is fetched with an empty POST body. Only ret 0 with
				// data.notifications is saved, replacing the earlier list, and then scheduled.
				final JSONObject push_json = HttpHelper.post(push_url, "");
				Log.d("push service json", "sdk :" + push_json.toString());

				try {
					if (push_json.has("ret")) {
						if (push_json.getInt("ret") == 0) {
							JSONObject data = push_json.getJSONObject("data");
							JSONArray notifications = data.getJSONArray("notifications");
							CometPreferences.savePushService(notifications.toString());
							pushNotify(ctx);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

				PassportHelper.model(ctx).m_update_code = update_code;
				PassportHelper.model(ctx).m_update_url = update_url;
				PassportHelper.model(ctx).m_update_msg = update_msg;

				runOnUiThread(new Runnable() {
					@Override
					public void run() {

						// Unlike alertDialog, these dialogs do not gate any login. Code 1 offers
						// confirm plus a hard-coded cancel label, and code 2 offers only confirm.
						if (PassportHelper.model(ctx).m_update_code != 0) {

							if (PassportHelper.model(ctx).m_update_code == 1) {
								new AlertDialog.Builder(ctx)
										.setTitle(
												ctx.getString(getIdentifier(
														"MESSAGE_UPDATE_VERSION",
														"string")))
										.setMessage(
												PassportHelper
														.model(ctx).m_update_msg)
										.setCancelable(false)
										.setPositiveButton(
												ctx.getString(getIdentifier(
														"MESSAGE_UPDATE_CONFIRM",
														"string")),
												new DialogInterface.OnClickListener() {
													public void onClick(
															final DialogInterface dialog,
															final int id) {
														startBrowser(
																ctx, Uri.parse(PassportHelper
																		.model(ctx).m_update_url));
													}
												})
										.setNegativeButton(
												"取消",
												new DialogInterface.OnClickListener() {
													@Override
													public void onClick(
															final DialogInterface dialog,
															final int which) {
													}
												}).show();
							} else if (PassportHelper.model(ctx).m_update_code == 2) {
								new AlertDialog.Builder(ctx)
										.setTitle(
												ctx.getString(getIdentifier(
														"MESSAGE_UPDATE_VERSION",
														"string")))
										.setMessage(
												PassportHelper
														.model(ctx).m_update_msg)
										.setCancelable(false)
										.setPositiveButton(
												ctx.getString(getIdentifier(
														"MESSAGE_UPDATE_CONFIRM",
														"string")),
												new DialogInterface.OnClickListener() {
													public void onClick(
															final DialogInterface dialog,
															final int id) {
														startBrowser(
																ctx, Uri.parse(PassportHelper
																		.model(ctx).m_update_url));
													}
												}).show();
							}
						}
					}
				});
			}
		};

		t.start();
	}

	/**
	 * Asks the invite service whether the player can still send Facebook invites for this server
	 * and role. ret 0 with cansend true calls onFinish(true), and cansend false shows
	 * MSG_INVITE_OVER_INFO. Any other ret shows the server message. onFinish is called only with
	 * true here.
	 */
	public void inviteQueryStatus(final String svrID, final String gameData,
			final String extra,
			final FacebookHelper.FacebookInviteListener fbInviteListener) {
		final Activity ctx = CometOptions.appActivity;
		final String appid = PassportHelper.model(ctx).m_appid;
		final String user = PassportHelper.model(ctx).m_uid;
		final long facebookId = PassportHelper.model(ctx).m_facebook_id;
		final String sdkver = SDK_Ver;
		final String version = "";
		final String set_language = PassportHelper.model(ctx).m_set_language;
		final Thread t = new Thread() {
			public void run() {
				final String params = String
						.format(Locale.CHINESE,
								"user=%s&gameid=%s&sid=%s&fid=%d&roleid=%s&sdkver=%s&version=%s&l=%s",
								urlencode(user), urlencode(appid),
								urlencode(svrID), facebookId,
								urlencode(gameData), urlencode(sdkver),
								urlencode(version),
								urlencode(set_language));

				final String url = "https://userdb.passport.example/fbreq/status";
				
				Log.d("inviteQueryStatus", url + "?" + params);

				final JSONObject json = HttpHelper.get(url + "?" + params);
				
				Log.d("inviteQueryStatus", json.toString());

				Log.d("inviteQueryStatus result", json.toString());

				runOnUiThread(new Runnable() {
					@Override
					public void run() {

						try {

							if (json.getInt("ret") == 0) {

								if (!json.getBoolean("cansend")) {
									Toast.makeText(CometOptions.appActivity, CometOptions.appActivity
											.getString(getIdentifier(
													"MSG_INVITE_OVER_INFO",
													"string")), Toast.LENGTH_LONG).show();

								} else {
									fbInviteListener.onFinish(true);
								}
							} else {
								String msg = json.getString("msg");
								Toast.makeText(CometOptions.appActivity, msg, Toast.LENGTH_LONG).show();

							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				});

			}
		};
		t.start();
	}

	/**
	 * Tells the game that a fresh login finished and starts the post-login work. The GA event
	 * fires only when txwysdk_ga_tracking is "true". m_signin_delegete must already be set, which
	 * showSignIn does. The ad and reply timestamps are set 1 800 000 seconds, about 20.8 days, in
	 * the past. Then the reply alarm, ad fetch and app checks start in that order.
	 */
	public void loginCallback(final Activity activity) {
		
		if (activity.getString(getIdentifier("txwysdk_ga_tracking", "string"))
				.equals("true")) {
			gaTracker("login", "login", "login_click", null);
		}
		
		Log.d("login", "sdk txwyDidPassport start");
		PassportHelper.model(activity).m_signin_delegete
				.txwyDidPassport();
		Log.d("login", "sdk txwyDidPassport end");
		PassportHelper.model(activity).ad_timestamp = System
				.currentTimeMillis() / 1000 - 1800000;
		PassportHelper.model(activity).reply_timestamp = System
				.currentTimeMillis() / 1000 - 1800000;
		model().checkReply(activity);
		getAd(activity);
		appChecks(activity);
	}

	/**
	 * Lets the player choose Google Play or third-party payment. Google goes to
	 * SDKTxwyPassportEx.passportGooglePay, and third party opens passportThirdPay with zero gold
	 * and fee. Cancelling the dialog stores the delegate and reports txwyPayCancelled with the
	 * mark.
	 */
	public void passportShowPayOptions(final Activity ctx,
			final String productID, final String svrID, final String mark,
			final Integer level, final SDKTxwyPassport.PassportPayDelegete delegete) {
		
		// The message is formatted in the SDK locale with no arguments, so a literal % in
		// MSG_PAY_OPTIONS must be written %% or format throws.
		String pay_options = String.format(CometOptions.lang, ctx.getString(getIdentifier(
				"MSG_PAY_OPTIONS", "string")));
			
		new AlertDialog.Builder(ctx)
				.setMessage(pay_options)
				.setPositiveButton(
						ctx.getString(getIdentifier("MSG_PAY_GOOGLE", "string")),
						new DialogInterface.OnClickListener() {
							public void onClick(final DialogInterface dialog,
									final int id) {
								SDKTxwyPassportEx.passportGooglePay(ctx, svrID, productID, mark, delegete);
							}
						})
				.setNeutralButton(
						ctx.getString(getIdentifier("MSG_PAY_THIRD", "string")),
						new DialogInterface.OnClickListener() {
							public void onClick(final DialogInterface dialog,
									final int id) {
								model().passportThirdPay(ctx, svrID, 0, 0.0, mark, level, delegete);
							}
						}).setOnCancelListener(new DialogInterface.OnCancelListener() {
							public void onCancel(DialogInterface p1) {
								PassportHelper.model(ctx).m_passport_delegete = delegete;
								model().passportPayCancelled(mark);
							}
						}).create().show();
	}

	/**
	 * Throws when in-app billing is disabled. Otherwise it stores the delegate and starts a
	 * PassportIabHelper purchase of productID for svrId, passing mark along.
	 */
	public void passportGooglePay(final Activity ctx, final String svrId,
			final String productID, String mark, final SDKTxwyPassport.PassportPayDelegete delegete) {
		if (!CometOptions.enable_iab)
			throw new IllegalStateException(
					"Google in-app billing not support.");

		PassportHelper.model(ctx).m_passport_delegete = delegete;
		PassportIabHelper.model().init(ctx, svrId);
		PassportIabHelper.model().pay(productID, mark);
	}
	
	/**
	 * Routes a purchase through KoreaSKIapHelper. There is no billing-enabled check, and the
	 * delegate goes both to PassportHelper and straight to the helper.
	 */
	public void passportKoreaSKPay(final Activity ctx, final String svrId,
			final String productID, String mark, final SDKTxwyPassport.PassportPayDelegete delegete) {
		CometOptions.appActivity = ctx;
		PassportHelper.model(ctx).m_passport_delegete = delegete;
		
		KoreaSKIapHelper.model().init(ctx, svrId);	
		KoreaSKIapHelper.model().pay(ctx, svrId, productID, mark, delegete);		
	}

	/**
	 * Calls txwyPayCancelled(mark) on the stored passport delegate, always on the UI thread of
	 * CometOptions.appActivity, so any thread may call it.
	 */
	public void passportPayCancelled(final String mark) {
		CometOptions.appActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Log.d("PassportIabHelper", "sdk txwyPayCancelled start");
				PassportHelper.model(CometOptions.appActivity).m_passport_delegete
						.txwyPayCancelled(mark);
				Log.d("PassportIabHelper", "sdk txwyPayCancelled end");
			}
		});
	}

	
	public void passportKoreaCSPay(final Activity ctx, final String svrId,
			final String productID, String mark, final SDKTxwyPassport.PassportPayDelegete delegete) {
		
	}
	
	public void passportKoreaNHNPay(final Activity ctx, final String svrId,
			final String productID, String mark, final SDKTxwyPassport.PassportPayDelegete delegete) {
		
	}
	
	/**
	 * Opens the third-party charge page in WebViewActivity with pay=true, passing appid, server,
	 * mark, level, language, username and the numeric uid. A non-numeric uid makes parseInt throw
	 * before anything opens.
	 */
	public void passportThirdPay(final Activity ctx, final String svrid,
			final Integer totalgold, final Double totalfee, final String mark,
			final Integer level, final SDKTxwyPassport.PassportPayDelegete delegete) {

		CometOptions.appActivity = ctx;
		final String appid = PassportHelper.model(ctx).m_appid;
		final String set_language = PassportHelper.model(ctx).m_set_language;
		final int uid = Integer.parseInt(PassportHelper.model(ctx).m_uid);
		final String username = PassportHelper.model(ctx).m_uname;
		
		PassportHelper.model(ctx).m_passport_delegete = delegete;

		final String url = String
				.format(Locale.CHINESE,
						"http://%s/charge.ashx?t=%s&s=%s&mark=%s&level=%d&l=%s&username=%s&passportid=%d&source=sdk",
						CometOptions.getThirdPayHost(), appid, urlencode(svrid), urlencode(mark), level,
						set_language, urlencode(username), uid);
		
		Log.d("thirdpay url", url);

		Intent i = new Intent(ctx, WebViewActivity.class);
		i.putExtra("url", url);
		i.putExtra("pay", true);
		i.setClass(ctx, WebViewActivity.class);
		ctx.startActivityForResult(i, 1);
	}

	/**
	 * Main payment entry. It records delegate, level, server and mark, then either opens
	 * InventoryActivity for Google Play games or opens the web charge page. On the web path the
	 * charge URL becomes the continue target of a signed login blob sent through /api/login, so
	 * the page is reached through the login redirect.
	 */
	public void pay(final Activity ctx, String serverId, final Integer golds,
			final Double totalfee, String mark, final Integer level, final SDKTxwyPassport.PassportPayDelegete delegete ) {

		CometOptions.appActivity = ctx;

		final String appid = PassportHelper.model(ctx).m_appid;
		PassportHelper.model(ctx).m_passport_delegete = delegete;
		PassportHelper.model(ctx).m_incoming_pay_level = level;
		PassportHelper.model(ctx).m_serverId = serverId;
		PassportHelper.model(ctx).m_mark = mark;

		// Google Play goes through InventoryActivity unless init or the last login set third_pay
		// to 2, which forces the web page even for Google Play games.
		if (GameInfo.isGooglePay(appid)
				&& PassportHelper.model(ctx).m_third_pay != 2) {

			Intent i = new Intent(ctx, InventoryActivity.class);
			i.putExtra("svrId", serverId);
			i.putExtra("mark", mark);
			i.putExtra("golds", golds);
			i.putExtra("totalfee", totalfee);
			i.putExtra("level", level);
			ctx.startActivityForResult(i, 1);

		} else {
			String url = "";
			try {
				String tempurl = String
						.format(Locale.CHINESE,
								"http://%s/charge.ashx?t=%s&s=%s&mark=%s&level=%d",
								CometOptions.getThirdPayHost(), appid, serverId, mark,level);
				// The charge URL is URL-encoded once and appended to the user host. The resulting
				// continue value is then JSON-escaped, Base64-encoded and URL-encoded again inside
				// data.
				String url1 = URLEncoder.encode(tempurl, "UTF-8");
				url = CometOptions.getUserHost() + url1;
				JSONObject loginData = new JSONObject();

				long nowtime = System.currentTimeMillis() / 1000;
				String sig = getSig(nowtime, appid,
						PassportHelper.model(ctx).m_appkey);

				loginData.put("appid", appid);
				loginData.put("ver", CometOptions.version);
				loginData.put("sig", URLDecoder.decode(sig, "UTF-8").trim());

				loginData.put("time", String.format(Locale.CHINESE, "%d", nowtime));
				loginData.put("uid", Integer.parseInt(PassportHelper.model(ctx).m_uid));
				loginData.put("username", PassportHelper.model(ctx).m_uname);
				loginData.put("fuid", PassportHelper.model(ctx).m_fuid);
				loginData.put("device_id", DeviceHelper.getDeviceID());

				loginData.put("continue", url);
				String data1 = Base64.encodeToString(loginData.toString().getBytes(
						"UTF-8"), Base64.DEFAULT).trim();
				String data = URLEncoder.encode(data1, "UTF-8");
				url = String.format(Locale.CHINESE,
						"https://%s/api/login?data=%s", CometOptions.getHost(),
						data);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (JSONException e1) {
				e1.printStackTrace();
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}

			Log.d("url", "url" + url);
			Intent i = new Intent(ctx, WebViewActivity.class);
			i.putExtra("url", url);
			i.putExtra("pay", true);
			i.setClass(ctx, WebViewActivity.class);
			ctx.startActivityForResult(i, 1);

		}
	}


	/**
	 * Reports a cancel to the plain pay delegate stored by googlePay. Unlike passportPayCancelled,
	 * it runs on the calling thread and passes no mark.
	 */
	public void payCancelled() {
		PassportHelper.model(CometOptions.appActivity).m_pay_delegete
				.txwyPayCancelled();
	}


    //server id, pay tag, pay level, pay products
    public void payWithProducts(final Activity appActivity, String m_serverId, String m_mark, Integer level, String m_products, SDKTxwyPassport.PassportPayDelegete m_passport_delegete) {
        // Same flow as pay, but it also stores m_products, overwriting the list from the last
        // login reply. The Google path sends zero golds and fee with no level extra, and the web
        // path builds the same signed login redirect.
        CometOptions.appActivity = appActivity;
        String m_appid = PassportHelper.model(appActivity).m_appid;
        PassportHelper.model(appActivity).m_passport_delegete = m_passport_delegete;

        PassportHelper.model(appActivity).m_incoming_pay_level = level;
        PassportHelper.model(appActivity).m_serverId = m_serverId;
        PassportHelper.model(appActivity).m_mark = m_mark;
        PassportHelper.model(appActivity).m_products = m_products;

        if(GameInfo.isGooglePay(m_appid) && PassportHelper.model(appActivity).m_third_pay != 2){
            Intent intent = new Intent(appActivity, InventoryActivity.class);
            intent.putExtra("svrId", m_serverId);
            intent.putExtra("mark", m_mark);
            intent.putExtra("golds", 0);// 商品價格
            intent.putExtra("totalfee", 0);// 金额
            appActivity.startActivityForResult(intent,1);

        }else{
            String url = "";
            try {
                url = CometOptions.getUserHost()+ URLEncoder.encode(String.format(Locale.CHINESE, "http://%s/charge.ashx?t=%s&s=%s&mark=%s&level=%d", CometOptions.getThirdPayHost(), m_appid, m_serverId, m_mark,level), "UTF-8");

                JSONObject data = new JSONObject();
                long curTime = System.currentTimeMillis()/1000;
                String sig = getSig(curTime, m_appid, PassportHelper.model(appActivity).m_appkey);
                data.put("appid", m_appid);
                data.put("ver", CometOptions.version);
                data.put("sig", URLDecoder.decode(sig, "UTF-8").trim());
                data.put("time", String.format(Locale.CHINESE, "%d", curTime));
                data.put("uid", Integer.parseInt(PassportHelper.model(appActivity).m_uid));
                data.put("username", PassportHelper.model(appActivity).m_uname);
                data.put("fuid", PassportHelper.model(appActivity).m_fuid);
                data.put("device_id", DeviceHelper.getDeviceID());
                data.put("continue", url);

                String m_info = Base64.encodeToString((data.toString().getBytes("UTF-8")), Base64.DEFAULT).trim();
                String q = URLEncoder.encode(m_info, "UTF-8");
                url = String.format(Locale.CHINESE, "https://%s/api/login?data=%s", CometOptions.getHost(), q);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            //自有金流 need continue
            Log.d("url","url"+ url);
            Intent intent = new Intent(appActivity, WebViewActivity.class);
            intent.putExtra("url", url);
            intent.putExtra("pay", true);
            intent.setClass(appActivity, WebViewActivity.class);
            appActivity.startActivityForResult(intent,1);
        }
    }

    /**
     * Uses the given array only for the empty test and a log line; broadcast then reads
     * PassportHelper.m_checks, not this array.
     */
    public void pushServiceChecks(Activity appActivity, JSONArray checks) {
        if(checks == null || checks.length() == 0) return;
        Log.d("pushServiceChecks", checks.toString());
        broadcast(appActivity);
    }
    /**
     * Claims the invite reward for the friends list with the player's Facebook token. On ret 0,
     * CometPreferences records the reward, which stops processSignin's Facebook branch from
     * calling MyFriends again. fb_id is sent unencoded.
     */
    public void rewardForFriends(String friends, String m_accessToken, String fb_id) {
        final Activity appActivity =  CometOptions.appActivity;
        final String to = friends;
        final String token = m_accessToken;
        final String fbId = fb_id;
        final String m_appid = PassportHelper.model(appActivity).m_appid;
        final String m_uid = PassportHelper.model(appActivity).m_uid;
        final String ver = SDK_Ver;
        final String l = PassportHelper.model(appActivity).m_set_language;


        new Thread() {
            public void run() {
                String query = String.format(Locale.CHINESE, "user=%s&gameid=%s&fid=%s&token=%s&friends=%s&sdkver=%s&version=%s&l=%s", urlencode(m_uid), urlencode(m_appid), fbId, urlencode(token), urlencode(to), urlencode(ver),  urlencode(""), urlencode(l));
                String api = "https://userdb.sdk.example/fbreq/frdaward";
                Log.d("rewardForFriends", api+ "?" + query);
                final  JSONObject json = HttpHelper.get(api+ "?" + query);
                Log.d("rewardForFriends", json.toString());
                Log.d("rewardForFriends result", json.toString());
                CometPassport.this.runOnUiThread(new Runnable() {
                    public void run() {
                        try {
                            int code = json.getInt("ret");
                            if(code==0){
                                CometPreferences.saveFacebookInviteReward();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }.start();
    }

    /**
     * Opens customer service. For tr_tr and dny languages it hands off to bugReport with serverId,
     * uname and mail in its os_info, device_model and device_manufacturer slots. Otherwise it
     * opens the service-center page with a bug-report signature, a device summary and the xd
     * account fields.
     */
    public void serviceCenter(Activity appActivity, String serverId, String uname, String mail) {
        CometOptions.appActivity = appActivity;
        PassportHelper.model(appActivity).m_serverId = serverId;

        if(CometOptions.lang!=null && (CometOptions.lang.toString().equals("tr_tr") || CometOptions.lang.toString().equals("dny"))){
            model().bugReport(appActivity,serverId,uname,mail);

        }else{
            final long curTime = System.currentTimeMillis()/1000;
            final String appid = PassportHelper.model(appActivity).m_appid;
            final String uid = PassportHelper.model(appActivity).m_uid;
            final String username = PassportHelper.model(appActivity).m_uname;
            final String nickname = uname;
            String m_fuid = PassportHelper.model(appActivity).m_fuid;
            final String l = PassportHelper.model(appActivity).m_set_language;
            final String xd_uname = PassportHelper.model(appActivity).m_xd_uname;
            final String xd_uid = PassportHelper.model(appActivity).m_xd_uid;

            String fbl = "";
            String os = "";

            // The signature covers server id, nickname, time, appid, uid and username, and the
            // same curTime goes into the URL as time.
            final String sig = CometUtility.getBugReportSig(appActivity, serverId, nickname, curTime, appid, uid, username);

            DisplayMetrics dm = new DisplayMetrics();
            appActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
            fbl = String.format(Locale.CHINESE, "%d_%d",dm.widthPixels,dm.heightPixels);

            os = String.format(Locale.CHINESE, "%s %s(%s)",Build.MODEL,Build.VERSION.RELEASE,Build.VERSION.CODENAME);
            String cpu = String.format(Locale.CHINESE, "%s",Build.CPU_ABI);
            ActivityManager am = ((ActivityManager) appActivity.getSystemService(Activity.ACTIVITY_SERVICE));
            ActivityManager.MemoryInfo outInfo = new  ActivityManager.MemoryInfo();
            am.getMemoryInfo(outInfo);

            String m_info = "";
            try {
                // mail is carried in the ver slot of the summary, which is URL-encoded here and
                // again by urlencode in the query.
                m_info = URLEncoder.encode(String.format(Locale.CHINESE, "system=ANDROID|fbl=%s|deviceID=%s|fuid=%s|os=%s|cpu=%s|mem=%s|ver=%s", fbl, DeviceHelper.getDeviceID(), m_fuid, os, cpu, outInfo.availMem, mail), "UTF-8");
            } catch (UnsupportedEncodingException e2) {
                e2.printStackTrace();
            }

            final String m_info2 = m_info;
            final Activity ctx = appActivity;
            final String svrId = serverId;
            new Thread() {
                public void run() {
                    String url = String.format(Locale.CHINESE, "http://%s/?appid=%s&s=%s&uid=%s&uname=%s&nickname=%s&sig=%s&time=%d&i=%s&l=%s&xd_uname=%s&xd_uid=%s", CometOptions.getServiceCenterHost(), appid, svrId, uid, urlencode(username), urlencode(nickname), urlencode(sig),curTime,urlencode(m_info2), l, urlencode(xd_uname), urlencode(xd_uid));

                    Intent intent = new Intent(ctx, WebViewActivity.class);
                    intent.putExtra("url", url);
                    Log.d("url",url);
                    intent.setClass(ctx,WebViewActivity.class);
                    ctx.startActivityForResult(intent,1);
                }
            }.start();
        }
    }

    /**
     * First call a game makes. It records the activity, appid, appkey, fuid and Facebook app id,
     * sets the language, and starts each analytics or ad SDK that GameInfo enables for this appid.
     * An empty appid returns at once, and appid 10000000 sets testMode, which Unity Ads is started
     * with. A worker thread loads or fetches the advertising id and then runs init, so init's body
     * carries that id.
     */
    public void setAppInfo(final Activity appActivity, String appid, final String appkey, String faceUserId) {
        Log.d("comet","sdk date:"+SDK_Ver);
        Log.d("comet", "sdk appid:"+appid);
        if(appid==null||appid.length()==0) return;
        if(appid.equals("10000000")){
            testMode = true;
        }
        CometOptions.appActivity = appActivity;
        final Activity activity = CometOptions.appActivity;


        String fuid = "";
        try{
            // fuid comes from an optional resource. A missing one is ignored, and GameInfo.getFuid
            // decides from appid, faceUserId and the empty default.
            fuid = CometOptions.appActivity.getString(getIdentifier("fuid", "string"));
        }catch(Exception e){

        }
        fuid = GameInfo.getFuid(appid, faceUserId, fuid);
        Log.d("m_fuid",fuid);
        Advertise.connectinfo(appActivity,appid);
        // Unlike fuid, facebook_app_id is required: a missing resource throws
        // Resources.NotFoundException out of setAppInfo before any state is stored.
        String facebook_app_id = CometOptions.appActivity.getString(getIdentifier("facebook_app_id", "string"));
        PassportHelper.model(appActivity).m_appid = appid;
        PassportHelper.model(appActivity).m_appkey = appkey;
        PassportHelper.model(appActivity).m_fuid = fuid;
        PassportHelper.model(appActivity).m_facebook_app_id = facebook_app_id;
        // Both CometOptions.lang and PassportHelper.m_lang take the appid's locale, replacing any
        // locale set earlier by setPlatform.
        CometOptions.lang = PassportHelper.GetLang(appid);
        PassportHelper.m_lang = PassportHelper.GetLang(appid);
        Log.d("fbid", "sdk fbid:"+facebook_app_id);
        Log.d("lang", "sdk lang:"+CometOptions.lang.toString());
        Log.i("Facebook Hash Key", SDKTxwyPassportEx.getFacebookHashKey(activity));
        CometUtility.setDefaultLanguage(activity);

        Log.d("langid", "sdk lang:"+PassportHelper.model(activity).m_set_language);

        FacebookHelper.model().activateApp(activity.getApplicationContext(), facebook_app_id);

        new Thread(){
            public void run() {
                try {
                    // The advertising id is cached in preferences. The Play services lookup runs
                    // only when none is saved, and it runs off the main thread because
                    // getAdvertisingIdInfo blocks.
                    PassportHelper.model(CometOptions.appActivity).m_advertising_id = CometPreferences.getAdid();
                    if(PassportHelper.model(CometOptions.appActivity).m_advertising_id.length()==0){
                        AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(CometOptions.appActivity.getApplicationContext());
                        PassportHelper.model(CometOptions.appActivity).m_advertising_id = adInfo.getId();
                        CometPreferences.saveAdid(PassportHelper.model(CometOptions.appActivity).m_advertising_id);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (GooglePlayServicesNotAvailableException e) {
                    e.printStackTrace();
                } catch (GooglePlayServicesRepairableException e) {
                    e.printStackTrace();
                }
                // init runs even when the lookup failed, so setPost then sends the saved value or
                // an empty one.
                CometPassport.model().init(CometOptions.appActivity);
            };
        }.start();
        // The GA login event is sent here and again in loginCallback, so with tracking on, a setup
        // followed by a login records two events.
        boolean trackingGA = CometOptions.appActivity.getString(getIdentifier("txwysdk_ga_tracking", "string")).equals("true");
        if(trackingGA){
            gaTracker("login", "login", "login_click", null);
        }

        String[] party = GameInfo.getParty(appid);
        if(party!=null){
            String partyId = party[0];
            String partyKey = party[1];
            Log.d("Party", "SDK partyid:"+partyId);
            Log.d("Party", "SDK partykey:"+partyKey);
            // The PartyTrack id must be numeric; parseInt throws otherwise and ends setAppInfo
            // before the remaining trackers start.
            Track.start(activity, Integer.parseInt(partyId), partyKey);
        }

        String tyrant = GameInfo.getTyrant(appid);
        if(tyrant.length()>0){
            TyrantdbGameTracker.init(activity, tyrant, fuid, null);
        }
        String afId = GameInfo.getAFId(appid);

        if(afId.length()>0){
            AppsFlyerLib.getInstance().startTracking(activity.getApplication(), afId);
            Map<String, Object> eventValue = new HashMap<String, Object>();
            String eventName = "install";
            eventValue.put(eventName, eventName);
            // An "install" event is sent on every setAppInfo call, not only on first launch.
            AppsFlyerLib.getInstance().trackEvent(activity, eventName, eventValue);
        }

        String metaps = GameInfo.getMetaps(appid);
        if(metaps.length()>0){
            Metaps.initialize(activity, metaps);
            Analytics.setLogEnabled(true);
            Analytics.start(activity);
        }

        String unityads = GameInfo.getUnityAds(appid);
        if(unityads.length()>0){
            UnityAds.initialize(activity, unityads, new IUnityAdsListener() {
                @Override
                public void onUnityAdsReady(String zoneId) {
                    Log.d("UnityAds", "onUnityAdsReady");
                }

                @Override
                public void onUnityAdsStart(String zoneId) {
                    Log.d("UnityAds", "onUnityAdsStart");
                }

                @Override
                public void onUnityAdsFinish(String zoneId, UnityAds.FinishState result) {
                    // When displayAds stored a callback URL, the finish event opens it in
                    // WebViewActivity whatever the finish state.
                    if (PassportHelper.model(activity).m_ad_callback.length() > 0) {
                        new Thread() {
                            public void run() {
                                String url = PassportHelper.model(activity).m_ad_callback;

                                Intent intent = new Intent(activity, WebViewActivity.class);
                                intent.putExtra("url", url);
                                intent.setClass(activity, WebViewActivity.class);
                                activity.startActivityForResult(intent, 1);
                            }
                        }.start();
                    }
                    Log.d("UnityAds", "onUnityAdsFinish");
                }

                @Override
                public void onUnityAdsError(UnityAds.UnityAdsError error, String message) {
                    Log.d("UnityAds", "onUnityAdsError："+ message);
                }
            }, testMode);
        }

        //appLovin
        if (GameInfo.isApplovin(appid)) {
            AppLovinSdk.initializeSdk(activity);
        }

        Log.d("sdk", "set app info over");
    }

    /**
     * Overrides the SDK locale by platform constant; an unknown platform leaves CometOptions.lang
     * as it was. setAppInfo replaces lang from the appid, so the override lasts only if this runs
     * after it.
     */
    public void setPlatform(int platform) {
        if(platform==SDKTxwyPassportEx.TXWY_PLATFORM_MGPLAY){
            CometOptions.lang = Locale.TAIWAN;
        }else if(platform==SDKTxwyPassportEx.TXWY_PLATFORM_COMETPASSPORT){
            CometOptions.lang = Locale.TRADITIONAL_CHINESE;
        }else if(platform==SDKTxwyPassportEx.TXWY_PLATFORM_COMETID){
            CometOptions.lang = Locale.ENGLISH;
        }else if(platform==SDKTxwyPassportEx.TXWY_PLATFORM_TXWY){
            CometOptions.lang = Locale.CHINA;
        }
    }

    /**
     * Appends the device fields most API calls share to an already built form body: screen size as
     * width_height, OS release and codename, model, ABI, app version name and code, sys=android
     * and the advertising id. A 1080x1920 screen adds fbl=1080_1920. men is always sent as 0.
     */
    public String setPost(String post, Activity appActivity) {
        String fbl = "";
        String os = "";
        DisplayMetrics dm = new DisplayMetrics();
        appActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        fbl = String.format(Locale.CHINESE, "%d_%d",dm.widthPixels,dm.heightPixels);

        os = String.format(Locale.CHINESE, "%s(%s)",Build.VERSION.RELEASE,Build.VERSION.CODENAME);
        String dev = String.format(Locale.CHINESE, "%s",Build.MODEL);
        String cpu = String.format(Locale.CHINESE, "%s",Build.CPU_ABI);

        String version = String.format(Locale.CHINESE,"%s",getVersion(appActivity));
        String buildnumber = String.format(Locale.CHINESE,"%s",getVersionCode(appActivity));

        String adid = PassportHelper.model(appActivity).m_advertising_id;
        return String.format(Locale.CHINESE,"%s&fbl=%s&os=%s&dev=%s&cpu=%s&men=%s&appver=%s&buildnumber=%s&sys=%s&adid=%s", post, urlencode(fbl), urlencode(os), urlencode(dev), urlencode(cpu), 0, urlencode(version), urlencode(buildnumber), urlencode("android"), urlencode(adid));
    }

    /**
     * Stores the notice texts in PassportHelper and sets one RTC_WAKEUP alarm millisecond ms from
     * now for TxwyBroadcastReceiver. The intent carries no FLAG extra and request code 0. A second
     * call before the first fires reuses the same PendingIntent, so AlarmManager replaces the
     * earlier alarm.
     */
    public void setPush(Activity appActivity, String content, String title, String floatcontent, long millisecond) {
        PassportHelper.model(appActivity).m_notification_content = content;
        PassportHelper.model(appActivity).m_notification_title = title;
        PassportHelper.model(appActivity).m_notification_floatcontent = floatcontent;

        AlarmManager am = (AlarmManager) appActivity.getSystemService(Activity.ALARM_SERVICE);
        Intent mIntent = new Intent(appActivity, TxwyBroadcastReceiver.class);
        PendingIntent operation = PendingIntent.getBroadcast(appActivity, 0, mIntent, 0);
        PassportHelper.model(appActivity).PushIncoming = appActivity;

        am.set(AlarmManager.RTC_WAKEUP, Calendar.getInstance().getTimeInMillis() + millisecond, operation);
    }

    /**
     * Shows a service reply in a dialog. Confirm opens link in WebViewActivity, and both buttons
     * finish the hosting activity. m_reply_alert is set true once the dialog is showing and reset
     * to false only by the cancel button.
     */
    public void showReply(final Activity appActivity, String content, final String link) {
        final Activity ctx = appActivity;
        AlertDialog alert = new AlertDialog.Builder(ctx)
                .setMessage(content)
                .setPositiveButton(ctx.getString(getIdentifier("MSG_REPLY_COMFIRM", "string")), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        Log.d("service reply link", link);
                        Intent intent = new Intent(ctx,WebViewActivity.class);
                        intent.putExtra("url", link);
                        intent.setClass(ctx,WebViewActivity.class);
                        ctx.startActivity(intent);
                        ctx.finish();
                    }
                })
                .setNegativeButton(ctx.getString(getIdentifier("MSG_REPLY_CANCEL", "string")),new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        PassportHelper.model(ctx).m_reply_alert=false;
                        ctx.finish();
                    }
                }).create();
        alert.show();
        // setCancelable still takes effect after show, so back presses and outside taps cannot
        // dismiss the dialog.
        alert.setCancelable(false);
        if (alert.isShowing()) {
            Log.d("alert", "is show");
            PassportHelper.model(ctx).m_reply_alert=true;
        }
    }

    /**
     * Stores the sign-in delegate, then either reuses a cached passport or opens XDMainActivity
     * with autologin for a fresh login. The cached path calls loginSuccess and the delegate
     * directly, skipping processSignin, alertDialog and loginCallback, so the reply and ad timers
     * are not started there. The other path clears the cached info before opening the login
     * screen.
     */
    public void showSignIn(Activity appActivity,SDKTxwyPassport.SignInDelegete signin_delegate) {
        Log.d("showSignIn", "showSignIn");
        CometOptions.appActivity = appActivity;
        PassportHelper.model(appActivity).m_signin_delegete = signin_delegate;
        Log.d("showSignIn", "showSignIn:"+PassportHelper.model(appActivity).m_appid);
        if(CometPreferences.getPassportInfo() && !PassportHelper.model(appActivity).m_uid.isEmpty()){
            Log.d("passportInfo", "passportInfo");
            loginSuccess(appActivity, PassportHelper.model(appActivity).m_msg);
            signin_delegate.txwyDidPassport();
        }else{
            CometPreferences.clearPassportInfo();
            Intent intent = new Intent(appActivity,XDMainActivity.class);
            intent.putExtra("autologin", true);
            Log.d("showSignIn", "putExtra");
            appActivity.startActivityForResult(intent,1);
            Log.d("showSignIn", "startActivityForResult");
        }
    }


	/*
	 * 显示登录服务器登录/注册窗口
	 */
	public void showSignInWithXD(Activity appActivity, SDKTxwyPassport.SignInDelegete m_signin_delegete) {
		// Same logic as showSignIn under its own log tag; both paths open XDMainActivity with
		// autologin.
		Log.d("showSignInWithXD","showSignInWithXD");
		CometOptions.appActivity = appActivity;
		PassportHelper.model(appActivity).m_signin_delegete = m_signin_delegete;
		Log.d("showSignInWithXD","showSignInWithXD:"+PassportHelper.model(appActivity).m_appid);
		if (CometPreferences.getPassportInfo()
				&& !PassportHelper.model(appActivity).m_uid.isEmpty()) {
			Log.d("passportInfo","passportInfo");
			loginSuccess(appActivity, PassportHelper.model(appActivity).m_msg);
			m_signin_delegete.txwyDidPassport();
		} else {
			CometPreferences.clearPassportInfo();
			Intent it = new Intent(appActivity, XDMainActivity.class);

			it.putExtra("autologin", true);
			Log.d("showSignInWithXD","putExtra");
			appActivity.startActivityForResult(it, 1);
			Log.d("showSignInWithXD","startActivityForResult");
		}
	}

	/**
	 * Clears the in-memory session and the saved password, share flag and passport, then signs out
	 * of Facebook. It cancels the reply (2) and ad (3) alarms by rebuilding matching
	 * PendingIntents. Payment, appid and ad settings stay in PassportHelper, and the CheckApp and
	 * push alarms keep running.
	 */
	public void signOut(Activity activity) {
		Log.d("signOut","signOut");
		PassportHelper.model(activity).m_sid = "";
		PassportHelper.model(activity).m_uid = "";
		PassportHelper.model(activity).m_uname = "";
		PassportHelper.model(activity).m_data = null;
		PassportHelper.model(activity).is_facebook_login = false;
		PassportHelper.model(activity).m_isBindPhoneNum = false;
		PassportHelper.model(activity).m_xd_uname = "";
		PassportHelper.model(activity).m_xd_uid = "";

		CometPreferences.clearPassword();
		CometPreferences.clearIsShared();
		CometPreferences.clearPassportInfo();
		FacebookHelper.model().signOut();

		// cancel the pending broadcast alarms
		Intent replyIntent = new Intent();
		replyIntent.putExtra("FLAG", "Reply");
		replyIntent.setClass(activity, TxwyBroadcastReceiver.class);
		// Request code 2 and the same receiver class make this match checkReply's PendingIntent;
		// the FLAG extra plays no part in the match.
		PendingIntent replySender = PendingIntent.getBroadcast(activity, 2, replyIntent, 0);

		Intent adIntent = new Intent();
		adIntent.putExtra("FLAG", "TxwyAd");
		adIntent.setClass(activity, TxwyBroadcastReceiver.class);
		PendingIntent adSender = PendingIntent.getBroadcast(activity, 3, adIntent, 0);

		TxwyAlarmCancel(activity, replySender);
		TxwyAlarmCancel(activity, adSender);

		NotifyWnd.show(CometOptions.appActivity.getString(getIdentifier("MSG_BYE", "string")));
	}


	/**
	 * Signs in with username and password. For isXindong games the credentials and captcha go
	 * first to the external loginService endpoint, and on success its user token is passed to
	 * xinDong. Other games post to /api/signin, and the reply goes to processSignin.
	 */
	public void signIn(final Activity ctx, final String username,
			final String password,final String captchaResult) {

		m_prof_type = "";
		final String m_appid = PassportHelper.model(ctx).m_appid;
		final String m_appKey = PassportHelper.model(ctx).m_appkey;
		final String m_fuid = PassportHelper.model(ctx).m_fuid;

		NotifyWnd.showWait(CometOptions.appActivity.getString(getIdentifier("MSG_AUTHING", "string")));

		final CometPassport passport = this;

		new Thread() {
			@Override
			public void run() {
				long time = System.currentTimeMillis() / 1000;
				String sig = getSig(time, m_appid, m_appKey);
				String deviceID = DeviceHelper.getDeviceID();
				if(GameInfo.isXindong(m_appid))
				{
					final int xdcaptcha = PassportHelper.model(ctx).m_xdimage;
					/*
            		* username:用户名
            		* password:密码
            		* remember_me:绑定
            		* captcha:验证码
            		* captcha_identifier:验证码标识
            		* twoauth:使用二次验证即动态密
            		*/
					String url = "https://api.xd.com/users/loginService?"
							+ String.format(
									Locale.CHINESE,
									"data[User][username]=%s&data[User][password]=%s&data[User][remember_me]=%s&captcha=%s&captcha_identifier=%d&twoauth=%s",
									urlencode(username),
									urlencode(password), true,
									urlencode(captchaResult),xdcaptcha, false);
					final JSONObject json = HttpHelper.get(url);
					// Only the URL up to ? is logged, so the query holding the password is never
					// written out.
					Log.d("SignInXd", url.substring(0, url.indexOf('?')));
					Log.d("SignInXdJson", json.toString());
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							try {
								// An exact captcha-error message with needCaptcha reopens the
								// captcha in login mode. Other errors are translated by
								// GameInfo.getXdLanguage. On success the wait indicator stays up
								// until xinDong's reply reaches processSignin.
								if(json.has("needCaptcha")&&json.has("error")&&json.getString("error").contentEquals("验证码错误"))
								{
									XDCaptcha.getInstance(ctx).show("login");
									NotifyWnd.hideWait();
								}
								else if(json.has("error")){
									NotifyWnd.hideWait();
									Toast.makeText(CometOptions.appActivity, GameInfo.getXdLanguage(CometOptions.appActivity, json.getString("error")), Toast.LENGTH_LONG).show();
								}else
									xinDong(ctx,json.getString("user"),username);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
				}
				else
				{
					String params = "";
					// Version 0 omits ver, IMEI and MAC, matching getSig, which leaves ver out of
					// the signed text only for version 0.
					if (CometOptions.version == 0) {
						params = String
								.format(Locale.CHINESE,
										"appid=%s&sig=%s&time=%d&username=%s&password=%s&fuid=%s&device_id=%s&binding=1",
										m_appid, sig, time,
										CometPassport.urlencode(username),
										CometPassport.urlencode(password),
										CometPassport.urlencode(m_fuid),
										CometPassport.urlencode(deviceID));
					} else {
						params = String
								.format(Locale.CHINESE,
										"appid=%s&ver=%d&sig=%s&time=%d&username=%s&password=%s&fuid=%s&device_id=%s&binding=1&imei=%s&mac=%s",
										m_appid, CometOptions.version, sig, time,
										CometPassport.urlencode(username),
										CometPassport.urlencode(password),
										CometPassport.urlencode(m_fuid),
										CometPassport.urlencode(deviceID),
										CometPassport
												.urlencode(getIMEI(CometOptions.appActivity)),
										CometPassport
												.urlencode(getLocalMacAddress(CometOptions.appActivity)));
					}

					String post = setPost(params, ctx);
					String url = String.format(Locale.CHINESE,
							"https://%s/api/signin",CometOptions.getHost());
					final JSONObject json = HttpHelper.post(url, post);
					Log.d("SignIn", url);
					Log.d("SignIn", json.toString());
					final long timestamp = time;
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							passport.processSignin(json, timestamp, m_prof_type, "");
						}
					});
				}
			}
		}.start();
	}

	/**
	 * Guest login. It marks the session as guest, then posts the device identity and saved uid to
	 * /api/guest, while version 0 sends only device and fuid. The reply reaches processSignin as
	 * "guest", which saves the account and clears m_isGuest only if pid and passport come back.
	 */
	public void signWithGuest(final Activity ctx) {
		m_prof_type = "guest";
		final String m_appid = PassportHelper.model(ctx).m_appid;
		final String m_fuid = PassportHelper.model(ctx).m_fuid;
		final String m_appKey = PassportHelper.model(ctx).m_appkey;

		PassportHelper.model(ctx).m_isGuest = true;

		NotifyWnd.showWait(CometOptions.appActivity.getString(getIdentifier("MSG_AUTHING", "string")));

		final CometPassport passport = this;

		new Thread() {
			@Override
			public void run() {
				long time = System.currentTimeMillis() / 1000;
				String sig = getSig(time, m_appid, m_appKey);
				String deviceID = DeviceHelper.getDeviceID();
				String uid = CometPreferences.getUid();

				String params = "";
				if (CometOptions.version == 0) {
					params = String
							.format(Locale.CHINESE,
									"appid=%s&sig=%s&time=%d&fuid=%s&device_id=%s",
									m_appid, sig, time,
									CometPassport.urlencode(m_fuid),
									CometPassport.urlencode(deviceID));
				} else {
					params = String
							.format(Locale.CHINESE,
									"appid=%s&ver=%d&sig=%s&time=%d&fuid=%s&device_id=%s&imei=%s&mac=%s&uid=%s",
									m_appid, CometOptions.version, sig, time,
									CometPassport.urlencode(m_fuid),
									CometPassport.urlencode(deviceID),
									CometPassport
											.urlencode(getIMEI(CometOptions.appActivity)),
									CometPassport
											.urlencode(getLocalMacAddress(CometOptions.appActivity)),
									uid);
				}

				String post = setPost(params, ctx);
				String url = String.format(Locale.CHINESE,
						"https://%s/api/guest",CometOptions.getHost());
				Log.d("sighWithGuest", url + "?" + post);
				final JSONObject json = HttpHelper.post(url, post);
				Log.d("sighWithGuest", json.toString());

				final long timestamp = time;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						passport.processSignin(json, timestamp, m_prof_type, "");
					}
				});
			}
		}.start();
	}

	/**
	 * Facebook login. The Facebook id travels to processSignin as third_id, which saves it as the
	 * Facebook id and sets is_facebook_login. Versions other than 0 also send the access token and
	 * Facebook app id.
	 */
	public void signWithFbid(final String id, final String accesstoken,
			final Activity ctx) {
		long time = System.currentTimeMillis() / 1000;

		// Calls at t=100 and t=102 send one request, and a call at t=103 sends another; a rejected
		// call leaves lastPost unchanged.
		if ((time - lastPost) < 3) {
			return;
		}
		lastPost = time;

		m_prof_type = "fb";
		final String m_appid = PassportHelper.model(ctx).m_appid;
		final String m_fuid = PassportHelper.model(ctx).m_fuid;
		final String m_appKey = PassportHelper.model(ctx).m_appkey;
		final String m_facebook_app_id = PassportHelper.model(ctx).m_facebook_app_id;

		NotifyWnd.showWait(CometOptions.appActivity.getString(getIdentifier("MSG_AUTHING", "string")));

		final CometPassport passport = this;

		new Thread() {
			@Override
			public void run() {
				// The time is read again inside the thread, so the signature and time parameter
				// use the send moment, not the throttle check.
				long time = System.currentTimeMillis() / 1000;
				String sig = getSig(time, m_appid, m_appKey);
				String deviceID = DeviceHelper.getDeviceID();

				String params = "";
				if (CometOptions.version == 0) {
					params = String
							.format(Locale.CHINESE,
									"appid=%s&sig=%s&time=%d&fbid=%s&fuid=%s&device_id=%s&binding=1",
									m_appid, sig, time, id,
									CometPassport.urlencode(m_fuid),
									CometPassport.urlencode(deviceID));
				} else {
					params = String
							.format(Locale.CHINESE,
									"appid=%s&ver=%d&sig=%s&time=%d&fbid=%s&fuid=%s&device_id=%s&binding=1&imei=%s&mac=%s&accesstoken=%s&fbappid=%s",
									m_appid, CometOptions.version, sig, time, id,
									CometPassport.urlencode(m_fuid),
									CometPassport.urlencode(deviceID),
									CometPassport.urlencode(getIMEI(ctx)),
									CometPassport.urlencode(getLocalMacAddress(ctx)),
									CometPassport.urlencode(accesstoken),
									m_facebook_app_id);
				}
				String post = setPost(params, ctx);
				String url = String.format(Locale.CHINESE,
						"https://%s/api/fb",CometOptions.getHost());
				Log.d("signwithfb", "sdk :" + url);
				final JSONObject json = HttpHelper.post(url, post);

				final long timestamp = time;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						passport.processSignin(json, timestamp, m_prof_type, id);
					}
				});
			}
		}.start();
	}

	/**
	 * Google login by email. There is no version-0 form. The email is passed to processSignin as
	 * third_id, which only the "fb" branch uses.
	 */
	public void signWithGoogle(final String email, final Activity ctx) {
		m_prof_type = "google";
		final String m_appid = PassportHelper.model(ctx).m_appid;
		final String m_fuid = PassportHelper.model(ctx).m_fuid;
		final String m_appKey = PassportHelper.model(ctx).m_appkey;

		NotifyWnd.showWait(CometOptions.appActivity.getString(getIdentifier("MSG_AUTHING", "string")));

		final CometPassport passport = this;

		new Thread() {
			@Override
			public void run() {
				long time = System.currentTimeMillis() / 1000;
				String sig = getSig(time, m_appid, m_appKey);
				String deviceID = DeviceHelper.getDeviceID();

				String params = String
						.format(Locale.CHINESE,
								"appid=%s&ver=%d&sig=%s&time=%d&email=%s&fuid=%s&device_id=%s&binding=1&imei=%s&mac=%s",
								m_appid, CometOptions.version, sig, time, urlencode(email),
								CometPassport.urlencode(m_fuid),
								CometPassport.urlencode(deviceID),
								CometPassport
										.urlencode(getIMEI(CometOptions.appActivity)),
								CometPassport
										.urlencode(getLocalMacAddress(CometOptions.appActivity)));

				String post = setPost(params, ctx);
				String url = String.format(Locale.CHINESE,
						"https://%s/api/google",CometOptions.getHost());

				final JSONObject json = HttpHelper.post(url, post);

				final long timestamp = time;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						passport.processSignin(json, timestamp, m_prof_type, email);
					}
				});
			}
		}.start();
	}

	/**
	 * Registration. For isXindong games the external registerService gets the password twice, as
	 * password and confirm, and its token goes to xinDong. Other games post to /api/reg through
	 * processSignin. Unlike signIn, external errors are shown untranslated.
	 */
	public void signUp(final String username, final String password,
			final Activity ctx,final String captchaResult) {
		m_prof_type = "";
		final String m_appid = PassportHelper.model(ctx).m_appid;
		final String m_appKey = PassportHelper.model(ctx).m_appkey;
		final String m_fuid = PassportHelper.model(ctx).m_fuid;

		NotifyWnd.showWait(CometOptions.appActivity.getString(getIdentifier("MSG_AUTHING", "string")));

		final CometPassport passport = this;

		new Thread() {
			@Override
			public void run() {
				long time = System.currentTimeMillis() / 1000;
				String sig = getSig(time, m_appid, m_appKey);
				String deviceID = DeviceHelper.getDeviceID();
				if(GameInfo.isXindong(m_appid))
				{
					final int xdcaptcha = PassportHelper.model(ctx).m_xdimage;
					String url = "https://api.xd.com/users/registerService?"
							+ String.format(
									Locale.CHINESE,
									"username=%s&password=%s&confirm=%s&captcha=%s&captcha_identifier=%d",
									urlencode(username),
									urlencode(password), urlencode(password), urlencode(captchaResult),xdcaptcha);
					final JSONObject json = HttpHelper.get(url);
					Log.d("SignUpXd", url.substring(0, url.indexOf('?')));
					Log.d("SignUpXdJson", json.toString());
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							try {
								if(json.has("needCaptcha")&&json.has("error")&&json.getString("error").contentEquals("验证码错误"))
								{
									XDCaptcha.getInstance(ctx).show("register");
									NotifyWnd.hideWait();
								}
								else if(json.has("error")){
									NotifyWnd.hideWait();
									Toast.makeText(CometOptions.appActivity, json.getString("error"), Toast.LENGTH_LONG).show();
								}else
									xinDong(ctx,json.getString("user"),username);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
				}
				else
				{
					String params = "";
					if (CometOptions.version == 0) {
						params = String
								.format(Locale.CHINESE,
										"appid=%s&sig=%s&time=%d&username=%s&password=%s&fuid=%s&device_id=%s&binding=1",
										m_appid, sig, time,
										CometPassport.urlencode(username),
										CometPassport.urlencode(password),
										CometPassport.urlencode(m_fuid),
										CometPassport.urlencode(deviceID));
					} else {
						params = String
								.format(Locale.CHINESE,
										"appid=%s&ver=%d&sig=%s&time=%d&username=%s&password=%s&fuid=%s&device_id=%s&binding=1&imei=%s&mac=%s",
										m_appid, CometOptions.version, sig, time,
										CometPassport.urlencode(username),
										CometPassport.urlencode(password),
										CometPassport.urlencode(m_fuid),
										CometPassport.urlencode(deviceID),
										CometPassport
												.urlencode(getIMEI(CometOptions.appActivity)),
										CometPassport
												.urlencode(getLocalMacAddress(CometOptions.appActivity)));
					}
	
					String post = setPost(params, ctx);
					String url = String.format(Locale.CHINESE,
							"https://%s/api/reg",CometOptions.getHost());
					final JSONObject json = HttpHelper.post(url, post);
	
					final long timestamp = time;
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							passport.processSignin(json, timestamp, m_prof_type, "");
						}
					});
				}
			}
		}.start();
	}

	/**
	 * Device login. It posts the device identity, saved uid and the game's auto-login type to
	 * /api/device; version 0 sends only device and fuid. prof_type is "", so processSignin saves
	 * the account like a named one.
	 */
	public void signWithDevice(final Activity ctx) {
		m_prof_type = "";
		final String m_appid = PassportHelper.model(ctx).m_appid;
		final String m_fuid = PassportHelper.model(ctx).m_fuid;
		final String m_appKey = PassportHelper.model(ctx).m_appkey;

		NotifyWnd.showWait(CometOptions.appActivity.getString(getIdentifier("MSG_AUTHING", "string")));

		final CometPassport passport = this;

		new Thread() {
			@Override
			public void run() {
				long time = System.currentTimeMillis() / 1000;
				String sig = getSig(time, m_appid, m_appKey);
				String deviceID = DeviceHelper.getDeviceID();
				String uid = CometPreferences.getUid();
				// The auto-login type comes from GameInfo per appid and is sent as type only in
				// versioned requests.
				String autoType = GameInfo.getAutoLoginType(m_appid);
				String params = "";
				if (CometOptions.version == 0) {
					params = String.format(Locale.CHINESE,
							"appid=%s&sig=%s&time=%d&fuid=%s&device_id=%s",
							m_appid, sig, time,
							CometPassport.urlencode(m_fuid),
							CometPassport.urlencode(deviceID));
				} else {
					params = String
							.format(Locale.CHINESE,
									"appid=%s&ver=%d&sig=%s&time=%d&fuid=%s&device_id=%s&imei=%s&mac=%s&uid=%s&type=%s",
									m_appid, CometOptions.version, sig, time,
									CometPassport.urlencode(m_fuid),
									CometPassport.urlencode(deviceID),
									CometPassport
											.urlencode(getIMEI(CometOptions.appActivity)),
									CometPassport
											.urlencode(getLocalMacAddress(CometOptions.appActivity)),
									uid, CometPassport.urlencode(autoType));
				}

				String post = setPost(params, ctx);
				String url = String.format(Locale.CHINESE,
						"https://%s/api/device",CometOptions.getHost());
				final JSONObject json = HttpHelper.post(url, post);
				Log.d("DeviceLogin", url + "?" + post);
				Log.d("DeviceLogin", json.toString());

				final long timestamp = time;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						passport.processSignin(json, timestamp, m_prof_type, "");
					}
				});
			}
		}.start();
	}





    /**
     * QQ login by openid through /api/qq. openid is sent unencoded and passed to processSignin as
     * third_id.
     */
    public void signWithQq(final String openid, final Activity ctx)
    {
        m_prof_type = "qq";

        final String appid = PassportHelper.model(ctx).m_appid;
        final String fuid = PassportHelper.model(ctx).m_fuid;
        final String appkey = PassportHelper.model(ctx).m_appkey;

        String msg = CometOptions.appActivity.getString(getIdentifier("MSG_AUTHING", "string"));
        NotifyWnd.showWait(msg);

        final CometPassport passport = this;
        new Thread() {
            public void run() {
                long time = System.currentTimeMillis() / 1000;

                String sig = getSig(time, appid, appkey);

                String deviceid = DeviceHelper.getDeviceID();
                String request = String.format(Locale.CHINESE, "appid=%s&ver=%d&sig=%s&time=%d&openid=%s&fuid=%s&device_id=%s&binding=1&imei=%s&mac=%s", appid, CometOptions.version, sig, time, openid, urlencode(fuid), urlencode(deviceid), urlencode(getIMEI(CometOptions.appActivity)), urlencode(getLocalMacAddress(CometOptions.appActivity)));
                String strContent = setPost(request, ctx);
                final JSONObject json = HttpHelper.post(String.format(Locale.CHINESE, "https://%s/api/qq", CometOptions.getHost()), strContent);
                runOnUiThread(new Runnable() {
                    public void run() {
                        passport.processSignin(json, time, m_prof_type, openid);
                    }
                });
            }
        }.start();
    }

    /**
     * Fetches the player's friends from snsget, stores them in PassportHelper.m_friends, and
     * always calls the snsget delegate on the UI thread. A reply without friends leaves whatever
     * m_friends held, and that is what the delegate receives. m_snsget_delegete must be set
     * beforehand.
     */
    public void snsGet(final Activity ctx)
    {
        CometOptions.appActivity = ctx;

        final String appid = PassportHelper.model(ctx).m_appid;
        final String appkey = PassportHelper.model(ctx).m_appkey;
        final String uid = PassportHelper.model(ctx).m_uid;
        final String username = PassportHelper.model(ctx).m_uname;
        new Thread() {
            public void run() {
                long time = System.currentTimeMillis() / 1000;
                String sig = getSig(time, appid, appkey);
                String deviceid = DeviceHelper.getDeviceID();
                String request;
                if (CometOptions.version == 0) {
                    request = String.format(Locale.CHINESE, "appid=%s&sig=%s&time=%d&username=%s&device_id=%s&uid=%s", appid, sig, time, urlencode(username), urlencode(deviceid), urlencode(uid));
                }else{
                    request = String.format(Locale.CHINESE, "appid=%s&ver=%d&sig=%s&time=%d&username=%s&device_id=%s&uid=%s", appid, CometOptions.version, sig, time, urlencode(username), urlencode(deviceid), urlencode(uid));
                }

                //获取好友数组数据
                String url = String.format(Locale.CHINESE, "https://%s/api/snsget", CometOptions.getHost());
                JSONObject json = HttpHelper.post(url, request);
                Log.d("sns", url + "?" + request);
                Log.d("sns", json.toString());
                try {

                    PassportHelper.model(ctx).m_friends = json.getJSONArray("friends");
                    Log.d("m_friends", PassportHelper.model(ctx).m_friends.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                runOnUiThread(new Runnable() {
                    public void run() {
                        Log.d("snsget","sdk txwyDidGet start");
                        PassportHelper.model(ctx).m_snsget_delegete.txwyDidGet( PassportHelper.model(ctx).m_friends );
                        Log.d("snsget","sdk txwyDidGet end");
                    }
                });

            }
        }.start();

    }


    /**
     * Claims the invite chest for server svrid and role roleid, sending an empty token. ret 0
     * shows MSG_INVITE_CHEST_INFO, and any other ret shows the server message.
     */
    public void takeReward(final String svrid, final String roleid)
    {
        final Activity appActivity = CometOptions.appActivity;

        final String gameid = PassportHelper.model(appActivity).m_appid;
        final String user = PassportHelper.model(appActivity).m_uid;
        final long fid = PassportHelper.model(appActivity).m_facebook_id;
        final String sdkver = SDK_Ver;
        final String l = PassportHelper.model(appActivity).m_set_language;

        new Thread() {
            public void run() {

                String request = String.format(Locale.CHINESE, "user=%s&gameid=%s&fid=%d&roleid=%s&token=%s&sdkver=%s&version=%s&l=%s&sid=%s", urlencode(user), urlencode(gameid), fid, urlencode(roleid), urlencode(""), urlencode(sdkver), urlencode(""), urlencode(l), urlencode(svrid));
                String url = "https://userdb.passport.example/fbreq/sendaward";
                Log.d("inviteTakeReward", url + "?" + request);

                final JSONObject json = HttpHelper.get(url + "?" + request);
                Log.d("inviteTakeReward", json.toString());
                Log.d("inviteTakeReward result", json.toString());

                runOnUiThread(new Runnable() {
                    public void run() {

                        try
                        {
                            int ret = json.getInt("ret");
                            if(ret==0)
                            {
                                Toast.makeText(CometOptions.appActivity, CometOptions.appActivity.getString(getIdentifier("MSG_INVITE_CHEST_INFO", "string")), Toast.LENGTH_LONG).show();
                            }
                            else
                            {
                                String msg = json.getString("msg");
                                Toast.makeText(CometOptions.appActivity, msg, Toast.LENGTH_LONG).show();
                            }

                        }
                        catch (JSONException e)
                        {
                            e.printStackTrace();
                        }
                    }
                });

            }
        }.start();
    }

    //设置用户信息
    //可用于AF和Tyrant等第三方统计分析产品使用
    public void trackAccount(Activity context,String user_name,Integer level)
    {
        // Each tracker is fed only when the game has an id for it. TyrantDB gets user_name as the
        // server along with the level, and AppsFlyer gets an af_level_achieved event.
        // FacebookHelper always receives both values.
        String tyrantId = GameInfo.getTyrant(PassportHelper.model(context).m_appid);
        if(tyrantId.length() > 0)
        {
            TyrantdbGameTracker.setServer(user_name);
            TyrantdbGameTracker.setLevel(level);
        }
        String afId = GameInfo.getAFId(PassportHelper.model(context).m_appid);
        if(afId.length() > 0)
        {
            Map<String, Object> eventValue = new HashMap<>();
            eventValue.put("af_level", level);
            AppsFlyerLib.getInstance().trackEvent(context, "af_level_achieved", eventValue);
        }
        FacebookHelper.model().trackAccount(context,user_name,level);
        Log.d("trackAccount", "trackAccount");
    }
    /**
     * Wraps adurl, prefixed with the user host, in the signed login blob and returns the
     * /api/login URL. It returns "" when no uid is set or encoding fails. A non-numeric uid throws
     * NumberFormatException, which is not caught here. getReply uses it for tr_tr and dny
     * languages.
     */
    public String txwyWebAdUrl(Context context,String adurl)
    {
        String url = "";
        final String appid = PassportHelper.model(context).m_appid;
        final String appkey = PassportHelper.model(context).m_appkey;
        final String uid = PassportHelper.model(context).m_uid;
        if(uid == null || uid.length() == 0)
        {
            return url;
        }
        final String fuid = PassportHelper.model(context).m_fuid;

        try {

            JSONObject json = new JSONObject();
            long time = System.currentTimeMillis() / 1000;
            json.put("appid", appid);
            json.put("ver", CometOptions.version);
            String sig = getSig(time, appid, appkey);
            sig = URLDecoder.decode(sig, "UTF-8").trim();
            json.put("sig", sig);
            json.put("time", String.format(Locale.CHINESE, "%d", time));
            json.put("uid", Integer.parseInt(PassportHelper.model(context).m_uid));
            json.put("username", PassportHelper.model(context).m_uname);
            json.put("fuid", fuid);
            json.put("device_id", DeviceHelper.getDeviceID());

            json.put("continue", CometOptions.getUserHost() + adurl);

            byte[] data = json.toString().getBytes("UTF-8");
            String base64_str = Base64.encodeToString(data, Base64.DEFAULT).trim();
            String send = URLEncoder.encode(base64_str,"UTF-8");
            url = String.format(Locale.CHINESE, "https://%s/api/login?data=%s", CometOptions.getHost(), send);
            Log.d("adurl", url);

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return url;
    }
    /**
     * Opens the user-center page with a bug-report signature over server, nickname, time, appid,
     * uid and uname. The device summary also carries the system language and the caller's version.
     * It stores serverId in PassportHelper first.
     */
    public void userCenter(final Activity ctx, final String serverId, final String nickname, String version)
    {
        CometOptions.appActivity = ctx;

        PassportHelper.model(ctx).m_serverId = serverId;

        final long timestamp = System.currentTimeMillis()/1000;
        final String appid = PassportHelper.model(ctx).m_appid;
        final String uid = PassportHelper.model(ctx).m_uid;
        final String uname = PassportHelper.model(ctx).m_uname;
        final String fuid = PassportHelper.model(ctx).m_fuid;
        final String sig = CometUtility.getBugReportSig(ctx, serverId, nickname, timestamp, appid, uid, uname );
        final String language = PassportHelper.model(ctx).m_set_language;
        final String xd_uname = PassportHelper.model(ctx).m_xd_uname;
        final String xd_uid = PassportHelper.model(ctx).m_xd_uid;


        DisplayMetrics dm = new DisplayMetrics();
        ctx.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int fbl_w = dm.widthPixels;
        int fbl_h= dm.heightPixels;
        String fbl = String.format(Locale.CHINESE, "%d_%d",fbl_w,fbl_h);
        String os = String.format(Locale.CHINESE, "%s %s(%s)",Build.MODEL,Build.VERSION.RELEASE,Build.VERSION.CODENAME);
        String cpu = Build.CPU_ABI;
        ActivityManager manager = (ActivityManager) ctx.getSystemService(ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mem = new ActivityManager.MemoryInfo();
        manager.getMemoryInfo(mem);
        Configuration cfg = ctx.getResources().getConfiguration();
        Locale locale = cfg.locale;
        // sysln joins language and country, for example zh_TW, or zh_ when the locale has no
        // country.
        String sysln =  locale.getLanguage()+"_"+locale.getCountry();


        String i = "";
        try {
            String content = "system=ANDROID";

            content += "|fbl=" + fbl;
            content += "|deviceID=" + DeviceHelper.getDeviceID();
            content += "|fuid=" + fuid;
            content += "|os=" + os;
            content += "|cpu=" + cpu;
            content += "|mem=" + mem.availMem;
            content += "|ver=" + version;
            content += "|sysln=" + sysln;
            // The summary is URL-encoded here and again by urlencode in the query, so it arrives
            // double-encoded.
            i = URLEncoder.encode(content,"UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        final String info = i;

        new Thread() {
            public void run() {
                String  url= String.format(Locale.CHINESE, "http://%s?appid=%s&s=%s&uid=%s&uname=%s&nickname=%s&sig=%s&time=%d&i=%s&l=%s&xd_uname=%s&xd_uid=%s",
                        CometOptions.getUserCenterHost(),appid,serverId,uid,urlencode(uname),urlencode(nickname),urlencode(sig),timestamp,urlencode(info),language,urlencode(xd_uname),urlencode(xd_uid));

                Intent intent = new Intent(ctx, WebViewActivity.class);
                intent.putExtra("url", url);
                Log.d("userCenterUrl", url);
                intent.setClass(ctx, WebViewActivity.class);
                ctx.startActivityForResult(intent,1);
            }
        }.start();
    }
    /**
     * Opens the terms page for the player's language in WebViewActivity; the language goes into
     * the path unencoded.
     */
    public void xdTerms(final Activity ctx)
    {
        final String language = PassportHelper.model(ctx).m_set_language;

        new Thread() {
            public void run() {
                String  url= String.format(Locale.CHINESE, "https://terms.publisher.example/mobile/services/%s",language);

                Intent intent = new Intent(ctx, WebViewActivity.class);
                intent.putExtra("url", url);
                Log.d("xdTerms", url);
                intent.setClass(ctx, WebViewActivity.class);
                ctx.startActivityForResult(intent,1);
            }
        }.start();
    }
    /**
     * Fetches the social rewards list, stores it in PassportHelper.m_rewardsArray, and always
     * calls the rewards delegate on the UI thread. A reply without rewards leaves the previous
     * array, and that is what the delegate receives.
     */
    public void snsRewards(final Activity ctx)
    {
        CometOptions.appActivity = ctx;
        final String appid = PassportHelper.model(ctx).m_appid;
        final String appkey = PassportHelper.model(ctx).m_appkey;
        final String username = PassportHelper.model(ctx).m_uname;
        final int version = CometOptions.version;
        new Thread() {
            public void run() {
                long time = System.currentTimeMillis() / 1000;
                String sig = getSig(time, appid, appkey);
                String deviceid = DeviceHelper.getDeviceID();
                String request = String.format(Locale.CHINESE, "appid=%s&sig=%s&time=%d&username=%s&uid=%s&device_id=%s&ver=%s", appid, sig, time, urlencode(username), urlencode(PassportHelper.model(CometOptions.appActivity).m_uid), urlencode(deviceid), version);
                String url = String.format(Locale.CHINESE, "https://%s/api/snsrewards", CometOptions.getHost());
                Log.d("snsrewards", url + "?" + request);
                JSONObject json = HttpHelper.post(url, request);
                Log.d("snsrewards", json.toString());
                try {

                    PassportHelper.model(ctx).m_rewardsArray = json.getJSONArray("rewards");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Log.d("snsrewards result", json.toString());
                runOnUiThread(new Runnable() {
                    public void run() {

                        Log.d("snsrewards","sdk txwyDidRewards start");
                        PassportHelper.model(ctx).m_snsrewards_delegete.txwyDidRewards( PassportHelper.model(ctx).m_rewardsArray);
                        Log.d("snsrewards","sdk txwyDidRewards end");
                    }
                });
            }
        }.start();
    }

    /**
     * Second step of the isXindong sign-in and sign-up. It exchanges the external token and
     * username for a passport through /api/xindong and passes the reply to processSignin with
     * prof_type "". m_isGuest is set true first and cleared only if the reply carries both pid and
     * passport.
     */
    public void xinDong(final Activity ctx, final String token, final String xd_uname)
    {
        m_prof_type = "";

        final String appid = PassportHelper.model(ctx).m_appid;
        final String fuid = PassportHelper.model(ctx).m_fuid;
        final String appkey = PassportHelper.model(ctx).m_appkey;
        PassportHelper.model(ctx).m_isGuest = true;

        final CometPassport passport = this;
        new Thread() {
            public void run() {
                long time = System.currentTimeMillis() / 1000;

                String sig = getSig(time, appid, appkey);

                String deviceid = DeviceHelper.getDeviceID();
                final String uid = CometPreferences.getUid();
                String request = String.format(Locale.CHINESE, "appid=%s&ver=%d&sig=%s&time=%d&fuid=%s&device_id=%s&imei=%s&mac=%s&uid=%s&openid=%s&username=%s&binding=1",
                        appid, CometOptions.version, sig, time,  urlencode(fuid), urlencode(deviceid), urlencode(getIMEI(CometOptions.appActivity)),urlencode( getLocalMacAddress(CometOptions.appActivity)), uid, urlencode(token),urlencode( xd_uname));
                String strContent = setPost(request, ctx);
                String url = String.format(Locale.CHINESE, "https://%s/api/xindong", CometOptions.getHost());
                Log.d("sighWithXD", url+"?"+strContent);
                final JSONObject json = HttpHelper.post(url, strContent);
                Log.d("sighWithXD", json.toString());

                runOnUiThread(new Runnable() {
                    public void run() {
                        passport.processSignin(json, time, m_prof_type,"");
                    }
                });
            }
        }.start();
    }

    /**
     * Logs in with an existing session id through /api/sid. Neither version sends IMEI or MAC, but
     * setPost still adds the shared device fields.
     */
    public void signWithSid(final String sid, final Activity ctx)
    {
        m_prof_type = "";

        final String appid = PassportHelper.model(ctx).m_appid;
        final String fuid = PassportHelper.model(ctx).m_fuid;
        final String appkey = PassportHelper.model(ctx).m_appkey;

        String msg = CometOptions.appActivity.getString(getIdentifier("MSG_AUTHING", "string"));
        NotifyWnd.showWait(msg);

        final CometPassport passport = this;
        new Thread() {
            public void run() {
                long time = System.currentTimeMillis() / 1000;

                String sig = getSig(time, appid, appkey);

                String deviceid = DeviceHelper.getDeviceID();
                String request = "";
                if(CometOptions.version == 0)
                {
                    request = String.format(Locale.CHINESE, "appid=%s&sig=%s&time=%d&sid=%s&fuid=%s&device_id=%s&binding=1", appid, sig, time, urlencode(sid), urlencode(fuid), urlencode(deviceid));
                }
                else
                {
                    request = String.format(Locale.CHINESE, "appid=%s&ver=%d&sig=%s&time=%d&sid=%s&fuid=%s&device_id=%s&binding=1", appid, CometOptions.version, sig, time, urlencode(sid), urlencode(fuid), urlencode(deviceid));
                }

                String strContent = setPost(request, ctx);
                final JSONObject json = HttpHelper.post(String.format(Locale.CHINESE, "https://%s/api/sid", CometOptions.getHost()), strContent);
                runOnUiThread(new Runnable() {
                    public void run() {
                        passport.processSignin(json, time, m_prof_type,"");
                    }
                });
            }
        }.start();

    }

    /**
     * Weixin login with an authorization code through /api/weixin under prof_type "weixin", so
     * processSignin saves the account with that type.
     */
    public void signWithWx(final String code, final Activity ctx)
    {
        m_prof_type = "weixin";

        final String appid = PassportHelper.model(ctx).m_appid;
        final String fuid = PassportHelper.model(ctx).m_fuid;
        final String appkey = PassportHelper.model(ctx).m_appkey;

        String msg = CometOptions.appActivity.getString(getIdentifier("MSG_AUTHING", "string"));
        NotifyWnd.showWait(msg);

        final CometPassport passport = this;
        new Thread() {
            public void run() {
                long time = System.currentTimeMillis() / 1000;

                String sig = getSig(time, appid, appkey);

                String deviceid = DeviceHelper.getDeviceID();
                String request = String.format(Locale.CHINESE, "appid=%s&ver=%d&sig=%s&time=%d&code=%s&fuid=%s&device_id=%s&binding=1&imei=%s&mac=%s", appid, CometOptions.version, sig, time, urlencode(code), urlencode(fuid), urlencode(deviceid), urlencode(getIMEI(CometOptions.appActivity)), urlencode(getLocalMacAddress(CometOptions.appActivity)));
                String strContent = setPost(request, ctx);
                final JSONObject json = HttpHelper.post(String.format(Locale.CHINESE, "https://%s/api/weixin", CometOptions.getHost()), strContent);
                runOnUiThread(new Runnable() {
                    public void run() {
                        passport.processSignin(json, time, m_prof_type,"");
                    }
                });
            }
        }.start();

    }
}
