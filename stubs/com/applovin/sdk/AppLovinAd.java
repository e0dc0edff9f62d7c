// Stand-in for the AppLovin SDK com.applovin.sdk.AppLovinAd: a loaded ad, for one zone.
package com.applovin.sdk;

public class AppLovinAd {
	private final String zoneId;

	public AppLovinAd(String zoneId) {
		this.zoneId = zoneId;
	}

	public String toString() {
		return "AppLovinAd{zone=" + zoneId + "}";
	}
}
