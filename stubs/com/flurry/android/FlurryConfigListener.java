// Stand-in for the Flurry SDK com.flurry.android.FlurryConfigListener.
package com.flurry.android;

public interface FlurryConfigListener {
	void onFetchSuccess();
	void onFetchNoChange();
	void onFetchError(boolean isRetrying);
	void onActivateComplete(boolean isCache);
}
