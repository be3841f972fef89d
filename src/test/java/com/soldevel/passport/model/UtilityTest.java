/*
 * Checks the passport's helper calls: the tracker lines logged at launch, sign-in and account
 * events, and the image fetch with its cookie and host rewrite. It also checks URLs and post
 * strings built from the session, and device checks such as hashing, encoding, screen lock,
 * background state and alarms. Results are read from logs, from the test server's recorded
 * requests and from Robolectric shadows of system services.
 */
package com.soldevel.passport.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Base64;

import com.loopj.android.http.PersistentCookieStore;
import com.soldevel.passport.sdk.SDKTxwyPassportEx;
import com.soldevel.passport.server.PassportServer;

import java.util.List;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

public class UtilityTest extends PassportTestBase {

	@Test
	public void trackersHearOfTheLaunchTheSignInAndTheAccount() throws Exception {
		// These lines are logged by the launch alone, before any sign-in takes place.
		assertTrue(logs("Track").contains("start 1 with key YOUR_PARTY_KEY"));
		assertTrue(logs("TyrantdbGameTracker").contains("init YOUR_TYRANT_ID"));
		assertTrue(logs("AppsFlyerLib").contains("startTracking tw.soldevel.and.sglms with key YOUR_AF_ID"));
		assertTrue(logs("AppsFlyerLib").contains("trackEvent install {install=install}"));
		// The Analytics log is non-empty only if logging was enabled before start, since the stub
		// logs nothing otherwise.
		assertTrue(logs("Metaps").contains("initialize YOUR_METAPS_ID") && !logs("Analytics").isEmpty());
		assertTrue(logs("AppLovinSdk").contains("initializeSdk"));
		assertTrue(logs("UnityAds").contains("initialize game YOUR_UNITY_ADS_ID"));
		assertTrue(logs("Tracker").contains("YOUR_GA_TRACKING_ID screen txwy {category=login, action=login, label=login_click}"));

		// Sign-in adds the user id to the TyrantDB log and a registration event to the AppsFlyer
		// log.
		PassportHelper session = signIn();
		assertTrue(logs("TyrantdbGameTracker").contains("setUser " + session.m_uid));
		assertTrue(logs("AppsFlyerLib").contains("trackEvent af_complete_registration"));
		CometPassport passport = CometPassport.model();
		// One trackAccount call reaches three trackers: TyrantDB gets server then level, AppsFlyer
		// gets a level event carrying af_level, and FacebookHelper gets the line checked below.
		passport.trackAccount(game, "S3", 30);
		assertTrue(logs("TyrantdbGameTracker").contains("setServer S3\nsetLevel 30"));
		assertTrue(logs("AppsFlyerLib").contains("trackEvent af_level_achieved {af_level=30}"));
		passport.evtCompletedTutorial(game);
		passport.evtUnlockedAchievement(game);
		assertTrue(logs("FacebookHelper").contains("trackAccount S3 level 30\nevtCompletedTutorial\nevtUnlockedAchievement"));
		// A later event reuses the same tracking id and screen name; only category, action and
		// label change.
		CometPassport.gaTracker("pay", "buy", "gold", 1L);
		assertTrue(logs("Tracker").contains("YOUR_GA_TRACKING_ID screen txwy {category=pay, action=buy, label=gold}"));
	}

	@Test
	public void imageComesAsABitmapWithItsCookieKept() throws Exception {
		Bitmap[] got = { null };
		// The relative path is fetched from the test server. The callback gets a decoded bitmap 28
		// pixels high, and the response's captcha cookie is kept in the persistent cookie store.
		XDHTTPService.getImage("/captcha?id=7", bitmap -> got[0] = bitmap, game);
		await(() -> got[0] != null);
		assertEquals(28, got[0].getHeight());
		assertTrue(new PersistentCookieStore(game).getCookies().stream()
				.anyMatch(c -> c.getName().equals("captcha_identifier") && c.getValue().equals("7")));

		assertEquals("https://api-gf.publisher.example/v1/me", XDHTTPService.changeToGF("https://api.publisher.example/v1/me"));
		assertEquals("https://www.publisher.example/me", XDHTTPService.changeToGF("https://www.publisher.example/me"));
		assertTrue(XDHTTPService.isNeedToGF("https://api.publisher.example/v1/me"));
		assertFalse(XDHTTPService.isNeedToGF("https://www.publisher.example/v1/me"));
	}

