// Stand-in for Google Mobile Ads (AdMob) com.google.android.gms.ads.formats.NativeContentAd: a content native ad.
package com.google.android.gms.ads.formats;

import java.util.List;

/**
 * Holds an advertiser name and logo besides the base native ad fields.
 */
public class NativeContentAd extends NativeAd {
	private final CharSequence advertiser;
	private final NativeAd.Image logo;

	public NativeContentAd(CharSequence headline, CharSequence callToAction, CharSequence body, CharSequence advertiser, List<NativeAd.Image> images, NativeAd.Image logo) {
		super(headline, callToAction, body, images);
		this.advertiser = advertiser;
		this.logo = logo;
	}

	public CharSequence getAdvertiser() { return advertiser; }
	public NativeAd.Image getLogo() { return logo; }

	public interface OnContentAdLoadedListener {
		void onContentAdLoaded(NativeContentAd ad);
	}
}
