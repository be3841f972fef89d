package com.soldevel.passport.model;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CometPassport extends Activity {

	private void processSignin(JSONObject json, long tick, String username,
	        String password) {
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
		Activity app = CometOptions.appActivity;
		int ret = 0;
		String signing = "";
		String str_ret;
		String sign;
		String time;
		try {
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

				if (pid.length() > 0 && passport.length() > 0)
					PassportHelper.model(app).m_isGuest = false;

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
		NotifyWnd.hideWait();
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
		signresult = md5(String.format(Locale.CHINESE, "%s%s",
		        md5(signing), "SIGN_SALT_PLACEHOLDER"));

		do {
			if (!signresult.equals(sign)) {
				NotifyWnd.show(CometOptions.appActivity
				        .getString(getIdentifier("ERROR_SIGNAUTH_FAILED",
				                "string")));
				break;
			}
			else if (ret != 0) {
				// facebook bind back delegate
				if (username.equals("bindfb")) {
					Log.d("bindfb", "sdk txwyDidBindFB start");
					PassportHelper.model(app).m_bindfb_delegete
					        .txwyDidBindFB(msg);
					Log.d("bindfb", "sdk txwyDidBindFB end");
				}
				// 92001: show the quit notice, then exit
				if (ret == 92001) {
					AlertDialog.Builder builder = new AlertDialog.Builder(
					        app, 5);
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
									        System.exit(0);
								        }
							        }).create().show();
					break;
				}
				if (ret == 32203) {
					AlertDialog.Builder builder = new AlertDialog.Builder(
					        app, 5);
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
			if (username.equals("adexchange")) {

				Log.d("ad", CometPreferences.getAdOrder());
				Log.d("m_pay_delegete", "sdk txwyDidBindAdExchange start");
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
				CometPreferences.clearAdOrder();
				CometOptions.inventoryActivity.finish();
				break;
			}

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

			if (username.equals("fb")) {
				// save facebook id and set the login flag
				if (!CometPreferences.getFacebookInviteReward())
					FacebookHelper.MyFriends(password);
				PassportHelper.model(app).is_facebook_login = true;
				CometPreferences.saveFacebookID(password);
			} else {
				CometPreferences.save(uname, calcBind(sid), sid, username,
				        uid);
			}

			Log.d("PassportHelper", PassportHelper.model(app).m_appid);
			Log.d("PassportHelper", PassportHelper.model(app).m_appkey);

			/* guest pid check */
			if (username.equals("guest")) {
				CometPreferences.save(uname, calcBind(sid), sid, username,
				        uid);/* save guest account */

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

			alertDialog(CometOptions.appActivity, 1, msg);

			if (username.equals("bindfb")) {
				Log.d("bindfb", "sdk txwyDidBindFB start");
				PassportHelper.model(app).m_bindfb_delegete
				        .txwyDidBindFB("success");
				Log.d("bindfb", "sdk txwyDidBindFB end");
			}
		} while (false);
	}

	@SuppressLint("SimpleDateFormat")
	public static void pushNotify(Activity context) {
		JSONArray jsonObjs;
		String getPushService = CometPreferences.getPushService();
		try {
			jsonObjs = new JSONArray(getPushService);
		} catch (JSONException e) {
			Log.e("SDKException", "" + e.toString());
			return;
		}
		if (jsonObjs.length() > 0) {
			for (int i = 0; i < jsonObjs.length(); i++) {
				String title;
				String Body;
				String time_zone;
				int push_msg_id;
				String start_time;
				String stop_time;

				try {
					push_msg_id = ((JSONObject) jsonObjs.get(i)).getInt("id");
					title = ((JSONObject) jsonObjs.get(i)).getString("title");
					Body = ((JSONObject) jsonObjs.get(i)).getString("body");
					time_zone = ((JSONObject) jsonObjs.get(i))
					        .getString("time_zone");
					start_time = ((JSONObject) jsonObjs.get(i))
					        .getString("start_time");
					stop_time = ((JSONObject) jsonObjs.get(i))
					        .getString("stop_time");
				} catch (JSONException e) {
					Log.e("SDKException", "" + e.toString());
					return;
				}

				SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
				        "yyyy-MM-dd HH:mm:ss");
				Date date = new Date();
				TimeZone zoneneed = TimeZone.getTimeZone(time_zone);
				simpleDateFormat.setTimeZone(zoneneed);
				String str_cur_time = simpleDateFormat.format(date);

				long cur_time = Timestamp.valueOf(str_cur_time).getTime() / 1000;
				long push_srart_time = Timestamp.valueOf(start_time).getTime() / 1000;
				long push_stop_time = Timestamp.valueOf(stop_time).getTime() / 1000;

				if (cur_time < push_stop_time) {
					if ((push_srart_time - cur_time) > 0) {
						Intent intent = new Intent();
						intent.putExtra("FLAG", "pushService");
						intent.putExtra("id", push_msg_id);
						intent.putExtra("title", title);
						intent.putExtra("content", Body);
						intent.setClass(context, TxwyBroadcastReceiver.class);
						PendingIntent pendingIntent = PendingIntent
						        .getBroadcast(context, push_msg_id + 5, intent,
						                PendingIntent.FLAG_UPDATE_CURRENT);
						TxwyAlarmService(
						        context,
						        (push_srart_time - cur_time) * 1000
						                ,
						        "Once", 1000 * 100, pendingIntent);
					} else if (((push_srart_time - cur_time) < 0)
					        && (cur_time + 24 * 60 * 60) <= push_stop_time) {
						// move the start time forward by whole days until it is ahead
						long time = push_srart_time - cur_time;
						while (time <= 0) {
							time += 24 * 60 * 60;
						}
						Intent intent = new Intent();
						intent.putExtra("FLAG", "pushService");
						intent.putExtra("id", push_msg_id);
						intent.putExtra("title", title);
						intent.putExtra("content", Body);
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

	public static void pushService(Context context, int push_id, String title,
	        String content) {

		NotificationManager mNotificationManager = (NotificationManager) context
		        .getSystemService(Context.NOTIFICATION_SERVICE);

		// use the application icon
		int icon;
		Notification notification;
		PackageManager packageManager = context.getPackageManager();
		Intent intent = new Intent();
		intent = packageManager
		        .getLaunchIntentForPackage(context.getPackageName());
		try {
			icon = packageManager.getApplicationInfo(context.getPackageName(),
			        PackageManager.GET_META_DATA).icon;
		} catch (PackageManager.NameNotFoundException e) {
			return;
		} catch (Exception e) {
			return;
		}

		Notification.Builder builder = new Notification.Builder(context)
		        .setContentTitle(title).setContentText(content)
		        .setSmallIcon(icon).setAutoCancel(true);
		notification = builder.build();
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
		        intent, 0);
		notification.setLatestEventInfo(context, title, content, pendingIntent);
		mNotificationManager.notify((int) push_id, notification);
	}

	public static void snsInvite(final JSONArray postlist) {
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
				        "http://%s/api/snsinvite", CometOptions.getHost());

				Log.d("snsInvite", url + "?" + params);
				JSONObject json = HttpHelper.post(url, params);
				Log.d("snsInvite", json.toString());
				Log.d("snsinvite result", json.toString());

			}
		}.start();
	}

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
				        "http://%s/api/snsTake", CometOptions.getHost());

				Log.d("snstake", url + "?" + params);
				JSONObject json = HttpHelper.post(url, params);
				Log.d("snstake", json.toString());
				Log.d("snstake result", json.toString());

			}
		}.start();
	}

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
				        "http://%s/api/snsupdate", CometOptions.getHost());

				Log.d("snsUpdate", url + "?" + params);
				JSONObject json = HttpHelper.post(url, params);
				Log.d("snsUpdate", json.toString());
				Log.d("susupdate result", json.toString());

			}
		}.start();
	}

	public static void startBrower(Activity activity, Uri uri) {
		Intent intent = new Intent();
		intent.setAction("android.intent.action.VIEW");
		intent.addCategory("android.intent.category.BROWSABLE");
		intent.setData(uri);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		String scheme = uri.getScheme();

		if (scheme != null && scheme.startsWith("file"))
			intent.setClassName("com.android.browser",
			        "com.android.browser.BrowserActivity");
		else
			intent.addCategory("android.intent.category.BROWSABLE");

		activity.startActivity(intent);
	}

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
}
