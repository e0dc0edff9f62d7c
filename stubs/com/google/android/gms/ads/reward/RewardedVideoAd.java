// Stand-in for Google Mobile Ads (AdMob) com.google.android.gms.ads.reward.RewardedVideoAd: a load answers loaded or
// failed (an empty ad unit id is an invalid request); a show of a loaded video reports opened, started, completed,
// rewarded (one reward of the ad unit) and closed, on the main thread.
package com.google.android.gms.ads.reward;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;

public class RewardedVideoAd {
	private final Handler main = new Handler(Looper.getMainLooper());
	private RewardedVideoAdListener listener;
	private String adUnitId;
	private boolean loaded;

	public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
		this.listener = listener;
	}

	public void loadAd(final String adUnitId, AdRequest request) {
		this.adUnitId = adUnitId;
		final boolean fills = adUnitId != null && !adUnitId.trim().isEmpty();
		main.post(new Runnable() {
			public void run() {
				loaded = fills;
				if (listener == null) return;
				if (fills) listener.onRewardedVideoAdLoaded();
				else listener.onRewardedVideoAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
			}
		});
	}

	public void show() {
		if (!loaded) return;
		loaded = false;
		final String unit = adUnitId;
		main.post(new Runnable() {
			public void run() {
				if (listener == null) return;
				listener.onRewardedVideoAdOpened();
				listener.onRewardedVideoStarted();
				listener.onRewardedVideoCompleted();
				listener.onRewarded(new RewardItem() {
					public String toString() { return "1 " + unit; }
				});
				listener.onRewardedVideoAdClosed();
			}
		});
	}

	public String getMediationAdapterClassName() {
		return null;
	}

	/**
	 * This stub does nothing here; AdMob pauses the video ad with the activity.
	 */
	public void pause(Context context) {
	}

	public void resume(Context context) {
	}
}
