package com.soldevel.passport.model;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.Toast;

import com.applovin.adview.AppLovinInterstitialAd;
import com.soldevel.passport.sdk.SDKTxwyPassport;
import com.unity3d.ads.UnityAds;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Locale;
import org.json.JSONException;
import org.json.JSONObject;

public class CometPassport extends Activity {

	public static String SDK_Ver = "2017-4-21 13:00:00";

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
		final String tmp_paytype = paytype;
		final CometPassport passport = this;

		new Thread() {
			public void run() {
				long time = System.currentTimeMillis() / 1000L;
				String sig = getSig(time, m_appid, m_appKey);
				String sign2 = getSign2(tmp_ordid, time, m_uid, m_uname,
						m_serverId, tmp_point);
				String deviceID = DeviceHelper.getDeviceID();
				String params = String
						.format(Locale.CHINESE,
								"appid=%s&ver=%d&sig=%s&time=%d"
										+ "&orderid=%s&uid=%s&username=%s&serverid=%s&paytype=%s&points=%s"
										+ "&sign2=%s&fuid=%s&device_id=%s",
								m_appid, Integer.valueOf(ver), sig, Long
										.valueOf(time), tmp_ordid, m_uid,
								urlencode(m_uname), m_serverId, tmp_paytype,
								tmp_point, urlencode(sign2), m_fuid,
								urlencode(deviceID));
				String url = String.format(Locale.CHINESE,
						"http://%s/api/adexchange", CometOptions.getHost());
				Log.d("adexchange", url + "?" + params);
				final JSONObject json = HttpHelper.post(url, params);
				CometPassport.this.runOnUiThread(new Runnable() {
					public void run() {
						passport.processSignin(json, time, "adexchange", "");
					}
				});

			}
		}.start();
	}

	public void appChecks(Activity activity) {
		if ((PassportHelper.model(activity).m_checks == null)
				|| (PassportHelper.model(activity).m_checks.length() == 0))
			return;
		JSONObject checks = PassportHelper.model(activity).m_checks;
		Log.d("ckeckapp", checks.toString());

		broadcast(activity);
	}

	private String m_prof_type;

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
								m_appid, Integer.valueOf(ver), sig,
								Long.valueOf(time), tmp_fbid, m_uid,
								urlencode(tmp_email), m_fuid,
								urlencode(deviceID));
				String url = String.format(Locale.CHINESE,
						"http://%s/api/bindfb", CometOptions.getHost());
				Log.d("bindfb", url + "?" + params);
				final JSONObject json = HttpHelper.post(url, params);
				CometPassport.this.runOnUiThread(new Runnable() {
					public void run() {
						
						passport.processSignin(json, time, m_prof_type, "");
					}
				});
			}
		}.start();
	}

	public void bingPhone(Activity ctx, SDKTxwyPassport.BindPhoneDelegete m_bind_phone_delegete) {
		final long timestamp = System.currentTimeMillis() / 1000L;
		final String appid = PassportHelper.model(ctx).m_appid;
		final String uid = PassportHelper.model(ctx).m_uid;
		final String m_fuid = PassportHelper.model(ctx).m_fuid;
		String m_set_language = PassportHelper.model(ctx).m_set_language;
		PassportHelper.model(ctx).m_bind_phone_delegete = m_bind_phone_delegete;
		final String lanuage = m_set_language;
		String m_info = "";

		// 设备信息: 分辨率, 系统, CPU

		DisplayMetrics dm = new DisplayMetrics();
		ctx.getWindowManager().getDefaultDisplay().getMetrics(dm);
		String fbl = String.format(Locale.CHINESE, "%d_%d", dm.widthPixels,
				dm.heightPixels);
		String os = String.format(Locale.CHINESE, "%s %s(%s)", Build.MODEL,
				Build.VERSION.RELEASE, Build.VERSION.CODENAME);
		String cpu_abi = String.format(Locale.CHINESE, "%s", Build.CPU_ABI);
		ActivityManager.MemoryInfo outInfo = new ActivityManager.MemoryInfo();
		((ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE))
				.getMemoryInfo(outInfo);
		try {
			m_info = String.format(Locale.CHINESE,
					"system=ANDROID|fbl=%s|deviceID=%s|fuid=%s|os=%s|cpu=%s|mem=%s|ver=%s",
					fbl, DeviceHelper.getDeviceID(), m_fuid, os, cpu_abi, 0, "");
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
								uid, timestamp, urlencode(_info), lanuage);
				Intent intent = new Intent(ctx, WebViewActivity.class);
				intent.putExtra("url", url);
				Log.d("url", url);
				intent.setClass(ctx, WebViewActivity.class);
				ctx.startActivityForResult(intent, 1);
			}
		}.start();
	}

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
			
			String tmpData = Base64.encodeToString(tmp.getBytes("UTF-8"),
					Base64.DEFAULT).trim();
			String data = URLEncoder.encode(tmpData, "UTF-8");
			
			url = String.format(Locale.CHINESE, "http://%s/api/login?data=%s",
					CometOptions.getHost(), data);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		Intent intent = new Intent(appActivity, WebViewActivity.class);
		intent.putExtra("url", url);
		Log.d("bugReportUrl", url);
		intent.setClass(appActivity, WebViewActivity.class);
		appActivity.startActivityForResult(intent, 1);
	}

	public void bugReportAddWithText(Activity ctx, String text) {
		// 当前上下文环境
		final Activity appActivity = ctx;
		new Thread() {
			public void run() {
				String m_appid = PassportHelper.model(appActivity).m_appid;
				String m_uid = PassportHelper.model(appActivity).m_uid;
				String m_uname = PassportHelper.model(appActivity).m_uname;
				String m_nickname = "十九";
				String temp = "1";
				String url = String
						.format(Locale.CHINESE,
								"http://%s/api/add?appid=%s&s=%s&uid=%s&uname=%s&nickname=%s&text=%s",
								CometOptions.getReplyHost(), "1000", temp, "71",
								urlencode(m_uname), urlencode(m_nickname),
								urlencode(text));
				Log.d("serviceCenter", "sdk :" + url);
				JSONObject json = HttpHelper.post(url, "");
				Log.d("serviceCenter", "sdk :" + json.toString());
			}
		}.start();
	}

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
		String l = PassportHelper.model(ctx).m_set_language;

		if (UnityAds.isReady()) {
			m_status = 1;
			m_ads = "u3d";
		}

		if (AppLovinInterstitialAd.isAdReadyToDisplay(ctx)) {
			m_status = 1;
			m_ads = m_ads.length() > 0 ? m_ads + ",applovin" : "applovin";
		}

		final int status = m_status;
		final String ads = m_ads;
		final String language = l;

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
				String url = String.format(Locale.CHINESE,
						"http://" + "g.passport.example" + "/games/ad/" + m_appid);
				Log.d("displayAds", url + "?" + params);
				JSONObject json = HttpHelper.get(url + "?" + params);
				Log.d("displayAds", json.toString());
				int f_ret = 0;
				String f_msg = "";
				String f_ad_url = "";

				try {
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

	public void doneShare(String svrId) {
		// 当前上下文环境
		final Activity ctx = CometOptions.appActivity;
		// 当前游戏ID
		final String m_appid = PassportHelper.model(ctx).m_appid;
		final String newuid = svrId;

		new Thread() {
			public void run() {
				String uname = PassportHelper.model(ctx).m_uname;
				String params = String.format(Locale.CHINESE,
						"uname=%s&uid=%s&appid=%s&svrid=%s", urlencode(uname),
						PassportHelper.model(ctx).m_uid, m_appid,
						urlencode(newuid));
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

	public void evtCompletedTutorial(Activity activity) {
		FacebookHelper.model().evtCompletedTutorial(activity);
		Log.d("evtCompletedTutorial", "evtCompletedTutorial");
	}

	public void evtUnlockedAchievement(Activity activity) {
		FacebookHelper.model().evtUnlockedAchievement(activity);
		Log.d("evtUnlockedAchievement", "evtUnlockedAchievement");
	}

	public final void exchange(Activity appActivity, String product_id,
			String developer_payload, String order_id,
			SDKTxwyPassport.PassportPayDelegete m_passport_delegete) {
		CometOptions.appActivity = appActivity;
		if (!CometOptions.enable_iab)
			throw new IllegalStateException(
					"Google in-app billing not support.");
		if (PassportHelper.model(appActivity).m_uid.isEmpty() == false) {
			PassportHelper.model(appActivity).m_passport_delegete = m_passport_delegete;

			GooglePromo.model().init(appActivity, product_id);
			GooglePromo.model().exchange(developer_payload, order_id, "exchange");
		}
	}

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
								m_appid, ver, sig, Long.valueOf(time), m_fuid,
								deviceID, urlencode(getIMEI(CometOptions.appActivity)),
								urlencode(getLocalMacAddress(CometOptions.appActivity)));
				String sendcom = setPost(params, ctx);
				String url = String.format(Locale.CHINESE,
						"http://%s/api/forget", CometOptions.getHost());
				HttpHelper.post(url, sendcom);
			}
		}.start();
	}

	public void forgetPassword(Activity ctx) {
		// 当前游戏ID
		final String appid = PassportHelper.model(ctx).m_appid;
		String m_set_language = PassportHelper.model(ctx).m_set_language;
		final String deviceid = DeviceHelper.getDeviceID();
		final String m_advertising_id = PassportHelper.model(ctx).m_advertising_id;
		final String language = m_set_language;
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
								+ "&svrid=%s", m_appid, Integer
								.valueOf(CometOptions.version), sig,
						Long.valueOf(time), urlencode(m_fuid),
						urlencode(deviceID), urlencode(getIMEI(context)),
						urlencode(getLocalMacAddress(context)),
						PassportHelper.model(context).m_serverId);

				String sendcom = setPost(params, context);

				String url = String.format(Locale.CHINESE,
						"http://%s/api/showad", CometOptions.getHost());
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
									if(!CometPreferences.getAddress().equals(json.getString("url"))){
										CometPreferences.saveAddress(json
												.getString("url"));
										Log.d("Preferences Address After Save" ,  CometPreferences.getAddress());
										Intent myIntent = new Intent();
										myIntent.putExtra("FLAG", "TxwyAd");
										myIntent.setClass(context,
												TxwyBroadcastReceiver.class);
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
}
