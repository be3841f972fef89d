/*
 * Persists the last account, the signed-in session, ad orders and assorted flags in one private
 * SharedPreferences file reached through prefs(). Every getter returns a default for a missing
 * key: "" for strings, false for booleans, 0 for numbers. Callers therefore test for emptiness,
 * not null. Writes use apply(), which updates the in-memory copy at once, so a read in the same
 * process sees the new value straight away. savePassportInfo and getPassportInfo copy session
 * fields between the PassportHelper singleton and keys prefixed info.; clearPassportInfo removes
 * those keys and blanks part of the singleton.
 */
package com.soldevel.passport.model;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * What the SDK remembers between runs, in the app's SharedPreferences.
 */
public class CometPreferences {

	/**
	 * The file is looked up anew on every call through appActivity, so appActivity must be set
	 * before any method here runs.
	 */
	private static SharedPreferences prefs() {
		return CometOptions.appActivity.getApplicationContext().getSharedPreferences("txwy_passport",
				Context.MODE_PRIVATE);
	}

	private static String get(String key) {
		return prefs().getString(key, "");
	}

	private static void put(String key, String value) {
		prefs().edit().putString(key, value).apply();
	}

	/**
	 * All removals go through one editor and are applied together; with no keys, it applies an
	 * empty edit.
	 */
	private static void remove(String... keys) {
		SharedPreferences.Editor editor = prefs().edit();
		for (String key : keys) {
			editor.remove(key);
		}
		editor.apply();
	}

	// the account of the last sign-in
	public static void save(String username, String password, String bind, String type, String uid) {
		// All five keys are written in a single edit, so a reader never sees a new username paired
		// with an old password.
		prefs().edit().putString("username", username).putString("password", password).putString("bind", bind)
				.putString("type", type).putString("uid", uid).apply();
	}

	public static String getUsername() {
		return get("username");
	}

	public static String getPassword() {
		return get("password");
	}

	public static String getBind() {
		return get("bind");
	}

	public static String getType() {
		return get("type");
	}

	public static String getUid() {
		return get("uid");
	}

	/**
	 * Only the password is dropped; username, bind, type and uid remain, so getUsername still
	 * returns the last account.
	 */
	public static void clearPassword() {
		remove("password");
	}

	// the signed-in session
	public static void savePassportInfo() {
		// Reads the singleton's current fields, so it must run after they hold the session it
		// should save.
		PassportHelper p = PassportHelper.model(CometOptions.appActivity);
		prefs().edit().putString("info.sid", p.m_sid).putString("info.uid", p.m_uid)
				.putString("info.uname", p.m_uname).putString("info.msg", p.m_msg)
				.putString("info.products", p.m_products).putBoolean("info.guest", p.m_isGuest)
				.putInt("info.thirdpay", p.m_third_pay).putString("info.xd_uid", p.m_xd_uid)
				.putString("info.xd_uname", p.m_xd_uname).apply();
	}

	/**
	 * Restores the saved session into PassportHelper; false when there is none.
	 */
	public static boolean getPassportInfo() {
		SharedPreferences sp = prefs();
		// info.uid marks a saved session: when it is empty or missing, the method returns false
		// and the singleton is left untouched, even if other info. keys exist.
		if (sp.getString("info.uid", "").isEmpty()) {
			return false;
		}
		PassportHelper p = PassportHelper.model(CometOptions.appActivity);
		p.m_sid = sp.getString("info.sid", "");
		p.m_uid = sp.getString("info.uid", "");
		p.m_uname = sp.getString("info.uname", "");
		p.m_msg = sp.getString("info.msg", "");
		p.m_products = sp.getString("info.products", "");
		p.m_isGuest = sp.getBoolean("info.guest", false);
		// The reads must use the same types as savePassportInfo (getBoolean, getInt), or
		// SharedPreferences throws ClassCastException.
		p.m_third_pay = sp.getInt("info.thirdpay", 0);
		p.m_xd_uid = sp.getString("info.xd_uid", "");
		p.m_xd_uname = sp.getString("info.xd_uname", "");
		return true;
	}

	// forgets the saved session and the account that getPassportInfo restored from it, as signOut does
	public static void clearPassportInfo() {
		PassportHelper p = PassportHelper.model(CometOptions.appActivity);
		// Only these five fields are blanked; m_msg, m_products, m_isGuest and m_third_pay keep
		// their values in the singleton even though their keys are removed below.
		p.m_sid = p.m_uid = p.m_uname = p.m_xd_uid = p.m_xd_uname = "";
		remove("info.sid", "info.uid", "info.uname", "info.msg", "info.products", "info.guest", "info.thirdpay",
				"info.xd_uid", "info.xd_uname");
	}

	// ad exchange order
	public static void saveAdOrder(String order, String point) {
		prefs().edit().putString("ad.order", order).putString("ad.point", point).apply();
	}

	public static String getAdOrder() {
		return get("ad.order");
	}

	public static String getAdPoint() {
		return get("ad.point");
	}

	public static void clearAdOrder() {
		remove("ad.order", "ad.point");
	}

	public static String getAddress() {
		return get("ad.address");
	}

	public static void saveAddress(String address) {
		put("ad.address", address);
	}

	public static String getAdid() {
		return get("adid");
	}

	public static void saveAdid(String adid) {
		put("adid", adid);
	}

	public static String getCheckUrl() {
		return get("check.url");
	}

	public static void saveCheckUrl(String url) {
		put("check.url", url);
	}

	public static String getPushService() {
		return get("push.service");
	}

	public static void savePushService(String notifications) {
		put("push.service", notifications);
	}

	// guest
	public static String getAutoLogin() {
		return get("autologin");
	}

	public static void saveAutoLogin(String type) {
		put("autologin", type);
	}

	public static long getPayUser() {
		// The value is stored as a long, so any writer must use putLong under payuser, or this
		// read throws ClassCastException.
		return prefs().getLong("payuser", 0);
	}

	public static String getGuest() {
		return get("guest");
	}

	public static void saveGuest(String state) {
		put("guest", state);
	}

	public static boolean getGuestFirstLogin() {
		// Stays false until saveGuestFirstLogin runs; nothing in this class sets it back to false.
		return prefs().getBoolean("guest.first", false);
	}

	public static void saveGuestFirstLogin() {
		prefs().edit().putBoolean("guest.first", true).apply();
	}

	// facebook
	public static String getFacebookID() {
		return get("fb.id");
	}

	public static void saveFacebookID(String id) {
		put("fb.id", id);
	}

	public static String getFacebookName() {
		return get("fb.name");
	}

	public static boolean getFacebookInviteReward() {
		return prefs().getBoolean("fb.reward", false);
	}

	public static void saveFacebookInviteReward() {
		prefs().edit().putBoolean("fb.reward", true).apply();
	}

	public static void clearIsShared() {
		remove("isShared");
	}

	public static int getRoleEvt(String key) {
		// The key is used exactly as given, with no prefix; it must hold an int, and the default
		// is 0 when it is absent.
		return prefs().getInt(key, 0);
	}
}
