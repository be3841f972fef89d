package com.soldevel.passport.model;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import com.applovin.sdk.AppLovinSdk;
import com.appsflyer.AppsFlyerLib;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.metaps.analytics.Analytics;
import com.metaps.common.Metaps;
import com.soldevel.passport.sdk.SDKTxwyPassport;
import com.soldevel.passport.sdk.SDKTxwyPassportEx;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;
import com.xindong.tyrantdb.TyrantdbGameTracker;

import it.partytrack.sdk.Track;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CometPassport extends Activity{
    public static String SDK_Ver = "2017-4-21 13:00:00";
    public static boolean testMode = false;

    //server id, pay tag, pay level, pay products
    public void payWithProducts(final Activity appActivity, String m_serverId, String m_mark, Integer privateValue, String m_products, SDKTxwyPassport.PassportPayDelegete m_passport_delegete) {
        CometOptions.appActivity = appActivity;
        String m_appid = PassportHelper.model(appActivity).m_appid;
        PassportHelper.model(appActivity).m_passport_delegete = m_passport_delegete;

        PassportHelper.model(appActivity).m_incoming_pay_level = privateValue;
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
                url = CometOptions.getUserHost()+ URLEncoder.encode(String.format(Locale.CHINESE, "http://%s/charge.ashx?t=%s&s=%s&mark=%s&level=%d", CometOptions.getThirdPayHost(), m_appid, m_serverId, m_mark,privateValue), "UTF-8");

                JSONObject data = new JSONObject();
                long curTime = System.currentTimeMillis()/1000;
                String sig = getSig(curTime, m_appid, PassportHelper.model(appActivity).m_appkey);
                data.put("appid", m_appid);
                data.put("ver", CometOptions.version);
                data.put("sig", URLDecoder.decode(sig, "UTF-8").trim());
                data.put("time", String.format(Locale.CHINESE, "%d", curTime));
                data.put("uid", Integer.parseInt(PassportHelper.model(appActivity).m_uid));
                data.put("username", PassportHelper.model(appActivity).m_uname);
                data.put("fuid", PassportHelper.model(appActivity).m_appid);
                data.put("device_id", DeviceHelper.getDeviceID());
                data.put("continue", url);

                String m_info = Base64.encodeToString((data.toString().getBytes("UTF-8")), Base64.DEFAULT).trim();
                String q = URLEncoder.encode(m_info, "UTF-8");
                url = String.format(Locale.CHINESE, "http://%s/api/login?data=%s", CometOptions.getHost(), q);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (JSONException e) {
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

    public void pushServiceChecks(Activity appActivity, JSONArray checks) {
        if(checks == null || checks.length() == 0) return;
        Log.d("pushServiceChecks", checks.toString());
        broadcast(appActivity);
    }
    public void rewardForFriends(String idToken, String m_accessToken, String fb_id) {
        final Activity appActivity =  CometOptions.appActivity;
        final String to = idToken;
        final String token = m_accessToken;
        final String fbId = fb_id;
        final String m_appid = PassportHelper.model(appActivity).m_appid;
        final String m_uid = PassportHelper.model(appActivity).m_uid;
        final String ver = SDK_Ver;
        final String l = PassportHelper.model(appActivity).m_set_language;


        new Thread() {
            public void run() {
                String query = String.format(Locale.CHINESE, "user=%s&gameid=%s&fid=%s&token=%s&friends=%s&sdkver=%s&version=%s&l=%s", urlencode(m_uid), urlencode(m_appid), fbId, urlencode(token), urlencode(to), urlencode(ver),  urlencode(""), urlencode(l));
                String api = String.format(Locale.CHINESE, "https://userdb.sdk.example/fbreq/frdaward");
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

    public void serviceCenter(Activity appActivity, String serverId, String uname, String mail) {
        CometOptions.appActivity = appActivity;
        PassportHelper.model(appActivity).m_serverId = serverId;

        if(CometOptions.lang!=null && (CometOptions.lang.toString().equals("tr_tr") || CometOptions.lang.toString().equals("dny"))){
            model().bugReport(appActivity,serverId,uname,mail);

        }else{
            final long curTime = System.currentTimeMillis()/1000;
            final String appid = PassportHelper.model(appActivity).m_appid;
            final String uid = PassportHelper.model(appActivity).m_uid;
            final String uname2 = PassportHelper.model(appActivity).m_uname;
            final String uname3 = uname;
            String m_fuid = PassportHelper.model(appActivity).m_fuid;
            final String l = PassportHelper.model(appActivity).m_set_language;
            final String xd_uname = PassportHelper.model(appActivity).m_xd_uname;
            final String xd_uid = PassportHelper.model(appActivity).m_xd_uid;

            String fbl = "";
            String os = "";

            final String sig = CometUtility.getBugReportSig(appActivity, serverId, uname3, curTime, appid, uid, uname2);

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
                m_info = URLEncoder.encode(String.format(Locale.CHINESE, "system=ANDROID|fbl=%s|deviceID=%s|fuid=%s|os=%s|cpu=%s|mem=%s|ver=%s", fbl, DeviceHelper.getDeviceID(), m_fuid, os, cpu, 0, mail), "UTF-8");
            } catch (UnsupportedEncodingException e2) {
                e2.printStackTrace();
            }

            final String m_info2 = m_info;
            final Activity ctx = appActivity;
            final String svrId = serverId;
            new Thread() {
                public void run() {
                    String url = String.format(Locale.CHINESE, "http://%s/?appid=%s&s=%s&uid=%s&uname=%s&nickname=%s&sig=%s&time=%d&i=%s&l=%s&xd_uname=%s&xd_uid=%s", CometOptions.getServiceCenterHost(), appid, svrId, uid, urlencode(uname2), urlencode(uname3), urlencode(sig),curTime,urlencode(m_info2), l, urlencode(xd_uname), urlencode(xd_uid));

                    Intent intent = new Intent(ctx, WebViewActivity.class);
                    intent.putExtra("url", url);
                    Log.d("url",url);
                    intent.setClass(ctx,WebViewActivity.class);
                    ctx.startActivityForResult(intent,1);
                }
            }.start();
        }
    }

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
            fuid = CometOptions.appActivity.getString(getIdentifier("fuid", "string"));
        }catch(Exception e){

        }
        fuid = GameInfo.getFuid(appid, faceUserId, fuid);
        Log.d("m_fuid",fuid);
        Advertise.connectinfo(appActivity,appid);
        String facbook_id = CometOptions.appActivity.getString(getIdentifier("facebook_app_id", "string"));
        PassportHelper.model(appActivity).m_appid = appid;
        PassportHelper.model(appActivity).m_appkey = appkey;
        PassportHelper.model(appActivity).m_fuid = fuid;
        PassportHelper.model(appActivity).m_fackbook_app_id = facbook_id;
        CometOptions.lang = PassportHelper.GetLang(appid);
        PassportHelper.m_lang = PassportHelper.GetLang(appid);
        Log.d("fbid", "sdk fbid:"+facbook_id);
        Log.d("lang", "sdk lang:"+CometOptions.lang.toString());
        Log.i("Facebook Hash Key", SDKTxwyPassportEx.getFacebookHashKey(activity));
        CometUtility.setDefaultLanguage(activity);

        Log.d("langid", "sdk lang:"+PassportHelper.model(activity).m_set_language);

        FacebookHelper.model().activateApp(activity.getApplicationContext(), facbook_id);

        new Thread(){
            public void run() {
                try {
                    PassportHelper.model(CometOptions.appActivity).m_advertising_id = CometPreferences.getAdid();
                    if(PassportHelper.model(CometOptions.appActivity).m_advertising_id.length()==0){
                        AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(CometOptions.appActivity.getApplicationContext());
                        PassportHelper.model(CometOptions.appActivity).m_advertising_id = adInfo.getId();
                        CometPreferences.saveAdid(PassportHelper.model(CometOptions.appActivity).m_advertising_id);
                    }
                    CometPassport.model().init(CometOptions.appActivity);
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (GooglePlayServicesNotAvailableException e) {
                    e.printStackTrace();
                } catch (GooglePlayServicesRepairableException e) {
                    e.printStackTrace();
                }
            };
        }.start();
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
            Track.start(activity, Integer.parseInt(partyId), partyKey);
        }

        String tyrant = GameInfo.getTyrant(appid);
        if(tyrant.length()>0){
            TyrantdbGameTracker.init(activity, tyrant, fuid, null);
        }
        String afId = GameInfo.geAFId(appid);

        if(afId.length()>0){
            AppsFlyerLib.getInstance().startTracking(activity.getApplication(), afId);
            Map<String, Object> eventValue = new HashMap<String, Object>();
            String eventName = "install";
            eventValue.put(eventName, eventName);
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
                    if (PassportHelper.model(activity).m_ad_callback.length() > 0) {
                        new Thread() {
                            public void run() {
                                String url = String.format(Locale.CHINESE, PassportHelper.model(activity).m_ad_callback);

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

    public void showReply(final Activity appActivity, String content, final String link) {
        String message = String.format(CometOptions.lang, content);
        final Activity ctx = appActivity;
        AlertDialog alert = new AlertDialog.Builder(ctx)
                .setMessage(message)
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
        alert.setCancelable(false);
        if (alert.isShowing()) {
            Log.d("alert", "is show");
            PassportHelper.model(ctx).m_reply_alert=true;
        }
    }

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
            Intent intent = new Intent(appActivity,MainActivity.class);
            intent.putExtra("autologin", true);
            Log.d("showSignIn", "putExtra");
            appActivity.startActivityForResult(intent,1);
            Log.d("showSignIn", "startActivityForResult");
        }
    }

}
