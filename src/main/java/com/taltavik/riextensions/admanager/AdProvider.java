package com.taltavik.riextensions.admanager;

import org.json.JSONException;

/**
 * Common contract for ad providers: load by id, report readiness, handle provider events and
 * release resources.
 */
public abstract class AdProvider {

	// Providers name the four jobs differently (cache: handleAdEvent/cacheAd/loadAd(spot,id); show:
	// showAd/loadAd(spot); check: isShown/isReady; cancel: destroy/cancelAd). AdManager calls
	// handleAdEvent, showAd, isShown and destroy; each forwards to the other names of its job, so a
	// provider overrides the one name it uses.
	public void loadAd(String adID) {
	}

	public void showAd(String spot) {
		loadAd(spot);
	}

	public boolean isReady() {
		return false;
	}

	public boolean isShown() {
		return isReady();
	}

	/**
	 * The boolean result is left to each provider to define.
	 */
	public boolean handleAdEvent(String adEvent, String adID) throws JSONException {
		return cacheAd(adEvent, adID);
	}

	public boolean cacheAd(String spot, String adID) throws JSONException {
		return loadAd(spot, adID);
	}

	public boolean loadAd(String spot, String adID) throws JSONException {
		return false;
	}

	public void destroy() {
		cancelAd();
	}

	public void cancelAd() {
	}
	
}
