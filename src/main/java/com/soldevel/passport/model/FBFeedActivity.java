package com.soldevel.passport.model;

import android.app.Activity;
import android.os.Bundle;

/**
 * Shows a notice of the "type" extra; "Reply" asks whether to open the service reply.
 */
public class FBFeedActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if ("Reply".equals(getIntent().getStringExtra("type"))) {
			CometPassport.model().showReply(this, getIntent().getStringExtra("tip"), getIntent().getStringExtra("url"));
		} else {
			finish();
		}
	}
}
