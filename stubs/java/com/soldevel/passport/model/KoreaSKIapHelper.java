// Stand-in for the Korean SK store helper: the store is not here, so every purchase ends unpaid.
package com.soldevel.passport.model;

import android.app.Activity;
import android.util.Log;

import com.soldevel.passport.sdk.SDKTxwyPassport;

public class KoreaSKIapHelper {

	private static KoreaSKIapHelper m_obj = null;

	public static synchronized KoreaSKIapHelper model() {
		if (m_obj == null) {
			m_obj = new KoreaSKIapHelper();
		}
		return m_obj;
	}

	public void init(Activity activity, String svrId) {
		Log.d("KoreaSKIapHelper", "init for server " + svrId);
	}

	public void pay(Activity activity, String svrId, String productID, final String mark,
			final SDKTxwyPassport.PassportPayDelegete delegete) {
		Log.d("KoreaSKIapHelper", "pay " + productID + " on server " + svrId + " (" + mark + "): the store is not here");
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				delegete.txwyPayCancelled(mark);
			}
		});
	}
}
