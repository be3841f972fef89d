package com.soldevel.passport.model;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.Toast;
import com.soldevel.passport.model.billing.SkuDetails;
import com.soldevel.passport.sdk.SDKTxwyPassport;
import com.soldevel.passport.sdk.SDKTxwyPassportEx;
import com.soldevel.passport.sdk.SDKTxwyPassportInfo;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CometPassport extends Activity{
    private String m_prof_type;

    //Exchange  Get
    public void getExchangeProduct(Activity ctx, final SDKTxwyPassport.GetExchangeDelegete getExchangeDelegete) {
        PassportHelper.model(ctx).m_exchange_delegete = getExchangeDelegete;
        GooglePromo.model().init(ctx, "");
        GooglePromo.model().exchange("", "", "get");
    }

    public SDKTxwyPassportInfo getPassportInfo(Activity ctx) {
        if (null == ctx) {
            Log.d("getPassportInfo", "ctx == null");
        }
        if (PassportHelper.model(ctx).m_uid.isEmpty() == true) {
            return null;
        } else {
            SDKTxwyPassportInfo info = new SDKTxwyPassportInfo();
            info.sid = PassportHelper.model(ctx).m_sid;
            info.uid = Integer.parseInt(PassportHelper.model(ctx).m_uid);
            info.uname = PassportHelper.model(ctx).m_uid;
            if (GameInfo.isOldGame(PassportHelper.model(ctx).m_appid) == true)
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
                String post = null;
                post = String.format(Locale.CHINESE, "name=%s&gid=%s&uid=%s&s=%s",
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
                                            , CometOptions.getServiceCenterHost(), "1000", svrId, m_uid, urlencode(username), urlencode(nickname), CometPassport.urlencode(sig), m_mtime);
                                    intent.putExtra("url", url2);
                                }
                                intent.putExtra("tip", tip);
                                intent.putExtra("type", "Reply");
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

    public void getShare(final String svrId, final Activity ctx){
        final String appid = PassportHelper.model(ctx).m_appid;
        new Thread() {
            public void run() {
                final String post = String.format(Locale.CHINESE, "uname=%s&uid=%s&appid=%s&svrid=%s", CometPassport.urlencode(PassportHelper.model(ctx).m_uname), PassportHelper.model(ctx).m_uid, appid, CometPassport.urlencode(svrId));
                final String url = String.format(Locale.CHINESE, "http://%s/interfaces/isshare.ashx",CometOptions.getShareHost());
                Log.d("share url", String.valueOf(url + "?" + post));
                final JSONObject json = HttpHelper.post(url, post);
                Log.d("getShared", json.toString());
                CometPassport.this.runOnUiThread(new Runnable() {
                    public void run() {
                        try{
                            String rello = json.get("ret").toString();
                            int ret;
                            if(rello.length() == 0)
                                ret = 97;
                            else
                                ret = Integer.parseInt(rello);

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

    public String getThirdURL(String t) {
        Activity ctx = CometOptions.appActivity;
        final String appid = PassportHelper.model(ctx).m_appid;
        final String fuid = PassportHelper.model(ctx).m_fuid;
        String device_id = DeviceHelper.getDeviceID();
        DisplayMetrics metrics = new DisplayMetrics();
        CometOptions.appActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

        final String url = String.format(Locale.CHINESE, "http://%s/api/third?t=%s&w=%d&h=%d&fuid=%s&device_id=%s&appid=%s", CometOptions.getHost()
                , t, metrics.widthPixels, metrics.heightPixels, fuid, device_id, appid);
        return url;
    }

    public void googleInventory(Activity ctx, String key, List<String> inventory_skus, String developerPayload, final SDKTxwyPassportEx.InventoryDelegete inventory_delegete) {
        PassportHelper.model(ctx).m_inventory_delegete = inventory_delegete;
        if (!CometOptions.enable_iab){
            throw new IllegalStateException("Google in-app billing not support.");
        }
        CometIabHelper.model().init(ctx, key);
        CometIabHelper.model().queryInventory(inventory_skus);
    }

    public void googlePay(Activity ctx, String key, String sku, String developerPayload, final SDKTxwyPassport.PayDelegete pay_delegete) {
        PassportHelper.model(ctx).m_pay_delegete = pay_delegete;
        if (!CometOptions.enable_iab){
            throw new IllegalStateException("Google in-app billing not support.");
        }
        CometIabHelper.model().init(ctx, key);
        CometIabHelper.model().pay(sku, developerPayload);
    }

    public void googlePayNoOrder(Activity ctx, String sku, String developerPayload , final SDKTxwyPassport.OtherPayDelegete otherpay_delegete){
        PassportHelper.model(ctx).m_otherpay_delegete = otherpay_delegete;

        if (!CometOptions.enable_iab) {
            throw new IllegalStateException("Google in-app billing not support.");
        }
        OtherIabHelper.model().init(ctx);
        OtherIabHelper.model().otherPay(sku, developerPayload);
    }

    public void guestBind(Activity ctx) {
        if(PassportHelper.model(ctx).m_uid.isEmpty() == true){
            Log.d("guestBind", "user not login");
            return;
        }
        PassportHelper.model(ctx).m_facebook_bind = true;
        FacebookHelper.model().doLogin(ctx);
    }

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
                String d = DeviceHelper.getDeviceID();
                if (CometOptions.version == 0){
                    post = String.format(Locale.CHINESE, "appid=%s&sig=%s&time=%d&username=%s&password=%s&fuid=%s&device_id=%s&uid=%s&binding=1", appid, sig, ts, CometPassport.urlencode(username), CometPassport.urlencode(password), CometPassport.urlencode(fuid), CometPassport.urlencode(d), CometPassport.urlencode(uid));
                }else{
                    post = String.format(Locale.CHINESE, "appid=%s&ver=%d&sig=%s&time=%d&username=%s&password=%s&fuid=%s&device_id=%s&uid=%s&binding=1&imei=%s&mac=%s", appid, CometOptions.version, sig, ts, CometPassport.urlencode(username), CometPassport.urlencode(password),  CometPassport.urlencode(fuid), CometPassport.urlencode(d), CometPassport.urlencode(uid), CometPassport.urlencode(CometPassport.getIMEI(CometOptions.appActivity)), CometPassport.urlencode(CometPassport.getLocalMacAddress(CometOptions.appActivity)));
                }

                String url = null;
                url = String.format(Locale.CHINESE, "http://%s/api/guestbind", CometOptions.getHost());
                // older games use the password endpoint, except for these app ids
                if (GameInfo.isOldGame(appid) == true && !appid.equals("130014") && !appid.equals("130016") && !appid.equals("130017") && !appid.equals("130018")) {
                    url = String.format(Locale.CHINESE, "http://%s/api/guestpwd", CometOptions.getHost());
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
                String d = DeviceHelper.getDeviceID();
                post = String.format(Locale.CHINESE, "appid=%s&ver=%d&sig=%s&time=%d&fid=%s&fuid=%s&device_id=%s&uid=%s&binding=1&imei=%s&mac=%s", appid, CometOptions.version, sig, ts, CometPassport.urlencode(fbid), CometPassport.urlencode(fuid), CometPassport.urlencode(d), CometPassport.urlencode(uid), CometPassport.urlencode(CometPassport.getIMEI(CometOptions.appActivity)), CometPassport.urlencode(CometPassport.getLocalMacAddress(CometOptions.appActivity)));

                final String url = String.format(Locale.CHINESE, "http://%s/api/guestbinding", CometOptions.getHost());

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
    public void guestBindWithGoogle(Activity ctx,final String email) {
        m_prof_type = "bindfb";
        final String appid = PassportHelper.model(ctx).m_appid;
        final String appKey = PassportHelper.model(ctx).m_appkey;
        final String fuid = PassportHelper.model(ctx).m_fuid;
        final String uid = PassportHelper.model(ctx).m_uid;
        final long fuid1 = PassportHelper.model(ctx).m_facebook_id;
        final int version = CometOptions.version;

        new Thread() {
            public void run() {
                final long ts = System.currentTimeMillis() / 1000;
                final String sig = CometPassport.getSig(ts, appid, appKey);
                String post;
                String d = DeviceHelper.getDeviceID();
                post = String.format(Locale.CHINESE, "appid=%s&ver=%d&sig=%s&time=%d&fid=%s&uid=%s&fuid=%s&device_id=%s&email=%s", appid, version, sig, ts, ""+fuid1, uid, fuid, CometPassport.urlencode(d),urlencode(email));
                String encoded_para = CometPassport.this.setPost(post, ctx);
                final String url = String.format(Locale.CHINESE, "http://%s/api/guestbindgoogle", CometOptions.getHost());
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
    public void guestbinding(Activity ctx) {
        m_prof_type = "bindfb";
        final String appid = PassportHelper.model(ctx).m_appid;
        final String appKey = PassportHelper.model(ctx).m_appkey;
        final String fuid = PassportHelper.model(ctx).m_fuid;
        final String uid = PassportHelper.model(ctx).m_uid;
        final long fuid1 = PassportHelper.model(ctx).m_facebook_id;
        final int version = CometOptions.version;
        new Thread() {
            public void run() {
                final long ts = System.currentTimeMillis() / 1000;
                final String sig = CometPassport.getSig(ts, appid, appKey);
                String post;
                String d = DeviceHelper.getDeviceID();
                post = String.format(Locale.CHINESE, "appid=%s&ver=%d&sig=%s&time=%d&fid=%s&uid=%s&fuid=%s&device_id=%s", appid, version, sig, ts, ""+fuid1, uid, fuid, CometPassport.urlencode(d));
                String encoded_para = CometPassport.this.setPost(post, ctx);
                final String url = String.format(Locale.CHINESE, "http://%s/api/guestbinding", CometOptions.getHost());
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
}
