/*
 * Robolectric tests of the passport service features that run through alarms, notifications and
 * opened pages: service center and bug report, reply checks, ads, pushed notices and app checks.
 * Alarms are read through PassportTestBase.alarms and fired by ring, which also checks when each
 * was due. settle is used where a call finishes on worker threads before the test reads
 * PassportServer or the preferences. Tests that change the push list first wait for
 * awaitLaunchInit, so the launch init cannot overwrite it.
 */
package com.soldevel.passport.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.net.Uri;

import com.soldevel.passport.server.PassportServer;
import com.xd.rotk.Start;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

public class ServiceTest extends PassportTestBase {

	private static final long HOUR = 3600000;

	private String opened() throws InterruptedException {
		return Start.awaitStarted(game, 5000).getStringExtra("url");
	}

	/** Rings the next alarm: its time must be {@code in} ms from now. */
	private void ring(long in) throws Exception {
		ShadowAlarmManager.ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
		// The trigger time must fall within 5 s of the expected delay, which absorbs test run time
		// and the whole seconds of the notice times.
		assertEquals(in, alarm.triggerAtTime - System.currentTimeMillis(), 5000);
		// idle runs what the PendingIntent posted.
		alarm.operation.send();
		idle();
	}

	@Test
	public void serviceCenterOpensTheServicePageAndTakesABugReport() throws Exception {
		PassportHelper session = signIn();
		CometPassport.model().serviceCenter(game, "3", "Zhuge", "v1");
		Uri page = Uri.parse(opened());
		assertEquals("service.passport.example", page.getHost());
		assertTrue(page.getQueryParameter("i").contains(DeviceHelper.getDeviceID()));

		// settle waits for the threads the call starts, so lastRequest already holds /api/add.
		settle(() -> CometPassport.model().bugReportAddWithText(game, "卡在第三關"));
		Map<String, String> added = PassportServer.lastRequest("/api/add");
		assertEquals("YOUR_APP_ID", added.get("appid"));
		assertEquals(session.m_uid, added.get("uid"));
		assertEquals("3", added.get("s"));
		assertEquals(session.m_uname, added.get("nickname"));
		assertEquals("卡在第三關", added.get("text"));
	}

	@Test
	public void replyAlarmAsksWhetherToOpenTheReply() throws Exception {
		PassportHelper session = signIn();
		PassportServer.reply = "{\"tip\":\"客服已回覆：補償 100% 元寶\",\"url\":\"http://reply.passport.example/r/1\"}";
		CometPassport.model().checkReply(game);
		// The reply check repeats every session.duration ms, and its first ring is 3 minutes out.
		assertEquals(session.duration, alarms().peekNextScheduledAlarm().interval);
		ring(3 * 60000);
		FBFeedActivity feed = (FBFeedActivity) next(game);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("客服已回覆：補償 100% 元寶", shadowOf(ask).getMessage());
		// m_reply_alert stays true while the question is open and is cleared by the negative
		// answer.
		assertTrue(session.m_reply_alert);
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		Uri page = Uri.parse(Start.awaitStarted(feed, 5000).getStringExtra("url"));
		assertEquals("service.passport.example", page.getHost());
		assertEquals("YOUR_APP_ID", page.getQueryParameter("appid"));
		assertEquals(session.m_uid, page.getQueryParameter("uid"));

		// A second FBFeedActivity built from the same intent asks again, and this time the answer
		// is no.
		feed = Robolectric.buildActivity(FBFeedActivity.class, feed.getIntent()).setup().get();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertTrue(!session.m_reply_alert && feed.isFinishing());
	}

	@Test
	public void adIsSavedAndOpenedWhenItsAlarmRings() throws Exception {
		settle(() -> CometPassport.model().getAd(game));
		// With no ad configured nothing is scheduled; a delay of 20 then becomes a 20000 ms alarm.
		assertTrue(alarms().getScheduledAlarms().isEmpty());
		PassportServer.showAd = "{\"ret\":0,\"url\":\"http://g.passport.example/ad/1\",\"delay\":20}";
		settle(() -> CometPassport.model().getAd(game));
		assertEquals("http://g.passport.example/ad/1", CometPreferences.getAddress());
		ring(20000);
		assertEquals("http://g.passport.example/ad/1", opened());
		// After the ad has opened, another getAd is expected to schedule nothing.
		settle(() -> CometPassport.model().getAd(game));
		assertTrue(alarms().getScheduledAlarms().isEmpty());
	}

