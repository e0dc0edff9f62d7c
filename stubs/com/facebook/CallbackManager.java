// Stand-in for the Facebook SDK com.facebook.CallbackManager: hands an activity result with the login request code to
// the callback registered for it (RESULT_OK = success, RESULT_CANCELED = cancel, else error).
package com.facebook;

import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

public interface CallbackManager {
	boolean onActivityResult(int requestCode, int resultCode, Intent data);

	/** Registers what handles results of a request code. */
	void registerCallback(int requestCode, Callback callback);

	interface Callback {
		boolean onActivityResult(int resultCode, Intent data);
	}

	class Factory {
		public static CallbackManager create() {
			return new CallbackManager() {
				private final Map<Integer, Callback> callbacks = new HashMap<>();

				public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
					Callback c = callbacks.get(requestCode);
					return c != null && c.onActivityResult(resultCode, data);
				}

				public void registerCallback(int requestCode, Callback callback) {
					callbacks.put(requestCode, callback);
				}
			};
		}
	}
}
