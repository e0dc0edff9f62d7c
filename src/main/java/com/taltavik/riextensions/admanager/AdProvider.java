package com.taltavik.riextensions.admanager;

import org.json.JSONException;

/**
 * Common contract for ad providers: load by id, report readiness, handle provider events and
 * release resources.
 */
public abstract class AdProvider {

	public abstract void loadAd(String adID);

	public abstract boolean isReady();

	/**
	 * The boolean result is left to each provider to define.
	 */
	public abstract boolean handleAdEvent(String adEvent, String adID) throws JSONException;

	public abstract void destroy();
	
}