	@Test
	public void displayAdsShowsTheErrorTheAdPageOrAUnityAd() throws Exception {
		CometPassport passport = CometPassport.model();
		PassportServer.gameAd = "{\"ret\":50001,\"msg\":\"廣告已關閉\"}";
		// A nonzero ret shows msg as a toast; ret 0 opens url, and an empty url falls back to
		// callback, which is opened with its percent escapes kept.
		assertEquals("廣告已關閉", toast(() -> passport.displayAds(game, "1", "r1", 3)));
		PassportServer.gameAd = "{\"ret\":0,\"url\":\"http://g.passport.example/ad/2\"}";
		passport.displayAds(game, "1", "r1", 3);
		assertEquals("http://g.passport.example/ad/2", opened());
		PassportServer.gameAd = "{\"ret\":0,\"url\":\"\",\"callback\":\"http://g.passport.example/ad/done?role=%E5%91%82\"}";
		passport.displayAds(game, "1", "r1", 3);
		assertEquals("http://g.passport.example/ad/done?role=%E5%91%82", opened());
	}

	/**
	 * Times are formatted in Asia/Taipei and that zone is named in time_zone; the format drops
	 * milliseconds, which stays within ring's tolerance.
	 */
	private static JSONObject notice(int id, long start, long stop) throws Exception {
		SimpleDateFormat taipei = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
		taipei.setTimeZone(TimeZone.getTimeZone("Asia/Taipei"));
		return new JSONObject().put("id", id).put("title", "告示" + id).put("body", "內容" + id)
				.put("time_zone", "Asia/Taipei").put("start_time", taipei.format(new Date(start)))
				.put("stop_time", taipei.format(new Date(stop)));
	}

	@Test
	public void pushNoticesStillToComeAndTheSetPushNotify() throws Exception {
		awaitLaunchInit();
		long now = System.currentTimeMillis();
		// Notice 1 starts in an hour, notice 2 runs until 72 h from now, and notice 3 ended an
		// hour ago, so only two alarms are set.
		String notices = new JSONArray().put(notice(1, now + HOUR, now + 48 * HOUR))
				.put(notice(2, now - HOUR, now + 72 * HOUR)).put(notice(3, now - 3 * HOUR, now - HOUR)).toString();
		PassportServer.notifications = notices;
		settle(() -> CometPassport.model().init(game));
		assertEquals(notices, CometPreferences.getPushService());
		assertEquals(2, alarms().getScheduledAlarms().size());
		NotificationManager shown = game.getSystemService(NotificationManager.class);
		// Each notice is shown with its id as the notification id.
		ring(HOUR);
		assertEquals("告示1", shadowOf(shown).getNotification(1).extras.getString(Notification.EXTRA_TITLE));
		// Notice 2's alarm is 23 h out, which is 24 h after its start an hour ago.
		ring(23 * HOUR);
		assertEquals("內容2", shadowOf(shown).getNotification(2).extras.getString(Notification.EXTRA_TEXT));

		// setPush takes the text, then the title; its notification uses id 0 and fires 60000 ms
		// later.
		CometPassport.model().setPush(game, "糧草已滿", "主公", "糧草", 60000);
		ring(60000);
		Notification push = shadowOf(shown).getNotification(0);
		assertEquals("主公", push.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("糧草已滿", push.extras.getString(Notification.EXTRA_TEXT));
	}

	@Test
	public void appChecksShowEachLinkOnce() throws Exception {
		awaitLaunchInit();
		PassportServer.checks = "[{\"link\":\"http://www.publisher.example/a\",\"seconds\":30},"
				+ "{\"link\":\"http://www.publisher.example/b\",\"seconds\":60}]";
		settle(() -> CometPassport.model().init(game));
		// Link a is due in 30 s and b in 60 s; after a opens, the next alarm is b's at 60 s.
		CometPassport.model().appChecks(game);
		ring(30000);
		assertEquals("http://www.publisher.example/a", opened());
		assertEquals(60000, alarms().getNextScheduledAlarm().triggerAtTime - System.currentTimeMillis(), 5000);

		settle(() -> CometPassport.model().init(game));
		// Rescheduling from the reloaded m_checks must open b and not a again.
		CometPassport.model().pushServiceChecks(game, PassportHelper.model(game).m_checks);
		ring(60000);
		assertEquals("http://www.publisher.example/b", opened());
	}
}
