// Stand-in for the Flurry SDK com.flurry.android.FlurryConfig: remote config. There is no Flurry server here, so a
// fetch finds no published config (onFetchNoChange, on the main thread) and values are their defaults; an activation
// reports completion from the cache.
package com.flurry.android;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public final class FlurryConfig {
	private static FlurryConfig instance;
	private final Handler main = new Handler(Looper.getMainLooper());
	private final List<FlurryConfigListener> listeners = new ArrayList<>();

	public static synchronized FlurryConfig getInstance() {
		if (instance == null) instance = new FlurryConfig();
		return instance;
	}

	public synchronized void registerListener(FlurryConfigListener listener) {
		if (!listeners.contains(listener)) listeners.add(listener);
	}

	public void fetchConfig() {
		main.post(new Runnable() {
			public void run() {
				for (FlurryConfigListener l : new ArrayList<>(listeners)) l.onFetchNoChange();
			}
		});
	}

	public boolean activateConfig() {
		main.post(new Runnable() {
			public void run() {
				for (FlurryConfigListener l : new ArrayList<>(listeners)) l.onActivateComplete(true);
			}
		});
		return true;
	}

	public String getString(String key, String defaultValue) {
		return defaultValue;
	}
}
