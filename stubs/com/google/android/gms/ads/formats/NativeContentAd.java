// Stand-in for Google Mobile Ads (AdMob) com.google.android.gms.ads.formats.NativeContentAd: a content native ad.
package com.google.android.gms.ads.formats;

import java.util.List;

public class NativeContentAd extends NativeAd {
	private final CharSequence headline, callToAction, body, advertiser;
	private final List<NativeAd.Image> images;
	private final NativeAd.Image logo;

	public NativeContentAd(CharSequence headline, CharSequence callToAction, CharSequence body, CharSequence advertiser, List<NativeAd.Image> images, NativeAd.Image logo) {
		this.headline = headline;
		this.callToAction = callToAction;
		this.body = body;
		this.advertiser = advertiser;
		this.images = images;
		this.logo = logo;
	}

	public CharSequence getHeadline() { return headline; }
	public CharSequence getCallToAction() { return callToAction; }
	public CharSequence getBody() { return body; }
	public CharSequence getAdvertiser() { return advertiser; }
	public List<NativeAd.Image> getImages() { return images; }
	public NativeAd.Image getLogo() { return logo; }

	public interface OnContentAdLoadedListener {
		void onContentAdLoaded(NativeContentAd ad);
	}
}
