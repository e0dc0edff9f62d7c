// Stand-in for Google Mobile Ads (AdMob) com.google.android.gms.ads.formats.NativeAppInstallAd: an app-install native ad.
package com.google.android.gms.ads.formats;

import java.util.List;

public class NativeAppInstallAd extends NativeAd {
	private final CharSequence headline, callToAction, body;
	private final List<NativeAd.Image> images;
	private final NativeAd.Image icon;

	public NativeAppInstallAd(CharSequence headline, CharSequence callToAction, CharSequence body, List<NativeAd.Image> images, NativeAd.Image icon) {
		this.headline = headline;
		this.callToAction = callToAction;
		this.body = body;
		this.images = images;
		this.icon = icon;
	}

	public CharSequence getHeadline() { return headline; }
	public CharSequence getCallToAction() { return callToAction; }
	public CharSequence getBody() { return body; }
	public CharSequence getPrice() { return null; }
	public CharSequence getStore() { return null; }
	public Double getStarRating() { return null; }
	public List<NativeAd.Image> getImages() { return images; }
	public NativeAd.Image getIcon() { return icon; }

	public interface OnAppInstallAdLoadedListener {
		void onAppInstallAdLoaded(NativeAppInstallAd ad);
	}
}
