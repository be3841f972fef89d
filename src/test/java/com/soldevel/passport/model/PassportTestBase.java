package com.soldevel.passport.model;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;

import com.xd.rotk.GameTestBase;

import java.util.HashSet;
import java.util.Set;
import java.util.stream.Collectors;

import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public abstract class PassportTestBase extends GameTestBase {

	/** Makes the call, waits until the worker threads it started end, then runs the main looper. */
	protected static void settle(Runnable call) throws InterruptedException {
		Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
		call.run();
		awaitWorkers(before);
	}

	/** Waits until the init of the launch is done with the server: the push list is the last it saves. */
	protected static void awaitLaunchInit() throws InterruptedException {
		await(() -> !CometPreferences.getPushService().isEmpty());
	}

	/** The text of the toast that the call shows. */
	protected static String toast(Runnable call) throws InterruptedException {
		int shown = ShadowToast.shownToastCount();
		call.run();
		await(() -> ShadowToast.shownToastCount() > shown);
		return ShadowToast.getTextOfLatestToast();
	}

	protected static String logs(String tag) {
		return ShadowLog.getLogsForTag(tag).stream().map(line -> line.msg).collect(Collectors.joining("\n"));
	}

	protected ShadowAlarmManager alarms() {
		return shadowOf(game.getSystemService(AlarmManager.class));
	}
}
