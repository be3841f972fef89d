// Stand-in for the passport's Google Play billing helper: the store is not here, so every purchase ends unpaid.
package com.soldevel.passport.model;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

public class PassportIabHelper {

	private static PassportIabHelper m_obj = null;

	public static synchronized PassportIabHelper model() {
		if (m_obj == null) {
			m_obj = new PassportIabHelper();
		}
		return m_obj;
	}

	public void init(Activity activity, String svrId) {
		Log.d("PassportIabHelper", "init for server " + svrId);
	}

	public void pay(String productID, String mark) {
		Log.d("PassportIabHelper", "pay " + productID + " (" + mark + "): the store is not here");
		CometPassport.model().passportPayCancelled(mark);
	}

	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}
}
