// Stand-in for Google Mobile Ads (AdMob) com.google.android.gms.ads.formats.NativeAdView: the layout a native ad is
// shown in, holding the views of its assets (base of NativeAppInstallAdView and NativeContentAdView).
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public abstract class NativeAdView extends FrameLayout {
	private View headlineView, imageView, callToActionView;
	private MediaView mediaView;
	private NativeAd nativeAd;

	public NativeAdView(Context context) {
		super(context);
	}

	public NativeAdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setHeadlineView(View view) { headlineView = view; }
	public View getHeadlineView() { return headlineView; }
	public void setImageView(View view) { imageView = view; }
	public View getImageView() { return imageView; }
	public void setCallToActionView(View view) { callToActionView = view; }
	public View getCallToActionView() { return callToActionView; }
	public void setMediaView(MediaView view) { mediaView = view; }
	/**
	 * Only stores the ad; AdMob also registers the asset views for clicks and impressions.
	 */
	public void setNativeAd(NativeAd ad) { nativeAd = ad; }
}
