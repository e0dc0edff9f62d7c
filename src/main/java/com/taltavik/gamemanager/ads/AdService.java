package com.taltavik.gamemanager.ads;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.taltavik.riextensions.admanager.AdManager;

/**
 * The game's side of ads, over riextensions AdManager. Ads exist only on Android: elsewhere (the
 * desktop) nothing is available and AdManager is never reached. After a purchase (disableAds /
 * removeAds) only the rewarded video spots, which the player asks for, still load and show.
 */
public class AdService {
	/**
	 * Kept only as long as the process; nothing here stores it.
	 */
	private static boolean adsDisabled;

	private static boolean allowed(String spot) {
		// Gdx.app is null before the application starts, and then nothing is allowed.
		return Gdx.app != null && Gdx.app.getType() == Application.ApplicationType.Android
				&& !(adsDisabled && !spot.startsWith("video"));
	}

	public static void cacheAd(String spot) {
		if (allowed(spot)) AdManager.load(spot);
	}

	/** True when the spot's ad is being shown; the game then waits for AdCallback.onAdClosed. */
	public static boolean showAd(String spot) {
		// False when not allowed, so callers do not wait for a close callback.
		return allowed(spot) && AdManager.showAd(spot);
	}

	public static boolean showVideoAd(String spot) {
		return showAd(spot);
	}

	public static boolean showStartAd() {
		return showAd("start");
	}

	public static boolean isAdAvailable(String spot) {
		return allowed(spot) && AdManager.isReady(spot);
	}

	public static boolean isReady(String spot) {
		return isAdAvailable(spot);
	}

	public static boolean isLoaded(String spot) {
		return allowed(spot) && AdManager.isDownloaded(spot);
	}

	public static boolean isAdLoading(String spot) {
		return allowed(spot) && AdManager.isLoading(spot);
	}

	public static void disableAds() {
		adsDisabled = true;
	}

	public static void removeAds() {
		disableAds();
	}
}
