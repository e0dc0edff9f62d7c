package com.taltavik.platform;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.pushmessage.dynamicConfig.remoteConfig.DynamicConfigStore;
import com.taltavik.riextensions.utilities.DataMap;

/**
 * Remote config and analytics for the game. On Android they are riextensions' DynamicConfigStore
 * (filled by the remote config) and AnalyticsManager; elsewhere (the desktop) a value is its default
 * and events go nowhere, and no riextensions class is reached.
 */
public class PlatformStartup {

	private static boolean onAndroid() {
		// Gdx.app is null before libGDX has started, which counts as not Android.
		return Gdx.app != null && Gdx.app.getType() == Application.ApplicationType.Android;
	}

	/** The remote value of key, else def. The key is registered with its default, as the remote config only updates known keys. */
	public static String getConfigValue(String key, String def) {
		if (!onAndroid()) return def;
		if (DynamicConfigStore.values == null) DynamicConfigStore.setListener(null);
		// Put only when absent, so a value already in the store is kept.
		if (!DynamicConfigStore.values.containsKey(key)) DynamicConfigStore.values.put(key, def);
		return DynamicConfigStore.getValueOrDefault(key, def);
	}

	public static String getConfig(String key, String def) {
		return getConfigValue(key, def);
	}

	/** Asks the remote config for new values; they apply to later reads. */
	public static void fetchConfig() {
		// Does nothing elsewhere; reads keep returning their defaults.
		if (onAndroid()) DynamicConfigStore.refresh();
	}

	public static void sendEvent(String name, DataMap params) {
		if (onAndroid()) AnalyticsManager.logEvent(name, params, false);
	}
}
