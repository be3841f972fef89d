// Stand-in for Google Play promo codes: there are no promo purchases here; "get" finds nothing and "exchange" ends unpaid.
package com.soldevel.passport.model;

import android.app.Activity;
import android.util.Log;

import com.soldevel.passport.sdk.SDKTxwyPassport;

public class GooglePromo {

	private static GooglePromo m_obj = null;

	private Activity m_activity = null;

	public static synchronized GooglePromo model() {
		if (m_obj == null) {
			m_obj = new GooglePromo();
		}
		return m_obj;
	}

	public synchronized void init(Activity activity, String productId) {
		Log.d("GooglePromo", "init for product " + productId);
		m_activity = activity;
	}

	public synchronized void exchange(String payload, String orderId, String type) {
		Log.d("GooglePromo", type + " order " + orderId + " (" + payload + "): there are no promo purchases");
		if ("get".equals(type)) {
			final SDKTxwyPassport.GetExchangeDelegete delegete = PassportHelper.model(m_activity).m_exchange_delegete;
			if (delegete != null) {
				m_activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						delegete.onGetExchange("");
					}
				});
			}
		} else if ("exchange".equals(type)) {
			CometPassport.model().passportPayCancelled(payload);
		}
	}
}
