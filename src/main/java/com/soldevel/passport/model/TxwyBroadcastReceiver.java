/*
 * Dispatches the SDK's alarm intents by their FLAG extra. Depending on FLAG, it posts a
 * notification, fetches service replies, or opens a WebViewActivity on the stored ad address or
 * the first app-check link. An intent without FLAG posts the notice held in PassportHelper's title
 * and content fields, with id 0.
 */
package com.soldevel.passport.model;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.json.JSONException;

/**
 * The SDK's alarms: push notices, service replies, ads, app checks and the notice set by setPush.
 */
public class TxwyBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String flag = intent.getStringExtra("FLAG");
		// A FLAG value matching none of the branches does nothing.
		if (flag == null) {
			PassportHelper helper = PassportHelper.model(context);
			CometPassport.pushService(context, 0, helper.m_notification_title, helper.m_notification_content);
		} else if (flag.equals("pushService")) {
			CometPassport.pushService(context, intent.getIntExtra("id", 0), intent.getStringExtra("title"),
					intent.getStringExtra("content"));
		} else if (flag.equals("Reply")) {
			CometPassport.model().getReply(context);
		} else if (flag.equals("TxwyAd")) {
			openPage(context, CometPreferences.getAddress());
		} else if (flag.equals("CheckApp")) {
			try {
				// An empty m_checks throws JSONException, which the catch prints, so no page opens
				// and nothing is saved.
				String link = PassportHelper.model(context).m_checks.getJSONObject(0).getString("link");
				CometPreferences.saveCheckUrl(link);
				openPage(context, link);
				// The link is saved before the page opens, and broadcast needs appActivity to be
				// set.
				CometPassport.broadcast(CometOptions.appActivity);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	private static void openPage(Context context, String url) {
		Intent page = new Intent(context, WebViewActivity.class);
		page.putExtra("url", url);
		// This flag is required when starting an activity from a receiver's Context, which is not
		// an activity.
		page.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(page);
	}
}
