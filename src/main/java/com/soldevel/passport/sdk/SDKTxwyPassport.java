/*
 * The game-facing entry class: static methods that forward to the CometPassport singleton, plus
 * the callback interfaces the game implements. Some methods first store their arguments in
 * PassportHelper's singleton. snsGet and snsRewards save their delegate, and for rewards the
 * server id, before the request starts, because the request methods take only the activity.
 * payWithProductIDv2 is the one method that chooses a route: it checks PassportHelper.m_third_pay
 * to pick between the pay options and the store.
 */
package com.soldevel.passport.sdk;

import android.app.Activity;

import com.soldevel.passport.model.CometPassport;
import com.soldevel.passport.model.PassportHelper;

import org.json.JSONArray;

/**
 * Public face of the passport SDK. Every call hands on to CometPassport.model().
 */
public class SDKTxwyPassport {

	public interface SignInDelegete {
		void txwyDidPassport();
	}

	/**
	 * WebViewActivity calls txwyDidPay with an empty product, zero amounts and the saved mark when
	 * a pay page closes.
	 */
	public interface PassportPayDelegete {
		void txwyWillPay(String product_id, Number amount, String mark, Number ret_url);
		void txwyDidPay(String product_id, Number amount, String mark, Number ret_url, String info);
		void txwyDidBindAdExchange(String product_id, Number amount, String mark, Number ret_url);
		void txwyPayCancelled(String info);
	}

	public interface ILikeDelegete {
		void islogin(boolean completion);
	}

	public interface GetExchangeDelegete {
		void onGetExchange(String result);
	}

	public interface BindFBDelegete {
		void txwyDidBindFB(String msg);
	}

	public interface BindPhoneDelegete {
	}

	public interface PayDelegete {
		void txwyPayCancelled();
	}

	public interface OtherPayDelegete {
		void txwyPayCancelled();
	}

	public interface SnsGetDelegete {
		void txwyDidGet(JSONArray friends);
	}

	public interface SnsRewardsDelegete {
		void txwyDidRewards(JSONArray rewards);
	}

	public static void setAppInfo(Activity activity, String appid, String appkey, String platform) {
		CometPassport.model().setAppInfo(activity, appid, appkey, platform);
	}

	public static void setLanguage(Activity activity, String lang) {
		// Stored exactly as given; an empty string counts as unset, so setDefaultLanguage would
		// replace it from CometOptions.lang.
		PassportHelper.model(activity).m_set_language = lang;
	}

	public static void signIn(Activity activity, SignInDelegete delegete) {
		// Sign-in goes through the XD screen, and the delegate is handed on to it.
		CometPassport.model().showSignInWithXD(activity, delegete);
	}

	public static SDKTxwyPassportInfo getPassportInfo(Activity activity) {
		return CometPassport.model().getPassportInfo(activity);
	}

	public static void signOut(Activity activity) {
		CometPassport.model().signOut(activity);
	}

	public static void userCenter(Activity activity, String serverId, String nickname, String version) {
		CometPassport.model().userCenter(activity, serverId, nickname, version);
	}

	public static void iLikeWithSvrID(Activity activity, String svrID, String gameData, ILikeDelegete delegete) {
		CometPassport.model().iLikeWithSvrID(activity, svrID, gameData, delegete);
	}

	public static void snsGet(Activity activity, SnsGetDelegete delegete) {
		// The delegate is stored before the call so the singleton already holds it when snsGet
		// runs.
		PassportHelper.model(activity).m_snsget_delegete = delegete;
		CometPassport.model().snsGet(activity);
	}

	public static void snsRewards(Activity activity, String svrID, SnsRewardsDelegete delegete) {
		// Both values go into the singleton first, because snsRewards itself receives only the
		// activity.
		PassportHelper.model(activity).m_rewards_svrID = svrID;
		PassportHelper.model(activity).m_snsrewards_delegete = delegete;
		CometPassport.model().snsRewards(activity);
	}

	/**
	 * Offers the pay options when the server enabled third-party pay, else pays through the store.
	 */
	public static void payWithProductIDv2(Activity activity, String productID, String svrID, String mark,
			int level, PassportPayDelegete delegete) {
		// Any non-zero m_third_pay, such as 1, shows the options. 0, the default and the value
		// when no session has been restored, goes straight to the store, and level is then unused.
		if (PassportHelper.model(activity).m_third_pay != 0) {
			CometPassport.model().passportShowPayOptions(activity, productID, svrID, mark, level, delegete);
		} else {
			SDKTxwyPassportEx.passportGooglePay(activity, svrID, productID, mark, delegete);
		}
	}
}
