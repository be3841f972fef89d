package com.soldevel.passport.model;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.Signature;
import android.content.res.Resources;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.Log;
import com.appsflyer.AppsFlyerLib;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.soldevel.passport.sdk.SDKTxwyPassport;
import com.xindong.tyrantdb.TyrantdbGameTracker;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import org.json.JSONException;

public class CometPassport extends Activity {
	
    public static String SDK_Ver = "2017-4-21 13:00:00";
	
	private static CometPassport m_obj = null;

	private static long lastPost = 0;
	public static long lastClick = 0;
	public static boolean testMode = false;

	public static CometPassport model() {
		if (m_obj != null) {
			return m_obj;
		} else {
			m_obj = new CometPassport();
			return m_obj;
		}
	}
	
    private String m_prof_type;

    public static void TxwyAlarmService(Context ctx, long nextRunTime,
                                        String RunOnce, long WakeEvmery, PendingIntent mPi){
        if(WakeEvmery < 10*1000)
            return;
        AlarmManager alarmManager = (AlarmManager)ctx.getSystemService(ALARM_SERVICE);
        Calendar mCal = Calendar.getInstance();
        Log.d("TxwyAlarmService 初始化定时器:延迟", String.valueOf(nextRunTime));
        Log.d("TxwyAlarmService 初始化定时器:间隔", String.valueOf(WakeEvmery));
        Log.d("TxwyAlarmService 初始化定时器:类型", RunOnce);
        if(RunOnce.equals("Once")){
            alarmManager.set(AlarmManager.RTC_WAKEUP, nextRunTime+mCal.getTimeInMillis(), mPi);
        }
        else{
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, nextRunTime+mCal.getTimeInMillis(), WakeEvmery,mPi);
        }
    }

    public static void TxwyAlarmCancel(Context ctx, PendingIntent mPi){
        AlarmManager alarmManager = (AlarmManager)ctx.getSystemService(ALARM_SERVICE);
        alarmManager.cancel(mPi);
    }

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
                            startBrower(ctx, Uri.parse(PassportHelper.model(ctx).m_update_url));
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
                            startBrower(ctx, Uri.parse(PassportHelper.model(ctx).m_update_url));
                        }
                    })
                    .show();
        }
    }

    @SuppressLint("NewApi")
    public static void broadcast(Activity ctx) {
        int seconds = 0;
        try {
            if (PassportHelper.model(ctx).m_checks.getJSONObject(0).has("link") &&
                    PassportHelper.model(ctx).m_checks.getJSONObject(0).getString("link")
                            .equals(CometPreferences.getCheckUrl())) {
                PassportHelper.model(ctx).m_checks.remove(0);
            }
            if (!PassportHelper.model(ctx).m_checks.getJSONObject(0).has("seconds"))
                return;
            seconds = PassportHelper.model(ctx).m_checks.getJSONObject(0).getInt("seconds");
        }catch (JSONException e) {
        }
        Intent intent = new Intent();
        intent.putExtra("FLAG","CheckApp");
        intent.setClass(ctx,TxwyBroadcastReceiver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(ctx, 4, intent, 0);
        TxwyAlarmService(ctx, seconds * 1000, "Once", 10 * 1000, pendingIntent);
    }

    public static String calcBind(String uid) {
        String md5 = CometPassport.md5(String.format(Locale.CHINESE,"%ssdJrdf", uid));
        return md5.substring(3, 13);
    }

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
    
    public static String getGaTrackingId(String gid) {
    	String gaTracker = GameInfo.getGaTrackingId(gid);
    	String Id = "";
    	if(gaTracker.length() > 0)
    		Id = gaTracker;
    	else
    		try {
    			Id = CometOptions.appActivity.getString(model().getIdentifier("ga_trackingId", "string"));
    		} catch (Exception exc) {
    		}
    	return Id;
    }
    
    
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

    private int getIdentifier(String type, String res) {
        Resources rs = CometOptions.appActivity.getApplicationContext().getResources();
        return rs.getIdentifier(type, res, CometOptions.appActivity.getPackageName());
    }
    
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
    
    public static String getObb(Activity activity) {
        String sdPath = CometPassport.getSDPath();
        int nVer = CometPassport.getVersionCode(activity);
        String obb = String.format(Locale.CHINESE,"%s/Android/obb/main.%s.%s.obb", 
        		sdPath, String.valueOf(nVer), activity.getPackageName());
        Log.d("getObb", obb);
        return obb;
    }
    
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
    
    private static String getSig(long nTime, String appid, String appkey) {
        if (CometOptions.version == 0) {
            String salt = String.format(Locale.CHINESE, "appid=%s&time=%d", appid, nTime);
            try {
                salt = URLEncoder.encode(salt, "UTF-8");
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
        } else {
            String salt = String.format(Locale.CHINESE, "appid=%s&time=%d&ver=%d", appid, nTime, CometOptions.version);
            try {
                salt = URLEncoder.encode(salt, "UTF-8");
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

    private static String getSign2(String uname, long time, String pwd, String code, String client, String device) {
        String sign = String.format(Locale.CHINESE, "%s%d%s%s%s%s", uname, time, pwd, code, client, device);
        return md5(String.format(Locale.CHINESE, "%s%s%s%s", md5(sign), uname, time, "xggjGkiesdf"));
    }
    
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
        try {
            Field field = ActivityManager.RunningAppProcessInfo.class.getDeclaredField("processState"); 
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> tasks = am.getRunningAppProcesses();
            for (ActivityManager.RunningAppProcessInfo runningAppProcessInfo : tasks) {
                if (runningAppProcessInfo.importance <= ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND && runningAppProcessInfo.importanceReasonCode == 0) {
                    int state = 0;
                    state = field.getInt(runningAppProcessInfo);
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
    
    public static boolean isPackageInstalled(Context context, String packageName) {
        final PackageManager pm = context.getPackageManager();
        try {
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
        } catch (NameNotFoundException e) {
            return false;
        }
        return true;
    }
    
    public static final boolean isScreenLocked(Context c) {
        KeyguardManager mKeyguardManager = (KeyguardManager) c.getSystemService(Context.KEYGUARD_SERVICE);
        return mKeyguardManager.inKeyguardRestrictedInputMode();
    }
	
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
        Advertise.active(PassportHelper.model(ctx).m_appid);
        
        //tyrantdb
		if(GameInfo.getTyrant(PassportHelper.model(ctx).m_appid).length()>0){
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
		
		if(GameInfo.geAFId(PassportHelper.model(ctx).m_appid).length()>0){
			Map<String, Object> eventValue = new HashMap<String, Object>();
			eventValue.put("af_registration_method", "");
			AppsFlyerLib.getInstance().trackEvent(ctx, "af_complete_registration", eventValue);
		}
		
		Advertise.tapjoyOnCreate(ctx);
		getExchangeProduct(ctx, new SDKTxwyPassport.GetExchangeDelegete() {
			@Override
			public void onGetExchange(String arg0) {
				Intent i = new Intent("com.android.vending.billing.PURCHASES_UPDATED");
				ctx.sendBroadcast(i);
			}
		});
    }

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

    public static final boolean ping(String ip){
        String result = null;
        try {
            Process p = Runtime.getRuntime().exec("ping -c 3 -w 100 " + ip);//ping3次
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
        }
        return false;
    }

}
