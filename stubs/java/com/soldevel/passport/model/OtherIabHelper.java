// Stand-in for the billing helper of purchases without an order: the store is not here, so every purchase ends unpaid.
package com.soldevel.passport.model;

import android.app.Activity;
import android.util.Log;

import com.soldevel.passport.sdk.SDKTxwyPassport;

public class OtherIabHelper {

	private static OtherIabHelper m_obj = null;

	private Activity m_activity = null;

	public static synchronized OtherIabHelper model() {
		if (m_obj == null) {
			m_obj = new OtherIabHelper();
		}
		return m_obj;
	}

	public synchronized void init(Activity activity) {
		m_activity = activity;
	}

	public synchronized void otherPay(String sku, String payload) {
		Log.d("OtherIabHelper", "otherPay " + sku + " (" + payload + "): the store is not here");
		final SDKTxwyPassport.OtherPayDelegete delegete = PassportHelper.model(m_activity).m_otherpay_delegete;
		m_activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				delegete.txwyPayCancelled();
			}
		});
	}
}
