package com.soldevel.passport.model;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.Toast;
import com.appsflyer.AppsFlyerLib;
import com.xindong.tyrantdb.TyrantdbGameTracker;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import org.json.JSONException;
import org.json.JSONObject;

public class CometPassport extends Activity  {

    public static String SDK_Ver = "2017-4-21 13:00:00";

    private String m_prof_type;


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
                final JSONObject json = HttpHelper.post(String.format(Locale.CHINESE, "http://%s/api/qq", CometOptions.getHost()), strContent);
                runOnUiThread(new Runnable() {
                    public void run() {
                        passport.processSignin(json, time, m_prof_type, openid);
                    }
                });
            }
        }.start();
    }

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
                String url = String.format(Locale.CHINESE, "http://%s/api/snsget", CometOptions.getHost());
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
                String url = String.format(Locale.CHINESE, "https://userdb.passport.example/fbreq/sendaward");
                Log.d("inviteTakeReward", url + "?" + request);

                final JSONObject json = HttpHelper.get(url + "?" + request);
                Log.d("inviteTakeReward", json.toString());
                Log.d("inviteTakeReward result", json.toString());

                runOnUiThread(new Runnable() {
                    public void run() {

                        JSONObject api_json = json;
                        try
                        {
                            int ret = api_json.getInt("ret");
                            if(ret==0)
                            {
                                Toast.makeText(CometOptions.appActivity, CometOptions.appActivity.getString(getIdentifier("MSG_INVITE_CHEST_INFO", "string")), Toast.LENGTH_LONG).show();
                            }
                            else
                            {
                                String msg = api_json.getString("msg");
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
        String Tyrant = GameInfo.getTyrant(PassportHelper.model(context).m_appid);
        if(Tyrant.length() > 0)
        {
            TyrantdbGameTracker.setServer(user_name);
            TyrantdbGameTracker.setLevel(level);
        }
        String AF = GameInfo.geAFId(PassportHelper.model(context).m_appid);
        if(AF.length() > 0)
        {
            Map<String, Object> eventValue = new HashMap<>();
            eventValue.put("af_level", level);
            AppsFlyerLib.getInstance().trackEvent(context, "af_level_achieved", eventValue);
        }
        FacebookHelper.model().trackAccount(context,user_name,level);
        Log.d("trackAccount", "trackAccount");
    }
    public String txwyWebAdUrl(Context context_t,String adurl)
    {
        String url = "";
        final String appid = PassportHelper.model(context_t).m_appid;
        final String appkey = PassportHelper.model(context_t).m_appkey;
        final String uid = PassportHelper.model(context_t).m_uid;
        if(uid == null || uid.length() == 0)
        {
            return url;
        }
        final String fuid = PassportHelper.model(context_t).m_fuid;

        try {

            JSONObject json = new JSONObject();
            long time = System.currentTimeMillis() / 1000;
            json.put("appid", appid);
            json.put("ver", CometOptions.version);
            String sig = getSig(time, appid, appkey);
            sig = URLDecoder.decode(sig, "UTF-8").trim();
            json.put("sig", sig);
            json.put("time", String.format(Locale.CHINESE, "%d", time));
            json.put("uid", Integer.parseInt(PassportHelper.model(context_t).m_uid));
            json.put("username", PassportHelper.model(context_t).m_uname);
            json.put("fuid", fuid);
            json.put("device_id", DeviceHelper.getDeviceID());

            json.put("continue", CometOptions.getUserHost() + adurl);

            byte[] data = json.toString().getBytes("UTF-8");
            String base64_str = Base64.encodeToString(data, Base64.DEFAULT).trim();
            String send = URLEncoder.encode(base64_str,"UTF-8");
            url = String.format(Locale.CHINESE, "http://%s/api/login?data=%s", CometOptions.getHost(), send);
            Log.d("adurl", url);

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return url;
    }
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
        final String ver = version;


        DisplayMetrics dm = new DisplayMetrics();
        ctx.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int fbl_w = dm.widthPixels;
        int fbl_h= dm.heightPixels;
        String fbl = String.format(Locale.CHINESE, "%d_%d",fbl_w,fbl_h);
        String os = String.format(Locale.CHINESE, "%s %s(%s)","" + Build.MODEL,""+Build.VERSION.RELEASE,""+Build.VERSION.CODENAME);
        String cpu = String.format(Locale.CHINESE, "%s", Build.CPU_ABI);
        ActivityManager manager = (ActivityManager) ctx.getSystemService(ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mem = new ActivityManager.MemoryInfo();
        manager.getMemoryInfo(mem);
        int Mem = 0;
        Configuration cfg = ctx.getResources().getConfiguration();
        Locale locale = cfg.locale;
        String sysln =  locale.getLanguage()+"_"+locale.getCountry();


        String i = "";
        try {
            String content = "system=ANDROID";

            content += "|fbl=" + fbl;
            content += "|deviceID=" + DeviceHelper.getDeviceID();
            content += "|fuid=" + fuid;
            content += "|os=" + os;
            content += "|cpu=" + cpu;
            content += "|mem=" + Mem;
            content += "|ver=" + ver;
            content += "|sysln=" + sysln;
            i = String.format(Locale.CHINESE, "%s", content);
            i = URLEncoder.encode(i,"UTF-8");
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
                String url = String.format(Locale.CHINESE, "http://%s/api/snsrewards", CometOptions.getHost());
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
                        appid, CometOptions.version, sig, time,  urlencode(fuid), urlencode(deviceid), urlencode(getIMEI(CometOptions.appActivity)),urlencode( getLocalMacAddress(CometOptions.appActivity)), uid, token,urlencode( xd_uname));
                String strContent = setPost(request, ctx);
                String url = String.format(Locale.CHINESE, "http://%s/api/xindong", CometOptions.getHost());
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
                final JSONObject json = HttpHelper.post(String.format(Locale.CHINESE, "http://%s/api/sid", CometOptions.getHost()), strContent);
                runOnUiThread(new Runnable() {
                    public void run() {
                        passport.processSignin(json, time, m_prof_type,"");
                    }
                });
            }
        }.start();

    }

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
                final JSONObject json = HttpHelper.post(String.format(Locale.CHINESE, "http://%s/api/weixin", CometOptions.getHost()), strContent);
                runOnUiThread(new Runnable() {
                    public void run() {
                        passport.processSignin(json, time, m_prof_type,"");
                    }
                });
            }
        }.start();

    }
}
