// Stand-in for AppLovin interstitials: no ad can be loaded here, so none is ever ready.
package com.applovin.adview;

import android.content.Context;

public class AppLovinInterstitialAd {

	public static boolean isAdReadyToDisplay(Context context) {
		return false;
	}
}
