package com.xd.rotk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.soldevel.passport.model.CometIabHelper;
import com.soldevel.passport.model.CometPassport;
import com.soldevel.passport.model.PassportHelper;
import com.soldevel.passport.model.XDLoginFragment;
import com.soldevel.passport.model.XDMainActivity;
import com.soldevel.passport.model.XDHTTPService;
import com.soldevel.passport.model.XDRegistFragment;
import com.soldevel.passport.server.PassportServer;
import com.talrivel.accountkit.AccountCenter;
import com.talrivel.accountkit.AccountCenterBase;
import com.unity3d.player.UnityPlayer;

import java.util.HashSet;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/**
 * Each test starts the game on a fresh process state: the SDK's singletons and click throttles are static,
 * so they are put back as a new process has them, and the passport servers forget everything.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTestBase {

	protected GameActivity game;
	protected AccountCenterBase unity;
	private Set<Thread> threads;

	@Before
	public void launchGame() throws Exception {
		threads = new HashSet<Thread>(Thread.getAllStackTraces().keySet());
		ReflectionHelpers.setStaticField(PassportHelper.class, "m_obj", null);
		ReflectionHelpers.setStaticField(CometPassport.class, "lastPost", 0L);
		AccountCenter.isShowSDKLoginView = false;
		XDMainActivity.lastClick = 0;
		XDMainActivity.splashLineClick = 0;
		XDLoginFragment.lastClick = 0;
		XDRegistFragment.lastClick = 0;
		ReflectionHelpers.setStaticField(XDHTTPService.class, "client", null);
		CometIabHelper.model().clearProducts();
		PassportServer.reset();
		installPlayServices();
		game = Start.launch();
		unity = AccountCenterBase.getInstance();
	}

	/** The SDK's worker threads post to the main looper as they end: they end within the test that started them. */
	@After
	public void awaitWorkers() throws InterruptedException {
		awaitWorkers(threads);
	}

	/** Waits until the SDK's worker threads that are not in {@code before} have ended, then runs the main looper. */
	protected static void awaitWorkers(Set<Thread> before) throws InterruptedException {
		await(() -> Thread.getAllStackTraces().keySet().stream()
				.noneMatch(t -> t.getName().startsWith("Thread-") && !before.contains(t)));
		idle();
	}

	/** The device has Google Play services; a test class of a device without them overrides this. */
	protected void installPlayServices() {
		Start.installPlayServices();
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds; fails after 10 s. */
	protected static void await(BooleanSupplier done) throws InterruptedException {
		for (int waited = 0; !done.getAsBoolean() && waited < 10000; waited += 50) {
			Thread.sleep(50);
			idle();
		}
		assertTrue(done.getAsBoolean());
	}

	/** The activity that the given one starts next, started and resumed. */
	protected static Activity next(Activity from) throws Exception {
		Intent intent = Start.awaitStarted(from, 10000);
		return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class),
				intent).setup().get();
	}

	/** Unity's first call once it is up: it opens the sign-in screen. */
	protected XDMainActivity signInScreen() throws Exception {
		unity.unityInit("");
		return (XDMainActivity) next(game);
	}

	/** Signs in as a guest through the sign-in screen, as a game does. */
	protected PassportHelper signIn() throws Exception {
		return signIn(signInScreen());
	}

	/** Signs in as a guest from the given screen; returns once Unity is told. */
	protected PassportHelper signIn(Activity screen) throws Exception {
		UnityPlayer.messages.clear();
		CometPassport.model().signWithGuest(screen);
		await(() -> UnityPlayer.messages.stream().anyMatch(m -> m.startsWith("XCodeMsgManager.LoginResultFromTXSDK")));
		return PassportHelper.model(game);
	}

	protected String string(String name) {
		return game.getString(game.getResources().getIdentifier(name, "string", game.getPackageName()));
	}

	protected static <T extends View> T view(Activity screen, String id) {
		return screen.findViewById(screen.getResources().getIdentifier(id, "id", screen.getPackageName()));
	}
}
