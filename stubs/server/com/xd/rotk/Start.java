// The start: launches GameActivity under Robolectric, the Android host here, as a device would, then makes
// the call the Unity engine makes once it is up, and prints the screen showing and what Unity was sent.
package com.xd.rotk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.soldevel.passport.model.PassportHelper;
import com.soldevel.passport.server.PassportServer;
import com.talrivel.accountkit.AccountCenterBase;
import com.unity3d.player.UnityPlayer;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.KeyStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class Start {

	/** A device has the app signed: it gets the certificate of the build's key store. */
	public static void signApp() throws Exception {
		KeyStore keys = KeyStore.getInstance(KeyStore.getDefaultType());
		try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
			keys.load(in, System.getProperty("javax.net.ssl.trustStorePassword").toCharArray());
		}
		String name = RuntimeEnvironment.getApplication().getPackageName();
		PackageInfo info = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.getInternalMutablePackageInfo(name);
		info.signatures = new Signature[] { new Signature(keys.getCertificate("passport").getEncoded()) };
	}

	/** A device with Google Play services, where the advertising id comes from. */
	public static void installPlayServices() {
		PackageInfo gms = new PackageInfo();
		gms.packageName = "com.google.android.gms";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(gms);
	}

	/** Starts the game as a device does, signed, with the passport servers up: created, started, resumed. */
	public static GameActivity launch() throws Exception {
		PassportServer.start();
		signApp();
		UnityPlayer.messages.clear();
		return Robolectric.buildActivity(GameActivity.class).setup().get();
	}

	/** Runs the main looper until an activity is started from the given one; null when none is in time. */
	public static Intent awaitStarted(Activity from, long millis) throws InterruptedException {
		for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; Thread.sleep(50)) {
			shadowOf(Looper.getMainLooper()).idle();
			Intent started = shadowOf(from).getNextStartedActivity();
			if (started != null) {
				return started;
			}
		}
		return null;
	}

	@Test
	public void start() throws Exception {
		installPlayServices();
		Activity game = launch();
		AccountCenterBase.getInstance().unityInit("");
		Intent next = awaitStarted(game, 10000);
		Activity screen = next == null ? game
				: Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class),
						next).setup().get();
		System.out.println("Showing: " + screen.getClass().getName());
		String steps = System.getProperty("start.steps", "").trim();
		if (!steps.isEmpty()) {
			for (String step : steps.split("\\s+")) {
				act(screen, step);
			}
			for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end
					&& !unitySent("LoginResultFromTXSDK"); Thread.sleep(50)) {
				shadowOf(Looper.getMainLooper()).idle();
			}
			System.out.println("Last message: " + ShadowToast.getTextOfLatestToast());
			PassportHelper model = PassportHelper.model(screen);
			System.out.println("Signed in as: " + model.m_uname
					+ (model.m_xd_uname.isEmpty() ? "" : " (XD " + model.m_xd_uname + ")"));
		}
		System.out.println("Unity was sent: " + UnityPlayer.messages);
	}

	/** Whether a message sent to Unity so far contains {@code part}. */
	private static boolean unitySent(String part) {
		synchronized (UnityPlayer.messages) {
			for (String message : UnityPlayer.messages) {
				if (message.contains(part)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * A user's step on the screen: "id" taps the view of that id (button1, button2 are the latest dialog's
	 * buttons), "id=text" types the text into it; "xd:name:password" is an account the user already has at
	 * the XD server.
	 */
	private static void act(Activity screen, String step) throws InterruptedException {
		if (step.startsWith("xd:")) {
			String[] account = step.split(":", 3);
			PassportServer.addUser(account[1], account[2]);
			return;
		}
		String[] tap = step.split("=", 2);
		int id = screen.getResources().getIdentifier(tap[0], "id", screen.getPackageName());
		View view = id != 0 ? screen.findViewById(id)
				: ShadowDialog.getLatestDialog().findViewById(screen.getResources().getIdentifier(tap[0], "id", "android"));
		if (tap.length == 2) {
			((TextView) view).setText(tap[1]);
		} else {
			view.performClick();
		}
		for (long end = System.currentTimeMillis() + 500; System.currentTimeMillis() < end; Thread.sleep(50)) {
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
