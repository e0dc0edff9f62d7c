// Stand-in for Facebook Audience Network com.facebook.ads.InterstitialAd: a load answers loaded or error (an empty
// placement id is invalid); a show of a loaded ad reports displayed, impression and dismissed, on the main thread. An
// answer due before a listener is set goes to the listener set next.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd implements Ad {
	private final Handler main = new Handler(Looper.getMainLooper());
	private final String placementId;
	private InterstitialAdListener listener;
	private boolean loaded;
	/** A load answer that came before any listener; the next listener set receives it. */
	private Runnable pendingAnswer;

	public InterstitialAd(Context context, String placementId) {
		this.placementId = placementId;
	}

	public void setAdListener(InterstitialAdListener listener) {
		this.listener = listener;
		if (listener != null && pendingAnswer != null) main.post(pendingAnswer);
		pendingAnswer = null;
	}

	public void loadAd() {
		final AdError error = AdError.fill(placementId);
		main.post(new Runnable() {
			public void run() {
				if (listener == null) {
					pendingAnswer = this;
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

}
