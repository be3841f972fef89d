/*
 * Exposes the store-facing calls: querying Google Play inventory, buying a product, reading the
 * Facebook key hash and routing activity results to the billing helper. Each call forwards its
 * arguments unchanged to CometPassport or PassportIabHelper. InventoryActivity and
 * SDKTxwyPassport.payWithProductIDv2 both buy through passportGooglePay.
 */
package com.soldevel.passport.sdk;

import android.app.Activity;
import android.content.Intent;

import com.soldevel.passport.model.CometPassport;
import com.soldevel.passport.model.PassportIabHelper;
import com.soldevel.passport.model.billing.SkuDetails;

import java.util.List;

/**
 * Store and platform calls of the passport SDK.
 */
public class SDKTxwyPassportEx {

	/**
	 * Platform codes 1 to 4; none of the methods shown here reads them.
	 */
	public static final int TXWY_PLATFORM_MGPLAY = 1;
	public static final int TXWY_PLATFORM_COMETPASSPORT = 2;
	public static final int TXWY_PLATFORM_COMETID = 3;
	public static final int TXWY_PLATFORM_TXWY = 4;

	public interface InventoryDelegete {
		void txwyDidInventory(List<SkuDetails> products);
		/**
		 * Two overloads: one receives the products found, the other takes no argument.
		 */
		void txwyDidInventory();
	}

	public static void googleInventory(Activity activity, String key, List<String> skus, String developerPayload,
			InventoryDelegete delegete) {
		CometPassport.model().googleInventory(activity, key, skus, developerPayload, delegete);
	}

	public static void passportGooglePay(Activity activity, String svrId, String productID, String mark,
			SDKTxwyPassport.PassportPayDelegete delegete) {
		// svrId comes before productID here, the reverse of payWithProductIDv2's order, so callers
		// must not swap them.
		CometPassport.model().passportGooglePay(activity, svrId, productID, mark, delegete);
	}

	public static String getFacebookHashKey(Activity activity) {
		return CometPassport.getHashKey(activity);
	}

	/**
	 * Hands the result to the billing helper; false when it started nothing.
	 */
	public static boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		// The game's onActivityResult must call this for purchase results to reach the billing
		// helper.
		return PassportIabHelper.model().handleActivityResult(requestCode, resultCode, data);
	}
}
