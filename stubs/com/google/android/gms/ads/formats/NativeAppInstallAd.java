// Stand-in for Google Mobile Ads (AdMob) com.google.android.gms.ads.formats.NativeAppInstallAd: an app-install native ad.
package com.google.android.gms.ads.formats;

import java.util.List;

/**
 * Gives null price, store and rating; AdMob takes them from the served ad.
 */
public class NativeAppInstallAd extends NativeAd {
	private final NativeAd.Image icon;

	public NativeAppInstallAd(CharSequence headline, CharSequence callToAction, CharSequence body, List<NativeAd.Image> images, NativeAd.Image icon) {
		super(headline, callToAction, body, images);
		this.icon = icon;
	}

	public CharSequence getPrice() { return null; }
	public CharSequence getStore() { return null; }
	public Double getStarRating() { return null; }
	public NativeAd.Image getIcon() { return icon; }

	public interface OnAppInstallAdLoadedListener {
		void onAppInstallAdLoaded(NativeAppInstallAd ad);
	}
}
