// Stand-in for the Google Play billing helper: the store is not here; an inventory holds only the products a test registered, and a purchase ends unpaid.
package com.soldevel.passport.model;

import android.app.Activity;
import android.util.Log;

import com.soldevel.passport.model.billing.SkuDetails;
import com.soldevel.passport.sdk.SDKTxwyPassport;
import com.soldevel.passport.sdk.SDKTxwyPassportEx;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CometIabHelper {

	private static CometIabHelper m_obj = null;

	private final Map<String, SkuDetails> m_products = new HashMap<String, SkuDetails>();
	private Activity m_activity = null;

	public static synchronized CometIabHelper model() {
		if (m_obj == null) {
			m_obj = new CometIabHelper();
		}
		return m_obj;
	}

	public synchronized void init(Activity activity, String key) {
		m_activity = activity;
	}

	public synchronized void addProduct(SkuDetails sku) {
		m_products.put(sku.getSku(), sku);
	}

	public synchronized void clearProducts() {
		m_products.clear();
	}

	public synchronized void queryInventory(List<String> skus) {
		final List<SkuDetails> found = new ArrayList<SkuDetails>();
		for (String sku : skus) {
			if (m_products.containsKey(sku)) {
				found.add(m_products.get(sku));
			}
		}
		final SDKTxwyPassportEx.InventoryDelegete delegete = PassportHelper.model(m_activity).m_inventory_delegete;
		m_activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (found.isEmpty()) {
					delegete.txwyDidInventory();
				} else {
					delegete.txwyDidInventory(found);
				}
			}
		});
	}

	public synchronized void pay(String sku, String payload) {
		Log.d("CometIabHelper", "pay " + sku + " (" + payload + "): the store is not here");
		final SDKTxwyPassport.PayDelegete delegete = PassportHelper.model(m_activity).m_pay_delegete;
		m_activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				delegete.txwyPayCancelled();
			}
		});
	}
}
