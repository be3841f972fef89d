/*
 * Lists the session's products, which PassportHelper.m_products holds as a JSON array string, and
 * starts a store purchase for the tapped one. The purchase uses the svrId and mark extras and the
 * passport pay delegate. Each array element is parsed into a SkuDetails and shown as its id and
 * price. The label list and the product list are filled in step, so a row position indexes both.
 */
package com.soldevel.passport.model;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.soldevel.passport.model.billing.SkuDetails;
import com.soldevel.passport.sdk.SDKTxwyPassportEx;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * The products of the session (m_products) for the "svrId" and "mark" extras; a tap pays through the store.
 */
public class InventoryActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registers this activity as the current inventory screen in the shared options.
		CometOptions.inventoryActivity = this;
		final String svrId = getIntent().getStringExtra("svrId");
		final String mark = getIntent().getStringExtra("mark");
		final List<SkuDetails> products = new ArrayList<SkuDetails>();
		List<String> labels = new ArrayList<String>();
		try {
			// An empty or malformed m_products throws here; the catch then shows whatever rows
			// were parsed before the error, possibly none.
			JSONArray list = new JSONArray(PassportHelper.model(this).m_products);
			for (int i = 0; i < list.length(); i++) {
				SkuDetails sku = new SkuDetails(list.get(i).toString());
				products.add(sku);
				// Labels and products grow together, so row i always maps to products.get(i).
				labels.add(sku.getSku() + "  " + sku.getDisplayPrice());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		ListView listView = new ListView(this);
		listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, labels));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The delegate is read at tap time, not at creation, so one set after the screen
				// opened is still used.
				SDKTxwyPassportEx.passportGooglePay(InventoryActivity.this, svrId, products.get(position).getSku(),
						mark, PassportHelper.model(InventoryActivity.this).m_passport_delegete);
			}
		});
		setContentView(listView);
	}
}
