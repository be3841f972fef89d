/*
 * Calls the methods Unity invokes on AccountCenterBase against a launched game and checks what
 * each one does: dialogs, clipboard, started intents, app info, role handling and full-screen
 * flags. Results are read from Robolectric shadows and from the messages recorded for Unity. The
 * main looper is run after calls that post work, so their effects are visible.
 */
package com.xd.rotk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Base64;
import android.view.View;


import com.talrivel.accountkit.AccountCenterBase;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URLDecoder;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public class UnityCallsTest extends GameTestBase {

	/**
	 * These are the three flags that make up full screen. uiFlags masks the decor view's flags
	 * down to them, so unrelated flags do not affect the comparisons.
	 */
	private static final int FULL_SCREEN = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN
			| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;

	private int uiFlags() {
		return game.getWindow().getDecorView().getSystemUiVisibility() & FULL_SCREEN;
	}

	@Test
	public void backAsksBeforeLeavingTheGame() {
		// Back opens an exit dialog whose positive button tells Unity to exit the application.
		unity.onKeyback("");
		idle();
		AlertDialog exit = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(UnityPlayer.messages.contains("XCodeMsgManager.ExitGameApplication()"));

		unity.onKeyback("");
		idle();
		// The flags are cleared before the negative button is pressed, so the check afterwards
		// shows that dismissing the dialog brings full screen back.
		game.getWindow().getDecorView().setSystemUiVisibility(0);
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertEquals(FULL_SCREEN, uiFlags());
	}

	@Test
	public void appInfoComesFromTheManifestTheFontAndTheAssets() {
		assertEquals("v1.0.0_1", unity.getAppVersion());
		assertEquals("DejaVu Sans", unity.getFontName());
		assertEquals("ads/sglms", AccountCenterBase.getAdpath(game));
	}

	@Test
	public void pasteboardTakesTheText() {
		unity.JoinPasteboard("invite-42");
		ClipboardManager clipboard = (ClipboardManager) game.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("invite-42", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
	}

	@Test
	public void roleIsKeptForTheUserCenterAndTimeTypeFourCloses() throws Exception {
		// Role type "1" stores the role and leaves the game running. accountStatus then opens a
		// page whose url carries the nickname form-encoded, with the space as +. Type "4" finishes
		// the activity.
		unity.submitLoginGameRole("1", "1001", "Guan Yu", "30", "3", "S3", "0");
		assertFalse(game.isFinishing());
		unity.accountStatus();
		Intent page = Start.awaitStarted(game, 5000);
		assertTrue(page.getStringExtra("url").contains("nickname=Guan+Yu"));

		unity.submitLoginGameRole("4", "1001", "Guan Yu", "30", "3", "S3", "0");
		assertTrue(game.isFinishing());
	}

	@Test
	public void screenShotShareLoadsThePictureAndSaysNotYetOpen() throws Exception {
		File picture = File.createTempFile("shot", ".png");
		// A 4x4 PNG is written so that the share has a real file to load; the call ends in a
		// dialog with that fixed title.
		Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100,
				new FileOutputStream(picture));
		unity.screenShotToShare(picture.getPath(), "a", "b", "c", "d", "e", 1, 0);
		idle();
		assertEquals("暫未開放", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
	}

	@Test
	public void updateOpensTheAppOfTheSchemeElseTheBrowser() {
		// While no app handles the market scheme, the browser opens the fallback URL.
		unity.jumpToUpdate(1, "market://details?id=sglms", "http://www.publisher.example/sglms");
		idle();
		Intent opened = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals(Uri.parse("http://www.publisher.example/sglms"), opened.getData());

		Intent store = new Intent();
		store.setData(Uri.parse("market://details?id=sglms"));
		ResolveInfo app = new ResolveInfo();
		app.activityInfo = new android.content.pm.ActivityInfo();
		app.activityInfo.packageName = "store";
		app.activityInfo.name = "store.Details";
		// Registering a resolver for the market intent makes the scheme resolvable, so that URI
		// opens instead of the browser.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(store, app);
		unity.jumpToUpdate(1, "market://details?id=sglms", "http://www.publisher.example/sglms");
		idle();
		assertEquals(Uri.parse("market://details?id=sglms"), shadowOf(game).getNextStartedActivity().getData());

		// A null scheme URL starts nothing, not even the browser.
		unity.jumpToUpdate(1, null, "http://www.publisher.example/sglms");
		idle();
		assertNull(shadowOf(game).getNextStartedActivity());
	}

	@Test
	public void likePageOpensThroughThePassportWhenSignedIn() throws Exception {
		// Before sign-in, otherOrder(0) starts no activity.
		unity.otherOrder(0);
		idle();
		assertNull(shadowOf(game).getNextStartedActivity());

		signIn();
		unity.submitLoginGameRole("1", "1001", "Guan Yu", "30", "3", "S3", "0");
		unity.otherOrder(0);
		Intent like = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, like.getAction());
		String url = like.getData().toString();
		// The like page goes through the passport's login URL. Its data parameter, URL-decoded and
		// then Base64-decoded, is JSON whose continue URL carries the role name.
		assertTrue(url.startsWith("https://api.passport.example/api/login?data="));
		// indexOf finds the first =, the one after data, so the rest of the URL is the whole
		// encoded parameter.
		String data = new String(Base64.decode(URLDecoder.decode(url.substring(url.indexOf('=') + 1), "UTF-8"), Base64.DEFAULT));
		assertTrue(URLDecoder.decode(new JSONObject(data).getString("continue"), "UTF-8").contains("role=Guan+Yu"));
	}

	@Test
	public void lowMemoryWarnsUnityAndFullScreenComesBack() throws Exception {
		((MainApplication) RuntimeEnvironment.getApplication()).onLowMemory();
		assertTrue(UnityPlayer.messages.contains("XCodeMsgManager.ReceiveMemoryWarning()"));

		game.getWindow().getDecorView().setSystemUiVisibility(0);
		// Regaining window focus restores the flags before the next check.
		game.onWindowFocusChanged(true);
		assertEquals(FULL_SCREEN, uiFlags());

		game.getWindow().getDecorView().setSystemUiVisibility(0);
		game.getWindow().getDecorView().dispatchSystemUiVisibilityChanged(0);
		// After a visibility change to 0 the flags need not return at once, so the loop idles for
		// up to 4000 ms in 100 ms steps before the final check.
		for (int waited = 0; uiFlags() != FULL_SCREEN && waited < 4000; waited += 100) {
			Thread.sleep(100);
			idle();
		}
		assertEquals(FULL_SCREEN, uiFlags());
	}
}
