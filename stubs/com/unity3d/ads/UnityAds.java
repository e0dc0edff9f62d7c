// Stand-in for the Unity Ads SDK com.unity3d.ads.UnityAds: initialization with a game id completes on the main thread
// (an empty game id reports INVALID_ARGUMENT); once initialized every named placement is ready; a show of a ready
// placement reports start and then finish COMPLETED on the main thread, else a SHOW_ERROR.
package com.unity3d.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public final class UnityAds {
	public enum FinishState { ERROR, SKIPPED, COMPLETED }

	public enum UnityAdsError { NOT_INITIALIZED, INITIALIZE_FAILED, INVALID_ARGUMENT, VIDEO_PLAYER_ERROR, INIT_SANITY_CHECK_FAIL, AD_BLOCKER_DETECTED, FILE_IO_ERROR, DEVICE_ID_ERROR, SHOW_ERROR, INTERNAL_ERROR }

	private static final Handler main = new Handler(Looper.getMainLooper());
	private static IUnityAdsListener listener;
	private static volatile boolean initialized;

	public static boolean isInitialized() {
		return initialized;
	}

	/**
	 * Unlike Unity Ads, this stub never calls onUnityAdsReady, so callers must poll isReady.
	 */
	public static void initialize(Activity activity, final String gameId, final IUnityAdsListener l) {
		listener = l;
		main.post(new Runnable() {
			public void run() {
				if (gameId != null && !gameId.trim().isEmpty()) initialized = true;
				else if (listener != null) listener.onUnityAdsError(UnityAdsError.INVALID_ARGUMENT, "empty game id");
			}
		});
	}

	public static boolean isReady(String placementId) {
		return initialized && placementId != null && !placementId.isEmpty();
	}

	public static void show(Activity activity, final String placementId) {
		final boolean ready = isReady(placementId);
		main.post(new Runnable() {
			public void run() {
				if (listener == null) return;
				if (!ready) {
					listener.onUnityAdsError(UnityAdsError.SHOW_ERROR, "placement " + placementId + " is not ready");
					return;
				}
				listener.onUnityAdsStart(placementId);
				listener.onUnityAdsFinish(placementId, FinishState.COMPLETED);
			}
		});
	}
}
