// Stand-in for Firebase com.google.firebase.analytics.FirebaseAnalytics: while collection is enabled, each event is
// written to the Android log (tag FA); there is no Firebase server here.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public final class FirebaseAnalytics {
	private static FirebaseAnalytics instance;
	private boolean enabled = true;

	public static synchronized FirebaseAnalytics getInstance(Context context) {
		if (instance == null) instance = new FirebaseAnalytics();
		return instance;
	}

	/**
	 * In memory only here; Firebase persists it.
	 */
	public void setAnalyticsCollectionEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public void logEvent(String name, Bundle params) {
		if (enabled) Log.i("FA", "event " + name + " " + params);
	}
}
