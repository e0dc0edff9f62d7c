// Stand-in for Google Mobile Ads (AdMob) com.google.android.gms.ads.AdListener: the callbacks an ad reports.
package com.google.android.gms.ads;

public abstract class AdListener {
	public void onAdLoaded() {}
	public void onAdFailedToLoad(int errorCode) {}
	public void onAdOpened() {}
	public void onAdClosed() {}
}
