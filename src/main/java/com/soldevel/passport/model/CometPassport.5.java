package com.soldevel.passport.model;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;
import com.soldevel.passport.sdk.SDKTxwyPassport;
import com.soldevel.passport.sdk.SDKTxwyPassportEx;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Locale;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CometPassport extends Activity {

	public static String SDK_Ver = "2017-4-21 13:00:00";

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
					"http://%s/api/login?data=%s", CometOptions.getHost(),
					data);

		} catch (JSONException e1) {
			e1.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		Intent i = new Intent(ctx, WebViewActivity.class);
		i.putExtra("url", url);
		Log.d("url", url);
		startBrower(ctx, Uri.parse(url));
		ilikedelegete.islogin(true);
	}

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
				final String IMSI = getIMEI(CometOptions.appActivity);
				final String macaddress = CometPassport.this
						.getLocalMacAddress(CometOptions.appActivity);

				String sid = "";
				if (CometPreferences.getPassportInfo()) {
					sid = PassportHelper.model(ctx).m_sid;
				}

				final String params = String.format(Locale.CHINESE,
						"appid=%s&ver=%s&sig=%s&time=%d&fuid=%s&device_id=%s&imei=%s&mac=%s&sid=%s",
						appid, version, sig, time, fuid, deviceID, urlencode(IMSI),
						urlencode(macaddress), sid);

				final String post_str = setPost(params, ctx);
				int update_code = 0;
				String update_url = "";
				String update_msg = "";
				final String url = String.format(Locale.CHINESE,
						"http://%s/api/init", CometOptions.getHost());

				Log.d("init url", "sdk :" + url + "?" + post_str);

				final JSONObject json = HttpHelper.post(url, post_str);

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

				final JSONObject push_json = HttpHelper.post(push_url, "");
				Log.d("push service json", "sdk :" + push_json.toString());

				try {
					if (push_json.has("ret")) {
						if (push_json.getInt("ret") == 0) {
							JSONObject data = push_json.getJSONObject("data");
							JSONArray obj = data.getJSONArray("notifications");
							CometPreferences.savePushService(obj.toString());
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
														startBrower(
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
														startBrower(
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

	public void inviteQueryStatus(final String svrID, final String gameData,
			final String extra,
			final FacebookHelper.FacebookInviteListener fbInviteListener) {
		final Activity ctx = CometOptions.appActivity;
		final String appid = PassportHelper.model(ctx).m_appid;
		final String user = PassportHelper.model(ctx).m_uid;
		final long fuid = PassportHelper.model(ctx).m_facebook_id;
		final String sdkver = SDK_Ver;
		final String version = "";
		final String set_language = PassportHelper.model(ctx).m_set_language;
		final Thread t = new Thread() {
			public void run() {
				final String params = String
						.format(Locale.CHINESE,
								"user=%s&gameid=%s&sid=%s&fid=%d&roleid=%s&sdkver=%s&version=%s&l=%s",
								urlencode(user), urlencode(appid),
								urlencode(svrID), fuid,
								urlencode(gameData), urlencode(sdkver),
								urlencode(version),
								urlencode(set_language));

				final String url = String.format(Locale.CHINESE,
						"https://userdb.passport.example/fbreq/status");
				
				Log.d("inviteQueryStatus", url + "?" + params);

				final JSONObject json = HttpHelper.get(url + "?" + params);
				
				Log.d("inviteQueryStatus", json.toString());

				Log.d("inviteQueryStatus result", json.toString());

				runOnUiThread(new Runnable() {
					@Override
					public void run() {

						try {

							if (json.getInt("ret") == 0) {

								if (json.getBoolean("cansend") == false) {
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

	public void passportShowPayOptions(final Activity ctx,
			final String productID, final String svrID, final String mark,
			final Integer level, final SDKTxwyPassport.PassportPayDelegete delegete) {
		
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

	public void passportGooglePay(final Activity ctx, final String svrId,
			final String productID, String mark, final SDKTxwyPassport.PassportPayDelegete delegete) {
		if (!CometOptions.enable_iab)
			throw new IllegalStateException(
					"Google in-app billing not support.");

		PassportHelper.model(ctx).m_passport_delegete = delegete;
		PassportIabHelper.model().init(ctx, svrId);
		PassportIabHelper.model().pay(productID, mark);
	}
	
	public void passportKoreaSKPay(final Activity ctx, final String svrId,
			final String productID, String mark, final SDKTxwyPassport.PassportPayDelegete delegete) {
		CometOptions.appActivity = ctx;
		PassportHelper.model(ctx).m_passport_delegete = delegete;
		
		KoreaSKIapHelper.model().init(ctx, svrId);	
		KoreaSKIapHelper.model().pay(ctx, svrId, productID, mark, delegete);		
	}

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
						CometOptions.getThirdPayHost(), appid, svrid, mark, level,
						set_language, urlencode(username), uid);
		
		Log.d("thirdpay url", url);

		Intent i = new Intent(ctx, WebViewActivity.class);
		i.putExtra("url", url);
		i.putExtra("pay", true);
		i.setClass(ctx, WebViewActivity.class);
		ctx.startActivityForResult(i, 1);
	}

	public void pay(final Activity ctx, String serverId, final Integer golds,
			final Double totalfee, String mark, final Integer level, final SDKTxwyPassport.PassportPayDelegete delegete ) {

		CometOptions.appActivity = ctx;

		final String appid = PassportHelper.model(ctx).m_appid;
		PassportHelper.model(ctx).m_passport_delegete = delegete;
		PassportHelper.model(ctx).m_incoming_pay_level = level;
		PassportHelper.model(ctx).m_serverId = serverId;
		PassportHelper.model(ctx).m_mark = mark;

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
				loginData.put("fuid", appid);
				loginData.put("device_id", DeviceHelper.getDeviceID());

				loginData.put("continue", url);
				String data1 = Base64.encodeToString(loginData.toString().getBytes(
						"UTF-8"), 0).trim();
				String data = URLEncoder.encode(data1, "UTF-8");
				url = String.format(Locale.CHINESE,
						"http://%s/api/login?data=%s", CometOptions.getHost(),
						data);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (JSONException e1) {
				e1.printStackTrace();
			}

			Log.d("url", "url" + url);
			Intent i = new Intent(ctx, WebViewActivity.class);
			i.putExtra("url", url);
			i.putExtra("pay", true);
			i.setClass(ctx, WebViewActivity.class);
			ctx.startActivityForResult(i, 1);

		}
	}


	public void payCancelled() {
		PassportHelper.model(CometOptions.appActivity).m_pay_delegete
				.txwyPayCancelled();
	}

}
