/*
 * Robolectric tests of the passport sign-in paths: the Unity init and login calls, the account
 * form with its captcha, registration, the guest, account-picker, fb, qq, wx and sid sign-ins,
 * saved sessions after the passport expires them, the screen's panels and close buttons, sign-out
 * and account switch, and the update prompt and the binding calls. loginResult is the common wait.
 * A sign-in counts as done only when PassportHelper holds a sid and Unity has been sent that sid,
 * after which the message list is cleared.
 */
package com.soldevel.passport.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.soldevel.passport.sdk.SDKTxwyPassport;
import com.soldevel.passport.sdk.SDKTxwyPassportInfo;
import com.soldevel.passport.server.PassportServer;
import com.talrivel.accountkit.AccountCenter;
import com.talrivel.accountkit.AccountCenterBase;
import com.unity3d.player.UnityPlayer;
import com.xd.rotk.GameTestBase;
import com.xd.rotk.Start;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class SignInTest extends GameTestBase {

	/**
	 * The idle after the click lets the work the click posted run before the next step.
	 */
	private static void click(Activity screen, String id) {
		view(screen, id).performClick();
		idle();
	}

	private static void tapDialog(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		idle();
	}

	private static void type(Activity screen, String id, String text) {
		((EditText) view(screen, id)).setText(text);
	}

	/**
	 * Fills both fields and clears XDLoginFragment.lastClick, so each of several submits in one
	 * test starts with no last click recorded.
	 */
	private static void submit(Activity screen, String user, String password) {
		type(screen, "et_input_username", user);
		type(screen, "et_input_password", password);
		XDLoginFragment.lastClick = 0;
		click(screen, "btn_submit");
	}

	/**
	 * The reset means a later wait for the same text needs a new toast.
	 */
	private static void awaitToast(String text) throws InterruptedException {
		await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
		ShadowToast.reset();
	}

	/** Waits until Unity is sent the sid of the new session, and returns it. */
	private String loginResult() throws InterruptedException {
		await(() -> !PassportHelper.model(game).m_sid.isEmpty() && UnityPlayer.messages
				.contains("XCodeMsgManager.LoginResultFromTXSDK(" + PassportHelper.model(game).m_sid + ")"));
		// Clearing lets the next loginResult wait for a fresh message from a later session.
		UnityPlayer.messages.clear();
		return PassportHelper.model(game).m_sid;
	}

	/**
	 * Signs in as guest from a fresh sign-in screen, confirms the guest dialog and returns the new
	 * sid.
	 */
	private String guest() throws Exception {
		Activity screen = signInScreen();
		click(screen, "iv_guest_login");
		tapDialog(DialogInterface.BUTTON_POSITIVE);
		return loginResult();
	}

	private String page(Activity from) throws InterruptedException {
		return Start.awaitStarted(from, 10000).getStringExtra("url");
	}

	@Test
	public void unityInitWaitsForTheSdkThenOpensTheSignInAndResendsTheSid() throws Exception {
		// With sdkInit false, unityInit still sends DebugCharge(release) but starts no screen
		// within 1.5 s; once sdkInit is true, the sign-in screen is expected to open without a
		// further call.
		AccountCenter.sdkInit = false;
		unity.unityInit("");
		assertTrue(UnityPlayer.messages.contains("XCodeMsgManager.DebugCharge(release)"));
		assertNull(Start.awaitStarted(game, 1500));
		AccountCenter.sdkInit = true;
		Activity screen = next(game);
		assertTrue(screen instanceof XDMainActivity);
		UnityPlayer.messages.clear();
		click(screen, "iv_guest_login");
		tapDialog(DialogInterface.BUTTON_POSITIVE);
		String sid = loginResult();

		// Once signed in, unityInit sends DebugCharge and the sid at once, and sends the sid once
		// more after the list is cleared.
		unity.unityInit("");
		assertEquals("[XCodeMsgManager.DebugCharge(release), XCodeMsgManager.LoginResultFromTXSDK(" + sid + ")]",
				UnityPlayer.messages.toString());
		UnityPlayer.messages.clear();
		assertEquals(sid, loginResult());
	}

	@Test
	public void loginFromUnityOpensOneScreenAndRetriesWhenClosedUnsigned() throws Exception {
		unity.login("");
		Activity screen = next(game);
		// A second login while the screen is open starts nothing; closing the screen unsigned
		// brings up a new sign-in screen.
		unity.login("");
		idle();
		assertNull(shadowOf(game).getNextStartedActivity());
		click(screen, "btn_close");
		assertTrue(screen.isFinishing());
		screen = next(game);
		assertTrue(screen instanceof XDMainActivity);
		click(screen, "iv_guest_login");
		tapDialog(DialogInterface.BUTTON_POSITIVE);
		assertFalse(loginResult().isEmpty());
	}

	@Test
	public void accountSignsInAtTheXdServerWithItsCaptcha() throws Exception {
		PassportServer.addUser("zhangfei", "wine");
		Activity screen = signInScreen();
		click(screen, "iv_xd_login");
		// Failures are checked in order: an empty username is caught before any request, a bad
		// signature leaves no sid, and a wrong password shows the password error toast.
		submit(screen, "", "wine");
		awaitToast(string("MSG_INPUT_USERNAME"));
		PassportServer.badSign = true;
		submit(screen, "zhangfei", "wine");
		awaitToast(string("ERROR_SIGNAUTH_FAILED"));
		assertEquals("", PassportHelper.model(game).m_sid);
		submit(screen, "zhangfei", "water");
		awaitToast("密碼錯誤");
		submit(screen, "zhangfei", "wine");
		// The captcha dialog view is a LinearLayout with the image first and the answer field
		// second; the test waits for the image before typing the code for m_xdimage.
		await(() -> shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView() instanceof LinearLayout);
		LinearLayout captcha = (LinearLayout) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
		await(() -> ((ImageView) captcha.getChildAt(0)).getDrawable() != null);
		((EditText) captcha.getChildAt(1)).setText(PassportServer.captchaCode(PassportHelper.model(game).m_xdimage));
		tapDialog(DialogInterface.BUTTON_POSITIVE);
		awaitToast(String.format(string("MSG_WELCOME"), "zhangfei"));
		loginResult();
		// A form sign-in goes through both /users/loginService and /api/xindong.
		assertTrue(PassportServer.requests.containsAll(List.of("/users/loginService", "/api/xindong")));
		assertTrue(screen.isFinishing());
	}

	private static void register(Activity screen, String user, String password, String confirm) {
		type(screen, "et_input_username", user);
		type(screen, "et_input_password", password);
		type(screen, "et_input_confirm_password", confirm);
		XDRegistFragment.lastClick = 0;
		click(screen, "btn_register");
	}

	@Test
	public void registerChecksTheFormThenSignsIn() throws Exception {
		Activity screen = signInScreen();
		click(screen, "iv_xd_login");
		click(screen, "tv_register");
		// The username, password and confirmation checks fail in that order, and none of these
		// attempts reaches /users/registerService.
		register(screen, "", "blade", "blade");
		awaitToast(string("MSG_INPUT_USERNAME"));
		register(screen, "guanyu", "", "");
		awaitToast(string("MSG_INPUT_PASSWORD"));
		register(screen, "guanyu", "blade", "sword");
		awaitToast(string("MSG_INPUT_CONFIRM"));
		assertFalse(PassportServer.requests.contains("/users/registerService"));
		click(screen, "tv_xd_terms");
		assertEquals("https://terms.publisher.example/mobile/services/tw", page(screen));
		// A valid form registers and signs in, and leaves the new name in m_xd_uname.
		register(screen, "guanyu", "blade", "blade");
		loginResult();
		assertTrue(PassportServer.requests.containsAll(List.of("/users/registerService", "/api/xindong")));
		assertEquals("guanyu", PassportHelper.model(game).m_xd_uname);
	}

	@Test
	public void guestGoogleAndDeviceSignInOnTheScreen() throws Exception {
		Activity screen = signInScreen();
		click(screen, "iv_gg_login");
		// The account picker is started for result and answered with an account name; the session
		// name then starts with google_.
		Intent picker = shadowOf(screen).getNextStartedActivityForResult().intent;
		shadowOf(screen).receiveResult(picker, Activity.RESULT_OK,
				new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "zhuge@example.com"));
		loginResult();
		assertTrue(PassportHelper.model(game).m_uname.startsWith("google_"));
		String uid = PassportHelper.model(game).m_uid;

		unity.logout();
		unity.login("");
		screen = next(game);
		click(screen, "iv_xd_login");
		// The saved username, with calcBind of the saved bind as the password, signs back into the
		// same uid and uses /api/device.
		submit(screen, CometPreferences.getUsername(), CometPassport.calcBind(CometPreferences.getBind()));
		loginResult();
		assertEquals(uid, PassportHelper.model(game).m_uid);
		assertTrue(PassportServer.requests.contains("/api/device"));

		unity.logout();
		unity.login("");
		screen = next(game);
		// The first guest tap shows GUEST_FIRST_LOGON_INFO; after a negative answer, a second tap
		// goes straight to a progress dialog.
		XDMainActivity.lastClick = 0;
		click(screen, "iv_guest_login");
		assertEquals(string("GUEST_FIRST_LOGON_INFO"), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		tapDialog(DialogInterface.BUTTON_NEGATIVE);
		XDMainActivity.lastClick = 0;
		click(screen, "iv_guest_login");
		assertTrue(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog);
		loginResult();
		assertTrue(PassportHelper.model(game).m_uname.startsWith("guest_"));
	}

	@Test
	public void facebookButtonSignsInTheUserOfTheDevice() throws Exception {
		click(signInScreen(), "iv_fb_login");
		loginResult();
		assertTrue(PassportHelper.model(game).m_uname.startsWith("fb_"));
		// The fbid sent to /api/fb must equal the signed-in m_facebook_id.
		assertEquals(PassportServer.lastRequest("/api/fb").get("fbid"), String.valueOf(PassportHelper.model(game).m_facebook_id));
		// Also waits until the invite reward flag is saved.
		await(CometPreferences::getFacebookInviteReward);
	}

	@Test
	public void guestBindsFacebookAndStopsBeingAGuest() throws Exception {
		guest();
		String uid = PassportHelper.model(game).m_uid;
		CometPassport.model().guestBind(game);
		awaitToast("綁定成功");
		// Binding alone leaves m_facebook_bind false; signing in with the bound fid keeps the
		// guest's uid and ends guest status.
		assertFalse(PassportHelper.model(game).m_facebook_bind);
		String fid = PassportServer.lastRequest("/api/guestbinding").get("fid");
		CometPassport.model().signWithFbid(fid, "", game);
		loginResult();
		assertEquals(uid, PassportHelper.model(game).m_uid);
		assertFalse(PassportHelper.model(game).m_isGuest);
		assertEquals(fid, String.valueOf(PassportHelper.model(game).m_facebook_id));
	}

	@Test
	public void theOtherSignInCallsOfTheSdk() throws Exception {
		String sid = guest();
		String uid = PassportHelper.model(game).m_uid;
		CometPassport.model().signWithQq("qq-openid", game);
		loginResult();
		assertTrue(PassportHelper.model(game).m_uname.startsWith("qq_"));
		CometPassport.model().signWithWx("wx-code", game);
		loginResult();
		assertTrue(PassportHelper.model(game).m_uname.startsWith("wx_"));
		// Signing in with the guest's earlier sid returns to the guest's uid.
		CometPassport.model().signWithSid(sid, game);
		loginResult();
		assertEquals(uid, PassportHelper.model(game).m_uid);
	}

	@Test
	public void savedSignInsNeedNoForm() throws Exception {
		PassportServer.addUser("zhaoyun", "spear");
		Activity screen = signInScreen();
		click(screen, "iv_fb_login");
		loginResult();
		screen = reopenExpired();
		// Closing the screen after expiry sends Unity no login result.
		click(screen, "btn_close");
		assertFalse(UnityPlayer.messages.stream().anyMatch(m -> m.contains("LoginResultFromTXSDK")));
		screen = next(game);
		click(screen, "iv_xd_login");
		submit(screen, "zhaoyun", "spear");
		String sid = loginResult();
		// While signed in, login resends the same sid, and showSignIn calls back at once without
		// opening a screen.
		unity.login("");
		assertEquals(sid, loginResult());
		int[] told = { 0 };
		CometPassport.model().showSignIn(game, () -> told[0]++);
		assertEquals(1, told[0]);
		assertNull(shadowOf(game).getNextStartedActivity());

		String[] names = { "xd_", "guest_" };
		// After expiry, first the saved xd account and then a saved guest sign in again on their
		// own, and the screen finishes itself.
		for (int i = 0; i < 2; i++) {
			if (i == 1) {
				unity.logout();
				guest();
			}
			screen = reopenExpired();
			loginResult();
			assertTrue(screen.isFinishing());
			assertTrue(PassportHelper.model(game).m_uname.startsWith(names[i]));
		}
		assertTrue(PassportServer.requests.contains("/api/device"));
	}

	/** The passport ends every session, then the game is opened again and Unity asks for the sign-in. */
	private Activity reopenExpired() throws Exception {
		// Reassigning unity points later Unity calls at the AccountCenterBase instance of the
		// relaunched game.
		PassportServer.expireSessions();
		game = Start.launch();
		unity = AccountCenterBase.getInstance();
		return signInScreen();
	}

	private XDMainActivity screenFor(int[] told) throws Exception {
		// told counts the close callbacks across all screens built in one test.
		SDKTxwyPassport.signIn(game, () -> told[0]++);
		return (XDMainActivity) next(game);
	}

	@Test
	public void screenPanelsCloseQuitForgetAndAppCheck() throws Exception {
		int[] told = { 0 };
		XDMainActivity screen = screenFor(told);
		View main = view(screen, "ll_mainlogin_content");
		click(screen, "iv_xd_login");
		// Opening the account form hides the main panel; back restores it, also from the register
		// panel.
		assertEquals(View.INVISIBLE, main.getVisibility());
		click(screen, "btn_back");
		assertEquals(View.VISIBLE, main.getVisibility());
		click(screen, "iv_xd_login");
		click(screen, "tv_register");
		click(screen, "btn_back");
		assertEquals(View.VISIBLE, main.getVisibility());
		click(screen, "iv_xd_login");
		click(screen, "tv_forget_password");
		assertTrue(page(screen).startsWith("http://user.passport.example/forget?appid=YOUR_APP_ID&"));
		// 19 logo taps start nothing; the 20th opens the app check page.
		for (int i = 1; i < 20; i++) {
			click(screen, "iv_logo");
		}
		assertNull(shadowOf(screen).getNextStartedActivity());
		click(screen, "iv_logo");
		assertTrue(page(screen).startsWith("https://api.passport.example/internal/appcheck?appid=YOUR_APP_ID&"));

		for (int i = 0; i < 3; i++) {
			if (i > 0) {
				screen = screenFor(told);
				click(screen, "iv_xd_login");
			}
			if (i > 1) {
				click(screen, "tv_register");
			}
			// Pass 0 closes the main screen, pass 1 the account form and pass 2 the register form;
			// the close id is looked up by name, and each close must call back once and finish the
			// screen.
			View panel = i == 0 ? screen.getWindow().getDecorView() : view(screen, "fl_content");
			panel.findViewById(screen.getResources().getIdentifier("btn_close", "id", screen.getPackageName())).performClick();
			assertEquals(i + 1, told[0]);
			assertTrue(screen.isFinishing());
		}
	}

	@Test
	public void signOutSwitchAndPassportInfo() throws Exception {
		PassportServer.showAd = "{\"ret\":0,\"url\":\"http://www.publisher.example/ad\",\"delay\":60}";
		String sid = guest();
		SDKTxwyPassportInfo info = SDKTxwyPassport.getPassportInfo(game);
		assertEquals(sid, info.sid);
		AlarmManager alarms = (AlarmManager) game.getSystemService(Context.ALARM_SERVICE);
		// With showAd set, the guest sign-in leads to two scheduled alarms, and logout removes
		// them all along with the saved password.
		await(() -> shadowOf(alarms).getScheduledAlarms().size() == 2);

		unity.logout();
		awaitToast(string("MSG_BYE"));
		assertNull(SDKTxwyPassport.getPassportInfo(game));
		assertEquals("", CometPreferences.getPassword());
		assertEquals(0, shadowOf(alarms).getScheduledAlarms().size());

		// accountswitch sends LogoutFromSDK, opens the sign-in screen and ends in a session with a
		// different sid.
		unity.accountswitch();
		idle();
		assertTrue(UnityPlayer.messages.remove("XCodeMsgManager.LogoutFromSDK()"));
		assertTrue(next(game) instanceof XDMainActivity);
		assertFalse(loginResult().equals(sid));
	}

	@Test
	public void setUpPromptsUpdatesAndBindsTheAccount() throws Exception {
		// Waits for the launch's own /api/init, so the update fields set next apply to the
		// setAppInfo calls.
		await(() -> PassportServer.requests.contains("/api/init"));
		PassportServer.updateCode = 1;
		PassportServer.updateMsg = "新版本";
		PassportServer.updateUrl = "http://www.publisher.example/sglms";
		SDKTxwyPassport.setAppInfo(game, "YOUR_APP_ID", "YOUR_APP_KEY", "android_tw_sglms");
		await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog optional = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("新版本", shadowOf(optional).getMessage());
		// Update code 1 offers a negative button and code 2 does not; the positive button opens
		// updateUrl as the intent data.
		assertTrue(optional.getButton(DialogInterface.BUTTON_NEGATIVE).isShown());
		tapDialog(DialogInterface.BUTTON_NEGATIVE);
		PassportServer.updateCode = 2;
		SDKTxwyPassport.setAppInfo(game, "YOUR_APP_ID", "YOUR_APP_KEY", "android_tw_sglms");
		await(() -> ShadowAlertDialog.getLatestAlertDialog() != optional);
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).isShown());
		tapDialog(DialogInterface.BUTTON_POSITIVE);
		assertEquals("http://www.publisher.example/sglms", shadowOf(game).getNextStartedActivity().getDataString());
		PassportServer.updateCode = 0;

		guest();
		// guestBind with a name and password signs in again under that name.
		CometPassport.model().guestBind("huangzhong", "bow", "");
		loginResult();
		assertEquals("huangzhong", PassportHelper.model(game).m_uname);
		CometPassport.model().guestBindWithGoogle(game, "hz@example.com");
		awaitToast("綁定成功");
		String[] heard = { null };
		// bindfb with fbid 0 reports 缺少 fbid; a real id reports success, signs in again and sets
		// m_facebook_id.
		CometPassport.model().bindfb(game, "0", "", msg -> heard[0] = msg);
		await(() -> heard[0] != null);
		assertEquals("缺少 fbid", heard[0]);
		heard[0] = null;
		CometPassport.model().bindfb(game, "6003", "hz@example.com", msg -> heard[0] = msg);
		await(() -> heard[0] != null);
		assertEquals("success", heard[0]);
		loginResult();
		assertEquals(6003, PassportHelper.model(game).m_facebook_id);
		CometPassport.model().guestbinding(game);
		awaitToast("綁定成功");
		CometPassport.model().bindPhone(game, new SDKTxwyPassport.BindPhoneDelegete() {
		});
		// bindPhone opens the phone page with appid and the current uid.
		assertTrue(page(game).startsWith("http://service.passport.example/phone.php?appid=YOUR_APP_ID&uid="
				+ PassportHelper.model(game).m_uid + "&"));
	}
}
