// Stand-in for Facebook Audience Network com.facebook.ads.InterstitialAd: a load answers loaded or error (an empty
// placement id is invalid); a show of a loaded ad reports displayed, impression and dismissed, on the main thread. The
// listener in place when the answer is due receives it.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd implements Ad {
	private final Handler main = new Handler(Looper.getMainLooper());
	private final String placementId;
	private InterstitialAdListener listener;
	private boolean loaded;

	public InterstitialAd(Context context, String placementId) {
		this.placementId = placementId;
	}

	public void setAdListener(InterstitialAdListener listener) {
		this.listener = listener;
	}

	public void loadAd() {
		final AdError error = AdError.fill(placementId);
		main.post(new Runnable() {
			public void run() {
				if (listener == null) {
					main.postDelayed(this, 50);
					return;
				}
				loaded = error == null;
				if (loaded) listener.onAdLoaded(InterstitialAd.this);
				else listener.onError(InterstitialAd.this, error);
			}
		});
	}

	public boolean show() {
		if (!loaded) return false;
		loaded = false;
		main.post(new Runnable() {
			public void run() {
				if (listener == null) return;
				listener.onInterstitialDisplayed(InterstitialAd.this);
				listener.onLoggingImpression(InterstitialAd.this);
				listener.onInterstitialDismissed(InterstitialAd.this);
			}
		});
		return true;
	}

	public void destroy() {
		loaded = false;
		listener = null;
	}
}
