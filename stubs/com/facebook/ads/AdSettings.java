// Stand-in for Facebook Audience Network com.facebook.ads.AdSettings: the test devices.
package com.facebook.ads;

import java.util.HashSet;
import java.util.Set;

public class AdSettings {
	private static final Set<String> testDevices = new HashSet<>();

	public static synchronized void addTestDevice(String deviceIdHash) {
		testDevices.add(deviceIdHash);
	}
}
