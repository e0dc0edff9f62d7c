// Stand-in for Facebook Audience Network com.facebook.ads.RewardedVideoAd: a load answers loaded or error (an empty
// placement id is invalid); a show of a loaded video reports impression, completed and closed, on the main thread.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class RewardedVideoAd implements Ad {
	private final Handler main = new Handler(Looper.getMainLooper());
	private final String placementId;
	private RewardedVideoAdListener listener;
	private boolean loaded;

	public RewardedVideoAd(Context context, String placementId) {
		this.placementId = placementId;
	}

	public void setAdListener(RewardedVideoAdListener listener) {
		this.listener = listener;
	}

	public void loadAd() {
		final AdError error = AdError.fill(placementId);
		main.post(new Runnable() {
			public void run() {
				loaded = error == null;
				if (listener == null) return;
				if (loaded) listener.onAdLoaded(RewardedVideoAd.this);
				else listener.onError(RewardedVideoAd.this, error);
			}
		});
	}

	public boolean isAdLoaded() {
		return loaded;
	}

	public boolean show() {
		if (!loaded) return false;
		loaded = false;
		// Nothing is played here; Audience Network shows the video full screen before these
		// callbacks.
		main.post(new Runnable() {
			public void run() {
				if (listener == null) return;
				listener.onLoggingImpression(RewardedVideoAd.this);
				listener.onRewardedVideoCompleted();
				listener.onRewardedVideoClosed();
			}
		});
		return true;
	}

	public void destroy() {
		loaded = false;
		listener = null;
	}
}
