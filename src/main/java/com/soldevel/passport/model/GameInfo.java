package com.soldevel.passport.model;

import android.app.Activity;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * What the SDK knows of each game, keyed by app id. Unknown ids get the defaults: false, "", null.
 */
public class GameInfo {

	private static final Map<String, GameInfo> GAMES = new HashMap<String, GameInfo>();

	/* The game's entry: the ids its integrator supplies stand as YOUR_... (or a plain number where one is parsed). */
	static {
		GameInfo rotk = new GameInfo();
		rotk.googlePay = true;
		rotk.xindong = true;
		rotk.applovin = true;
		rotk.afId = "YOUR_AF_ID";
		rotk.gaTrackingId = "YOUR_GA_TRACKING_ID";
		rotk.tyrant = "YOUR_TYRANT_ID";
		rotk.metaps = "YOUR_METAPS_ID";
		rotk.unityAds = "YOUR_UNITY_ADS_ID";
		rotk.party = new String[] { "1", "YOUR_PARTY_KEY" };
		GAMES.put("YOUR_APP_ID", rotk);
	}

	private boolean googlePay;
	private boolean oldGame;
	private boolean xindong;
	private boolean xindongClose;
	private boolean applovin;
	private String afId = "";
	private String gaTrackingId = "";
	private String tyrant = "";
	private String metaps = "";
	private String unityAds = "";
	private String autoLoginType = "";
	private String[] party = null;
	private Locale lang = Locale.TRADITIONAL_CHINESE;

	private static GameInfo of(String appid) {
		GameInfo game = GAMES.get(appid);
		return game != null ? game : new GameInfo();
	}

	public static boolean isGooglePay(String appid) {
		return of(appid).googlePay;
	}

	public static boolean isOldGame(String appid) {
		return of(appid).oldGame;
	}

	public static boolean isXindong(String appid) {
		return of(appid).xindong;
	}

	public static boolean isXindongClose(String appid) {
		return of(appid).xindongClose;
	}

	public static boolean isApplovin(String appid) {
		return of(appid).applovin;
	}

	public static String getAFId(String appid) {
		return of(appid).afId;
	}

	public static String getGaTrackingId(String appid) {
		return of(appid).gaTrackingId;
	}

	public static String getTyrant(String appid) {
		return of(appid).tyrant;
	}

	public static String getMetaps(String appid) {
		return of(appid).metaps;
	}

	public static String getUnityAds(String appid) {
		return of(appid).unityAds;
	}

	public static String getAutoLoginType(String appid) {
		return of(appid).autoLoginType;
	}

	/** id and key of the game's Partytrack account. */
	public static String[] getParty(String appid) {
		return of(appid).party;
	}

	public static Locale getLang(String appid) {
		return of(appid).lang;
	}

	/** The fuid string of the app when it has one, else the platform the game names. */
	public static String getFuid(String appid, String platform, String fuid) {
		return fuid != null && fuid.length() > 0 ? fuid : platform;
	}

	/** The XD server's error text, shown as it is. */
	public static String getXdLanguage(Activity activity, String error) {
		return error;
	}
}
