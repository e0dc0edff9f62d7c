// Stand-in for the Flurry SDK com.flurry.android.FlurryAgent: once built with an API key, sessions, events and
// payments are written to the Android log (tag FlurryAgent); there is no Flurry server here.
package com.flurry.android;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.Map;

/**
 * Logs sessions, events and payments locally once build sets a key, unlike Flurry, which reports
 * them to its servers; other builder options have no effect.
 */
public final class FlurryAgent {
	private static final String TAG = "FlurryAgent";
	private static String apiKey;

	public static void onStartSession(Context context) {
		if (apiKey != null) Log.i(TAG, "session start");
	}

	public static void onEndSession(Context context) {
		if (apiKey != null) Log.i(TAG, "session end");
	}

	public static void logEvent(String eventId, Map<String, String> parameters, boolean timed) {
		if (apiKey != null) Log.i(TAG, "event " + eventId + " " + parameters + (timed ? " timed" : ""));
	}

	public static void logPayment(int result, Intent intent, Map<String, String> parameters) {
		if (apiKey != null) Log.i(TAG, "payment " + result + " " + parameters);
	}

	public static class Builder {
		private boolean logEnabled;

		public Builder withLogEnabled(boolean enabled) {
			logEnabled = enabled;
			return this;
		}

		public Builder withConsent(FlurryConsent consent) {
			return this;
		}

		public Builder withCaptureUncaughtExceptions(boolean capture) {
			return this;
		}

		public Builder withContinueSessionMillis(long millis) {
			return this;
		}

		public Builder withLogLevel(int level) {
			return this;
		}

		public void build(Context context, String key) {
			if (key == null || key.isEmpty()) throw new IllegalArgumentException("API key not specified");
			apiKey = key;
		}
	}
}
