/*
 * Shows a captcha dialog for retrying a sign-in or sign-up. It picks a random captcha id and
 * requests that image from XDHTTPService for the dialog. On OK, it calls CometPassport's signUp or
 * signIn with the username, password and typed code. The id is kept in PassportHelper.m_xdimage,
 * so anything reading that field sees the id of the latest dialog.
 */
package com.soldevel.passport.model;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.Random;

/**
 * The XD captcha dialog: the captcha image and a code field; OK signs in or up again with the code.
 */
public class XDCaptcha {

	private final Activity ctx;

	private XDCaptcha(Activity ctx) {
		this.ctx = ctx;
	}

	public static XDCaptcha getInstance(Activity ctx) {
		return new XDCaptcha(ctx);
	}

	/** action: "login" or "register". */
	public void show(final String action) {
		final PassportHelper helper = PassportHelper.model(ctx);
		// A fresh id in 0..999999 each time, so each dialog asks for a new captcha.
		helper.m_xdimage = new Random().nextInt(1000000);
		LinearLayout layout = new LinearLayout(ctx);
		layout.setOrientation(LinearLayout.VERTICAL);
		final ImageView image = new ImageView(ctx);
		final EditText code = new EditText(ctx);
		layout.addView(image);
		layout.addView(code);
		// The image path carries the same id; for example, m_xdimage 42 requests /captcha?id=42.
		XDHTTPService.getImage("/captcha?id=" + helper.m_xdimage, new XDHTTPService.bitmapHandler() {
			public void onSuccess(Bitmap bitmap) {
				image.setImageBitmap(bitmap);
			}
		}, ctx);
		new AlertDialog.Builder(ctx).setView(layout).setCancelable(false)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						String captcha = code.getText().toString();
						// Any action other than "register" signs in, so an unexpected value
						// behaves like "login".
						if (action.equals("register")) {
							CometPassport.model().signUp(helper.m_username, helper.m_password, ctx, captcha);
						} else {
							CometPassport.model().signIn(ctx, helper.m_username, helper.m_password, captcha);
						}
					}
				}).setNegativeButton(android.R.string.cancel, null).show();
	}
}
