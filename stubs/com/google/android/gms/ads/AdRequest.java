// Stand-in for Google Mobile Ads (AdMob) com.google.android.gms.ads.AdRequest: error codes and the request builder.
package com.google.android.gms.ads;

import java.util.ArrayList;
import java.util.List;

public final class AdRequest {
	public static final int ERROR_CODE_INTERNAL_ERROR = 0;
	public static final int ERROR_CODE_INVALID_REQUEST = 1;
	public static final int ERROR_CODE_NETWORK_ERROR = 2;
	public static final int ERROR_CODE_NO_FILL = 3;

	final List<String> testDevices;

	AdRequest(List<String> testDevices) {
		this.testDevices = testDevices;
	}

	/** The answer to a request for an ad unit: -1 when it fills, else the error code. A request needs an ad unit id. */
	static int fill(String adUnitId) {
		return adUnitId == null || adUnitId.trim().isEmpty() ? ERROR_CODE_INVALID_REQUEST : -1;
	}

	public static final class Builder {
		private final List<String> testDevices = new ArrayList<>();

		public Builder addTestDevice(String deviceId) {
			testDevices.add(deviceId);
			return this;
		}

		public AdRequest build() {
			return new AdRequest(testDevices);
		}
	}
}
