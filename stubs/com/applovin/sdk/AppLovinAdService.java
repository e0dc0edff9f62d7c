// Stand-in for the AppLovin SDK com.applovin.sdk.AppLovinAdService: a load for a zone answers on the main thread with
// an ad, or with an error when the zone id is empty.
package com.applovin.sdk;

import android.os.Handler;
import android.os.Looper;

public class AppLovinAdService {
	/** AppLovin's error code for an invalid zone. */
	public static final int INVALID_ZONE = -7;

	public void loadNextAdForZoneId(final String zoneId, final AppLovinAdLoadListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (zoneId == null || zoneId.trim().isEmpty()) listener.failedToReceiveAd(INVALID_ZONE);
				else listener.adReceived(new AppLovinAd(zoneId));
			}
		});
	}
}
