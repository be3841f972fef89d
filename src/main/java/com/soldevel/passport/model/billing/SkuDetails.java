package com.soldevel.passport.model.billing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A store product, read from its JSON description ("productId", "price").
 */
public class SkuDetails {
	private final String mSku;
	private final String mPrice;

	public SkuDetails(String json) throws JSONException {
		JSONObject o = new JSONObject(json);
		mSku = o.optString("productId");
		mPrice = o.optString("price");
	}

	public String getSku() {
		return mSku;
	}

	public String getDisplayPrice() {
		return mPrice;
	}
}