	@Test
	public void sessionUtilitiesFollowTheSignIn() throws Exception {
		CometPassport passport = CometPassport.model();
		// Before sign-in there is no session, so the ad URL comes back empty.
		assertEquals("", passport.txwyWebAdUrl(game, "http://g.passport.example/ad/3"));
		PassportHelper session = signIn();
		String name = CometPreferences.getUsername(), password = CometPreferences.getPassword();
		// The stored password passes only with the stored name. A calcBind of another string
		// fails, and so does another name.
		assertTrue(CometPassport.verifyPassword(name, password));
		assertFalse(CometPassport.verifyPassword(name, CometPassport.calcBind("other")));
		assertFalse(CometPassport.verifyPassword("liubei", password));

		Uri ad = Uri.parse(passport.txwyWebAdUrl(game, "http://g.passport.example/ad/3"));
		// The ad URL carries a Base64 JSON data parameter holding the uid and a continue URL,
		// which is the user host with the given URL appended unchanged.
		JSONObject data = new JSONObject(new String(Base64.decode(ad.getQueryParameter("data"), Base64.DEFAULT)));
		assertEquals(session.m_uid, data.getString("uid"));
		assertEquals(CometOptions.getUserHost() + "http://g.passport.example/ad/3", data.getString("continue"));

		// The third-party URL names its type in t and adds the device id and the screen width in
		// pixels.
		Uri third = Uri.parse(passport.getThirdURL("pay"));
		assertEquals("pay", third.getQueryParameter("t"));
		assertEquals(DeviceHelper.getDeviceID(), third.getQueryParameter("device_id"));
		assertEquals(String.valueOf(game.getResources().getDisplayMetrics().widthPixels), third.getQueryParameter("w"));
		// A leading ? lets the post string parse as a query. setPost keeps the given appid and
		// adds appver 1.0.0 and the session's advertising id as adid.
		Uri post = Uri.parse("?" + passport.setPost("appid=YOUR_APP_ID", game));
		assertEquals("YOUR_APP_ID", post.getQueryParameter("appid"));
		assertEquals("1.0.0", post.getQueryParameter("appver"));
		assertEquals(session.m_advertising_id, post.getQueryParameter("adid"));

		// forget sends the device id to /api/forget.
		settle(() -> passport.forget(game));
		assertEquals(DeviceHelper.getDeviceID(), PassportServer.lastRequest("/api/forget").get("device_id"));
	}

	@Test
	public void deviceUtilitiesReadTheDevice() throws Exception {
		// md5 gives the lowercase hex digest. urlencode uses UTF-8 form encoding: a space becomes
		// +, & becomes %26, and the CJK character becomes its three bytes %E5%90%8D; null gives an
		// empty string.
		assertEquals("900150983cd24fb0d6963f7d28e17f72", CometPassport.md5("abc"));
		assertEquals("a+b%26%E5%90%8D", CometPassport.urlencode("a b&名"));
		assertEquals("", CometPassport.urlencode(null));
		// Choosing the Comet platform sets the language to English.
		CometPassport.model().setPlatform(SDKTxwyPassportEx.TXWY_PLATFORM_COMETID);
		assertEquals(Locale.ENGLISH, CometOptions.lang);
		// The OBB path has the form Android/obb/main.<version>.<package>.obb.
		assertTrue(CometPassport.getObb(game).endsWith("/Android/obb/main.1.tw.soldevel.and.sglms.obb"));
		assertTrue(CometPassport.isPackageInstalled(game, game.getPackageName()));
		assertFalse(CometPassport.isPackageInstalled(game, "com.example.other"));

		assertFalse(CometPassport.isScreenLocked(game));
		// Restricted input mode on the keyguard counts as a locked screen.
		shadowOf(game.getSystemService(KeyguardManager.class)).setinRestrictedInputMode(true);
		assertTrue(CometPassport.isScreenLocked(game));
		assertFalse(CometPassport.isApplicationBroughtToBackground(game));
		// With the default process list the game is not in the background. A list holding only
		// another app, in process state 2, makes it count as in the background.
		ActivityManager.RunningAppProcessInfo other = new ActivityManager.RunningAppProcessInfo("com.example.other", 2,
				new String[] { "com.example.other" });
		ReflectionHelpers.setField(other, "processState", 2);
		shadowOf(game.getSystemService(ActivityManager.class)).setProcesses(List.of(other));
		assertTrue(CometPassport.isApplicationBroughtToBackground(game));

		// With these arguments no alarm is left scheduled.
		PendingIntent ring = PendingIntent.getBroadcast(game, 9, new Intent(game, TxwyBroadcastReceiver.class), 0);
		CometPassport.TxwyAlarmService(game, 1000, "Once", 9999, ring);
		assertTrue(alarms().getScheduledAlarms().isEmpty());
		assertTrue(CometPassport.ping("127.0.0.1"));
	}
}
