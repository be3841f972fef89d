/*
 * Holds the process's single passport state object, created lazily by model(). Its public fields
 * are read and written directly by other classes: app ids and keys, the signed-in session, update
 * and pay settings, ad and notice data, friends and rewards, and the callbacks the game passes in.
 * There are no accessors, so a field change is seen at once by every user of model().
 * CometPreferences copies part of the session to storage and back.
 */
package com.soldevel.passport.model;

import android.app.Activity;
import android.content.Context;

import com.soldevel.passport.sdk.SDKTxwyPassport;
import com.soldevel.passport.sdk.SDKTxwyPassportEx;

import org.json.JSONArray;

import java.util.Locale;

/**
 * The passport session of the process: app settings, the signed-in user and the delegates.
 */
public class PassportHelper {

	private static PassportHelper m_obj = null;
	public static Locale m_lang = Locale.TRADITIONAL_CHINESE;

	/**
	 * The Context argument is not used, and the same instance comes back whatever is passed. Only
	 * creation is synchronized; reads and writes of the fields are not.
	 */
	public static synchronized PassportHelper model(Context ctx) {
		if (m_obj == null) {
			m_obj = new PassportHelper();
		}
		return m_obj;
	}

	/**
	 * Ignores m_lang and takes the language from GameInfo's table for appid.
	 */
	public static Locale GetLang(String appid) {
		return GameInfo.getLang(appid);
	}

	// app
	public String m_appid = "";
	public String m_appkey = "";
	public String m_fuid = "";
	public String m_facebook_app_id = "";
	/**
	 * Empty means unset: CometUtility.setDefaultLanguage fills it from CometOptions.lang only
	 * then, and SDKTxwyPassport.setLanguage overwrites it.
	 */
	public String m_set_language = "";
	public String m_advertising_id = "";

	// session
	public String m_sid = "";
	/**
	 * Kept as a string here, while SDKTxwyPassportInfo.uid is an int; CometPreferences treats an
	 * empty saved uid as no session.
	 */
	public String m_uid = "";
	public String m_uname = "";
	public String m_msg = "";
	public String m_data = "";
	public String m_pubkey = "";
	/**
	 * A JSON array string of product objects, which InventoryActivity parses into SkuDetails.
	 */
	public String m_products = "";
	public String m_access_token = "";
	public String m_xd_uid = "";
	public String m_xd_uname = "";
	public String m_username = "";
	public String m_password = "";
	public boolean m_isGuest = false;
	public boolean m_isBindPhoneNum = false;
	public boolean is_facebook_login = false;
	public boolean m_facebook_bind = false;
	public boolean m_facebook_button_login = false;
	public long m_facebook_id = 0;
	public String m_fb_name = "";
	public String m_fb_gender = "";
	public int m_fb_age = 0;
	public int m_inviter_uid = 0;
	public int m_xdimage = 0;

	// update and pay
	public int m_update_code = 0;
	public String m_update_url = "";
	public String m_update_msg = "";
	public int m_third_pay = 0;
	public int m_third_pay_level = 0;
	public int m_google_thirdpay = 0;
	public int m_web_pay_level = 0;
	/**
	 * A boxed Integer, unlike the other levels, so unboxing it throws if it is ever set to null.
	 */
	public Integer m_incoming_pay_level = 0;
	public String m_serverId = "";
	public String m_mark = "";

	// ads, replies, checks, push
	public boolean is_admob = false;
	public int adnum = 0;
	public int ad_delay = 0;
	public int ad_interval = 0;
	public String ad_unit_id = "";
	public String m_ad_callback = "";
	public String txwy_ad_url = "";
	public int txwy_ad_delay = 0;
	public long ad_timestamp = 0;
	public long reply_timestamp = 0;
	/**
	 * Thirty minutes in milliseconds: 1000 * 60 * 30 = 1,800,000.
	 */
	public long duration = 1000 * 60 * 30;
	public boolean m_reply_alert = false;
	/**
	 * On a CheckApp alarm, TxwyBroadcastReceiver opens the link of element 0.
	 */
	public JSONArray m_checks = new JSONArray();
	/**
	 * An alarm with no FLAG posts the notice built from this title and content.
	 */
	public String m_notification_title = "";
	public String m_notification_content = "";
	public String m_notification_floatcontent = "";
	public Activity PushIncoming = null;

	// friends
	public JSONArray m_friends = new JSONArray();
	public JSONArray m_rewardsArray = new JSONArray();
	public String m_rewards_svrID = "";

	// delegates
	public SDKTxwyPassport.SignInDelegete m_signin_delegete = null;
	public SDKTxwyPassport.PassportPayDelegete m_passport_delegete = null;
	public SDKTxwyPassport.PayDelegete m_pay_delegete = null;
	public SDKTxwyPassport.OtherPayDelegete m_otherpay_delegete = null;
	public SDKTxwyPassport.BindFBDelegete m_bindfb_delegete = null;
	public SDKTxwyPassport.BindPhoneDelegete m_bind_phone_delegete = null;
	public SDKTxwyPassport.GetExchangeDelegete m_exchange_delegete = null;
	public SDKTxwyPassport.SnsGetDelegete m_snsget_delegete = null;
	public SDKTxwyPassport.SnsRewardsDelegete m_snsrewards_delegete = null;
	public SDKTxwyPassportEx.InventoryDelegete m_inventory_delegete = null;
}
