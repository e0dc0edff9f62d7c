// Stand-in for the AppLovin SDK com.applovin.adview.AppLovinInterstitialAdDialog: showing a loaded ad reports
// displayed and then hidden, on the main thread (the stand-in's ads are not videos).
package com.applovin.adview;

import android.os.Handler;
import android.os.Looper;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;

public class AppLovinInterstitialAdDialog {
	private AppLovinAdDisplayListener displayListener;
	private AppLovinAdVideoPlaybackListener playbackListener;

	public void setAdDisplayListener(AppLovinAdDisplayListener listener) {
		displayListener = listener;
	}

	public void setAdVideoPlaybackListener(AppLovinAdVideoPlaybackListener listener) {
		playbackListener = listener;
	}

	public void showAndRender(final AppLovinAd ad) {
		if (ad == null) return;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (displayListener == null) return;
				displayListener.adDisplayed(ad);
				displayListener.adHidden(ad);
			}
		});
	}
}
