// Stand-in for Google Mobile Ads (AdMob) com.google.android.gms.ads.InterstitialAd: a load answers loaded or failed
// (an empty ad unit id is an invalid request), a show of a loaded ad reports opened and then closed, on the main thread.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class InterstitialAd {
	private final Handler main = new Handler(Looper.getMainLooper());
	private String adUnitId;
	private AdListener listener;
	private boolean loaded;

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	public void loadAd(AdRequest request) {
		final int error = AdRequest.fill(adUnitId);
		main.post(new Runnable() {
			public void run() {
				loaded = error < 0;
				if (listener == null) return;
				if (loaded) listener.onAdLoaded();
				else listener.onAdFailedToLoad(error);
			}
		});
	}

	public void show() {
		if (!loaded) return;
		loaded = false;
		// Nothing is displayed; AdMob shows a full-screen ad between these callbacks.
		main.post(new Runnable() {
			public void run() {
				if (listener != null) listener.onAdOpened();
				main.post(new Runnable() {
					public void run() {
						if (listener != null) listener.onAdClosed();
					}
				});
			}
		});
	}

	public String getMediationAdapterClassName() {
		return null;
	}
}
