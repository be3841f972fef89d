package com.soldevel.passport.model;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.EditText;

import com.xd.rotk.GameTestBase;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class SignInJobsTest extends GameTestBase {

	@Test
	public void accountSignInShowsTheServersMessageForAnUnknownName() throws Exception {
		Activity screen = signInScreen();
		view(screen, "iv_xd_login").performClick();
		idle();
		((EditText) view(screen, "et_input_username")).setText("liubei");
		((EditText) view(screen, "et_input_password")).setText("peach");
		view(screen, "btn_submit").performClick();
		await(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("帳號不存在", ShadowToast.getTextOfLatestToast());
	}
}
