// Stand-in for the Flurry SDK com.flurry.android.FlurryConfig: remote config. There is no Flurry server here: the config
// published on it is `published` (empty unless a run or test publishes values). A fetch finds it (onFetchSuccess) or
// nothing (onFetchNoChange), on the main thread; an activation makes the fetched values the ones getString answers.
package com.flurry.android;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.List;

public final class FlurryConfig {
	private static FlurryConfig instance;
	private final Handler main = new Handler(Looper.getMainLooper());
	private final List<FlurryConfigListener> listeners = new ArrayList<>();
	public static final Map<String, String> published = new ConcurrentHashMap<>();
	private final Map<String, String> fetched = new HashMap<>(), active = new HashMap<>();

	public static synchronized FlurryConfig getInstance() {
		if (instance == null) instance = new FlurryConfig();
		return instance;
	}

	public synchronized void registerListener(FlurryConfigListener listener) {
		if (!listeners.contains(listener)) listeners.add(listener);
	}

	/**
	 * A fetch never fails here, so onFetchError is never called; Flurry's fetch can fail.
	 */
	public void fetchConfig() {
		final Map<String, String> config = new HashMap<>(published);
		main.post(new Runnable() {
			public void run() {
				boolean changed = !config.equals(fetched) && !config.isEmpty();
				fetched.clear();
				fetched.putAll(config);
				for (FlurryConfigListener l : new ArrayList<>(listeners))
					if (changed) l.onFetchSuccess();
					else l.onFetchNoChange();
			}
		});
	}

	public boolean activateConfig() {
		main.post(new Runnable() {
			public void run() {
				active.clear();
				active.putAll(fetched);
				for (FlurryConfigListener l : new ArrayList<>(listeners)) l.onActivateComplete(true);
			}
		});
		return true;
	}

	public String getString(String key, String defaultValue) {
		String v = active.get(key);
		return v != null ? v : defaultValue;
	}
}
