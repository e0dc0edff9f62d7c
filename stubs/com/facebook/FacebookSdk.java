// Stand-in for the Facebook SDK com.facebook.FacebookSdk: SDK start.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
	private static Context applicationContext;

	public static synchronized void sdkInitialize(Context context) {
		applicationContext = context.getApplicationContext();
	}
}
