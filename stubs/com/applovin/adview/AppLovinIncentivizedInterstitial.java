// Stand-in for the AppLovin SDK com.applovin.adview.AppLovinIncentivizedInterstitial: a preload for the zone answers
// with an ad or an error (empty zone id); a show of a preloaded ad reports displayed, playback began, reward
// verified, playback ended (fully watched) and hidden, on the main thread.
package com.applovin.adview;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdRewardListener;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.applovin.sdk.AppLovinSdk;

import java.util.HashMap;
import java.util.Map;

public class AppLovinIncentivizedInterstitial {
	private final String zoneId;
	private final AppLovinSdk sdk;
	private AppLovinAd ad;

	private AppLovinIncentivizedInterstitial(String zoneId, AppLovinSdk sdk) {
		this.zoneId = zoneId;
		this.sdk = sdk;
	}

	public static AppLovinIncentivizedInterstitial create(String zoneId, AppLovinSdk sdk) {
		return new AppLovinIncentivizedInterstitial(zoneId, sdk);
	}

	public void preload(final AppLovinAdLoadListener listener) {
		sdk.getAdService().loadNextAdForZoneId(zoneId, new AppLovinAdLoadListener() {
			public void adReceived(AppLovinAd received) {
				ad = received;
				if (listener != null) listener.adReceived(received);
			}

			public void failedToReceiveAd(int errorCode) {
				ad = null;
				if (listener != null) listener.failedToReceiveAd(errorCode);
			}
		});
	}

	public boolean isAdReadyToDisplay() {
		return ad != null;
	}

	public void show(Activity activity, final AppLovinAdRewardListener reward, final AppLovinAdVideoPlaybackListener playback, final AppLovinAdDisplayListener display, AppLovinAdClickListener click) {
		final AppLovinAd shown = ad;
		if (shown == null) return;
		ad = null;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (display != null) display.adDisplayed(shown);
				if (playback != null) playback.videoPlaybackBegan(shown);
				Map<String, String> response = new HashMap<>();
				response.put("currency", "reward");
				response.put("amount", "1");
				if (reward != null) reward.userRewardVerified(shown, response);
				if (playback != null) playback.videoPlaybackEnded(shown, 100, true);
				if (display != null) display.adHidden(shown);
			}
		});
	}
}
