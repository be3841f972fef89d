package com.soldevel.passport.model;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;
import com.soldevel.passport.sdk.SDKTxwyPassport;
import java.util.Locale;
import org.json.JSONException;
import org.json.JSONObject;

public class CometPassport extends Activity {

	// time (seconds) of the last Facebook sign-in request, used to throttle repeated calls
	private static long lastPost = 0;

	/*
	 * 显示登录服务器登录/注册窗口
	 */
	public void showSignInWithXD(Activity appActivity, SDKTxwyPassport.SignInDelegete m_signin_delegete) {
		Log.d("showSignInWithXD","showSignInWithXD");
		CometOptions.appActivity = appActivity;
		PassportHelper.model(appActivity).m_signin_delegete = m_signin_delegete;
		Log.d("showSignInWithXD","showSignInWithXD:"+PassportHelper.model(appActivity).m_appid);
		if (CometPreferences.getPassportInfo()
				&& !PassportHelper.model(appActivity).m_uid.isEmpty()) {
			Log.d("passportInfo","passportInfo");
			String msg = PassportHelper.model(appActivity).m_msg;
			loginSuccess(appActivity, msg);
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
		Intent ir = new Intent();
		ir.putExtra("FLAG", "Reply");
		ir.setClass(activity, TxwyBroadcastReceiver.class);
		PendingIntent intent = PendingIntent.getBroadcast(activity, 2, ir, 0);

		Intent ir2 = new Intent();
		ir2.putExtra("FLAG", "TxwyAd");
		ir2.setClass(activity, TxwyBroadcastReceiver.class);
		PendingIntent intent2 = PendingIntent.getBroadcast(activity, 3, ir2, 0);

		TxwyAlarmCancel(activity, intent);
		TxwyAlarmCancel(activity, intent2);

		NotifyWnd.show(CometOptions.appActivity.getString(getIdentifier("MSG_BYE", "string")));
	}

	private String m_prof_type;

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
					Log.d("SignInXd", url.substring(0, url.indexOf('?')));
					Log.d("SignInXdJson", json.toString());
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							try {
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
							"http://%s/api/signin",CometOptions.getHost());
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
						"http://%s/api/guest",CometOptions.getHost());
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

	public void signWithFbid(final String id, final String accesstoken,
			final Activity ctx) {
		long time = System.currentTimeMillis() / 1000;

		if ((time - lastPost) < 3) {
			return;
		}
		lastPost = time;

		m_prof_type = "fb";
		final String m_appid = PassportHelper.model(ctx).m_appid;
		final String m_fuid = PassportHelper.model(ctx).m_fuid;
		final String m_appKey = PassportHelper.model(ctx).m_appkey;
		final String m_fackbook_app_id = PassportHelper.model(ctx).m_fackbook_app_id;

		NotifyWnd.showWait(CometOptions.appActivity.getString(getIdentifier("MSG_AUTHING", "string")));

		final CometPassport passport = this;

		new Thread() {
			@Override
			public void run() {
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
									m_fackbook_app_id);
				}
				String post = setPost(params, ctx);
				String url = String.format(Locale.CHINESE,
						"http://%s/api/fb",CometOptions.getHost());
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
								m_appid, CometOptions.version, sig, time, email,
								CometPassport.urlencode(m_fuid),
								CometPassport.urlencode(deviceID),
								CometPassport
										.urlencode(getIMEI(CometOptions.appActivity)),
								CometPassport
										.urlencode(getLocalMacAddress(CometOptions.appActivity)));

				String post = setPost(params, ctx);
				String url = String.format(Locale.CHINESE,
						"http://%s/api/google",CometOptions.getHost());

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
							"http://%s/api/reg",CometOptions.getHost());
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
						"http://%s/api/device",CometOptions.getHost());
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
}
