/*
 * Holds the SDK's process-wide settings as static fields and builds its page URLs from fixed host
 * names. appActivity must be non-null before CometPreferences, DeviceHelper or NotifyWnd is used,
 * because they read it directly. getBugUrl and getILikeUrl each build a page URL on a host and
 * percent-encode the whole URL with CometPassport.urlencode. They then append it to the
 * getUserHost prefix, so the page travels as a single url value.
 */
package com.soldevel.passport.model;

import android.app.Activity;

import java.util.Locale;

/**
 * SDK options: the activities in play, the protocol version and the server hosts.
 */
public class CometOptions {

	/**
	 * These are static references shared across the SDK; InventoryActivity sets inventoryActivity
	 * in its onCreate.
	 */
	public static Activity appActivity = null;
	public static Activity mainActivity = null;
	public static Activity regActivity = null;
	public static Activity splashActivity = null;
	public static Activity xdMainActivity = null;
	public static Activity inventoryActivity = null;

	public static int version = 2;
	/**
	 * CometUtility.setDefaultLanguage lowercases this value's toString, so the default
	 * Locale.TRADITIONAL_CHINESE gives zh_tw.
	 */
	public static Locale lang = Locale.TRADITIONAL_CHINESE;
	public static boolean enable_iab = true;

	public static String getHost() {
		return "api.passport.example";
	}

	public static String getReplyHost() {
		return "reply.passport.example";
	}

	public static String getServiceCenterHost() {
		return "service.passport.example";
	}

	public static String getShareHost() {
		return "share.passport.example";
	}

	public static String getThirdPayHost() {
		return "pay.passport.example";
	}

	public static String getUserCenterHost() {
		return "user.passport.example/center";
	}

	public static String getForgetPasswordHost() {
		return "user.passport.example/forget";
	}

	/** A URL prefix that a continue URL is appended to. */
	public static String getUserHost() {
		return "http://user.passport.example/go?url=";
	}

	public static String getBugUrl(String os_info, String device_model, String device_manufacturer, String appid,
			String fuid) {
		// Locale.CHINESE only affects formatting, since every placeholder is %s. appid goes in as
		// it is, while fuid, os, model and manufacturer are encoded.
		String url = String.format(Locale.CHINESE, "http://%s/bug?appid=%s&fuid=%s&os=%s&model=%s&manufacturer=%s",
				getServiceCenterHost(), appid, CometPassport.urlencode(fuid), CometPassport.urlencode(os_info),
				CometPassport.urlencode(device_model), CometPassport.urlencode(device_manufacturer));
		// The finished page URL is encoded a second time, so its own & and = stay inside the
		// single url value of the prefix.
		return getUserHost() + CometPassport.urlencode(url);
	}

	public static String getILikeUrl(String svrID, String gameData, String appid, String language) {
		String url = String.format(Locale.CHINESE, "http://%s/like?appid=%s&s=%s&role=%s&l=%s",
				getUserCenterHost(), appid, CometPassport.urlencode(svrID), CometPassport.urlencode(gameData),
				language);
		return getUserHost() + CometPassport.urlencode(url);
	}
}
