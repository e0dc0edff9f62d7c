// Stand-in for Google Mobile Ads (AdMob) com.google.android.gms.ads.MobileAds: SDK start and the rewarded video instance.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.reward.RewardedVideoAd;

public final class MobileAds {
	private static RewardedVideoAd rewardedVideoAd;

	/**
	 * Does nothing here; AdMob starts its SDK.
	 */
	public static void initialize(Context context, String applicationId) {
	}

	public static synchronized RewardedVideoAd getRewardedVideoAdInstance(Context context) {
		if (rewardedVideoAd == null) rewardedVideoAd = new RewardedVideoAd();
		return rewardedVideoAd;
	}
}
