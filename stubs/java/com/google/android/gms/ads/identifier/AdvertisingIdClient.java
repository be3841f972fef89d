// Stand-in for Google's advertising id client: the id is a random UUID made once per process; a device without
// Google Play services (no com.google.android.gms package) has none, as there.
package com.google.android.gms.ads.identifier;

import android.content.Context;
import android.content.pm.PackageManager;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;
import java.util.UUID;

public class AdvertisingIdClient {

	private static final Info INFO = new Info(UUID.randomUUID().toString());

	public static Info getAdvertisingIdInfo(Context context)
			throws IOException, GooglePlayServicesNotAvailableException, GooglePlayServicesRepairableException {
		try {
			context.getPackageManager().getPackageInfo("com.google.android.gms", 0);
		} catch (PackageManager.NameNotFoundException e) {
			throw new GooglePlayServicesNotAvailableException();
		}
		return INFO;
	}

	public static final class Info {

		private final String m_id;

		Info(String id) {
			m_id = id;
		}

		public String getId() {
			return m_id;
		}
	}
}
