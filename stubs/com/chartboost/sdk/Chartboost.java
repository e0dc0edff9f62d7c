// Stand-in for the Chartboost SDK com.chartboost.sdk.Chartboost: a cache answers the delegate on the main thread with
// cached, or failed (NO_AD_FOUND while no app id and signature are started, INVALID_LOCATION for an empty location);
// a show of a cached location reports display, (for a video: completion with a reward of 1,) dismiss and close.
package com.chartboost.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.chartboost.sdk.Libraries.CBLogging;
import com.chartboost.sdk.Model.CBError;

import java.util.HashSet;
import java.util.Set;

public final class Chartboost {
	private static final Handler main = new Handler(Looper.getMainLooper());
	private static final Set<String> interstitials = new HashSet<>(), videos = new HashSet<>();
	private static ChartboostDelegate delegate;
	private static boolean started;

	public static void startWithAppId(Activity activity, String appId, String appSignature) {
		started = appId != null && !appId.isEmpty() && appSignature != null && !appSignature.isEmpty();
	}

	public static void onCreate(Activity activity) {}
	public static void onStart(Activity activity) {}
	public static void onResume(Activity activity) {}
	public static void onPause(Activity activity) {}
	public static void onStop(Activity activity) {}
	public static void onDestroy(Activity activity) {}

	public static boolean onBackPressed() {
		return false;
	}

	public static void setLoggingLevel(CBLogging.Level level) {}
	public static void setAutoCacheAds(boolean autoCache) {}

	public static void setDelegate(ChartboostDelegate d) {
		delegate = d;
	}

	private static CBError.CBImpressionError error(String location) {
		if (location == null || location.isEmpty()) return CBError.CBImpressionError.INVALID_LOCATION;
		return started ? null : CBError.CBImpressionError.NO_AD_FOUND;
	}

	public static void cacheInterstitial(final String location) {
		final CBError.CBImpressionError error = error(location);
		main.post(new Runnable() {
			public void run() {
				if (error == null) interstitials.add(location);
				if (delegate == null) return;
				if (error == null) delegate.didCacheInterstitial(location);
				else delegate.didFailToLoadInterstitial(location, error);
			}
		});
	}

	public static void showInterstitial(final String location) {
		if (!interstitials.remove(location)) return;
		main.post(new Runnable() {
			public void run() {
				if (delegate == null || !delegate.shouldDisplayInterstitial(location)) return;
				delegate.didDisplayInterstitial(location);
				delegate.didDismissInterstitial(location);
				delegate.didCloseInterstitial(location);
			}
		});
	}

	public static void cacheRewardedVideo(final String location) {
		final CBError.CBImpressionError error = error(location);
		main.post(new Runnable() {
			public void run() {
				if (error == null) videos.add(location);
				if (delegate == null) return;
				if (error == null) delegate.didCacheRewardedVideo(location);
				else delegate.didFailToLoadRewardedVideo(location, error);
			}
		});
	}

	public static boolean hasRewardedVideo(String location) {
		return videos.contains(location);
	}

	public static void showRewardedVideo(final String location) {
		if (!videos.remove(location)) return;
		main.post(new Runnable() {
			public void run() {
				if (delegate == null || !delegate.shouldDisplayRewardedVideo(location)) return;
				delegate.willDisplayVideo(location);
				delegate.didDisplayRewardedVideo(location);
				delegate.didCompleteRewardedVideo(location, 1);
				delegate.didDismissRewardedVideo(location);
				delegate.didCloseRewardedVideo(location);
			}
		});
	}
}
