/*
 * Returns a random UUID that is created on the first call and kept in its own preferences file, so
 * later calls return the same id.
 */
package com.soldevel.passport.model;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * The device id: made once per install and kept.
 */
public class DeviceHelper {

	/**
	 * synchronized stops two first calls from each creating and storing a different UUID; apply()
	 * updates memory before returning, so the next call finds the id.
	 */
	public static synchronized String getDeviceID() {
		SharedPreferences sp = CometOptions.appActivity.getApplicationContext()
				.getSharedPreferences("txwy_device", Context.MODE_PRIVATE);
		String id = sp.getString("device_id", "");
		if (id.isEmpty()) {
			id = UUID.randomUUID().toString();
			sp.edit().putString("device_id", id).apply();
		}
		return id;
	}
}
